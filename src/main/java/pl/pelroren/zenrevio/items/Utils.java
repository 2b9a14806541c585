package pl.pelroren.zenrevio.items;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import co.zenrevio.android.shared.application.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class Utils {

	/**
	 * 1 slides the next screen in from the right (forward), 0 from the left (back).
	 */
	public static void windowsTransition(int direction, Activity activity) {
		if (direction == 1) {
			activity.overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
		} else {
			activity.overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);
		}
	}

	/**
	 * Keeps followed links inside the WebView and tells the user when a page fails to load.
	 */
	public static WebViewClient getWebViewClient(final Activity activity) {
		return new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Toast.makeText(activity, R.string.Anchors_serverDown, Toast.LENGTH_SHORT).show();
			}
		};
	}

	/**
	 * The next moment after now falling on dayOfWeek (Calendar.DAY_OF_WEEK numbering, Sunday = 1)
	 * at hour:minute.
	 */
	public static Calendar getAtDayHourAndMinute(int dayOfWeek, int hour, int minute) {
		Calendar now = Calendar.getInstance();
		Calendar cal = (Calendar) now.clone();
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		cal.add(Calendar.DAY_OF_MONTH, (dayOfWeek - now.get(Calendar.DAY_OF_WEEK) + 7) % 7);
		if (!cal.after(now)) {
			cal.add(Calendar.DAY_OF_MONTH, 7);
		}
		return cal;
	}

	public static String getDateTimeStringEndCollection(Date date) {
		return new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault()).format(date);
	}

	public static String getDateTimeStringSimpleFormat(Date date) {
		return new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(date);
	}
}
