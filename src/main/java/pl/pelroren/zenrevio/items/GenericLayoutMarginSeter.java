/*
 * Centers a view horizontally by setting its left margin to half the display width left over
 * beside childWidth: a 720-pixel display and childWidth 400 give 160. Width and height are kept;
 * the other margins become zero.
 */
package pl.pelroren.zenrevio.items;

import android.content.Context;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class GenericLayoutMarginSeter {

	public static <T extends ViewGroup> void manageWithPosition(int childWidth, Context context, T view) {

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		int calculatedPosition = (display.getWidth() - childWidth) / 2;

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(view.getLayoutParams().width, view.getLayoutParams().height);

		layoutParams.setMargins(calculatedPosition, 0, 0, 0);
		view.setLayoutParams(layoutParams);
	}
}
