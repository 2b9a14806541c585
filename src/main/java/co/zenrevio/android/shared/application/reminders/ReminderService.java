/*
 * Keeps seven weekday reminders in memory and in the ZREMINDERS table, and posts a notification
 * when the current day, hour and minute match an enabled one. onCreate loads the table; if it has
 * fewer than seven rows, it creates and stores a default row per day. onStartCommand starts a
 * timer that reloads the table each minute and checks the clock. Bound clients talk to the service
 * through Messenger messages: GET_DATASET_COMMAND returns the holder as a serializable extra, and
 * SET_DATASET_ITEM_COMMAND replaces the holder and writes it back. The holder field is shared by
 * the timer thread and the handler, and each replaces it as a whole object.
 */
package co.zenrevio.android.shared.application.reminders;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import co.zenrevio.android.shared.application.R;
import co.zenrevio.android.shared.application.base.BaseZenrevioStartActivity;
import co.zenrevio.android.shared.application.controls.Logs;
import co.zenrevio.android.shared.application.database.DataBase;
import co.zenrevio.android.shared.application.database.tables.ZREMINDERS;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public final class ReminderService extends Service {
	/**
	 * SimpifiedRemindersReciever uses the same id, so a new notification from either one replaces
	 * one that is still shown.
	 */
	private static final int NOTIFICATION_ID = 1;
	Timer timer;
	/**
	 * Used for handling incoming messages from bound clients
	 */
    final Messenger inMessenger = new Messenger(new IncomingHandler());
    /**
     * used for sending replies to the bound client
     */
    private Messenger outMessenger;
    /**
     * Values for Message.what; clients must send these exact numbers.
     */
    public static final int GET_DATASET_COMMAND = 666;
    public static final int SET_DATASET_ITEM_COMMAND = 669;
    private int result = Activity.RESULT_OK;
    /**
     * volatile, so a holder replaced on the timer thread is seen by the handler, and the other way
     * round.
     */
    volatile RemindersHolder holder;
    Activity _parent;
    
    public void setParent(Activity mParent) {
    	_parent=mParent;
    }
    
    /**
     * Method for checking if corresponding date is in remainders list
     * @param day
     * @param hour
     * @param minute
     * @return flag which indicates if a reminder has been hit
     */
    private boolean findCorrespondingReminder (int day, int hour, int minute ) {
    	// Example: on a Tuesday (calendar day 3) at 08:30, only an enabled item with dayNumber 3,
    	// hour 8 and minute 30 returns true. Null slots are skipped.
    	if (holder!=null) {
    	    for (RemainderItemClass remainder : holder.getDataSet()) {
    	    	if (remainder!=null) {
    		    	if (remainder.isHitted(day, hour, minute)) {
    		    		return true;
    		    	}
    	    	} 
    	    }
        	return false;
    	} else {
    		return false;
    	}
    	
    }
    /**
     * Handling incoming messages from bound clients
     */
    class IncomingHandler extends Handler {
    	@Override
        public void handleMessage(Message msg) {
        	//Here we will handle all incoming requests
        	// A later client gets the binder that onBind returned to the first one, so its own
        	// Messenger comes as the message's replyTo.
        	if (msg.replyTo != null) {
        		outMessenger = msg.replyTo;
        	}
        	Bundle data = msg.getData();
        	int command = msg.what;
        	switch (command ) {
        		case GET_DATASET_COMMAND: {
        			/**
        			 * Preparing to send data back to the sender
        			 */
        			Message backMsg = Message.obtain();
        	        backMsg.arg1=result;
        	        Bundle outData = new Bundle();
        	        // Fills any empty slot, inserting its default row, so the client always
        	        // receives seven days.
        	        checkIfHolderNotEmpty();
        	        outData.putSerializable("dataSet", holder);
        	        backMsg.setData(outData);
        	        try {
           	            // Replies go to the sender's replyTo, or else the Messenger that onBind took
           	            // from the "MESSENGER" extra.
           	            outMessenger.send(backMsg);
           	         } catch (RemoteException e) {
        	            Logs.log("Wywalka przy wysylaniu wiadomosci");
        	            Logs.error(e);
        	         }
        		}
        		break;
        		
        		case SET_DATASET_ITEM_COMMAND: {
        			/**
        			 * Here we will store item;
        			 */
        			RemindersHolder item = (RemindersHolder) data.getSerializable("dataItemHolder");
        			if (item!=null) {
        				holder=item;
        				/**
        				 * And here we store the structure in the database
        				 */
        				saveDataSetToDatabase ();
        				
            			/**
            			 * Preparing to send the reply back to the sender
            			 */
            			Message backMsg = Message.obtain();
            	        // The reply carries only the result code in arg1, with no data.
            	        backMsg.arg1=result;
           	            try {
          	    	        outMessenger.send(backMsg);
          	    	    } catch (RemoteException e) {
          	    	        Logs.log("Wywalka przy wysylaniu wiadomosci");
          	    	        Logs.error(e);
          	    	    }
        			}
        		}
        		default :
        		break;
        	}
        }
    }
    
    /**
     * Slot counter-1 holds local day counter, and RemainderItemClass(counter) converts that to the
     * calendar number. Example: counter 7 makes a Sunday item with dayNumber 1 in slot 6. New
     * items are disabled at 00:00. A failed insert is only logged, and the slot is still filled.
     */
    private void checkIfHolderNotEmpty () {
    	SQLiteDatabase db = DataBase.get().getMemoInternalDB();
    	for (int counter =1; counter <= holder.getDataSet().length;counter++ ) {
			if (holder.getDataSet()[counter-1]==null) {
				RemainderItemClass rem = new RemainderItemClass(counter);
				holder.getDataSet()[counter-1]=rem;
				try {
					db.insertOrThrow("ZREMINDERS", null, rem.toContentValues());
				} catch (Exception ex ) {
					Logs.error(ex);
				}
			}
		}
    	
    }
    
    private boolean loadDataSetFromDatabase () {
		SQLiteDatabase db = DataBase.get().getMemoInternalDB();
		Cursor c = db.query("ZREMINDERS", ZREMINDERS.PROJECTION, null, null, null, null, null);
		// With fewer than seven rows, holder is left as it is, and false tells onCreate to build
		// and store defaults.
		if (c.getCount() < 7) {
			c.close();
			return false;
		}
		// Filled before it replaces holder, which the main thread's handler reads meanwhile.
		RemindersHolder read =new RemindersHolder();
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()){
			RemainderItemClass item = new RemainderItemClass (c);
			if (item.isEnabled()) {
				Logs.log("Reminder for day "+item.getDayNumber()+ " is enabled time :: "+item.getHour()+":"+item.getMinute());
			}
			// Each row goes to the slot of its local day; for example, a Sunday row (day 1) goes
			// to index 6. A later row with the same day overwrites an earlier one.
			read.getDataSet()[item.getConvertedDay()-1]=item;
		}
		c.close();
		holder = read;
		return true;
	}
    
    private void saveDataSetToDatabase () {
    	SQLiteDatabase db = DataBase.get().getMemoInternalDB();
		// Only updates rows that already exist, matched by calendar day, so a day with no row is
		// not added. Every slot must be filled, because a null item would throw here.
		for (RemainderItemClass remainder : holder.getDataSet()) {
			ContentValues vals = remainder.toContentValues();
			db.update("ZREMINDERS",
					vals, "day = ?",
					new String[] {String.valueOf(remainder.getDayNumber())});
		}
    }
    
    public void updateRemainderForDay (RemainderItemClass remainder ) {
    	// The converted day picks the slot; for example, Wednesday (calendar 4) goes to index 2.
    	// Holder must already exist.
    	holder.getDataSet()[remainder.getConvertedDay() - 1] = remainder;
    	saveDataSetToDatabase ();
    	
    }
    @Override
    public void onDestroy() {
    	if (timer!=null) {
    		timer.cancel();
    	}
    	super.onDestroy();
    }
    
	/**
	 * Simple scheduler for each minute
	 */
	class RemindTask extends TimerTask {
		Handler innerHandler;
		@Override
		public void run() {
			/**
			 * Each tick of scheduler we load the data set and update status
			 */
			Logs.log("Reminders refereshing");
			// The return value is ignored: with fewer than seven rows, the previous holder is
			// checked.
			loadDataSetFromDatabase ();
        	Calendar cal = Calendar.getInstance();
    		int currHour = cal.get(Calendar.HOUR_OF_DAY);
    		int currMinute = cal.get(Calendar.MINUTE);
    		// DAY_OF_WEEK uses the same numbering as RemainderItemClass.dayNumber, so the value is
    		// passed without conversion.
    		int currDay = cal.get(Calendar.DAY_OF_WEEK);
    		if (findCorrespondingReminder(currDay, currHour, currMinute)) {
    			showNotification();
    			Logs.log("Showing notification");
    		} else {
    			Logs.log("Upss, not showing notification");
    		}
		}
		
	}
	
	  @Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		  // A later start replaces the timer of an earlier one.
		  if (timer!=null) {
			  timer.cancel();
		  }
		  timer = new Timer();
		  // The first check runs at once, then every 60 000 ms (1000 × 60).
		  timer.schedule( new RemindTask(), 0, 1000*60 );
		  return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The defaults are inserted by checkIfHolderNotEmpty and then written again by
		// saveDataSetToDatabase.
		if (!loadDataSetFromDatabase()) {
			holder = new RemindersHolder();
			checkIfHolderNotEmpty();
			saveDataSetToDatabase();
		}
	}



	@Override
	public IBinder onBind(Intent intent) {
		Bundle extras = intent.getExtras();
	    if (extras != null) {
	    	outMessenger = (Messenger) extras.get("MESSENGER");
	    }
	    return inMessenger.getBinder();
	}
    
	/**
	 * A fixed array of seven slots indexed by local day minus one (Monday 0 to Sunday 6).
	 * getDataSet returns the array itself, so callers change it in place.
	 */
	public class RemindersHolder implements Serializable {
		private static final long serialVersionUID = 1999132089839169230L;
		private RemainderItemClass[] dataSet = new RemainderItemClass [7];
		public RemainderItemClass[] getDataSet() {
			return dataSet;
		}
		
	}
	
    public  void showNotification() {
        String ns = Context.NOTIFICATION_SERVICE;
    	NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
    	
        int icon = R.drawable.rema_dzwonek;
        CharSequence tickerText = "Zenrevio";
        long when = System.currentTimeMillis();

        Notification notification = new Notification(icon, tickerText, when);
        
        Context context = getApplicationContext();
        CharSequence contentTitle = getApplicationContext().getResources().getString(R.string.APPTITLE);
        CharSequence contentText = getApplicationContext().getResources().getString(R.string.Reminder_text);
        Intent notificationIntent = new Intent(this, BaseZenrevioStartActivity.class);
        // Request code 0 and flags 0; tapping the notification opens BaseZenrevioStartActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        // The notification built here is the one that is posted, with the APPTITLE title and
        // Reminder_text text.
        notification = new Notification.Builder(context).setSmallIcon(icon).setTicker(tickerText).setWhen(when)
                .setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentIntent).build();

        mNotificationManager.notify(NOTIFICATION_ID, notification);
    }

}
