/*
 * Yes/No dialog that finishes the owning activity on confirmation. The constructor sets the
 * message and registers this instance as the listener for both buttons, so onClick sees both. It
 * always dismisses the dialog, and only BUTTON_POSITIVE, the button set through setButton,
 * finishes the activity via runOnUiThread. Back or a touch outside cancels without finishing.
 */
package co.zenrevio.android.shared.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import co.zenrevio.android.shared.application.R;

public class ExitFromApplicationAskDialog extends AlertDialog implements android.content.DialogInterface.OnClickListener{

	private Activity activity;
	
	public ExitFromApplicationAskDialog(Activity activity) {
		super(activity);
		this.activity = activity;
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		
		setMessage(activity.getString(R.string.exit_ask_dialog));
		setButton(activity.getString(R.string.Yes), this);
		setButton2(activity.getString(R.string.No), this);
		
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (which == DialogInterface.BUTTON_POSITIVE){
			finishActivity();
		}
	}
	
	private void finishActivity(){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.finish();
			}
		});
	}

}
