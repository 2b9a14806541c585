/*
 * Edits per-day reminder times and on/off states for a list of days fetched from ReminderService.
 * onCreate binds to the service with a reply Messenger; onServiceConnected asks for the data set.
 * The reply handler stores the holder, takes its array into dataSet and renders one row per day.
 * Tapping a row opens a detail view whose time picker and checkbox edit dataSet and arm or cancel
 * that day's AlarmManager alarm. Back from the detail view re-renders the list and sends the
 * holder back to the service, and the binding ends in onDestroy.
 */
package pl.pelroren.zenrevio;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import co.zenrevio.android.shared.application.R;
import co.zenrevio.android.shared.application.ZenrevioApplication;
import co.zenrevio.android.shared.application.base.BaseZenrevioActivity;
import co.zenrevio.android.shared.application.controls.Logs;
import co.zenrevio.android.shared.application.reminders.RemainderItemClass;
import co.zenrevio.android.shared.application.reminders.ReminderService;
import co.zenrevio.android.shared.application.reminders.RemaindersSubItem;
import co.zenrevio.android.shared.application.reminders.SimpifiedRemindersReciever;

import java.util.Calendar;

import pl.pelroren.zenrevio.items.Utils;

public class RemindersActivity extends BaseZenrevioActivity implements ServiceConnection {

	/**
	 * Marker values for _currentView; only the fact that they differ matters.
	 */
	private final int NORMAL_VIEW = 999;
	private final int DETAIL_VIEW = 666;
	private int _currentView = NORMAL_VIEW;

	// *******************************************************************************************////
	// items
	// *******************************************************************************************////

	RemainderItemClass[] dataSet = null;
	/**
	 * Last holder received from the service; this is the object sent back when returning from the
	 * detail view.
	 */
	ReminderService.RemindersHolder holder = null;
	/**
	 * Channel to the service: null until onServiceConnected and null again after a disconnect.
	 */
	Messenger messenger = null;
	// Receives the service's replies; sent as each message's replyTo
	Messenger replies = null;

	// *******************************************************************************************////
	// backing methods
	// *******************************************************************************************////

	/**
	 * Back from the detail view returns to the list of reminders
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// In the list view every key, Back included, gets the base behavior; only the detail view
		// intercepts Back.
		if (_currentView == NORMAL_VIEW)
			flag = super.onKeyDown(keyCode, event);
		else {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				_currentView = NORMAL_VIEW;
				// isReturning set to true redraws from the cached dataSet and pushes the holder to
				// the service instead of asking for it again.
				loadView(true);

				flag = true;
				break;

			default:
				flag = super.onKeyDown(keyCode, event);
				break;
			}
		}
		return flag;
	}

	private void loadView(boolean isReturning) {
		if (_currentView == NORMAL_VIEW) {
			this.setContentView(R.layout.remainders_view);
			if (isReturning) {
				loadDataFromHolder();
				tryToSendDataToService();
			} else {
				// Binding is asynchronous, so dataSet is normally still null and the next call
				// draws nothing; the reply handler redraws once the data arrives.
				tryToGetDataSetFromService();
				loadDataFromHolder();

			}
		}
	}

	private boolean resolveDataSet() {

		return true;

	}

	private void loadDataFromHolder() {

		LinearLayout mainLayout = (LinearLayout) this.findViewById(R.id.remindersMainLayout);
		if (dataSet != null) {
			// Clearing first stops repeated redraws, from the handler or from returning, from
			// adding duplicate rows.
			mainLayout.removeAllViews();

			for (RemainderItemClass item : dataSet) {
				RemaindersSubItem viewItem = new RemaindersSubItem(this, item);
				viewItem.setOnClick(new RemaindersSubItem.OnReminderClickListnerer() {

					@Override
					public void onReminderClick(int dayOfTheWeek) {
						loadDetailedView(dayOfTheWeek);

					}
				});
				mainLayout.addView(viewItem);
			}

		}
	}

	private void setNewHour(int h, int m, int day) {
		// Day numbers are 1-based: day 1 is stored at index 0.
		dataSet[day - 1].setHour(h);
		dataSet[day - 1].setMinute(m);
		// An enabled reminder's alarm moves to the new time.
		if (dataSet[day - 1].isEnabled())
			setIsEnabled(true, day);

	}

	private void setIsEnabled(boolean isEnabled, int day) {

		RemainderItemClass reminder = dataSet[day - 1];
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent intent = new Intent(this, SimpifiedRemindersReciever.class);
		// The day number is the request code, so each day owns one PendingIntent: setting it again
		// replaces that day's earlier alarm, and cancel removes only that day's alarm.
		PendingIntent pi = PendingIntent.getBroadcast(this, day, intent, 0);
		Calendar cal = Utils.getAtDayHourAndMinute(reminder.getDayNumber(), reminder.getHour(),
				reminder.getMinute());
		// One-shot wake-up alarm at the Calendar built from the reminder's day, hour and minute.
		if (isEnabled)
			am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);
		else
			am.cancel(pi);
		dataSet[day - 1].setEnabled(isEnabled);
	}

	private void loadDetailedView(int dayNumber) {

		_currentView = DETAIL_VIEW;
		this.setContentView(R.layout.reminders_details_view);
		TimePicker tPicker = (TimePicker) findViewById(R.id.timeChooser);

		tPicker.setIs24HourView(true);
		// The picker and checkbox are filled before their listeners are attached, so showing the
		// current values does not trigger setNewHour or setIsEnabled.
		RemainderItemClass reminder = dataSet[dayNumber - 1];

		tPicker.setCurrentHour(reminder.getHour());
		tPicker.setCurrentMinute(reminder.getMinute());

		tPicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				setNewHour(hourOfDay, minute, dayNumber);

			}

		});
		TextView titleBar = (TextView) findViewById(R.id.topItem);
		// The title comes from a string resource named after the day, e.g. ReminderDay_3 for day
		// 3; getIdentifier gives 0 when it is absent, and the layout's own title then stays.
		String resourceID = "ReminderDay_" + String.valueOf(dayNumber);
		int dayId = this.getResources().getIdentifier(resourceID, "string",
				ZenrevioApplication.getCurrentApplicationPackageName());
		if (dayId > 0)
			titleBar.setText(dayId);
		CheckBox isEnabled = (CheckBox) findViewById(R.id.isEnabledCheckBox);
		isEnabled.setChecked(reminder.isEnabled());
		isEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setIsEnabled(isChecked, dayNumber);

			}
		});

	}

	private void tryToGetDataSetFromService() {
		Intent intent = new Intent(this, ReminderService.class);
		replies = new Messenger(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Replies carry the holder under "dataSet"; messages without it are ignored.
				if (msg.getData().getSerializable("dataSet") != null) {
					holder = (ReminderService.RemindersHolder) msg.getData().getSerializable("dataSet");
					dataSet = holder.getDataSet();
					loadDataFromHolder();
				}
			}
		});
		// The reply Messenger also travels in the bind intent under "MESSENGER".
		intent.putExtra("MESSENGER", replies);
		bindService(intent, this, BIND_AUTO_CREATE);
	}

	private void tryToSendDataToService() {
		// Sends the whole holder, not a single item, under "dataItemHolder"; any reply goes to the
		// same handler.
		Message msg = Message.obtain(null, ReminderService.SET_DATASET_ITEM_COMMAND);
		msg.getData().putSerializable("dataItemHolder", holder);
		msg.replyTo = replies;
		try {
			messenger.send(msg);
		} catch (RemoteException e) {
			Logs.error(e);
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// The data request is sent only once the binder is available, and its reply triggers the
		// first real render.
		messenger = new Messenger(service);
		Message msg = Message.obtain(null, ReminderService.GET_DATASET_COMMAND);
		msg.replyTo = replies;
		try {
			messenger.send(msg);
		} catch (RemoteException e) {
			Logs.error(e);
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		messenger = null;
	}

	@Override
	protected void onDestroy() {
		// Unbinds before the base teardown; the binding made in onCreate lasts for the activity's
		// whole life.
		unbindService(this);
		super.onDestroy();
	}

	// *******************************************************************************************////
	// override methods
	// *******************************************************************************************////

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadView(false);
	}

	@Override
	public BaseZenrevioActivity getActivity() {
		return this;
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public Class<? extends BaseZenrevioActivity> getActivityClass() {
		return this.getClass();
	}

	@Override
	protected void beforeStop() {

	}

	@Override
	protected void beforePause() {

	}

	@Override
	protected void afterShow() {

	}

	@Override
	protected void afterCreate() {

	}

	@Override
	public void notifyAboutInternetAvailablityChange() {

	}

}
