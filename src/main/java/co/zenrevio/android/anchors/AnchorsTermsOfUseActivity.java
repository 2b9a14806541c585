/*
 * Shows the terms-of-use web page for anchors. The layout, the web content container and the start
 * address come from resources and are passed to the web application base class through its
 * overridden hooks. The back key finishes the screen with the same slide animation used by the
 * other anchors screens.
 */
package co.zenrevio.android.anchors;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import co.zenrevio.android.components.webapplication.WebApplicationActivity;
import co.zenrevio.android.shared.application.R;
import co.zenrevio.android.shared.application.base.BaseZenrevioActivity;

public class AnchorsTermsOfUseActivity extends WebApplicationActivity {

	@Override
	public int getContentViewLayoutId() {
		return R.layout.anchors_view_terms_of_use;
	}

	@Override
	public LinearLayout getWebApplicationContentView() {
		return (LinearLayout) findViewById(R.id.anchors_terms_of_use_web);
	}

	@Override
	public String getMainWebsiteUrl() {
		return getResources().getString(R.string.link_rules);
	}

	@Override
	public String getBlockedUrlPart() {
		return "";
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
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {

		switch (keyCode) {
		// Returning true marks the key as handled, so the superclass's back handling is skipped.
		case KeyEvent.KEYCODE_BACK:
			stopTheActivity();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	private void stopTheActivity() {
		this.overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);
		finish();
	}

}
