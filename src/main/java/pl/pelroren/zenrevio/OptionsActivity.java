/*
 * Settings screen shown in one of two layouts, chosen by the boolean extra "playOptions". Without
 * that extra, the full form lets the user pick the learning language, the interface language and
 * whether articles are played. Six buttons in _langSettingsButtons carry those three pairs, and
 * colorizeButtons repaints them from the current settings after every change. With the extra, two
 * seek bars edit the player's card and word intervals in whole seconds and save them at once
 * through CardHelper. Interface language changes go through a confirmation dialog, switch the
 * locale and restart this activity; Back leaves to the player or the main screen depending on the
 * mode.
 */
package pl.pelroren.zenrevio;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import co.zenrevio.android.shared.application.R;
import co.zenrevio.android.shared.application.ZenrevioApplication;
import co.zenrevio.android.shared.application.articles.ArticleManager;
import co.zenrevio.android.shared.application.articles.ArticleSettingEnum;
import co.zenrevio.android.shared.application.base.BaseZenrevioActivity;
import co.zenrevio.android.shared.application.cards.CardHelper;
import co.zenrevio.android.shared.application.controls.settings.SettingsController;
import co.zenrevio.android.shared.application.version.LangSetPair;

import java.util.Locale;

import pl.pelroren.helpers.database.LanguageSupport;
import pl.pelroren.helpers.database.ZenrevioDialogsHelper;
import pl.pelroren.zenrevio.items.Utils;

public class OptionsActivity extends BaseZenrevioActivity {

	/**
	 * Text color of the selected option in each pair; COLOR_INACTIVE marks the other option.
	 */
	private static final int	COLOR_ACTIVE		= Color.rgb(0, 170, 255);
	private static final int	COLOR_INACTIVE	= Color.rgb(207, 202, 186);
	/**
	 * isLooping and position are read once in play mode and passed back unchanged with every save,
	 * so only the two intervals change.
	 */
	boolean										isLooping;

	int												position;
	boolean										playOptions		= false;

	/**
	 * Filled by resolveItemsFromView in pairs: 0-1 learning language, 2-3 interface language, 4-5
	 * articles on or off. Only the full form fills the array, so play mode must not call
	 * colorizeButtons.
	 */
	private Button[]							_langSettingsButtons	= new Button[6];
	SeekBar										cardSeekBar;

	SeekBar										wordSeekBar;
	TextView									cardSeekBarText;

	TextView									wordSeekBarText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Extras are null when the activity starts without any, e.g. from reloadForm; playOptions
		// then stays false and the full form is shown.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			playOptions = extras.getBoolean("playOptions");
		}

		if (!playOptions) {
			setContentView(R.layout.settings_form);
			showVersionInformation();
			// The buttons must be resolved before colorizeButtons, which indexes the array and
			// also decides last whether the articles panel is visible.
			resolveItemsFromView();
			colorizeButtons();
		} else {
			setContentView(R.layout.play_settings_form);
			resolveItemsForPlaySettings();
		}

	}

	private void showVersionInformation() {
		TextView version = (TextView) findViewById(R.id.settings_version_text);
		version.setText(getString(R.string.version_part1) + " " + ZenrevioApplication.getVersion() + " " + getString(R.string.version_part2) + "\n"
				+ getString(R.string.version_part3));
	}

	private void resolveItemsForPlaySettings() {
		isLooping = SettingsController.get().getPlayerPlayLoop();
		// Last played position of the current collection, kept so that saving the intervals does
		// not move it.
		position = SettingsController.get().getPlayerLastPlayForCollection(SettingsController.get().getCurrentCollection());
		cardSeekBar = (SeekBar) findViewById(R.id.seekBarCard);
		wordSeekBarText = (TextView) findViewById(R.id.seekBarWordValue);
		cardSeekBarText = (TextView) findViewById(R.id.seekBarCardValue);
		wordSeekBar = (SeekBar) findViewById(R.id.seekBarWord);
		// Stored intervals are in milliseconds and the bar counts seconds; integer division
		// truncates, e.g. 3500 ms shows as 3.
		cardSeekBar.setProgress((int) (SettingsController.get().getPlayerCardIntervalTime() / 1000));
		wordSeekBar.setProgress((int) (SettingsController.get().getPlayerWordIntervalTime() / 1000));

		wordSeekBarText.setText(String.valueOf(wordSeekBar.getProgress()));
		cardSeekBarText.setText(String.valueOf(cardSeekBar.getProgress()));
		cardSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The number label updates only when the drag ends, while the value itself is
				// saved on every move.
				cardSeekBarText.setText(String.valueOf(seekBar.getProgress()));

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
					// The bar's minimum is forced to one second: a drag to 0 is pushed back to 1
					// and 1 is saved, so a saved interval is never zero.
					if (progress < 1) {
						progress = 1;
						seekBar.setProgress(1);
					}
					// Saves both intervals together, converting seconds back to milliseconds (5
					// becomes 5000); the word interval is read from the other bar.
					CardHelper.get().saveLastPlaySettings(position, progress * 1000L, wordSeekBar.getProgress() * 1000L, isLooping);
				}
			}
		});

		wordSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				wordSeekBarText.setText(String.valueOf(seekBar.getProgress()));

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
					if (fromUser) {
						if (progress < 1) {
							progress = 1;
							seekBar.setProgress(1);
						}
						// Mirrors the card bar: this bar's value becomes the word interval and the
						// card bar supplies the other one.
						CardHelper.get().saveLastPlaySettings(position, cardSeekBar.getProgress() * 1000L, progress * 1000L, isLooping);
					}
				}
			}
		});

	}

	private void colorizeButtons() {
		ArticleSettingEnum articlesSettings;
		// Button 0 is lit when the learning language is Lang_2, matching its click handler that
		// sets Lang_2; the article setting of that same language is then looked up.
		if (SettingsController.get().getLearnLanguage() == LanguageSupport.Lang_2) {
			_langSettingsButtons[0].setTextColor(COLOR_ACTIVE);
			_langSettingsButtons[1].setTextColor(COLOR_INACTIVE);
			articlesSettings = ZenrevioApplication.getArticleSettings().getLang2Settings();
		} else {
			_langSettingsButtons[0].setTextColor(COLOR_INACTIVE);
			_langSettingsButtons[1].setTextColor(COLOR_ACTIVE);
			articlesSettings = ZenrevioApplication.getArticleSettings().getLang1Settings();
		}
		// The articles label and buttons appear only when the learning language's article setting
		// is USER, and the container background switches to the matching drawable.
		if (articlesSettings != ArticleSettingEnum.USER) {
			findViewById(R.id.settingsContainer).setBackgroundResource(R.drawable.sett_karta_ustawienia);
			findViewById(R.id.articlesButtons).setVisibility(View.GONE);
			findViewById(R.id.articlesLabel).setVisibility(View.GONE);
		} else {
			findViewById(R.id.settingsContainer).setBackgroundResource(R.drawable.settings_3fields);
			findViewById(R.id.articlesButtons).setVisibility(View.VISIBLE);
			findViewById(R.id.articlesLabel).setVisibility(View.VISIBLE);
		}

		// In the interface language pair, button 2 means Lang_1 and button 3 means Lang_2, as set
		// by the confirmation dialogs.
		if (SettingsController.get().getApplicationLanguage() == LanguageSupport.Lang_1) {
			_langSettingsButtons[2].setTextColor(COLOR_ACTIVE);
			_langSettingsButtons[3].setTextColor(COLOR_INACTIVE);
		} else {
			_langSettingsButtons[2].setTextColor(COLOR_INACTIVE);
			_langSettingsButtons[3].setTextColor(COLOR_ACTIVE);
		}
		// This pair shows ArticleManager.playArticles(), while the buttons' handlers write through
		// SettingsController.setPlayArt.
		if (ArticleManager.playArticles()) {
			_langSettingsButtons[4].setTextColor(COLOR_ACTIVE);
			_langSettingsButtons[5].setTextColor(COLOR_INACTIVE);
		} else {
			_langSettingsButtons[4].setTextColor(COLOR_INACTIVE);
			_langSettingsButtons[5].setTextColor(COLOR_ACTIVE);
		}

	}

	private void reloadForm() {
		// Restarts this screen so the new locale's strings are loaded; the intent carries no
		// playOptions extra, so it always opens the full form.
		Intent i = new Intent(this, OptionsActivity.class);
		startActivity(i);
		finish();
	}

	private void resolveItemsFromView() {
		_langSettingsButtons[0] = (Button) this.findViewById(R.id.settingsLearnLang1);
		_langSettingsButtons[1] = (Button) this.findViewById(R.id.settingsLearnLang2);
		_langSettingsButtons[2] = (Button) this.findViewById(R.id.settingsAppLang1);
		_langSettingsButtons[3] = (Button) this.findViewById(R.id.settingsAppLang2);
		_langSettingsButtons[4] = (Button) this.findViewById(R.id.settingsArticles);
		_langSettingsButtons[5] = (Button) this.findViewById(R.id.settingsNoArticles);

		// Hides the panel at first for language pairs other than FRDE; colorizeButtons runs right
		// after in onCreate and may show the panel again when the setting is USER.
		if (ZenrevioApplication.getApplicationLanguagePairVersion() != LangSetPair.FRDE) {
			findViewById(R.id.settingsContainer).setBackgroundResource(R.drawable.sett_karta_ustawienia);
			findViewById(R.id.articlesButtons).setVisibility(View.GONE);
			findViewById(R.id.articlesLabel).setVisibility(View.GONE);
		}
		_langSettingsButtons[0].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Each handler writes the setting and repaints every pair, rather than toggling
				// only the clicked button.
				SettingsController.get().setLearnLanguage(LanguageSupport.Lang_2);
				colorizeButtons();

			}
		});

		_langSettingsButtons[1].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SettingsController.get().setLearnLanguage(LanguageSupport.Lang_1);
				colorizeButtons();

			}
		});

		_langSettingsButtons[2].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The interface language changes only after confirmation in the dialog built by
				// onCreateDialog.
				showDialog(CHANGE_LANG_CONFIRM_1);

			}
		});

		_langSettingsButtons[3].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(CHANGE_LANG_CONFIRM_2);
			}
		});

		_langSettingsButtons[4].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SettingsController.get().setPlayArt(true);
				colorizeButtons();
			}
		});

		_langSettingsButtons[5].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SettingsController.get().setPlayArt(false);
				colorizeButtons();
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		switch (keyCode) {

			case KeyEvent.KEYCODE_BACK:

				// Back returns explicitly to the screen this mode belongs to and then finishes, so
				// the event is consumed and super is not called.
				if (playOptions) {
					Intent i = new Intent(this, PlayActivity.class);
					if (i != null) {
						startActivity(i);
					}

				} else {
					Intent i = new Intent(this, ZenrevioActivity.class);
					if (i != null) {
						startActivity(i);
					}
				}
				Utils.windowsTransition(0, this);
				finish();

				flag = true;
				break;

			default:
				// Keys other than Back keep the base behavior.
				flag = super.onKeyDown(keyCode, event);
				break;
		}

		return flag;
	}

	/**
	 * Dialog ids for the two interface languages; as final ints with constant values they can
	 * serve as switch case labels.
	 */
	final int	CHANGE_LANG_CONFIRM_2	= 127;
	final int	CHANGE_LANG_CONFIRM_1	= 128;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = new Dialog(this);
		// Shared No listener: cancelling leaves the current language untouched.
		DialogInterface.OnClickListener no = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();

			}

		};
		switch (id) {

			case CHANGE_LANG_CONFIRM_1:

				dialog =
						ZenrevioDialogsHelper.getInstance().getQuestionDialog(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								// The order matters: the setting is saved, the locale is applied
								// to the base context, and then the screen restarts to show it.
								SettingsController.get().setApplicationLanguage(LanguageSupport.Lang_1);
								setInterfaceLang("pl", OptionsActivity.this.getBaseContext());
								OptionsActivity.this.reloadForm();
							}
						},
								R.string.Settings_question, true, no);
				break;
			case CHANGE_LANG_CONFIRM_2:
				dialog =
						ZenrevioDialogsHelper.getInstance().getQuestionDialog(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								SettingsController.get().setApplicationLanguage(LanguageSupport.Lang_2);
								setInterfaceLang("en", OptionsActivity.this.getBaseContext());
								OptionsActivity.this.reloadForm();
							}
						},
								R.string.Settings_question, true, no);
				break;

			default:
				// Unknown ids fall back to the base activity's dialogs.
				dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	/**
	 * Switches both the JVM default Locale and the given context's resource configuration; the new
	 * Configuration holds only the locale, and its other fields keep their defaults.
	 */
	public static void setInterfaceLang(String languageToLoad, Context context) {
		Locale locale = new Locale(languageToLoad);
		Locale.setDefault(locale);
		Configuration config = new Configuration();

		config.locale = locale;

		context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());

	}

	@Override
	protected void beforeStop() {

	}

	@Override
	protected void beforePause() {

	}

	@Override
	protected void afterShow() {

	}

	@Override
	protected void afterCreate() {

	}

	@Override
	public void notifyAboutInternetAvailablityChange() {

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
}
