/*
 * Holds a LayoutInflater factory that creates each view by its class name and then schedules
 * updateLayoutFont on it through a Handler bound to the current thread's looper.
 */
package co.zenrevio.android.components.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

public class TypefaceManager {
	private static Typeface TYPEFACE;
	
	static{
		TYPEFACE = null; 		
	}
	
	private static LayoutInflater.Factory FACTORY = new LayoutInflater.Factory() {
		@Override
		public View onCreateView(String name, final Context context, AttributeSet attrs) {
			View createdView;
			try {
				createdView = LayoutInflater.from(context).createView(name, null, attrs);
				final View inflatedView = createdView;
				// Posting defers the font update until after the current inflation returns.
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						TypefaceManager.updateLayoutFont(inflatedView);
					}
				});
			} catch (ClassNotFoundException e) {
				// A short name such as TextView, which needs a package prefix, fails here, and
				// null hands it back to the inflater's default creation.
				createdView = null;
			}
			return createdView;
		}
	};
	
	public static void updateLayoutInflater(LayoutInflater layoutInflater, final Context ctx){
		
    }
	
	public static void updateLayoutFont(View layout){
		
	}
}
