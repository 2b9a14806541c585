/*
 * Shows a level chooser with one button per level, which swaps in place to a detail view where the
 * chosen level can be bought, then handles the purchase result. onCreate starts BillingService and
 * builds the list, and onDestroy stops the service. The _view field records which of the two
 * layouts is showing, so the back key either returns from details to the list or leaves for
 * ZenrevioActivity. In the full version a purchase goes through BillingHelper. Otherwise a store
 * page opens. A result for request 1001 is parsed, reported and followed by a level restore and a
 * reload of the detail view.
 */
package pl.pelroren.zenrevio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.zenrevio.android.shared.application.R;
import co.zenrevio.android.shared.application.ZenrevioApplication;
import co.zenrevio.android.shared.application.base.BaseZenrevioActivity;
import co.zenrevio.android.shared.application.cards.CardHelper;
import co.zenrevio.android.shared.application.controls.Logs;
import co.zenrevio.android.shared.application.objects.enums.products.UnlockedLevelCodeEnum;
import co.zenrevio.android.shared.application.objects.enums.products.UnlockedLevelProductEnum;
import co.zenrevio.android.shared.application.version.LangSetPair;
import co.zenrevio.android.shared.application.version.Version;

import org.json.JSONException;
import org.json.JSONObject;

import pl.pelroren.billinghelper.BillingHelper;
import pl.pelroren.helpers.database.LevelsManager;
import pl.pelroren.zenrevio.items.ZenrevioButtonWithIcon;
import pl.pelroren.zenrevio.items.Utils;
import pl.pelroren.zenrevio.service.BillingService;

import zenrevio.statics.LanguageStatics;

public class ChooseLevelActivity extends BaseZenrevioActivity {

	protected static final String TAG = "ChooseLevelActivity";
	/**
	 * The two values only need to differ from each other, since they are used purely as markers
	 * stored in _view.
	 */
	final int LEVEL_LIST = 666;
	final int LEVEL_DETAILS = 999;

	/**
	 * Starts as the list, is set by loadMainView and loadLevelInfoView each time they swap
	 * layouts, and is read only by onKeyDown.
	 */
	int _view = LEVEL_LIST;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// start the billing service
		startService(new Intent(this, BillingService.class));

		loadMainView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (_view == LEVEL_DETAILS) {
				loadMainView();
			} else {
				final Intent intent = new Intent(this, ZenrevioActivity.class);
				startActivity(intent);
				Utils.windowsTransition(0, this);
				finish();
			}
			break;
		default:
			result = super.onKeyDown(keyCode, event);

		}
		return result;
	}

	private void loadMainView() {
		_view = LEVEL_LIST;
		// setContentView replaces the whole view tree, so the level buttons must be added again
		// after every call; setExistingLevelsButtons looks up the panel in the fresh layout.
		setContentView(R.layout.levels_view_layout);
		setExistingLevelsButtons();
	}

	private String getLevelIdentifier(UnlockedLevelCodeEnum level) {
		// The product id requested from billing is the package name, then ".level", then the
		// level's valueCode.
		return ZenrevioApplication.getCurrentApplicationPackageName() + ".level"
				+ level.valueCode();
	}

	private void loadLevelInfoView(UnlockedLevelCodeEnum levelName) {
		_view = LEVEL_DETAILS;
		setContentView(R.layout.level_info);
		loadLevelDetails(levelName);
	}

	private void loadLevelDetails(UnlockedLevelCodeEnum levelName) {
		ImageView levelIcon = (ImageView) findViewById(R.id.levelIcon);
		TextView levelNameOnView = (TextView) findViewById(R.id.levelName);
		TextView levelDescription = (TextView) findViewById(R.id.mainTextView);
		// The icon is set only for a positive resource id, so a level without one keeps the
		// layout's default image.
		int iconId = LanguageStatics.getLevelIconIdByLevelName(levelName, this,
				true);
		if (iconId > 0) {
			levelIcon.setImageResource(iconId);
		}
		// Title and description are looked up by name in the current package as "Level_" plus
		// valueCode and the same with "_description".
		String resourceName = "Level_" + levelName.valueCode();
		int itemText = getResources().getIdentifier(resourceName, "string",
				ZenrevioApplication.getCurrentApplicationPackageName());
		levelNameOnView.setText(itemText);
		String description = "Level_" + levelName.valueCode() + "_description";
		int itemDesText = getResources().getIdentifier(description, "string",
				ZenrevioApplication.getCurrentApplicationPackageName());
		description = getResources().getString(itemDesText);
		int count = CardHelper.get().countCardInOnLevel(levelName);
		// The description is a format string given the card count and its double, so a level with
		// 40 cards fills in 40 and 80.
		description = String.format(description, count, count * 2);
		levelDescription.setText(description);

		Button buyLevel = (Button) findViewById(R.id.buyButton);
		// An allowed level only gets the "bought" label and no click listener, so tapping it does
		// nothing.
		if (LevelsManager.get().isLevelAllowed(levelName)) {
			buyLevel.setText(getText(R.string.Level_bought));
		} else {
			setBoughtButtonOnClickListener(levelName);
		}
	}

	private void setBoughtButtonOnClickListener(UnlockedLevelCodeEnum levelName) {
		Button buyLevel = (Button) findViewById(R.id.buyButton);
		final UnlockedLevelCodeEnum level = levelName;
		buyLevel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The full version requests an in-app purchase when billing is supported and
				// otherwise just logs. Other versions open the market page of the package name
				// plus ".full", except the ESDE language pair, which uses a fixed package id.
				if (ZenrevioApplication.getCurrentVersion() == Version.Full) {
					if (BillingHelper.isBillingSupported()) {
						String item = getLevelIdentifier(level);
						BillingHelper.requestPurchase(ChooseLevelActivity.this,
								item);
					} else {
						Logs.log("Can't purchase on this device");
					}
				} else {
					if (ZenrevioApplication.getApplicationLanguagePairVersion() != LangSetPair.ESDE) {
						String appName = ZenrevioApplication
								.getCurrentApplicationPackageName() + ".full";
						startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse("market://details?id=" + appName)));
					} else {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse("market://details?id="
										+ "co.zenrevio.es2de.full")));
					}
				}
			}
		});
	}

	private ZenrevioButtonWithIcon createLevelButton(UnlockedLevelCodeEnum level) {
		ZenrevioButtonWithIcon button = new ZenrevioButtonWithIcon(this);

		String resourceName = "Level_" + level.valueCode();

		int iconId = LanguageStatics.getLevelIconIdByLevelName(level, this,
				false);
		// With no icon the image view is set to GONE, so it takes no space beside the text.
		if (iconId > 0) {
			button.getItemImage().setImageResource(iconId);
		} else {
			button.getItemImage().setVisibility(View.GONE);
		}
		int itemText = getResources().getIdentifier(resourceName, "string",
				ZenrevioApplication.getCurrentApplicationPackageName());
		button.getItemText().setText(itemText);
		button.getItemButton().setImageResource(R.drawable.levels_button);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.LEFT | Gravity.CENTER_VERTICAL);
		button.setLayoutParams(params);
		// The listener goes on the inner item button and carries this level, so each button opens
		// its own details.
		button.getItemButton().setOnClickListener(
				new ChosseLevelButtonClicked(level));
		return button;
	}

	private void setExistingLevelsButtons() {
		// Buttons are appended to one panel in this order: unlocked levels (free version only),
		// then every paid level, then in the full version the bundle button.
		addExistingLevelsIfFreeVersion();
		addAllLevelsVersion();
		checkAdditionalButtonsBasedOnVersionOfApplication();
	}

	private void addAllLevelsVersion() {
		LinearLayout layout = (LinearLayout) findViewById(R.id.levelsChooserMainPanel);
		for (UnlockedLevelCodeEnum level : LevelsManager.get()
				.returnAllPaidLevelsArray()) {
			layout.addView(createLevelButton(level));
		}
	}

	private void addExistingLevelsIfFreeVersion() {
		if (ZenrevioApplication.getCurrentVersion() == Version.Free) {
			addExistingFreeLevels();
		}
	}

	private void addExistingFreeLevels() {
		// add the unlocked levels
		LinearLayout layout = (LinearLayout) findViewById(R.id.levelsChooserMainPanel);

		for (UnlockedLevelCodeEnum levelName : LevelsManager.get()
				.getUnlockedLevels()) {
			layout.addView(createLevelButton(levelName));
		}
	}

	private void checkAdditionalButtonsBasedOnVersionOfApplication() {
		if (ZenrevioApplication.getCurrentVersion() == Version.Full) {
			addButtonsForAdditionalProductsInPaidVersion();
		}
	}

	private void addButtonsForAdditionalProductsInPaidVersion() {
		// The all-paid-levels bundle is offered only while fewer than three levels are unlocked.
		if (LevelsManager.get().getUnlockedLevels().size() < 3) {
			LinearLayout layout = (LinearLayout) findViewById(R.id.levelsChooserMainPanel);
			layout.addView(createLevelButton(UnlockedLevelCodeEnum.ALL_PAID_LEVELS));
		}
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
	public void notifyAboutInternetAvailablityChange() {
		// NOP - not necessary
	}

	private class ChosseLevelButtonClicked implements View.OnClickListener {

		UnlockedLevelCodeEnum levelName;

		public ChosseLevelButtonClicked(UnlockedLevelCodeEnum levelName) {
			this.levelName = levelName;

		}

		@Override
		public void onClick(View v) {
			loadLevelInfoView(levelName);
		}

	}

	@Override
	public Class<? extends BaseZenrevioActivity> getActivityClass() {
		return this.getClass();
	}

	@Override
	protected void afterCreate() {

	}

	@Override
	protected void afterShow() {

	}

	@Override
	protected void beforePause() {

	}

	@Override
	protected void beforeStop() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 1001 is the purchase request code
		if (requestCode == 1001) {
			// Only RESULT_OK is handled. Any exception while parsing is printed and swallowed,
			// leaving the current screen unchanged.
			if (resultCode == Activity.RESULT_OK) {
				try {
					processBuyResult(data);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void processBuyResult(Intent data) throws JSONException {
		// A missing RESPONSE_CODE defaults to 0, which buyResult treats as success.
		int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		// The purchase data is JSON, and its productId is mapped to a product enum before the
		// result is reported.
		String productKey = new JSONObject(purchaseData)
				.getString("productId");
		buyResult(responseCode, UnlockedLevelProductEnum.fromValueOfProduct(productKey));
		// Runs after buyResult, so the level state is refreshed from the market whatever the
		// response code was.
		LevelsManager.get().restoreLevelsFromMarket();
	}

	private void buyResult(int responseCode, UnlockedLevelProductEnum item) {
		// billing response code 0 means the purchase succeeded
		if (responseCode == 0) {
			Toast.makeText(this, R.string.Pro_LevelSelectThanks,
					Toast.LENGTH_LONG).show();
			LevelsManager.get().tryToUnlockBoughtLevel(item);
		} else {
			Logs.log("Bought not done!");
		}
		// The detail view is reloaded for the product's level in both cases, so the buy button
		// shows the new state.
		loadLevelInfoView(item.valueOfCode());
	}

	@Override
	protected void onDestroy() {
		// Errors from stopping the service are ignored so that super.onDestroy always runs.
		try {
			stopService(new Intent(this, BillingService.class));
		} catch (Exception e) {
		}
		super.onDestroy();
	}
}
