/*
 * Builds AlertDialogs on the current activity that cannot be dismissed by cancelling, because
 * every one is built with setCancelable false. Information dialogs have a single OK button that
 * only cancels the dialog. Question dialogs pass Yes and No to caller-supplied listeners. Each
 * method returns the created dialog without showing it, so the caller must show it. The helper
 * keeps no state apart from its lazily created instance.
 */
package pl.pelroren.helpers.database;

import android.app.AlertDialog;
import android.content.DialogInterface;

import co.zenrevio.android.shared.application.R;
import co.zenrevio.android.shared.application.ZenrevioApplication;

public final class ZenrevioDialogsHelper
{
	private volatile static ZenrevioDialogsHelper instance = null;

	public static ZenrevioDialogsHelper getInstance()
	{
		if (instance == null)
		{
			synchronized (ZenrevioDialogsHelper.class)
			{
				if (instance == null)
				{
					instance = new ZenrevioDialogsHelper();
				}

			}
		}
		return instance;
	}

	/**
	 * Shows the given text as the message; the OK button only cancels the dialog.
	 */
	public AlertDialog getDialogFromString(String data)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(ZenrevioApplication.getCurrentActivity());
		builder.setMessage(data).setCancelable(false).setNegativeButton(R.string.OK, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();
			}
		});
		return builder.create();
	}

	/**
	 * Same as getDialogFromString but takes a string resource id for the message.
	 */
	public AlertDialog getInfoDialog(int stringResources)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(ZenrevioApplication.getCurrentActivity());
		builder.setMessage(stringResources).setCancelable(false).setNegativeButton(R.string.OK, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();
			}
		});
		return builder.create();
	}
	
	public AlertDialog getPutOffConfirmDialog()
	{
		return getInfoDialog(R.string.Spelling_moved_to_putoff);
	}

	/**
	 * Uses the ordinary Yes and No labels by passing reverseLang as false.
	 */
	public AlertDialog getQuestionDialog(DialogInterface.OnClickListener callback, int resourceMessageId, DialogInterface.OnClickListener cancelCallback)
	{
		return getQuestionDialog(callback, resourceMessageId, false, cancelCallback);
	}

	public AlertDialog getQuestionDialog(DialogInterface.OnClickListener callback, int resourceMessageId,
			boolean reverseLang, DialogInterface.OnClickListener cancelCallback)
	{
		int yes = R.string.Yes;
		int no = R.string.No;
		
		// When reverseLang is true, the buttons use the second-language Yes and No labels instead.
		if( reverseLang )
		{
			yes = R.string.SecLangYes;
			no = R.string.SecLangNo;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(ZenrevioApplication.getCurrentActivity());
		builder.setMessage(resourceMessageId)
				.setCancelable(false)
				.setPositiveButton(yes, callback)
				.setNegativeButton(no, cancelCallback);
		return builder.create();
	}

	/**
	 * Yes runs okCallback, while No only cancels the dialog.
	 */
	public AlertDialog getPutOffDialog(DialogInterface.OnClickListener okCallback)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(ZenrevioApplication.getCurrentActivity());
		builder.setMessage(R.string.Putoff_question).setCancelable(false).setPositiveButton(R.string.Yes, okCallback)
				.setNegativeButton(R.string.No, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
					}
				});
		return builder.create();
	}
}
