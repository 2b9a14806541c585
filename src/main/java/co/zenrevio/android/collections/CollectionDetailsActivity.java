/*
 * Shows the statistics of one collection and offers actions on it: set it as the current
 * collection, reset its learning data, or remove it. The collection arrives as a serialized
 * CollectionItem in the launching Intent under the key "CollectionItem". onCreate looks up the
 * views once with setItemsFromLayout, then calculateStatisticsData fills the name, the card count,
 * the remembering and writing counts and two stat bars. Before Honeycomb the actions come through
 * the options menu; from Honeycomb on they come through a PopupMenu anchored to the clicked view.
 * Removing, setting as current and the back key start CollectionActivity and finish this one.
 */
package co.zenrevio.android.collections;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import co.zenrevio.android.components.widget.AutoResizeTextView;
import co.zenrevio.android.shared.application.R;
import co.zenrevio.android.shared.application.base.BaseZenrevioActivity;
import co.zenrevio.android.shared.application.cards.CardHelper;
import co.zenrevio.android.shared.application.collections.CollectionItem;
import co.zenrevio.android.shared.application.controls.Logs;
import co.zenrevio.android.shared.application.controls.settings.SettingsController;
import co.zenrevio.android.shared.application.database.StatisticsCalculationHelper;

import pl.pelroren.helpers.database.LanguageSupport;
import pl.pelroren.helpers.database.ZenrevioDialogsHelper;
import pl.pelroren.zenrevio.items.LessonReportData;
import pl.pelroren.zenrevio.items.ReportStatBar;
import pl.pelroren.zenrevio.items.Utils;

public class CollectionDetailsActivity extends BaseZenrevioActivity {
	/**
	 * Ids passed to showDialog and switched on in onCreateDialog, so the three values must stay
	 * distinct.
	 */
	private static final int RESET_COLLECTION = 0;
	private static final int REMOVE_COLLECTION = 1;
	private static final int REMOVE_PUT_OFF_COLLECTION = 2;
	/**
	 * The launching Intent must supply this, since calculateStatisticsData and the menu code read
	 * it without a null check.
	 */
	private CollectionItem collectionItem;

	/**
	 * Slots 0 to 2 hold the remembering know, so-so and rest counts, slots 3 to 5 the same for
	 * writing, and slot 7 the collection word count.
	 */
	private TextView[] statisticData = new TextView[8];
	private AutoResizeTextView _topItem;
	/**
	 * Index 0 is the remembering bar and index 1 the writing bar.
	 */
	private ReportStatBar[] stateBars = new ReportStatBar[2];

	/**
	 * Each confirmation dialog shares negativeCallback, which only cancels the dialog. Ids not
	 * handled here go to the superclass.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		DialogInterface.OnClickListener negativeCallback = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		};
		switch (id) {
		// Reset stays on this screen: it clears the learning data, then recomputes so the shown
		// counts drop to the fresh state.
		case RESET_COLLECTION:
			dialog = ZenrevioDialogsHelper.getInstance().getQuestionDialog(
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							CardHelper.get().clearAllCollectionLearningData(collectionItem);
							calculateStatisticsData();
						}
					}, R.string.ResetCollection_confirm, negativeCallback);
			break;
		// Deleting a normal collection removes its data, then returns to the collection list.
		case REMOVE_COLLECTION:
			dialog = ZenrevioDialogsHelper.getInstance().getQuestionDialog(
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
								CardHelper.get().removeCollectionData(collectionItem);
								Intent i = new Intent(CollectionDetailsActivity.this,
										CollectionActivity.class);
								startActivity(i);
								Utils.windowsTransition(0, CollectionDetailsActivity.this);
								finish();
						}
					}, R.string.DeleteCollection_confirm, negativeCallback);
			break;
		// A put-off collection is not deleted here: putOnAllCards runs instead, then the code
		// returns to the list.
		case REMOVE_PUT_OFF_COLLECTION:
			dialog = ZenrevioDialogsHelper.getInstance().getQuestionDialog(
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							CardHelper.get().putOnAllCards();
							Intent i = new Intent(CollectionDetailsActivity.this,
									CollectionActivity.class);
							startActivity(i);
							Utils.windowsTransition(0, CollectionDetailsActivity.this);
							finish();
						}
					}, R.string.DeleteCollection_putoff, negativeCallback);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	/**
	 * Back starts CollectionActivity explicitly with a transition instead of just popping this
	 * activity, and returns true so the framework does not handle the key again.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean wasProcessed;
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
			Intent i = new Intent(this, CollectionActivity.class);
			startActivity(i);
			Utils.windowsTransition(0, this);
			finish();
			wasProcessed = true;
			break;
		default:
			wasProcessed = super.onKeyDown(keyCode, event);
			break;
		}
		return wasProcessed;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collection_details_view);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			collectionItem = (CollectionItem) extras.getSerializable("CollectionItem");
		}
		// Views must be looked up before calculateStatisticsData, which writes into the arrays
		// filled here.
		setItemsFromLayout();
		calculateStatisticsData();
	}

	private void setItemsFromLayout() {

		statisticData[0] = (TextView) findViewById(R.id.rememberingStatsKnow);
		statisticData[1] = (TextView) findViewById(R.id.rememberingStatsSoso);
		statisticData[2] = (TextView) findViewById(R.id.rememberingStatsRest);

		statisticData[3] = (TextView) findViewById(R.id.writingCollectionKnow);
		statisticData[4] = (TextView) findViewById(R.id.writingCollectionSosos);
		statisticData[5] = (TextView) findViewById(R.id.writingCollectionRest);

		_topItem = (AutoResizeTextView) findViewById(R.id.topItem);
		statisticData[7] = (TextView) findViewById(R.id.collectionCount);

		stateBars[0] = (ReportStatBar) findViewById(R.id.rememberingStatBar);
		stateBars[1] = (ReportStatBar) findViewById(R.id.writingStatBar);

		stateBars[0].setShowMask(false);
		stateBars[1].setShowMask(false);
	}

	private void calculateStatisticsData() {
		// The same total is passed to both helpers and shown in the count text.
		int totalCards = collectionItem.getItemsCountAtCollection();
		int[] rememberingStats = StatisticsCalculationHelper
				.calculateStatisticsForRemembering(collectionItem, totalCards);
		int[] writingStats = StatisticsCalculationHelper.calculateStatisticsForWriting(
				collectionItem, totalCards);

		// Only Lang_2 uses the second name; every other application language falls back to the
		// first name.
		if (SettingsController.get().getApplicationLanguage() == LanguageSupport.Lang_2) {
			_topItem.setText(collectionItem.getCollectionName_2());
		} else {
			_topItem.setText(collectionItem.getCollectionName_1());
		}

		// Each "[count]" placeholder in the resource string becomes the decimal total; for
		// example, 25 cards put "25" in its place.
		String _collCountTxt = getResources().getString(R.string.Collection_stats_word_count)
				.replace("[count]", String.valueOf(totalCards));
		statisticData[7].setText(_collCountTxt);
		statisticData[0].setText(String.valueOf(rememberingStats[StatisticsCalculationHelper.KNOW]));
		statisticData[1].setText(String.valueOf(rememberingStats[StatisticsCalculationHelper.SOSO]));
		statisticData[2].setText(String.valueOf(rememberingStats[StatisticsCalculationHelper.REST]));

		statisticData[3].setText(String.valueOf(writingStats[StatisticsCalculationHelper.KNOW]));
		statisticData[4].setText(String.valueOf(writingStats[StatisticsCalculationHelper.SOSO]));
		statisticData[5].setText(String.valueOf(writingStats[StatisticsCalculationHelper.REST]));

		// LessonReportData receives KNOW, REST, SOSO, so the second and third counts are passed in
		// the reverse order from the text views above; keep this order when editing.
		stateBars[0]
				.setLessonData(new LessonReportData(rememberingStats[StatisticsCalculationHelper.KNOW],
						rememberingStats[StatisticsCalculationHelper.REST],
						rememberingStats[StatisticsCalculationHelper.SOSO]));
		stateBars[1].setLessonData(new LessonReportData(writingStats[StatisticsCalculationHelper.KNOW],
				writingStats[StatisticsCalculationHelper.REST],
				writingStats[StatisticsCalculationHelper.SOSO]));
	}

	private void removeCollection() {
		// System collections can't be removed, so only a toast is shown; otherwise the put-off
		// flag chooses which confirmation dialog opens.
		if (collectionItem.isSystem()) {
			Toast.makeText(getApplicationContext(), R.string.DeleteCollection_wrong,
					Toast.LENGTH_SHORT).show();
		} else {
			if (collectionItem.isPutOff()) {
				showDialog(REMOVE_PUT_OFF_COLLECTION);
			} else {
				showDialog(REMOVE_COLLECTION);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// From Honeycomb on it returns false, so no options menu appears and menuClicked shows a
		// PopupMenu instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			return false;
		} else {
			Logs.log("onCreateOptionsMenu - inflating the menu");
			MenuInflater inflater = getMenuInflater();

			// The put-off menu resource replaces the normal one, matching the choice made in
			// menuClicked.
			if (!collectionItem.isPutOff()) {
				inflater.inflate(R.menu.collections_details_menu, menu);
			} else {
				inflater.inflate(R.menu.collections_details_menu_putoff, menu);
			}
			return true;
		}
	}

	/**
	 * Before Honeycomb it opens the options menu, which goes through onCreateOptionsMenu and
	 * onOptionsItemSelected. Newer versions build a popup anchored to the clicked view.
	 */
	public void menuClicked(View view) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			openOptionsMenu();
		} else {
			PopupMenu popupMenu = new PopupMenu(this, view);

			if (!collectionItem.isPutOff()) {
				popupMenu.inflate(R.menu.collections_details_menu);
			} else {
				popupMenu.inflate(R.menu.collections_details_menu_putoff);
			}

			popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					boolean wasProcessed = true;
					int i = item.getItemId();
					// Makes this collection the current one and clears the stored last card id
					// before returning to the list.
					if (i == R.id.setToLearn) {
						CardHelper.get().getCollections().setCurrentCollection(collectionItem);
						CardHelper.get().clearLastCardId();

						Intent openClassIntent = new Intent(CollectionDetailsActivity.this,
								CollectionActivity.class);
						startActivity(openClassIntent);
						Utils.windowsTransition(0, CollectionDetailsActivity.this);

						finish();
					} else if (i == R.id.startFromBegin) {
						showDialog(RESET_COLLECTION);
					} else if (i == R.id.remove) {
						removeCollection();
					} else {
						// Items without a match return false, so the popup reports them as
						// unhandled.
						wasProcessed = false;
					}
					return wasProcessed;
				}
			});
			popupMenu.show();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handles the same three actions as the popup listener, but passes unmatched ids to the
		// superclass.
		boolean wasProcessed = true;

		int i = item.getItemId();

		if (i == R.id.setToLearn) {
			CardHelper.get().getCollections().setCurrentCollection(collectionItem);
			CardHelper.get().clearLastCardId();

			Intent openClassIntent = new Intent(CollectionDetailsActivity.this,
					CollectionActivity.class);
			startActivity(openClassIntent);
			Utils.windowsTransition(0, CollectionDetailsActivity.this);

			finish();
		} else if (i == R.id.startFromBegin) {
			showDialog(RESET_COLLECTION);
		} else if (i == R.id.remove) {
			removeCollection();
		} else {
			wasProcessed = super.onOptionsItemSelected(item);
		}

		return wasProcessed;
	}

	/**
	 * The base class lifecycle hooks have no work to do here.
	 */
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

	
	/**
	 * The base class accessors all return this activity itself or its runtime class.
	 */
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
		return getClass();
	}

	/**
	 * This screen does nothing when internet availability changes.
	 */
	@Override
	public void notifyAboutInternetAvailablityChange() {

	}
}
