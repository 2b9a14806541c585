/*
 * Splits AsyncTask work into an abstract background step and an abstract result step. The result
 * is not handled directly in onPostExecute. Instead it is posted to the supplied Handler, so the
 * result step runs on that handler's thread.
 */
package co.zenrevio.android.anchors.login;

import android.os.AsyncTask;
import android.os.Handler;

public abstract class ZenrevioAsyncTask extends AsyncTask<Object, Object, Object> {

	protected Handler handler;
	private Object answer = null;

	protected ZenrevioAsyncTask(Handler handler) {
		this.handler = handler;
	}

	private Runnable postExecuteRunnable = new Runnable() {

		@Override
		public void run() {
			ZenrevioAsyncTask.this.postExecuteOperations(answer);
		}
	};

	protected Object doInBackground(Object... params) {
		return doInBackgroundOperations();
	}

	@Override
	protected void onPostExecute(final Object object) {
		// The result is stored in the field before posting because the runnable reads the field,
		// not this argument.
		answer = object;
		handler.post(postExecuteRunnable);
	}

	abstract public Object doInBackgroundOperations();
	
	public abstract void postExecuteOperations(Object answer);

}
