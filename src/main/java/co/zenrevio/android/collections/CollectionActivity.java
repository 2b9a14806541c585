/*
 * Shows the card collections as a column of icon buttons and sends the user on to the details,
 * creation or main screen. Each time the base activity calls afterShow, the panel is emptied and
 * rebuilt in this order: collections of unlocked levels, then user-created ones not yet shown,
 * then the put-off collection when put-off cards exist. The active collection is read once in
 * onCreate and gets the selected button drawable. Every way out starts the target activity, runs a
 * window transition and finishes this one, so this list is not left on the back stack.
 */
package co.zenrevio.android.collections;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import co.zenrevio.android.shared.application.R;
import co.zenrevio.android.shared.application.base.BaseZenrevioActivity;
import co.zenrevio.android.shared.application.cards.CardHelper;
import co.zenrevio.android.shared.application.collections.CollectionItem;
import co.zenrevio.android.shared.application.controls.Logs;
import co.zenrevio.android.shared.application.controls.settings.SettingsController;
import co.zenrevio.android.shared.application.objects.enums.products.UnlockedLevelCodeEnum;

import java.util.LinkedList;
import java.util.List;

import pl.pelroren.helpers.database.LanguageSupport;
import pl.pelroren.helpers.database.LevelsManager;
import pl.pelroren.zenrevio.ZenrevioActivity;
import pl.pelroren.zenrevio.items.ZenrevioButtonWithIcon;
import pl.pelroren.zenrevio.items.Utils;

import zenrevio.statics.LanguageStatics;

public class CollectionActivity extends BaseZenrevioActivity
{
	@Override

	public boolean onCreateOptionsMenu(Menu menu)
	{
		Logs.log("onCreateOptionsMenu - inflating the menu");
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.collection_main_menu, menu);

		return true;
	}

	/**
	 * Only the create-collection item is handled here; for any other item the base class's answer
	 * is returned.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = false;
		// Handle item selection
		if (item.getItemId() == R.id.createNewCollection)
		{
			createNewCollection();
		}
		else
		{
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	/**
	 * Shared by the options menu item and the add button; transition 1 is the forward direction,
	 * also used when opening details.
	 */
	private void createNewCollection()
	{
		Intent i = new Intent(this, CreateCollectionActivity.class);
		startActivity(i);
		Utils.windowsTransition(1, this);
		finish();
	}

	/**
	 * Bound to a single collection, so each button opens the details of its own collection.
	 */
	class ChooseCollectionClicked implements View.OnClickListener
	{
		private CollectionItem collectionItem;

		public ChooseCollectionClicked(CollectionItem collectionItem)
		{
			this.collectionItem = collectionItem;
		}

		@Override
		public void onClick(View v)
		{
			loadCollectionDetailsViewLayout(collectionItem);
		}
	}

	private ImageButton addCollection;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collections_view);

		// Read only here and not refreshed by afterShow; createAndAddLevelButton compares each
		// collection against this object by reference.
		selectedCollection = CardHelper.get().getCollections().getActiveCollectionItem();

		addCollection = (ImageButton) findViewById(R.id.addNewButton);
		addCollection.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				getWindow().getDecorView().requestLayout();
				createNewCollection();
			};
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = false;

		/* Back hard button */
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back always opens ZenrevioActivity explicitly and consumes the key, so the default back
			// handling never runs here.
			Intent i = new Intent(CollectionActivity.this, ZenrevioActivity.class);
			startActivity(i);
			Utils.windowsTransition(0, this);
			finish();
			result = true;
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	/**
	 * The collection travels as the "CollectionItem" extra, so CollectionItem must be a type an
	 * Intent can carry; finishing means the back key on the details screen cannot return here by
	 * default.
	 */
	private void loadCollectionDetailsViewLayout(CollectionItem collectionItem)
	{
		Intent i = new Intent(this, CollectionDetailsActivity.class);
		i.putExtra("CollectionItem", collectionItem);

		startActivity(i);
		Utils.windowsTransition(1, this);
		finish();
	}

	private CollectionItem selectedCollection;

	// Menage of created views
	private void createAndAddLevelButton(CollectionItem collection)
	{
		// Each button is appended to the end of the panel, so the call order in
		// setExistingLevelsButtons decides the order on screen.
		LinearLayout layout = (LinearLayout) findViewById(R.id.collectionChooserMainPanel);

		ZenrevioButtonWithIcon button = new ZenrevioButtonWithIcon(this);
		button.getItemText().setText(getLevelName(collection));

		int imageResId = LanguageStatics.getLevelIconIdByLevelName(collection.getLevel(), this, false);

		// Only a positive resource id is used; for zero or below the image is set to GONE so it
		// takes no space in the button.
		if (imageResId > 0)
		{
			button.getItemImage().setImageResource(imageResId);
		}
		else
		{
			button.getItemImage().setVisibility(View.GONE);
		}

		// Identity check: only the very object returned by getActiveCollectionItem is drawn as
		// selected.
		if (collection == selectedCollection)
		{
			button.getItemButton().setImageResource(R.drawable.collection_top_level_selected_button);
		}
		else
		{
			button.getItemButton().setImageResource(R.drawable.collection_top_level_button);
		}

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL
						| Gravity.LEFT);
		button.setLayoutParams(params);

		button.getItemButton().setOnClickListener(new ChooseCollectionClicked(collection));
		layout.addView(button);
	}

	/**
	 * Application language Lang_1 picks the first name; any other language gets the second.
	 */
	private String getLevelName(CollectionItem collection)
	{
		return SettingsController.get().getApplicationLanguage() == LanguageSupport.Lang_1 ? collection
				.getCollectionName_1()
				: collection.getCollectionName_2();
	}

	/**
	 * Clearing the tracking list first stops a second rebuild from treating every collection as
	 * already added and showing none.
	 */
	private void setExistingLevelsButtons()
	{
		addedCollections.clear();
		showExistingUnlockedLevelsCollections();
		showUserCreatedCollections();

		// The put-off collection bypasses the duplicate tracking and always comes last, shown only
		// while at least one card is put off.
		if (CardHelper.get().getPutOffCardsCount() > 0)
		{
			createAndAddLevelButton(CollectionItem.PUT_OFF_COLLECTION);
		}
	}

	/**
	 * Collections already given a button in the current rebuild; contains uses equals, so a level
	 * collection that also appears among existing collections gets one button.
	 */
	private List<CollectionItem> addedCollections = new LinkedList<CollectionItem>();

	private void showUserCreatedCollections()
	{
		for (CollectionItem collection : CardHelper.get().getCollections().getExistingCollections())
		{
			if (!addedCollections.contains(collection))
			{
				addedCollections.add(collection);
				createAndAddLevelButton(collection);
			}
		}
	}

	private void showExistingUnlockedLevelsCollections()
	{
		for (UnlockedLevelCodeEnum level : LevelsManager.get().getUnlockedLevels())
		{
			// Levels with no collection (null) are skipped.
			CollectionItem collection = CardHelper.get().getCollections().getCollectionByLevelId(level);
			if (collection != null && !addedCollections.contains(collection))
			{
				addedCollections.add(collection);
				showExistingUnlockedLevelsCollection(collection);
			}
		}
	}

	private void showExistingUnlockedLevelsCollection(CollectionItem collection)
	{
		createAndAddLevelButton(collection);
	}

	private void clearListLayoutWithLevelButtons()
	{
		LinearLayout layout = (LinearLayout) findViewById(R.id.collectionChooserMainPanel);
		layout.removeAllViews();
	}

	@Override
	public BaseZenrevioActivity getActivity()
	{
		return this;
	}

	@Override
	public Context getContext()
	{
		return this;
	}

	@Override
	public Class<? extends BaseZenrevioActivity> getActivityClass()
	{
		return this.getClass();
	}

	@Override
	protected void afterCreate()
	{
	}

	/**
	 * Runs on every show; removing the old buttons first keeps each return to this screen from
	 * adding a second set.
	 */
	@Override
	protected void afterShow()
	{
		clearListLayoutWithLevelButtons();
		setExistingLevelsButtons();
	}

	@Override
	protected void beforePause()
	{
	}

	@Override
	protected void beforeStop()
	{
	}

	@Override
	public void notifyAboutInternetAvailablityChange()
	{}
}
