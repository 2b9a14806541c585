/*
 * Shows text "anchors" attached to vocabulary word ids, and lets the user browse, read, rate,
 * favourite and add them. Everything happens inside one activity: _currentViewModel picks the
 * screen, loadView rebuilds it with setContentView, and _viewStack records the screens to return
 * to. Lists come from AnchorsProvider in pages counted by _currentPartOfList. Favourites load at
 * once; other lists load on a worker thread, and the result is posted back through handler. Adding
 * and voting first pass registerCheck, which can lead through a help dialog or a login activity
 * whose result onActivityResult checks again.
 */
package co.zenrevio.android.anchors;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.zenrevio.android.anchors.AnchorListAdapter.OnAnchorSelectedListener;
import co.zenrevio.android.anchors.login.AnchorsLoginActivity;
import co.zenrevio.android.anchors.register.AnchorsRegisterActivity;
import co.zenrevio.android.shared.application.R;
import co.zenrevio.android.shared.application.base.BaseZenrevioActivity;
import co.zenrevio.android.shared.application.cards.CardHelper;
import co.zenrevio.android.shared.application.cards.WordData;
import co.zenrevio.android.shared.application.controls.Logs;
import co.zenrevio.android.shared.application.controls.settings.SettingsController;
import co.zenrevio.android.shared.application.utilities.AndroidNetworkUtilities;
import co.zenrevio.android.writing.WritingActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Stack;

import pl.pelroren.helpers.database.AnchorsProvider;
import pl.pelroren.helpers.database.AnchorsProvider.AnchorsType;
import pl.pelroren.helpers.database.ZenrevioDialogsHelper;
import pl.pelroren.zenrevio.RememberingActivity;
import pl.pelroren.zenrevio.ZenrevioActivity;
import pl.pelroren.zenrevio.items.ZenrevioStarsRatingPresenter;
import pl.pelroren.zenrevio.items.ZenrevioStarsRatingPresenter.OnRatingListener;
import pl.pelroren.zenrevio.items.Utils;

public class AnchorsActivity extends BaseZenrevioActivity implements OnClickListener {

	private TextView anchorTitle;
	private EditText anchorValue;
	private ListView list;
	/**
	 * Anchor picked in the list, read by the details view, the favourite menu item and the vote
	 * handler; it stays null until a list row is selected.
	 */
	private Anchor _currentAnchor = null;
	/**
	 * Zero-based page index passed to the provider; only switchViewById resets it and only the
	 * show-more click raises it.
	 */
	int _currentPartOfList = 0;
	private ActivityModel _currentViewModel = ActivityModel.GeneralList;
	/**
	 * Word whose anchors are listed and to which new anchors are added; -1 means no word, so the
	 * general list is loaded and the title falls back to the current card.
	 */
	private int _selectedWordId = -1;
	/**
	 * The three ids below are only compared inside onCreateDialog, where each selects which dialog
	 * to build.
	 */
	private final int THANKS_DIALOG = 666;
	private final int VOTE_ANCHOR = 112;
	private final int NEED_SUFFLER = 113;
	/**
	 * Stars chosen in the vote dialog, written by its rating listener and sent when OK is pressed.
	 */
	private int _anchorRating = 0;
	LinearLayout noAnchors;
	Button showMore;
	private Handler handler;
	ProgressDialog dialog;
	/**
	 * Screens to go back to; a screen is pushed before moving forward and popped by back or
	 * cancel, and the general list view clears it.
	 */
	private Stack<ActivityModel> _viewStack = new Stack<ActivityModel>();
	/**
	 * Set when the help dialog was forced by registerCheck, so that dismissing help or cancelling
	 * leads on to login.
	 */
	boolean _backToRegister = false;
	/**
	 * Filled from the "WhereTo" extra; it decides which activity back opens from the list screens.
	 */
	WhereFrom _backTo = WhereFrom.NoDirection;

	public static enum WhereFrom {
		Memorizing, Writing, NoDirection
	};

	/**
	 * Click handler for the three state buttons; the stored index is both the _buttons slot and
	 * the AnchorsType ordinal used by switchViewById.
	 */
	private class StateButtonClicked implements OnClickListener {

		private int _state;

		public StateButtonClicked(int state) {
			_state = state;
		}

		@Override
		public void onClick(View v) {
			switchViewById(_state);
		}
	}

	/**
	 * Keyboard starts hidden for every screen; createNewView overrides this afterwards for the
	 * edit field.
	 */
	private void loadView() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		Logs.log("ACHORS View: " + _currentViewModel.name());
		switch (_currentViewModel) {
		case GeneralList:
			// The general list is a root screen, so back history and the word filter are dropped.
			_viewStack.clear();
			_selectedWordId = -1;
			mainView();
			break;
		case Details:
			setContentView(R.layout.anchors_view_details);
			resolveDetailsView();
			getInfoButton();
			break;
		case CreateNew:
			setContentView(R.layout.anchors_view_new);
			createNewView();
			getInfoButton();
			break;
		case ShowAnchorsForWord:
			// The per-word list is also a root screen, but it keeps _selectedWordId so
			// fillAnchorsList loads only that word's anchors.
			_viewStack.clear();
			mainView();
			break;
		default:
			mainView();
			break;
		}
	}

	/**
	 * Builds both list screens. The footer is attached before fillAnchorsList sets an adapter,
	 * because older ListView versions accept footers only before setAdapter.
	 */
	private void mainView() {
		setContentView(R.layout.anchors_view_layout);
		list = (ListView) findViewById(R.id.anchorsList);
		LayoutInflater inflater = getLayoutInflater();
		View footerView = inflater.inflate(R.layout.anchors_list_footer, null);
		showMore = (Button) footerView.findViewById(R.id.anchorsShowMore);
		showMore.setOnClickListener(this);
		// INVISIBLE keeps the footer's space; setListAdapter decides visibility once data arrives.
		showMore.setVisibility(View.INVISIBLE);
		list.addFooterView(footerView);
		noAnchors = (LinearLayout) findViewById(R.id.NoAnchorsSuggestion);
		fillAnchorsList();
		setButtons();
		getInfoButton();
		// The help prompt is shown once: the flag is cleared before the dialog opens, so later
		// visits skip it.
		if (SettingsController.get().isNeedSufflerForAnchors()) {
			SettingsController.get().setNeedSufflerForAnchors(false);
			showDialog(NEED_SUFFLER);
		}
	}

	/**
	 * Must run after setContentView, since it looks up the info button in the layout just
	 * inflated. On the per-word list the button is moved to the parent's left edge.
	 */
	private void getInfoButton() {
		ImageButton info = (ImageButton) findViewById(R.id.anchorsInfoButton);
		if (_currentViewModel == ActivityModel.ShowAnchorsForWord) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) info.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			info.setLayoutParams(params);
		}
		info.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showInfoView();
			}
		});

	}

	protected void showInfoView() {
		Intent intent = new Intent(this, AnchorsInformationsActivity.class);
		startActivity(intent);
		overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);
	}

	/**
	 * Sets up the add form. The title shows the card being studied when no word was passed,
	 * otherwise the passed word.
	 */
	private void createNewView() {
		anchorTitle = (TextView) findViewById(R.id.anchorTitle);
		WordData wordData;
		if (_selectedWordId < 0) {
			wordData = CardHelper.get().getCurrentWordDataItem();
		} else {
			wordData = CardHelper.get().getWordDataById(_selectedWordId);
		}
		if (wordData != null) {
			anchorTitle.setText(wordData.toString());
		}
		Button save = (Button) findViewById(R.id.saveCollection);
		Button cancel = (Button) findViewById(R.id.cancelCollection);
		save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (anchorValue != null) {
					// Length rule 10 to 200 characters: 9 characters shows a toast, 150 passes on
					// to the word check.
					if (anchorValue.getText().length() < 10 || anchorValue.getText().length() > 200) {
						Toast.makeText(AnchorsActivity.this, R.string.Anchors_wrongLength, Toast.LENGTH_LONG).show();
					} else if (_selectedWordId >= 1) {
						Calendar cal = Calendar.getInstance();
						Anchor anchor = new Anchor(_selectedWordId, -1, anchorValue.getText().toString(), cal.getTime(),
								SettingsController.get().getLoginName(), 0, 0);
						// The anchor is sent only for a registered user; otherwise registerCheck
						// has already moved to help or login, and the typed text is not kept.
						if (registerCheck()) {
							if (AnchorsProvider.getInstance(AnchorsActivity.this).addAnchor(anchor)) {
								showDialog(THANKS_DIALOG);
							} else {
								Toast.makeText(AnchorsActivity.this, R.string.Anchors_serverDown, Toast.LENGTH_LONG).show();
							}
						}
					}
				}
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				returnToPreviousView();
			}
		});
		// Assigned after the save listener is built; the listener reads the field when clicked, so
		// the order is harmless.
		anchorValue = (EditText) this.findViewById(R.id.anchorValue);
		// Replaces the hidden-keyboard mode set in loadView and resizes the window so the form
		// stays above the keyboard.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		final TextView leftCounter = (TextView) findViewById(R.id.numbersLeftCounter);
		anchorValue.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Remaining characters shown under the field, e.g. 35 typed gives 165; it updates
				// only after the first edit.
				int left = 200 - anchorValue.getText().length();
				leftCounter.setText(String.valueOf(left));

			}
		});

	}

	protected void startRegisterActivity() {
		Intent intent = new Intent(this, AnchorsRegisterActivity.class);
		startActivity(intent);
		overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);

	}

	/**
	 * Returns true only for a registered user. Otherwise it either shows the help dialog through
	 * the general list (its second button then opens login) or saves the current screen and opens
	 * login, returning false both times.
	 */
	private boolean registerCheck() {
		boolean registered = false;
		Logs.log("Anchors is checking registration...");
		// mainView, reached through loadView, clears this flag and shows the help dialog, so this
		// branch runs at most once per flag setting.
		if (SettingsController.get().isNeedSufflerForAnchors()) {
			_currentViewModel = ActivityModel.GeneralList;
			_backToRegister = true;
			loadView();
		} else if (!(AnchorsProvider.getInstance(this).amIRegisterUser())) {
			_viewStack.push(_currentViewModel);
			startLoginActivity();
		} else {
			registered = true;
		}
		return registered;

	}

	private void startLoginActivity() {
		Intent intent = new Intent(this, AnchorsLoginActivity.class);
		// The layout id is reused as request code; onActivityResult matches on it.
		startActivityForResult(intent, R.layout.anchors_view_login);
		overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);
	}

	/**
	 * Sends the vote only when registered and an anchor is selected, then updates the anchor's
	 * local vote values with the same rating.
	 */
	private void processAnchorRating() {
		if (registerCheck()) {
			if (_currentAnchor != null) {
				AnchorsProvider.getInstance(this).voteAnchor(_currentAnchor.getAnchorID(), _anchorRating);
			}
		}
		_currentAnchor.calculateNewVoteValues(_anchorRating);
	}

	/**
	 * Android builds each id's dialog once and reuses it on later showDialog calls, so per-show
	 * resets go in listeners, not here.
	 */
	@Override
	protected Dialog onCreateDialog(int dialogId) {
		Dialog dialog = null;
		switch (dialogId) {
		case NEED_SUFFLER:
			dialog = ZenrevioDialogsHelper.getInstance().getQuestionDialog(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					showInfoView();

				}
			}, R.string.AnchorsHelp, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only when help was forced by registerCheck does this button continue to
					// login; opened normally, it just closes.
					if (_backToRegister) {
						_backToRegister = false;
						startLoginActivity();
					}
				}
			});
			break;
		case VOTE_ANCHOR:
			dialog = new Dialog(AnchorsActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
			Dialog voteDialog;
			dialog.setTitle(R.string.Anchor_vote);
			dialog.setContentView(R.layout.vote_anchor_dialog);
			final ZenrevioStarsRatingPresenter star = (ZenrevioStarsRatingPresenter) dialog
					.findViewById(R.id.zenrevioStarsRatingPresenter);
			final Button ok = (Button) dialog.findViewById(R.id.okButton);
			// Because the dialog is reused, every showing disables OK and resets the stars until a
			// new rating is picked.
			dialog.setOnShowListener(new OnShowListener() {

				@Override
				public void onShow(DialogInterface dialog) {
					ok.setEnabled(false);
					star.refreshStars();
					star.setSelfRatingEnabled(true);

				}
			});
			star.setStarGrey(R.drawable.star_gray_big);
			star.setStarRed(R.drawable.star_red_big);
			star.setOnRating(new OnRatingListener() {

				@Override
				public void onRating(int rating) {
					_anchorRating = rating;
					ok.setEnabled(true);
				}
			});
			voteDialog = dialog;
			ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Order matters: the vote is processed, star input is locked, the dialog
					// closes, and loadView redraws the details with the new values.
					processAnchorRating();
					star.setSelfRatingEnabled(false);
					voteDialog.dismiss();
					loadView();
				}
			});
			Button cancel = (Button) dialog.findViewById(R.id.cancelButton);
			cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					voteDialog.dismiss();
				}
			});
			break;
		case THANKS_DIALOG:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.Anchors_addConfirmation).setCancelable(false)
					.setNegativeButton(R.string.OK, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// After a successful add, the per-word list is shown; _selectedWordId
							// is unchanged, so it lists the word just annotated.
							_currentViewModel = ActivityModel.ShowAnchorsForWord;
							loadView();
						}
					});
			dialog = builder.create();
			break;
		default:
			dialog = super.onCreateDialog(dialogId);
		}
		return dialog;
	}

	/**
	 * Only back is handled here; other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Details goes back one screen and CreateNew or Vote use returnToPreviousView; any
			// other screen, such as either list, leaves the activity for the one picked by
			// _backTo. The event argument is not read on this path, which lets
			// checkIfUserIsLoggedInOrFinish pass null.
			switch (_currentViewModel) {
			default:
				Intent intent = null;
				switch (_backTo) {
				case Memorizing:
					intent = new Intent(this, RememberingActivity.class);
					break;
				case Writing:
					intent = new Intent(this, WritingActivity.class);
					break;
				default:
					intent = new Intent(this, ZenrevioActivity.class);
					break;
				}
				startActivity(intent);
				Utils.windowsTransition(0, this);
				finish();
				break;
			case Details:
				if (_viewStack.isEmpty()) {
					_currentViewModel = ActivityModel.GeneralList;
				} else {
					_currentViewModel = _viewStack.pop();
				}
				loadView();
				// Returns false so this back press is reported as not consumed, although the
				// screen has already changed.
				handled = false;
				break;
			case CreateNew:
				returnToPreviousView();
				break;
			case Vote:
				returnToPreviousView();
				break;
			}
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Pops the previous view, or falls back to the general list; a pending help-to-login route
	 * takes priority, and an unregistered user leaves to ZenrevioActivity.
	 */
	private void returnToPreviousView() {
		if (!_viewStack.isEmpty()) {
			_currentViewModel = _viewStack.pop();
		} else {
			_currentViewModel = ActivityModel.GeneralList;
		}
		if (!_backToRegister) {
			if (!AnchorsProvider.getInstance(AnchorsActivity.this).amIRegisterUser()) {
				Intent intent = new Intent(AnchorsActivity.this, ZenrevioActivity.class);
				startActivity(intent);
				Utils.windowsTransition(0, AnchorsActivity.this);
				finish();
			} else {
				loadView();
			}
		} else {
			_backToRegister = false;
			startLoginActivity();
		}

	}

	/**
	 * Fills the details screen from _currentAnchor and does nothing when none is selected.
	 */
	private void resolveDetailsView() {
		if (_currentAnchor != null) {
			ZenrevioStarsRatingPresenter stars = (ZenrevioStarsRatingPresenter) findViewById(R.id.zenrevioStarsRatingPresenter);
			// The cast to int drops any fractional part of the vote before it is shown as stars.
			stars.setRanking((int) _currentAnchor.getVote());
			TextView date = (TextView) findViewById(R.id.anchorDate);
			TextView rates = (TextView) findViewById(R.id.votesCount);
			TextView author = (TextView) findViewById(R.id.anchorAuthor);
			date.setText(getResources().getString(R.string.Anchor_additionDate) + " "
					+ Utils.getDateTimeStringSimpleFormat(_currentAnchor.getAdded()));
			WordData wordData = CardHelper.get().getWordDataById(_currentAnchor.getWordID());
			TextView word = (TextView) findViewById(R.id.anchorWord);
			if (word != null) {
				word.setText(wordData.getWord11() + " - " + wordData.getWord12());
			}
			TextView value = (TextView) findViewById(R.id.anchorValue);
			value.setText(_currentAnchor.getValue());
			rates.setText(String.valueOf(_currentAnchor.getVotes()));
			author.setText(_currentAnchor.getUser());
			// Stars accept a rating only when the provider allows voting on this anchor; touching
			// them then opens the vote dialog.
			if (AnchorsProvider.getInstance(this).isAnchorAllowedToVote(_currentAnchor)) {
				stars.setOnRating(new OnRatingListener() {
					@Override
					public void onRating(int rating) {
						showDialog(VOTE_ANCHOR);
					}
				});
			}
		}

	}

	/**
	 * Chooses the menu from the screen at the time it is built: details or add-new; other screens
	 * get the superclass menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean handled = true;
		MenuInflater inflater = getMenuInflater();
		switch (_currentViewModel) {
		case Details:
			inflater.inflate(R.menu.anchors_details_menu, menu);
			break;
		case ShowAnchorsForWord:
			inflater.inflate(R.menu.anchors_add_new_menu, menu);
			break;
		default:
			handled = super.onCreateOptionsMenu(menu);
			break;

		}
		return handled;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		if (item.getItemId() == R.id.addToFavorite) {
			if (_currentAnchor != null) {
				AnchorsProvider.getInstance(this).markFavourite(_currentAnchor);
			}
			// Reloads the current screen so it reflects the favourite change.
			loadView();
		} else if (item.getItemId() == R.id.addNewAnchor) {
			// Saves the current screen so cancel or back from the form returns to it.
			_viewStack.add(_currentViewModel);
			_currentViewModel = ActivityModel.CreateNew;
			loadView();
		} else if (item.getItemId() == R.id.saveNewCollection) {
			if (anchorValue != null) {
				if (anchorValue.getText().length() < 10 || anchorValue.getText().length() > 200) {
					Toast.makeText(this, R.string.Anchors_wrongLength, Toast.LENGTH_LONG).show();
				} else {
					// This menu path takes the last card's id rather than _selectedWordId; ids
					// below 1 end the handling with no message.
					int wordID = CardHelper.get().getLastCardId();
					if (wordID < 1) {
						return handled;
					}
					// Unlike the form's save button, this anchor has no login name, and the add
					// result is not reported.
					Anchor anchor = new Anchor(wordID, -1, anchorValue.getText().toString(), new Date(), null, 0, 0);
					if (registerCheck()) {
						AnchorsProvider.getInstance(AnchorsActivity.this).addAnchor(anchor);
					}
				}
			}
		} else if (item.getItemId() == R.id.cancelNewCollection) {
			this.finish();
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * Extras are read before anything else so the first loadView sees the requested screen, word
	 * and back target.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIntentBundleData();
		// Created on the UI thread, so runnables posted from the loader threads run where views
		// may be changed; it must exist before any list load.
		handler = new Handler();
		if (!AndroidNetworkUtilities.isInternet()) {
			Toast.makeText(this, R.string.Anchors_serverDown, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * A missing int extra reads as 0: "WhereTo" 0 gives NoDirection, and "wordID" 0 counts as a
	 * selected word since only negative values mean none.
	 */
	private void getIntentBundleData() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			_currentViewModel = (ActivityModel) extras.get("anchorsViewModel");
			_selectedWordId = extras.getInt("wordID");
			int dir = extras.getInt("WhereTo");
			if (dir == 1) {
				_backTo = WhereFrom.Memorizing;
			} else if (dir == 2) {
				_backTo = WhereFrom.Writing;
			} else {
				_backTo = WhereFrom.NoDirection;
			}
		}

	}

	/**
	 * Slots 0, 1 and 2 hold the Newest, TopRated and Favorite buttons, matching the highlight
	 * switch in setButtons.
	 */
	private Button[] _buttons = new Button[3];

	private void setButtons() {
		_buttons[0] = (Button) findViewById(R.id.anchorsNewest);
		_buttons[1] = (Button) findViewById(R.id.anchorsNormal);
		_buttons[2] = (Button) findViewById(R.id.anchorsFavorites);
		// Highlights the button of the provider's remembered state; other states leave all buttons
		// plain.
		switch (AnchorsProvider.getInstance(this).getCurrentState()) {
		case Newest:
			_buttons[0].setBackgroundResource(R.drawable.anch_button_pop);
			break;
		case TopRated:
			_buttons[1].setBackgroundResource(R.drawable.anch_button_pop);
			break;
		case Favorite:
			_buttons[2].setBackgroundResource(R.drawable.anch_button_pop);
			break;
		}
		for (int i = 0; i < _buttons.length; i++) {
			_buttons[i].setOnClickListener(new StateButtonClicked(i));
		}
		ImageButton addNew = (ImageButton) findViewById(R.id.addNewAnchorButton);
		// The add button appears only on the per-word list, where a target word is known.
		if (_currentViewModel == ActivityModel.ShowAnchorsForWord) {
			addNew.setVisibility(View.VISIBLE);
			addNew.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					_viewStack.add(_currentViewModel);
					_currentViewModel = ActivityModel.CreateNew;
					loadView();
				}
			});
		} else {
			addNew.setVisibility(View.GONE);
		}
	}

	private void dimButtons() {
		for (Button button : _buttons) {
			button.setBackgroundResource(R.drawable.anchors_button);
		}
	}

	/**
	 * Switches list type and keeps it only if loading succeeds. fillAnchorsList fails only for an
	 * empty Favorite list, so that case restores the previous state and keeps the old highlight.
	 */
	private void switchViewById(int id) {
		AnchorsType prevState = AnchorsProvider.getInstance(this).getCurrentState();
		// The button index is used as the enum ordinal, so button order must follow AnchorsType's
		// declaration order.
		AnchorsProvider.getInstance(this).setCurrentState(AnchorsType.values()[id]);
		// A list chosen with the buttons starts from its first page.
		_currentPartOfList = 0;
		if (fillAnchorsList()) {
			dimButtons();
			_buttons[id].setBackgroundResource(R.drawable.anch_button_pop);
		} else {
			AnchorsProvider.getInstance(this).setCurrentState(prevState);
		}
	}

	/**
	 * Returns false only when the Favorite list is empty. The other states return true at once,
	 * while their data arrives later on the UI thread.
	 */
	private boolean fillAnchorsList() {
		boolean filled = true;
		if (AnchorsProvider.getInstance(this).getCurrentState() != AnchorsType.Favorite) {
			if (_selectedWordId < 0) {
				getAnchorsFromServer();
			} else {
				getAnchorsForCard(_selectedWordId);
			}
		} else {
			// Favourites load on the calling thread and are filtered by _selectedWordId, -1 when
			// no word is set.
			List<Anchor> data = AnchorsProvider.getInstance(this).getFavouritesAnchors(_selectedWordId);
			if (data.size() < 1) {
				Toast.makeText(this, R.string.NoFavoriteAnchors, Toast.LENGTH_LONG).show();
				filled = false;
			} else {
				setListAdapter(data);
			}
		}
		return filled;
	}

	/**
	 * Shows a modal progress dialog, fetches one page for the word on a new thread, then posts to
	 * handler to close the dialog and bind the list on the UI thread.
	 */
	private void getAnchorsForCard(int wordid) {
		dialog = ProgressDialog.show(AnchorsActivity.this, "", getResources().getString(R.string.Wait), true);
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				final List<Anchor> data = AnchorsProvider.getInstance(AnchorsActivity.this).getAnchorsForWord(wordid,
						_currentPartOfList);
				handler.post(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						setListAdapter(data);
					}
				});
			}
		};
		new Thread(runnable).start();

	}

	/**
	 * Same thread and handler pattern as getAnchorsForCard, but for the general list at the
	 * current page.
	 */
	private void getAnchorsFromServer() {
		dialog = ProgressDialog.show(AnchorsActivity.this, "", getResources().getString(R.string.Wait), true);
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				final List<Anchor> data = AnchorsProvider.getInstance(AnchorsActivity.this).getAnchors(
						_currentPartOfList, -1);
				handler.post(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						setListAdapter(data);
					}
				});
			}
		};
		new Thread(runnable).start();

	}

	/**
	 * The empty view and the show-more button use the unfiltered count: 25 anchors with 3 for
	 * unknown words shows show-more and 22 rows.
	 */
	private void setListAdapter(List<Anchor> data) {
		if (data.size() < 1) {
			noAnchors.setVisibility(View.VISIBLE);
		} else {
			noAnchors.setVisibility(View.GONE);
		}
		if (data.size() > 24) {
			showMore.setVisibility(View.VISIBLE);
		} else {
			showMore.setVisibility(View.INVISIBLE);
		}
		// Keeps only anchors whose word CardHelper knows, so each row can show its word.
		List<Anchor> _innerData = new ArrayList<Anchor>();
		CardHelper _helperInstance = CardHelper.get();
		for (Anchor anchor : data) {
			if (_helperInstance.getWordDataById(anchor.getWordID()) != null) {
				_innerData.add(anchor);
			}
		}
		AnchorListAdapter adapter = new AnchorListAdapter(this, R.layout.anchor_list_view, _innerData);
		list.setAdapter(adapter);
		// Selecting a row saves the list screen for back and opens details for that anchor.
		adapter.setOnAnchorSelectedListener(new OnAnchorSelectedListener() {

			@Override
			public void onAnchorSelected(Anchor anchor) {
				_currentAnchor = anchor;
				_viewStack.push(_currentViewModel);
				_currentViewModel = ActivityModel.Details;
				loadView();
			}
		});
	}

	/**
	 * Only the list footer's show-more button registers this activity as click listener; each
	 * click moves to the next page of the list shown, the general one or the selected word's.
	 */
	@Override
	public void onClick(View v) {
		// The page counter is reset only by switchViewById, so later loads start from the last
		// requested page.
		_currentPartOfList += 1;
		fillAnchorsList();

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
	protected void afterCreate() {
	}

	/**
	 * Loads the top-rated list only for a registered user; otherwise registerCheck has already
	 * moved to help or login.
	 */
	@Override
	protected void afterShow() {
		if (registerCheck()) {
			AnchorsProvider.getInstance(this).setCurrentState(AnchorsType.TopRated);
			loadView();
		}

	}

	@Override
	protected void beforePause() {
	}

	@Override
	protected void beforeStop() {
	}

	@Override
	public void notifyAboutInternetAvailablityChange() {
	}

	/**
	 * Only the login request is handled; its result code is ignored and registration is checked
	 * directly.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == R.layout.anchors_view_login) {
			checkIfUserIsLoggedInOrFinish();
		}
	}

	/**
	 * Still unregistered after login means the user gave up, so the back logic runs and leaves or
	 * steps back a screen.
	 */
	private void checkIfUserIsLoggedInOrFinish() {
		if (!AnchorsProvider.getInstance(this).amIRegisterUser()) {
			onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}
	}
}
