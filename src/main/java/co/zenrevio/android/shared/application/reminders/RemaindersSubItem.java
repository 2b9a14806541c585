/*
 * Shows one day's reminder as a row: a day button labelled from a string resource, a bell icon,
 * and the reminder time. Each constructor inflates remainders_sub_item_view into this layout and
 * looks up its children. setReminderItem then fills them in. A tap on the day button passes the
 * reminder's local day number (1 Monday to 7 Sunday) to the listener given to setOnClick. The XML
 * constructors leave the reminder unset, so setReminderItem has to run before the button is
 * tapped.
 */
package co.zenrevio.android.shared.application.reminders;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.zenrevio.android.shared.application.R;
import co.zenrevio.android.shared.application.ZenrevioApplication;

public class RemaindersSubItem extends RelativeLayout {
	private TextView _subItemText;
	private Button _dayName;
	private ImageView _bellIcon;
	private RemainderItemClass _reminder;
	private OnReminderClickListnerer onClick = null;
	public RemaindersSubItem(Context context) {
		super(context);
		
		resolveViewItems(context);
		}

	public RemaindersSubItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		resolveViewItems(context);
	}

	public RemaindersSubItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		resolveViewItems(context);
	}
	
	
	/**
	 * _reminder, which the day button reports on click, is set here and by setReminderItem.
	 */
	public RemaindersSubItem(Context context, RemainderItemClass reminder) {
		super(context);
		_reminder=reminder;
		resolveViewItems(context);
		setReminderItem(reminder);
	}
	
	/**
	 * Receives the local day number of the tapped row, not the calendar one.
	 */
	public interface OnReminderClickListnerer {
		void onReminderClick(int dayNumber);
	}
	/**
	 * Does nothing when no listener has been set.
	 */
	private void OnClick(int dayNumber) {
		if (onClick!=null) {
			onClick.onReminderClick(dayNumber);
		}
		
	}
	
	public void setOnClick(OnReminderClickListnerer onClickListener) {
		onClick=onClickListener;
	}
	
	public void setReminderItem(RemainderItemClass reminder) {
		_reminder=reminder;
		// Example: a Monday reminder looks up "ReminderDay_1". getIdentifier returns 0 when the
		// app package has no such string, and the label is then left as it was.
		String resourceID = "ReminderDay_"+reminder.getConvertedDay();
		int id = this.getResources().getIdentifier(resourceID, "string", ZenrevioApplication.getCurrentApplicationPackageName());
		if (id>0) {
			_dayName.setText(id);
		}
		
		// Only the Monday (1) and Sunday (7) rows get their own background; the other days keep
		// the layout's background.
		switch (reminder.getConvertedDay()) {
			case 1:
				
				_dayName.setBackgroundResource(R.drawable.rema_gora);
			break;
			case 7:
				_dayName.setBackgroundResource(R.drawable.rema_dol);
			break;
		}
		
		// The bell shows for enabled reminders and is removed from the layout otherwise.
		int bellVisibility = (reminder.isEnabled()) ? VISIBLE : GONE;
		
		_bellIcon.setVisibility(bellVisibility);
		
		// For a disabled reminder the time text is not touched. Example: hour 9 and minute 5 are
		// shown as "09:05".
		if (reminder.isEnabled()) {
			StringBuilder subItemText = new StringBuilder();
			subItemText.append(getTimeUnitWithLeadingZero(reminder.getHour())).append(":");
			subItemText.append(getTimeUnitWithLeadingZero(reminder.getMinute()));
			_subItemText.setTextColor(Color.rgb(0, 170, 255));
			_subItemText.setText(subItemText.toString());
		}

	}
	private String getTimeUnitWithLeadingZero (int timeUnit ) {
		return (timeUnit<10) ? "0"+String.valueOf(timeUnit) : String.valueOf(timeUnit) ;
	}
	
	private void resolveViewItems (Context context) {
		LayoutInflater layoutInflater = 
				(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as the root makes the children part of this layout, so findViewById
		// below can find them.
		layoutInflater.inflate(R.layout.remainders_sub_item_view, this);
		_bellIcon=(ImageView)findViewById(R.id.bellIcon);
		_dayName=(Button)findViewById(R.id.dayName);
		_dayName.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// _reminder is read at click time, so a later setReminderItem changes which day is
				// reported.
				OnClick(_reminder.getConvertedDay());
			}
		});
		_subItemText=(TextView)findViewById(R.id.subItemText);
	}
}
