/*
 * Runs a flashcard lesson: each card from CardHelper shows an upper panel and a lower panel, each
 * holding a word and a sentence, and the user reveals them step by step by tapping. Which pair of
 * the card's texts goes on top depends on the learn-language setting. Opening the lower panel
 * shows the rating buttons. A rating marks the card, peeks at the following card and slides the
 * texts out; when that animation ends, the next card loads or the session closes with a message.
 * Views are bound by resolveItemsFromView before any display method runs, and a configuration
 * change snapshots the state into ConfigChangesData and restores it into the new layout.
 */
package pl.pelroren.zenrevio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.zenrevio.android.anchors.ActivityModel;
import co.zenrevio.android.anchors.AnchorsActivity;
import co.zenrevio.android.components.common.CardSteps;
import co.zenrevio.android.components.common.CurrentCommand;
import co.zenrevio.android.shared.application.R;
import co.zenrevio.android.shared.application.ZenrevioApplication;
import co.zenrevio.android.shared.application.base.BaseZenrevioActivity;
import co.zenrevio.android.shared.application.cards.CardHelper;
import co.zenrevio.android.shared.application.cards.WordData;
import co.zenrevio.android.shared.application.controls.Logs;
import co.zenrevio.android.shared.application.controls.settings.SettingsController;
import co.zenrevio.android.shared.application.version.ZenrevioApplicationVersion;

import java.util.ArrayList;
import java.util.List;

import pl.pelroren.helpers.database.LanguageSupport;
import pl.pelroren.helpers.database.ZenrevioDialogsHelper;
import pl.pelroren.helpers.database.Speequer;
import pl.pelroren.zenrevio.items.Utils;

public class RememberingActivity extends BaseZenrevioActivity {

    /**
     * The card on screen. getNextCardData replaces it, and the rating buttons, the put-off dialog
     * and the anchors view read it.
     */
    WordData data;
    /**
     * The card after the current one, peeked before the slide-out without moving CardHelper's
     * pointer. Its word is the one that slides in from the right when the next card's upper word
     * is revealed.
     */
    WordData nextData;

    ImageButton know;
    ImageButton dontKnow;
    ImageButton notSure;
    TextView collectionName;
    TextView bottomHelpHint;
    TextView upperHelpHint;

    LinearLayout upperLayout;
    LinearLayout lowerLayout;
    LinearLayout bottomHelpPanel;

    // upper item
    TextView _plWord;
    TextView _plSentence;

    // lower item
    TextView _enWord;
    TextView _enSentence;

    TextView _nextCardPlWord;

    String colName;
    /**
     * Cards loaded this session. getNextCardData increments it before the first reveal, so the
     * first card already sees 1.
     */
    private int _cardCounter = 0;
    /**
     * Whether tap-order hints are shown for the current card; manageWithHelpHint recomputes it for
     * each card.
     */
    boolean _helpNeeded = false;

    /**
     * True while the slide-out animation runs. Rating taps are ignored until onAnimationEnd clears
     * it, so one card cannot be rated twice.
     */
    private boolean _clickDismiss = false;

    /**
     * Set the first time the upper sentence is revealed while hints are on; it chooses which hint
     * later upper taps show. Reset for each card.
     */
    private boolean _upperClicked = false;

    /**
     * Set the first time the lower sentence is revealed while hints are on; it chooses which hint
     * later lower-word taps show. Reset for each card.
     */
    private boolean _lowerClicked = false;

    /**
     * Steps revealed on the current card, in order, recorded only while hints are on.
     * checkIfHelpIsNeeded compares the first four entries with the expected order.
     */
    private List<CardSteps> _helperSentence = new ArrayList<CardSteps>();

    /**
     * Step the next upper tap reveals. It alternates between the word (LANG_1_STEP_1) and the
     * sentence (LANG_2_STEP_1).
     */
    CardSteps currentStepUpperPanel = CardSteps.LANG_1_STEP_1;

    /**
     * Step the next lower tap reveals. It alternates between the word (LANG_1_STEP_2) and the
     * sentence (LANG_2_STEP_2).
     */
    CardSteps currentStepLowerPanel = CardSteps.LANG_1_STEP_2;

    /**
     * Dialog ids passed to showDialog and matched in onCreateDialog.
     */
    private final int PUTOFF_DIALOG = 911;

    private final int PUTOFF_CONFIRMED_DIALOG = 112;

    private final int END_LESSON_DIALOG = 111;

    /**
     * Set once the rating buttons have faded in for this card, so later lower taps do not restart
     * the fade. getNextCardData clears it.
     */
    private boolean _buttonShowed = false;

    // prepareView runs on the first afterShow only; a later resume goes on with the lesson
    private boolean firstShow = true;

    /**
     * Back does not leave directly: it asks for confirmation through END_LESSON_DIALOG. Every
     * other key goes to the base class.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                showDialog(END_LESSON_DIALOG);
                handled = true;
                break;

            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }

    /**
     * Only the layout and the volume stream are set here. Views are bound and the first card is
     * loaded in prepareView on the first afterShow.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Setup main layout
        setContentView(R.layout.remembering_view_layout);
        // Volume keys control the media stream

        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Snapshot carried across a configuration change. It holds the card, the next step of each
     * panel, the four panel texts in the order upper word, upper sentence, lower word, lower
     * sentence, and the card counter.
     */
    class ConfigChangesData {

        WordData data;
        CardSteps currentStepUpperPanel;
        CardSteps currentStepBottomPanel;
        CharSequence[] texts;
        boolean fresh;
        int cardCounter;

        public ConfigChangesData(final WordData data, final CardSteps currentStepUpperPanel,
                final CardSteps currentStepBottomPanel, final CharSequence[] texts, int cardCounter) {
            this.data = data;
            this.currentStepUpperPanel = currentStepUpperPanel;
            this.currentStepBottomPanel = currentStepBottomPanel;
            this.texts = texts;
            this.fresh = true;
            this.cardCounter = cardCounter;
            // Only texts[2] and texts[3] are checked: the lower word and sentence. The flag stays
            // true while both are empty and is passed to manageItemsVisibility as fresh, so the
            // rating buttons stay hidden until the lower panel has been opened.
            for (int i = 2; i < texts.length; i++) {
                if (texts[i].length() > 0) {
                    fresh = false;
                    break;
                }
            }
        }
    }

    /**
     * Listener for one rating button. For example, Know marks the current card's status as known,
     * then peeks at the following card and starts the slide-out that leads to getNextCardData.
     */
    private class ButtonsClick implements Button.OnClickListener {

        private CurrentCommand action = null;

        public ButtonsClick(final CurrentCommand action) {
            this.action = action;
        }

        @Override
        public void onClick(final View v) {

            // Taps during the slide-out are dropped, so the card being animated away is not rated
            // again.
            if (_clickDismiss == false) {

                switch (action) {
                    case Know:
                        CardHelper.get().markedAsKnowWordForRemembering(data.getCardStatus());
                        break;
                    case NotSure:
                        CardHelper.get().markedAsNotSureForRemembering(data.getCardStatus());
                        break;
                    case DontKnow:
                        CardHelper.get().markedAsDontKnowWordForRemembering(data.getCardStatus());
                        break;
                    case PutOff:
                        showDialog(PUTOFF_DIALOG);
                        break;
                }

                // Only a peek: the pointer moves later, in getNextCardData, once the animation
                // ends.
                nextData = CardHelper.get().getNextCardDataNoMovePointer();
                animateItems();
            }
        }
    }

    /**
     * Restores the steps and texts, so the next tap goes on where the user was. A fresh snapshot
     * keeps the buttons hidden because the lower panel was never opened. manageWithHelpHint then
     * re-decides the hints and clears the recorded steps, so hint tracking for this card starts
     * over.
     */
    private void manageWithLastConfigData(final ConfigChangesData lastData) {
        this.data = lastData.data;
        this.currentStepLowerPanel = lastData.currentStepBottomPanel;
        this.currentStepUpperPanel = lastData.currentStepUpperPanel;
        _plWord.setText(lastData.texts[0]);
        _plSentence.setText(lastData.texts[1]);
        _enWord.setText(lastData.texts[2]);
        _enSentence.setText(lastData.texts[3]);
        _cardCounter = lastData.cardCounter;

        manageItemsVisibility(lastData.fresh);
        manageWithHelpHint();
    }

    /**
     * Reapplies the interface language from the settings ("en" for Lang_2, otherwise "pl"), then
     * inflates the layout that matches the new orientation.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lang set to texts
        String langName = "pl";

        if (SettingsController.get().getApplicationLanguage() == LanguageSupport.Lang_2) {
            langName = "en";
        }

        OptionsActivity.setInterfaceLang(langName, this);

        setContentView(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? R.layout.remembering_view_layout_land
                : R.layout.remembering_view_layout);

        // The snapshot is taken before resolveItemsFromView. The fields still point at the
        // replaced layout's views, which hold the texts; binding first would read the new, empty
        // views.
        Object data = onRetainNonConfigurationInstance();
        resolveItemsFromView();

        // The new views receive the saved texts, steps and counter.
        manageWithLastConfigData((ConfigChangesData)data);

        // The new layout's title is blank, so it is rebuilt here after the restore. This also
        // brings back the name on card five and later, where manageItemsVisibility clears it.
        final String text = getResources().getString(R.string.CollectionTitle) + " : " + colName;
        collectionName.setText(text);
    }

    /**
     * Returns false only when at least four steps were recorded and the first four are, in order:
     * upper word, lower word, upper sentence, lower sentence. Example: after the automatic
     * upper-word reveal, taps on lower, upper, lower give [L1S1, L1S2, L2S1, L2S2] and return
     * false. Tapping upper first gives L2S1 at index 1 and returns true. Fewer than four entries
     * also return true.
     */
    private boolean checkIfHelpIsNeeded() {
        boolean needed = true;

        if (_helperSentence.size() >= 4) {
            final CardSteps truePattern[] = new CardSteps[] {CardSteps.LANG_1_STEP_1,
                    CardSteps.LANG_1_STEP_2, CardSteps.LANG_2_STEP_1, CardSteps.LANG_2_STEP_2};

            for (int i = 0; i < 4; i++) {
                if (_helperSentence.get(i) != truePattern[i]) {
                    return needed;
                }
            }

            needed = false;
        }
        return needed;
    }

    /**
     * Decides _helpNeeded for the card about to show, from the setting and the steps recorded on
     * the previous card. Once the order matches, the setting is switched off, so later cards skip
     * the check. The list and both click flags are then reset. Both branches hide the hint panel
     * and the upper hint; the bottom hint is hidden only when hints are off.
     */
    private void manageWithHelpHint() {
        SettingsController.get().setNeedGlobalSuffler(false);

        if (SettingsController.get().isNeedSufflerForRemembering() == false) {
            _helpNeeded = false;
        } else {
            // check if need
            if (checkIfHelpIsNeeded() == false) {
                _helpNeeded = false;
                SettingsController.get().setNeedSufflerForRemembering(false);
            } else {
                _helpNeeded = true;
            }
        }

        _helperSentence.clear();
        _upperClicked = false;
        _lowerClicked = false;
        if (_helpNeeded) {
            bottomHelpPanel.setVisibility(View.GONE);
            upperHelpHint.setVisibility(View.GONE);
        } else {
            bottomHelpPanel.setVisibility(View.GONE);
            upperHelpHint.setVisibility(View.GONE);
            bottomHelpHint.setVisibility(View.GONE);
        }
    }

    /**
     * A new animation is loaded on each call, so views never share a fade instance.
     */
    private void fadeInItem(final View v) {
        Animation hyperspaceJump = AnimationUtils.loadAnimation(this, R.animator.fadein);
        v.startAnimation(hyperspaceJump);
    }

    private void fadeOutItem(final View v) {
        Animation hyperspaceJump = AnimationUtils.loadAnimation(this, R.animator.fadeout);
        v.startAnimation(hyperspaceJump);
    }

    /**
     * Slides the four texts out with one shared Animation and fades out the buttons. _plWord is
     * made visible again and the slide-in word hidden, undoing the swap made in
     * manageWithTextVisibility.
     */
    private void animateItems() {

        _clickDismiss = true;
        Animation hyperspaceJump = AnimationUtils.loadAnimation(this, R.animator.push_left_out);

        _plWord.setVisibility(View.VISIBLE);
        _nextCardPlWord.setVisibility(View.INVISIBLE);

        _enSentence.startAnimation(hyperspaceJump);
        _enWord.startAnimation(hyperspaceJump);
        _plSentence.startAnimation(hyperspaceJump);
        _plWord.startAnimation(hyperspaceJump);

        fadeOutItem(know);
        fadeOutItem(dontKnow);
        fadeOutItem(notSure);

        // The listener is attached after start; it still fires when the shared animation ends and
        // hands over to getNextCardData.
        hyperspaceJump.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(final Animation animation) {

            }

            @Override
            public void onAnimationRepeat(final Animation animation) {

            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                _clickDismiss = false;
                getNextCardData();
            }
        });
    }

    /**
     * Reveals the next step of one panel. wordStrings holds upper word, upper sentence, lower word
     * and lower sentence. With learn language Lang_1 these come from fields 11, 21, 12 and 22;
     * otherwise from 12, 22, 11 and 21. Each call passes the card and the step about to show to
     * Speequer, then the switch shows that text and moves to the panel's other step.
     */
    private void getNextStepFromCard(final boolean fromUpperPanel) {
        final LanguageSupport learnLang = SettingsController.get().getLearnLanguage();
        Spanned wordStrings[] = null;

        if (learnLang == LanguageSupport.Lang_1) {
            wordStrings = new Spanned[] {data.getWord11WithArticle(),
                    data.getWord21WithArticle(), data.getWord12WithArticle(),
                    data.getWord22WithArticle()};
        } else {
            wordStrings = new Spanned[] {data.getWord12WithArticle(),
                    data.getWord22WithArticle(), data.getWord11WithArticle(),
                    data.getWord21WithArticle()};
        }

        if (fromUpperPanel) {
            Speequer.getInstance().zenrevioCartByState(data, currentStepUpperPanel);

            switch (currentStepUpperPanel) {
                case LANG_1_STEP_1:
                    final SpannableString spannable = new SpannableString(
                            wordStrings[0]);

                    // Example: on the first card _cardCounter is 1 and the word fades in. From the
                    // second card on, _cardCounter is 2 or more and the word arrives as the peeked
                    // next-card word sliding in.
                    manageWithTextVisibility(_plWord, spannable, _cardCounter <= 1 ? false : true);

                    if (_helpNeeded) {
                        _helperSentence.add(CardSteps.LANG_1_STEP_1);
                        // The upper word is being revealed again after its sentence was shown, so
                        // the upper hint changes.
                        if (_upperClicked) {
                            upperHelpHint.setVisibility(View.VISIBLE);
                            upperHelpHint.setText(R.string.HelpHint4);
                        }
                    }

                    currentStepUpperPanel = CardSteps.LANG_2_STEP_1;

                    break;

                case LANG_2_STEP_1:
                    if (_helpNeeded) {
                        _helperSentence.add(CardSteps.LANG_2_STEP_1);
                        // The first upper-sentence reveal shows the bottom hint and hides the
                        // upper one. Later reveals show the upper hint with a different text.
                        if (_upperClicked == false) {
                            _upperClicked = true;
                            bottomHelpHint.setVisibility(View.VISIBLE);
                            upperHelpHint.setVisibility(View.GONE);
                        } else {
                            upperHelpHint.setVisibility(View.VISIBLE);
                            upperHelpHint.setText(R.string.HelpHint3);
                        }
                    }

                    final SpannableString spannable1 = new SpannableString(
                            wordStrings[1]);
                    manageWithTextVisibility(_plSentence, spannable1, false);
                    currentStepUpperPanel = CardSteps.LANG_1_STEP_1;

                    break;
            }
        } else {
            // Any lower tap first brings up the rating buttons; their fade-in runs once per card.
            manageItemsVisibility(false);
            Speequer.getInstance().zenrevioCartByState(data, currentStepLowerPanel);

            switch (currentStepLowerPanel) {

                case LANG_1_STEP_2:
                    final SpannableString spannable = new SpannableString(
                            wordStrings[2]);
                    manageWithTextVisibility(_enWord, spannable, false);

                    if (_helpNeeded) {
                        _helperSentence.add(CardSteps.LANG_1_STEP_2);
                        // Before the lower sentence has been seen, the hint moves to the upper
                        // view. After that, only the bottom hint text changes.
                        if (_lowerClicked == false) {
                            bottomHelpHint.setVisibility(View.GONE);
                            upperHelpHint.setVisibility(View.VISIBLE);
                            upperHelpHint.setText(R.string.HelpHint2);
                            bottomHelpHint.setText(R.string.HelpHint2);
                        } else {
                            bottomHelpHint.setText(R.string.HelpHint4);
                        }
                    }

                    currentStepLowerPanel = CardSteps.LANG_2_STEP_2;

                    break;

                case LANG_2_STEP_2:
                    final SpannableString spannable1 = new SpannableString(
                            wordStrings[3]);
                    manageWithTextVisibility(_enSentence, spannable1, false);
                    currentStepLowerPanel = CardSteps.LANG_1_STEP_2;

                    if (_helpNeeded) {
                        _helperSentence.add(CardSteps.LANG_2_STEP_2);
                        // The first lower-sentence reveal marks _lowerClicked and moves both hints
                        // to bottom gravity.
                        if (_lowerClicked == false) {
                            _lowerClicked = true;
                            bottomHelpHint.setGravity(Gravity.BOTTOM);
                            upperHelpHint.setGravity(Gravity.BOTTOM);
                            upperHelpHint.setText(R.string.HelpHint3);
                            upperHelpHint.setVisibility(View.VISIBLE);
                            bottomHelpHint.setText(R.string.HelpHint3);
                        } else {
                            bottomHelpHint.setText(R.string.HelpHint3);
                        }
                    }

                    break;
            }
        }
    }

    /**
     * Logs the language setup. The first two and the next two characters of the language-pair enum
     * name are logged as the two languages, so that name needs at least four characters or
     * substring throws.
     */
    private void logTheSubPhraseVersion() {
        Logs.log("Checking if application is supportting subphrase...");
        Logs.log("FirstLang: " + ZenrevioApplication.getApplicationLanguagePairVersion().name()
                .substring(0, 2));
        Logs.log("SecondLang: " + ZenrevioApplication.getApplicationLanguagePairVersion().name()
                .substring(2, 4));
        Logs.log("LearnLang: " + SettingsController.get().getLearnLanguage().name());
        Logs.log("ApplicationLang: "
                + SettingsController.get().getApplicationLanguage().name());
    }

    /**
     * True only for the six listed application versions.
     */
    @SuppressWarnings("unused")
    private boolean isSubPhraseSupported() {
        if (ZenrevioApplication.getZenrevioVersion() == ZenrevioApplicationVersion.PLDE_FULL ||
                ZenrevioApplication.getZenrevioVersion() == ZenrevioApplicationVersion.PLDE_LITE ||
                ZenrevioApplication.getZenrevioVersion() == ZenrevioApplicationVersion.DEEN_FULL ||
                ZenrevioApplication.getZenrevioVersion() == ZenrevioApplicationVersion.DEEN_LITE ||
                ZenrevioApplication.getZenrevioVersion() == ZenrevioApplicationVersion.ESDE_LITE ||
                ZenrevioApplication.getZenrevioVersion() == ZenrevioApplicationVersion.ESDE_FULL) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.remembering_menu, menu);
        return true;
    }

    /**
     * The putoff menu item opens the put-off dialog; any other item goes to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result = false;
        if (item.getItemId() == R.id.putoff) {
            showDialog(PUTOFF_DIALOG);
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Fills the view only while it holds the empty text, then either fades it in or, with
     * doNotFadeIn, hides it. In the second case _nextCardPlWord shows nextData's word, picked by
     * the learn language, and slides in from the right in its place.
     */
    private void manageWithTextVisibility(final TextView tv, final Spannable txt,
            final boolean doNotFadeIn) {
        if (tv.getText() == "") {
            tv.setText(txt);
            if (!doNotFadeIn) {
                fadeInItem(tv);
            } else {
                tv.setVisibility(View.INVISIBLE);
                final Animation fromRight = AnimationUtils.loadAnimation(this,
                        R.animator.push_left_in);

                if (nextData != null) {
                    _nextCardPlWord.setVisibility(View.VISIBLE);
                    if (SettingsController.get().getLearnLanguage() == LanguageSupport.Lang_1) {
                        _nextCardPlWord.setText(nextData.getWord11WithArticle());
                    } else {
                        _nextCardPlWord.setText(nextData.getWord12WithArticle());
                    }

                    _nextCardPlWord.startAnimation(fromRight);
                }
            }
        }
    }

    public WordData getData() {
        return data;
    }

    /**
     * Builds the dialogs requested through showDialog. The listeners read fields such as data when
     * clicked, not when the dialog is built, so they act on the card shown at that moment.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog = new Dialog(this);

        switch (id) {
            case END_LESSON_DIALOG: {
                final DialogInterface.OnClickListener negativeCallback = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                    }
                };

                // The confirm callback ends the lesson; the negative callback only cancels the
                // dialog.
                dialog = ZenrevioDialogsHelper.getInstance().getQuestionDialog(
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                // With more than five cards counted in the lesson report, the
                                // report screen opens; with five or fewer, the app returns
                                // straight to ZenrevioActivity.
                                if (CardHelper.get().getLessonReportData().getTotalCount() > 5) {
                                    final Intent i = new Intent(RememberingActivity.this ,
                                            LessonReportActivity.class);
                                    startActivity(i);
                                    overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
                                    finish();
                                } else {
                                    final Intent i = new Intent(RememberingActivity.this, ZenrevioActivity.class);
                                    startActivity(i);
                                    overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);
                                    finish();
                                }
                            }

                        }, R.string.Remember_endLessonConfirm, negativeCallback);

                break;
            }

            case PUTOFF_CONFIRMED_DIALOG: {
                dialog = ZenrevioDialogsHelper.getInstance().getPutOffConfirmDialog();
                break;
            }

            case PUTOFF_DIALOG: {
                dialog = ZenrevioDialogsHelper.getInstance().getPutOffDialog(
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                // Put-off follows the same path as a rating: the current card is
                                // put off by id, the following card is peeked, and the slide-out
                                // loads the next card.
                                CardHelper.get().putOffCard(data.getWordId());
                                Toast.makeText(RememberingActivity.this, R.string.Spelling_moved_to_putoff,
                                        Toast.LENGTH_LONG).show();
                                nextData = CardHelper.get().getNextCardDataNoMovePointer();
                                animateItems();
                            }
                        });
                break;
            }

            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * Binds the current layout's views to the fields and attaches their listeners. It runs again
     * after each setContentView, because the old references point at replaced views. The panel
     * touch listeners reveal a step for each touch event they receive and return false, leaving
     * the event unconsumed.
     */
    private void resolveItemsFromView() {
        final ImageButton _anchorIconButton = (ImageButton) findViewById(R.id.anchorIcon);
        _anchorIconButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(final View view) {
                showAnchorsView();
            }
        });

        upperHelpHint = (TextView) findViewById(R.id.helpHintUpper);
        bottomHelpHint = (TextView) findViewById(R.id.helpHintBottom);
        bottomHelpPanel = (LinearLayout) findViewById(R.id.helpHintBottomPanel);

        _plWord = (TextView) findViewById(R.id.plMainWord);
        _plSentence = (TextView) findViewById(R.id.plDescription);
        _enWord = (TextView) findViewById(R.id.enMainWord);
        _enSentence = (TextView) findViewById(R.id.enDescription);

        _nextCardPlWord = (TextView) findViewById(R.id.plMainWordNextCard);
        // The next-card word stays gone until manageWithTextVisibility slides it in.
        _nextCardPlWord.setVisibility(View.GONE);

        know = (ImageButton) findViewById(R.id.remembering_KnowButton);
        know.setOnClickListener(new ButtonsClick(CurrentCommand.Know));

        dontKnow = (ImageButton) findViewById(R.id.remembering_dontKnowButton);
        dontKnow.setOnClickListener(new ButtonsClick(CurrentCommand.DontKnow));

        notSure = (ImageButton) findViewById(R.id.remembering_notSureButton);
        notSure.setOnClickListener(new ButtonsClick(CurrentCommand.NotSure));

        collectionName = (TextView) findViewById(R.id.collectionName);

        upperLayout = (LinearLayout) findViewById(R.id.upperWordPanel);
        upperLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                getNextStepFromCard(true);
                return false;
            }
        });

        lowerLayout = (LinearLayout) findViewById(R.id.lowerWordPanel);
        lowerLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                getNextStepFromCard(false);
                return false;
            }
        });

        Button anchorsButton = (Button) this.findViewById(R.id.addAnchorButton);
        anchorsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showAnchorsView();
            }
        });
    }

    /**
     * When fresh, the buttons are gone and the title is visible with its height set to 102 pixels.
     * Otherwise the buttons are visible and the title is gone. Example: from the fifth card on
     * (_cardCounter of 5 or more), the title text is cleared.
     */
    private void manageItemsVisibility(final boolean fresh) {
        final int hide = fresh ? View.GONE : View.VISIBLE;
        final int show = fresh ? View.VISIBLE : View.GONE;
        if (fresh) {
            collectionName.setHeight(102);
        }

        if (_cardCounter > 4) {
            collectionName.setText("");
        }

        dontKnow.setVisibility(hide);
        know.setVisibility(hide);
        notSure.setVisibility(hide);

        // The fade-in and the hint panel appear only on the first switch to visible for each card.
        if (hide == View.VISIBLE && !_buttonShowed) {
            fadeInItem(dontKnow);
            fadeInItem(know);
            fadeInItem(notSure);

            if (_helpNeeded) {
                bottomHelpPanel.setVisibility(View.VISIBLE);
                fadeInItem(bottomHelpPanel);
            }
            _buttonShowed = true;
        }

        collectionName.setVisibility(show);
    }

    /**
     * Snapshot of the lesson state. prepareView reads it back through
     * getLastNonConfigurationInstance when the activity is recreated.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        return new ConfigChangesData(data, currentStepUpperPanel, currentStepLowerPanel,
                new CharSequence[] {_plWord.getText(), _plSentence.getText(),
                        _enWord.getText(), _enSentence.getText()}, _cardCounter);
    }

    /**
     * Advances to the next card. It counts the card, re-arms the button fade, moves CardHelper's
     * pointer, empties all four texts so the reveals can fill them, and resets both panels to
     * their word step.
     */
    private void getNextCardData() {

        _cardCounter++;

        _buttonShowed = false;

        data = CardHelper.get().getNextCardData();
        _plWord.setText("");
        _plSentence.setText("");
        _enWord.setText("");
        _enSentence.setText("");

        currentStepUpperPanel = CardSteps.LANG_1_STEP_1;
        currentStepLowerPanel = CardSteps.LANG_1_STEP_2;

        // No card is left in this session. If another card is scheduled, the message names its
        // show date; otherwise the collection is reported complete. Dismissing the message returns
        // to ZenrevioActivity.
        if (data == null) {
            // end current time lesson
            WordData nextToLearn = CardHelper.get().getClosestDataToLearn();
            // Message text: [name] becomes the collection name, and in the interval case [date]
            // becomes the show date of the closest card still to learn.
            String info;
            if (nextToLearn != null) {
                info = getResources().getString(R.string.Spelling_CollectionInterval);
                info = info.replace("[name]", colName);
                final String timeToLearn = Utils.getDateTimeStringEndCollection(nextToLearn
                        .getCardStatus().getLearnShowDate());
                info = info.replace("[date]", timeToLearn);
            } else {
                info = getResources().getString(R.string.Spelling_CollectionComplete);
                info = info.replace("[name]", colName);
            }

            playClickSound();
            final AlertDialog dialog = ZenrevioDialogsHelper.getInstance().getDialogFromString(info);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(final DialogInterface dialog) {
                    final Intent i = new Intent(RememberingActivity.this, ZenrevioActivity.class);
                    startActivity(i);
                    Utils.windowsTransition(0, RememberingActivity.this);
                    finish();
                }
            });
            dialog.show();
        } else {

            if (nextData != null && !data.getWord11().equals(nextData.getWord11())) {
            }

            // manage items visibility
            manageItemsVisibility(true);

            // Must run before the reveal below: it decides _helpNeeded and clears the step list,
            // so the upper word becomes the first step recorded for this card.
            manageWithHelpHint();

            // set up the texts
            getNextStepFromCard(true);
        }
    }

    /**
     * Plays a one-off sound; the player releases itself on completion.
     */
    private void playClickSound() {
        final MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.claps_coming_up);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(final MediaPlayer player) {
                player.release();
            }
        });
        mediaPlayer.start();
    }

    /**
     * Starts or resumes the lesson. colName is read first, because the end-of-session message and
     * the title use it. With no retained snapshot a new lesson starts: the last card id and the
     * report counters are cleared, then the first card loads. Otherwise the snapshot is restored.
     */
    private void prepareView() {
        resolveItemsFromView();
        colName = CardHelper.get().getActiveCollectionName();
        final ConfigChangesData lastData = (ConfigChangesData) getLastNonConfigurationInstance();
        if (lastData == null) {
            CardHelper.get().clearLastCardId();
            CardHelper.get().getLessonReportData().resetCounters();

            getNextCardData();
        } else {
            manageWithLastConfigData(lastData);
        }

        final String text = getResources().getString(R.string.CollectionTitle) + " : " + colName;
        collectionName.setText(text);
    }

    /**
     * Opens the anchors view for the current word and finishes this activity. It reads
     * data.getWordId, so a card must be loaded.
     */
    private void showAnchorsView(){
        final Intent i = new Intent(RememberingActivity.this, AnchorsActivity.class);

        i.putExtra("anchorsViewModel", ActivityModel.ShowAnchorsForWord);
        i.putExtra("wordID", data.getWordId());
        i.putExtra("WhereTo", 1);

        startActivity(i);
        Utils.windowsTransition(1, RememberingActivity.this);
        finish();
    }

    @Override
    public BaseZenrevioActivity getActivity() {
        return this;
    }

    @Override
    public Class<? extends BaseZenrevioActivity> getActivityClass() {
        return getClass();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void notifyAboutInternetAvailablityChange() {

    }


    @Override
    protected void beforeStop() {

    }

    @Override
    protected void beforePause() {

    }

    @Override
    protected void afterCreate() {

    }

    /**
     * The base class calls this hook; the view is prepared on the first call only.
     */
    @Override
    protected void afterShow() {
        if (firstShow) {
            this.prepareView();
            firstShow = false;
        }
    }
}
