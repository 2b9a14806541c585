package co.zenrevio.android.collections;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import co.zenrevio.android.collections.widgets.CheckableZenrevioButton;
import co.zenrevio.android.shared.application.R;
import co.zenrevio.android.shared.application.base.BaseZenrevioActivity;
import co.zenrevio.android.shared.application.cards.CardHelper;
import co.zenrevio.android.shared.application.cards.WordData;
import co.zenrevio.android.shared.application.collections.CollectionItem;
import co.zenrevio.android.shared.application.objects.enums.products.UnlockedLevelCodeEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pl.pelroren.helpers.database.LevelsManager;
import pl.pelroren.helpers.database.ZenrevioDialogsHelper;
import pl.pelroren.zenrevio.SearchItemsArrayAdapter;
import pl.pelroren.zenrevio.items.Utils;
import pl.pelroren.zenrevio.items.WordDataEx;

/**
 * Screen for building a new collection from level buttons and a word search. Selections are kept
 * in the shared CreateCollectionDataPack, not in this activity.
 */
public class CreateCollectionActivity extends BaseZenrevioActivity {
	/**
	 * Dialog ids for showDialog; onCreateDialog switches on them, so all four must stay distinct.
	 */
	private static final int CONFIRM_LEAVING = 1999;
	// Buttony poziomow
	private List<CheckableZenrevioButton> _buttons = new ArrayList<CheckableZenrevioButton>();
	// Layout z bootow z poziomami
	LinearLayout levelButtonsPanel;
	LinearLayout bottomButtons;
	ProgressDialog dialog;
	final int COLLECTION_NAME = 112;
	protected static final int SET_AS_LEARNING_COLLECTION = 2012;
	final int NO_ELEMENTS = 113;
	// Okreslenie widoku, ktory ma byc wyswietlony
	private ViewState _currentView = ViewState.Collection;
	private ImageButton search;
	SearchItemsArrayAdapter adapter;

	/**
	 * Word ids picked in search, used to re-tick rows after each new filter. Repeats are harmless
	 * because a match only sets selected to true; an id unticked in search is dropped.
	 */
	private List<Integer> alreadySelectedWordsId = new ArrayList<Integer>();

	private List<WordDataEx> _foundList = new ArrayList<WordDataEx>();
	// The pattern _foundList was fetched for
	private String _foundPattern = "";

	private enum ViewState {
		Collection, Search;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Czyszczenie zbioru danych o wybieranych kategoriach
		CreateCollectionDataPack.getInstance().clearData();
		loadView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (_currentView == ViewState.Search) {
				// Search picks are copied to the level buttons before loadView swaps the layout
				// back.
				saveSearchResults();
				_currentView = ViewState.Collection;
				loadView();
			} else {
				// countSelectedItems pulls selections from the buttons first, so this count is
				// current.
				if (countSelectedItems() > 0) {
					showDialog(CONFIRM_LEAVING);
				} else {
					Intent i = new Intent(this, CollectionActivity.class);
					startActivity(i);
					Utils.windowsTransition(0, this);
					finish();
				}
			}
			handled = true;
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		return handled;
	}

	// Funkcja odpowiadajaca za zapisywanie wynikow przeszukiwania
	private void saveSearchResults() {
		if (adapter != null) {
			// Only the shown rows' picks are taken; earlier ones are already on the buttons.
			CreateCollectionDataPack.getInstance().getSearchData().clear();
			adapter.fillSearchData();

			// Zapisywanie wybranych elementow do sprawdzania pozniej w buttonach
			CreateCollectionDataPack dataPack = CreateCollectionDataPack
					.getInstance();
			for (String level : dataPack.getSearchData().keySet()) {
				for (String category : dataPack.getSearchData().get(level)
						.keySet()) {
					for (Integer wordID : dataPack.getSearchData().get(level)
							.get(category)) {
						for (CheckableZenrevioButton button : _buttons) {
							button.addCardId(level, category, wordID, true);
							button.requestLayout();
							alreadySelectedWordsId.add(wordID);
						}
					}
				}
			}
			// A word picked earlier and unticked now is taken off the buttons and the picks.
			for (int i = 0; i < adapter.getCount(); i++) {
				WordDataEx item = adapter.getItem(i);
				if (!item.isSelected() && alreadySelectedWordsId.removeAll(Collections.singleton(item.getWordId()))) {
					for (CheckableZenrevioButton button : _buttons) {
						button.addCardId(item.getParentLevel(), item.getParentCategory(), item.getWordId(), false);
					}
				}
			}
		}

	}

	// Funkcja odpowiadajaca za filtrowane kodow na potrzeby wyszukiwania
	public void fillFoundList(String pattern) {
		_foundList = CardHelper.get().findAllMatchesByPrefix(
				pattern);
		_foundPattern = pattern;
	}

	// Logika dla powiazanego z widokiem wyszukiwania
	private void setSearchViewLogic() {
		// PEtla do ogarnialnia zmiany tekstu dla edit textu
		final EditText findText = (EditText) findViewById(R.id.searchTextValue);
		findText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Picks are saved from the current adapter before generateNewSearchList replaces it,
			// then re-applied to the new rows.
			public void afterTextChanged(final Editable s) {
				saveSearchResults();
				generateNewSearchList(s);
				selectPreviousSearchResults();
			}
		});
	}

	// Funkcja przywracajaca poprzednio wybrane rekordy
	protected void selectPreviousSearchResults() {
		// adapter is set by generateNewSearchList, which always runs just before this. Cost grows
		// as rows times selected ids.
		for (int i = 0; i < adapter.getCount(); i++) {
			for (final int selectedWordId : alreadySelectedWordsId) {
				if (adapter.getItem(i).getWordId() == selectedWordId) {
					adapter.getItem(i).setSelected(true);
				}
			}
		}
	}

	// Generowanie nowej list na potrzeby wyswietlania rezultatow wyszukiwania
	protected void generateNewSearchList(Editable s) {
		final EditText findText = (EditText) findViewById(R.id.searchTextValue);
		ListView list = (ListView) findViewById(R.id.searchResultListView);
		String pattern = findText.getText().toString();

		WordDataEx[] itemsToAdapter;
		// A pattern under two characters queries CardHelper by first letter. Longer ones filter
		// the cached _foundList in memory, case-insensitively, on getWord11 and getWord12, after
		// fetching it for their first letter if it was fetched for another. Typing "ab" narrows
		// the results fetched for "a".
		if (s.length() < 2) {
			fillFoundList(pattern);
			itemsToAdapter = _foundList.toArray(new WordDataEx[0]);
		} else {
			if (!pattern.substring(0, 1).equalsIgnoreCase(_foundPattern)) {
				fillFoundList(pattern.substring(0, 1));
			}
			List<WordData> matches = new ArrayList<WordData>();

			String ptrn = pattern.toLowerCase();
			for (WordData wordData : _foundList) {
				if (wordData.getWord11().toLowerCase().contains(ptrn)
						|| wordData.getWord12().toLowerCase().contains(ptrn)) {
					matches.add(wordData);
				}
			}
			// Elements come from _foundList, which holds WordDataEx, so the copy into a WordDataEx
			// array holds.
			itemsToAdapter = matches.toArray(new WordDataEx[0]);
		}
		// A new adapter per keystroke; selection lives in the data pack and
		// alreadySelectedWordsId, not in the adapter.
		adapter = new SearchItemsArrayAdapter(getApplicationContext(),
				itemsToAdapter, this);
		list.setAdapter(adapter);
	}

	// Akcja responzywna za wyswietlenie widoku
	private void loadView() {
		switch (_currentView) {
		case Collection:
			// wywolywanie widoku stania w ktorym sa widowczne kolekcje.
			setContentView(R.layout.collections_view);
			// Naglowek widoku ogolnego.
			TextView topItem = (TextView) findViewById(R.id.topItem);
			topItem.setText(R.string.Collection_New_collection);
			// Okreslenie panelu w ktorym beda buttony poziomow.
			levelButtonsPanel = (LinearLayout) findViewById(R.id.collectionChooserMainPanel);
			((ImageButton) findViewById(R.id.addNewButton))
					.setVisibility(View.GONE);
			// wyswietlenie dolnego panelu guzikow
			bottomButtons = (LinearLayout) findViewById(R.id.bottomButtonsPanel);
			bottomButtons.setVisibility(View.VISIBLE);
			// Przyciski zapisania i anulwania.
			final Button save = (Button) findViewById(R.id.saveCollection);
			Button cancel = (Button) findViewById(R.id.cancelCollection);
			// Obsluga click buttona zapisu.
			save.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (countSelectedItems() > 0) {
						if (bottomButtons != null) {
							bottomButtons.setVisibility(View.GONE);
						}
						showDialog(COLLECTION_NAME);
					} else {
						showDialog(NO_ELEMENTS);
					}
				}
			});
			// Obsluga click buttona anulowania.
			cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent(CreateCollectionActivity.this,
							CollectionActivity.class);
					startActivity(i);
					Utils.windowsTransition(0,
							CreateCollectionActivity.this);
					finish();
				}
			});
			// Dodanie buttona wywolujacego wyswietlanie widoku wyszukiwania
			search = (ImageButton) findViewById(R.id.searchButton);
			search.setVisibility(View.VISIBLE);
			search.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) {
					_currentView = ViewState.Search;
					loadView();
				}
			});
			// On later visits the existing buttons are re-added, so their selections survive a
			// trip to search.
			setExistingLevelsButtons();
			// Narazie wyswietlanie widoku glownego w wersji rozwinietej.
			_buttons.get(0).showExpanded();
			break;
		case Search:
			// usuniecie elementow w widoku ktore poprzednio byly
			if (levelButtonsPanel != null) {
				levelButtonsPanel.removeAllViews();
			}
			// Widok ze search logic
			setContentView(R.layout.collections_search_view);
			// LOgika przeszukiwania
			setSearchViewLogic();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	// okreslenie zachowania po wybraniu jednego z elementow menu
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		int itemId = item.getItemId();
		if (itemId == R.id.saveNewCollection) {
			if (countSelectedItems() > 0) {
				if (bottomButtons != null) {
					bottomButtons.setVisibility(View.GONE);
				}
				showDialog(COLLECTION_NAME);
			} else {
				showDialog(NO_ELEMENTS);
			}
		} else if (itemId == R.id.cancelNewCollection) {
			returnToCollectionsList();
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * Activity-managed dialogs are built once per id and reused by later showDialog calls, so
	 * these listeners are created only once.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case CONFIRM_LEAVING:
			dialog = ZenrevioDialogsHelper.getInstance().getQuestionDialog(
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							if (bottomButtons != null) {
								bottomButtons.setVisibility(View.GONE);
							}
							// Confirming leads to naming and saving; declining leaves without
							// saving.
							showDialog(COLLECTION_NAME);
						}
					}, R.string.NewCollection_WannClose,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							returnToCollectionsList();
						}
					}

			);
			break;
		case NO_ELEMENTS:
			dialog = ZenrevioDialogsHelper.getInstance().getInfoDialog(
					R.string.NewCollection_No_categories);
			break;
		case SET_AS_LEARNING_COLLECTION:
			dialog = ZenrevioDialogsHelper.getInstance().getQuestionDialog(
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							// createdCollection is null if creation produced nothing. The last
							// card id is cleared and the list is shown either way.
							if (createdCollection != null) {
								CardHelper
										.get()
										.getCollections()
										.setCurrentCollection(createdCollection);
							}
							CardHelper.get().clearLastCardId();
							returnToCollectionsList();
						}
					}, R.string.NewCollection_Set_Default,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							returnToCollectionsList();
						}
					}

			);
			break;
		case COLLECTION_NAME:
			dialog = new Dialog(CreateCollectionActivity.this,
					android.R.style.Theme_Translucent_NoTitleBar);
			dialog.setTitle("");
			dialog.setContentView(R.layout.collection_name_dialog);
			// Resize mode keeps the name field above the soft keyboard.
			dialog.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

			// Daodawnie acrion listenerow dla buttonow
			final EditText text = (EditText) dialog
					.findViewById(R.id.editText1);
			final Button saveButton = (Button) dialog
					.findViewById(R.id.saveCollectionButton);
			final Dialog collectionDialog = dialog;
			// Listenery click dla buttonow
			saveButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (bottomButtons != null) {
						bottomButtons.setVisibility(View.VISIBLE);
					}
					// The name is trimmed, and the button is enabled only for a non-empty trimmed
					// name.
					processToSaveNewCollection(text.getEditableText().toString()
							.trim());

					// The follow-up question is shown before this dialog is dismissed.
					showDialog(SET_AS_LEARNING_COLLECTION);
					collectionDialog.dismiss();
				}
			});

			// Przycisk zapisu aktywny tylko przy niepustej nazwie
			saveButton.setEnabled(false);

			text.addTextChangedListener(new TextWatcher() {

				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					if (s.toString().trim().length() == 0) {
						saveButton.setEnabled(false);
					} else {
						saveButton.setEnabled(true);
					}
				}
			});

			Button cancel = (Button) dialog
					.findViewById(R.id.cancelNewCollectionButton);
			cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (bottomButtons != null) {
						bottomButtons.setVisibility(View.VISIBLE);
					}
					collectionDialog.dismiss();
				}
			});
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	private CollectionItem createdCollection = null;

	/**
	 * Buttons first write their selections into the data pack, then the pack's total is read.
	 */
	private int countSelectedItems() {
		refreshDataFromButtons();
		return CreateCollectionDataPack.getInstance().dataCount();
	}

	private void processToSaveNewCollection(String name) {
		createdCollection = CardHelper.get().createCollectionFromData(name);
	}

	@Override
	protected void beforeStop() {
		// Nic tu nie musi byc
	}

	@Override
	protected void beforePause() {
		// Nic tu nie musi byc

	}

	// Odswierzanie list z przyciskow
	private void refreshDataFromButtons() {
		CreateCollectionDataPack.getInstance().clearData();
		for (CheckableZenrevioButton button : _buttons) {
			button.fillSelectedResources();
		}
	}

	// Tworzenie button dla wszystkich aktywnych leveli w aplikacji
	private CheckableZenrevioButton createLevelButton(UnlockedLevelCodeEnum levelId) {
		CheckableZenrevioButton button = new CheckableZenrevioButton(this);
		button.setDataFromLevel(levelId, this);
		_buttons.add(button);
		return button;
	}

	@Override
	protected void afterCreate() {
		// Nic tu nie musi byc

	}

	// Ustawienie button dla wszystkich aktywnych leveli w aplikacji
	private void setExistingLevelsButtons() {
		if (_buttons.size() > 0) {
			for (CheckableZenrevioButton button : _buttons) {
				levelButtonsPanel.addView(button);
			}
		} else {
			// Buttons are created only on the first load; null level codes are skipped.
			for (UnlockedLevelCodeEnum levelId : LevelsManager.get()
					.getUnlockedLevels()) {
				if (levelId != null)
					levelButtonsPanel.addView(createLevelButton(levelId));
			}
		}
	}

	@Override
	protected void afterShow() {
		// Nic tu nie musi byc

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
		return getClass();
	}

	@Override
	public void notifyAboutInternetAvailablityChange() {
	}

	private void returnToCollectionsList() {
		Intent i = new Intent(CreateCollectionActivity.this,
				CollectionActivity.class);
		startActivity(i);
		Utils.windowsTransition(0, CreateCollectionActivity.this);
		finish();
	}
}
