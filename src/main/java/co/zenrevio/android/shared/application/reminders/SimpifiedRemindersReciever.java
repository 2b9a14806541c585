/*
 * Posts the reminder notification each time it receives a broadcast, without checking any stored
 * reminder times. onReceive logs the intent, keeps the given context in a field and then calls
 * showNotification. showNotification needs that context for the notification service, the title
 * and text strings, and the pending intent. It uses the same notification id, 1, as
 * ReminderService, so its notification replaces a previous one that is still shown.
 */
package co.zenrevio.android.shared.application.reminders;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import co.zenrevio.android.shared.application.R;
import co.zenrevio.android.shared.application.base.BaseZenrevioStartActivity;
import co.zenrevio.android.shared.application.controls.Logs;

/**
 * Shows the reminder notification when a broadcast is received
 */
public class SimpifiedRemindersReciever extends BroadcastReceiver {
	/**
	 * Set by onReceive; showNotification relies on it, so it must not be called before onReceive
	 * has run.
	 */
	private Context context;
	private static final int NOTIFICATION_ID = 1;
	@Override
	public void onReceive(Context context, Intent intent) {
		Logs.log("intent="+intent);
    	String message = "TIME TO LEARN WITH SPEEEQ";
    	Logs.log(message);
    	// The context has to be stored before showNotification, which reads it from this field.
    	this.context=context;
    	showNotification();
	}
	
		
	 public  void showNotification() {
	        String ns = Context.NOTIFICATION_SERVICE;
	    	NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
	    	
	        int icon = R.drawable.rema_dzwonek;
	        CharSequence tickerText = "Zenrevio";
	        long when = System.currentTimeMillis();

	        Notification notification = new Notification(icon, tickerText, when);
	        // The title and text come from the same string resources that ReminderService uses, so
	        // both notifications look the same.
	        CharSequence contentTitle = context.getResources().getString(R.string.APPTITLE);
	        CharSequence contentText = context.getResources().getString(R.string.Reminder_text);
	        Intent notificationIntent = new Intent(context, BaseZenrevioStartActivity.class);
	        // Tapping the notification opens BaseZenrevioStartActivity.
	        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

	        notification = new Notification.Builder(context).setSmallIcon(icon).setTicker(tickerText).setWhen(when)
	                .setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentIntent).build();

	        // Posting with an id that is already shown replaces that notification instead of
	        // adding a second one.
	        mNotificationManager.notify(NOTIFICATION_ID, notification);
	    }
	 
}
