/*
 * Runs a spelling drill: one card's word is shown in the upper panel, the user types letters into
 * a WritingMaskControl, and the outcome is recorded through CardHelper for LearningType.Writing.
 * On the first show, prepareData wires the views and either fetches a card or restores state
 * retained across a configuration change. Keys pass through dispatchKeyEvent to the mask control,
 * whose result callback marks the card once and sets _done. Enter or a tap then runs the slide-out
 * animation, which fetches the next card and slides it in. When no card is due, a dialog explains
 * why and leads back to ZenrevioActivity, while Back offers to end the lesson.
 */
package co.zenrevio.android.writing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import co.zenrevio.android.anchors.ActivityModel;
import co.zenrevio.android.anchors.AnchorsActivity;
import co.zenrevio.android.components.common.CardSteps;
import co.zenrevio.android.components.common.CurrentCommand;
import co.zenrevio.android.shared.application.R;
import co.zenrevio.android.shared.application.base.BaseZenrevioActivity;
import co.zenrevio.android.shared.application.cards.CardHelper;
import co.zenrevio.android.shared.application.cards.LearningType;
import co.zenrevio.android.shared.application.cards.WordData;
import co.zenrevio.android.shared.application.controls.Logs;
import co.zenrevio.android.shared.application.controls.settings.SettingsController;
import co.zenrevio.android.writing.widgets.WritingMaskControl;

import java.util.Arrays;
import java.util.List;

import pl.pelroren.helpers.database.LanguageSupport;
import pl.pelroren.helpers.database.ZenrevioDialogsHelper;
import pl.pelroren.helpers.database.Speequer;
import pl.pelroren.zenrevio.LessonReportActivity;
import pl.pelroren.zenrevio.ZenrevioActivity;
import pl.pelroren.zenrevio.items.Utils;

public class WritingActivity extends BaseZenrevioActivity {


    /**
     * Key codes acted on by dispatchKeyEvent while Shift is up: all 26 letters plus Back, Enter,
     * Space, apostrophe and minus. Any other unshifted key falls through to default handling.
     */
    static public List<Integer> ALLOWED_KEYS = Arrays.asList(KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_J, KeyEvent.KEYCODE_S,
            KeyEvent.KEYCODE_B, KeyEvent.KEYCODE_K, KeyEvent.KEYCODE_T,
            KeyEvent.KEYCODE_C, KeyEvent.KEYCODE_L, KeyEvent.KEYCODE_U,
            KeyEvent.KEYCODE_D, KeyEvent.KEYCODE_M, KeyEvent.KEYCODE_W,
            KeyEvent.KEYCODE_E, KeyEvent.KEYCODE_N, KeyEvent.KEYCODE_V,
            KeyEvent.KEYCODE_F, KeyEvent.KEYCODE_O, KeyEvent.KEYCODE_X,
            KeyEvent.KEYCODE_G, KeyEvent.KEYCODE_P, KeyEvent.KEYCODE_Y,
            KeyEvent.KEYCODE_H, KeyEvent.KEYCODE_Q, KeyEvent.KEYCODE_Z,
            KeyEvent.KEYCODE_I, KeyEvent.KEYCODE_R, KeyEvent.KEYCODE_BACK,
            KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_SPACE,
            KeyEvent.KEYCODE_APOSTROPHE, KeyEvent.KEYCODE_MINUS);

    /**
     * Key codes acted on while Shift is held: the 26 letters and the 1 key. Shifted Back, Enter,
     * Space, apostrophe or minus are absent, so with Shift held those get default handling.
     */
    static public List<Integer> ALLOWED_WITH_SHIFT = Arrays.asList(KeyEvent.KEYCODE_1,
            KeyEvent.KEYCODE_A,
            KeyEvent.KEYCODE_J,
            KeyEvent.KEYCODE_S,

            KeyEvent.KEYCODE_B,
            KeyEvent.KEYCODE_K,
            KeyEvent.KEYCODE_T,

            KeyEvent.KEYCODE_C,
            KeyEvent.KEYCODE_L,
            KeyEvent.KEYCODE_U,

            KeyEvent.KEYCODE_D,
            KeyEvent.KEYCODE_M,
            KeyEvent.KEYCODE_W,

            KeyEvent.KEYCODE_E,
            KeyEvent.KEYCODE_N,
            KeyEvent.KEYCODE_V,

            KeyEvent.KEYCODE_F,
            KeyEvent.KEYCODE_O,
            KeyEvent.KEYCODE_X,

            KeyEvent.KEYCODE_G,
            KeyEvent.KEYCODE_P,
            KeyEvent.KEYCODE_Y,

            KeyEvent.KEYCODE_H,
            KeyEvent.KEYCODE_Q,
            KeyEvent.KEYCODE_Z,

            KeyEvent.KEYCODE_I,
            KeyEvent.KEYCODE_R);


    /**
     * Card being written now; it is null while the no-cards dialog is shown.
     */
    WordData data;
    /**
     * Card peeked after a result is recorded, without advancing CardHelper's pointer; it only
     * feeds the preview text in dealWithNextDatas.
     */
    WordData nextData;
    /**
     * Active collection name, read once in prepareData and substituted for [name] in the no-cards
     * messages.
     */
    String colName;

    private TextView upperWord;
    /**
     * Dialog id shared by showDialog and onCreateDialog for the end-lesson question raised by
     * Back.
     */
    private final int END_LESSON_DIALOG = 111;
    private WritingMaskControl maskControl;
    /**
     * Makes afterShow run prepareData only on the first show of this instance.
     */
    private boolean firstShow = true;
    /**
     * True when this instance replaces one of the same lesson (a configuration change), whose
     * report counters are then kept.
     */
    private boolean recreated = false;
    /**
     * Set once the mask control reports any command other than NotSpecified for the current card.
     * While it is true, further results are ignored and Enter or a tap advances; the slide-out
     * animation clears it before the next card is fetched.
     */
    private boolean _done = false;

    TextView _nextCardPlWord;
    /**
     * Step passed to Speequer from the upper panel; it is reset to LANG_1_STEP_1 for every new
     * card and flipped on each upper-panel call.
     */
    CardSteps currentStepUpperPanel = CardSteps.LANG_1_STEP_1;
    /**
     * Step passed to Speequer from the lower panel; it is set per card or restored, and
     * getNextStepFromCard never changes it.
     */
    CardSteps currentStepLowerPanel = CardSteps.LANG_1_STEP_2;

    /**
     * Soft keyboard visibility as estimated by the layout listener; it decides whether taps act on
     * the card or open the keyboard.
     */
    boolean keyboardActive = false;

    View activityRootView;
    /**
     * Learn language from settings; Lang_1 selects the word11 text and any other value the word12
     * text.
     */
    LanguageSupport _lang;

    /**
     * Compares the window root view height with this activity's root layout on every layout pass.
     * For example, root 1920 px and layout 1100 px give 820, which is over 100, so keyboardActive
     * becomes true, while a 60 px gap sets it false. It is called once per instance from
     * prepareData, so only one listener is added.
     */
    private void setKeyboardListener() {
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                        if (heightDiff > 100) { // if more than 100 pixels, its probably a keyboard...
                            keyboardActive = true;
                        } else {
                            keyboardActive = false;
                        }
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.writing_layout_view);
        firstShow = true;
        // Any saved state counts as a recreation, so prepareData keeps the lesson report counters
        // instead of resetting them.
        recreated = savedInstanceState != null;
        activityRootView = findViewById(R.id.rootLayout);
        // Hardware volume keys then adjust the music stream, which the MediaPlayer in
        // playClickSound uses by default.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Runs once per instance from afterShow. Counters are reset (unless the lesson goes on in a
     * recreated instance) and the last card id cleared before any card is fetched.
     */
    private void prepareData() {
        _lang = SettingsController.get().getLearnLanguage();
        setKeyboardListener();
        colName = CardHelper.get().getActiveCollectionName();
        if (!recreated) {
            CardHelper.get(LearningType.Writing).getLessonReportData().resetCounters();
        }
        CardHelper.get(LearningType.Writing).clearLastCardId();
        // State packed by the previous instance's onRetainNonConfigurationInstance; it is null on
        // a fresh start.
        ConfigChangesData lastData = (ConfigChangesData) getLastNonConfigurationInstance();

        // Views must be bound before either branch below, since both use maskControl and
        // upperWord.
        resolveView();
        if (lastData == null) {
            // Fresh start: firstRun makes getNextCardData fill the upper word right away instead
            // of waiting for an animation.
            getNextCardData(true);

        } else {
            // Restore: the card, both steps and the typed letters come back as they were, without
            // fetching a card or animating.
            data = lastData.data;
            currentStepUpperPanel = lastData.currentStepUpperPanel;
            currentStepLowerPanel = lastData.currentStepBottomPanel;
            maskControl.setCurrentWordData(data, _lang);
            maskControl.resolveLetters(lastData.letters);
            fillUpperWord();
        }
    }

    /**
     * Slides the current word and the mask out to the left with one shared Animation. Only when it
     * ends is _done cleared, the upper word emptied and the next card fetched, so new data
     * replaces the old only after the old view has left.
     */
    private void animateItems() {
        // The preview is hidden during the slide-out; dealWithNextDatas shows it again if a next
        // card was peeked.
        _nextCardPlWord.setVisibility(View.INVISIBLE);
        Animation hyperspaceJump = AnimationUtils.loadAnimation(WritingActivity.this,
                R.animator.push_left_out);
        upperWord.startAnimation(hyperspaceJump);
        maskControl.startAnimation(hyperspaceJump);
        hyperspaceJump.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                _done = false;
                upperWord.setText("");
                getNextCardData(false);
            }
        });
    }

    /**
     * Shows the peeked next card as a preview, slides it and the mask in from the right, then
     * passes the new card's upper step to Speequer. fillUpperWord is tied to the end of that
     * slide-in, which is started only when nextData is non-null.
     */
    private void dealWithNextDatas() {
        Animation fromRight = AnimationUtils.loadAnimation(WritingActivity.this,
                R.animator.push_left_in);

        if (nextData != null) {
            _nextCardPlWord.setVisibility(View.VISIBLE);
            if (_lang == LanguageSupport.Lang_1) {
                _nextCardPlWord.setText(nextData.getWord11WithArticle());
            } else {
                _nextCardPlWord.setText(nextData.getWord12WithArticle());
            }
            _nextCardPlWord.startAnimation(fromRight);
            maskControl.startAnimation(fromRight);
        } else {
            _nextCardPlWord.setText("");
            _nextCardPlWord.setVisibility(View.INVISIBLE);

        }
        fromRight.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                fillUpperWord();
            }
        });
        // Runs at once rather than after the animation, so the upper step flips from LANG_1_STEP_1
        // to LANG_2_STEP_1 as the new card appears.
        getNextStepFromCard(true);
    }

    /**
     * Upper-panel calls pass data and the current upper step to Speequer, then flip the step
     * between LANG_1_STEP_1 and LANG_2_STEP_1, leaving any other step alone. For example, a new
     * card starts at LANG_1_STEP_1, dealWithNextDatas passes that and leaves LANG_2_STEP_1, so the
     * next tap on the upper word passes LANG_2_STEP_1 and flips it back. Lower-panel calls pass
     * the lower step unchanged.
     */
    private void getNextStepFromCard(boolean fromUpperPanel) {
        if (fromUpperPanel) {
            Speequer.getInstance().zenrevioCartByState(data, currentStepUpperPanel);
            switch (currentStepUpperPanel) {
                case LANG_1_STEP_1:
                    currentStepUpperPanel = CardSteps.LANG_2_STEP_1;
                    break;
                case LANG_2_STEP_1:
                    currentStepUpperPanel = CardSteps.LANG_1_STEP_1;
                    break;

            }
        } else {
            Speequer.getInstance().zenrevioCartByState(data, currentStepLowerPanel);
        }
    }

    /**
     * Each call creates its own MediaPlayer, which releases itself when playback completes.
     */
    private void playClickSound() {
        MediaPlayer mediaPlayer = MediaPlayer.create(WritingActivity.this,
                R.raw.claps_coming_up);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                player.release();
            }
        });
        mediaPlayer.start();
    }

    /**
     * A null card means none is due now. A dialog then shows either the next due date or that the
     * collection is complete. Dismissing it returns to ZenrevioActivity and finishes this activity.
     */
    private void getNextCardData(boolean firstRun) {
        // Advances CardHelper's pointer to the next card for writing.
        data = CardHelper.get(LearningType.Writing).getNextCardData();
        Logs.log("getNextCardData data -> " + data);
        if (data == null) {
            // no more cards to write right now
            String info;
            // The closest upcoming card decides the message: its write show date if one exists,
            // otherwise the collection-complete text.
            WordData nextToLearn = CardHelper.get(LearningType.Writing).getClosestDataToLearn();
            if (nextToLearn != null) {

                info = getResources().getString(
                        R.string.Spelling_CollectionInterval);
                // Placeholders are replaced literally, so [name] becomes colName and, below,
                // [date] becomes the formatted show date.
                info = info.replace("[name]", colName);
                String timeToLearn = Utils
                        .getDateTimeStringEndCollection(nextToLearn
                                .getCardStatus().getWriteShowDate());
                info = info.replace("[date]", timeToLearn);
            } else {
                info = getResources().getString(
                        R.string.Spelling_CollectionComplete);
                info = info.replace("[name]", colName);
            }
            playClickSound();
            AlertDialog dialog = ZenrevioDialogsHelper.getInstance().getDialogFromString(info);

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface arg0) {
                    // Any dismissal, by button or by Back, leaves for ZenrevioActivity and ends
                    // this activity.
                    Intent i = new Intent(WritingActivity.this, ZenrevioActivity.class);
                    startActivity(i);
                    Utils.windowsTransition(0, WritingActivity.this);
                    finish();
                }
            });

            dialog.show();
        } else {
            // Each new card starts both panels from their initial steps.
            currentStepUpperPanel = CardSteps.LANG_1_STEP_1;
            currentStepLowerPanel = CardSteps.LANG_1_STEP_2;
            if (firstRun) {
                // Only the first card fills the upper word here; later cards get it when the
                // slide-in animation ends.
                fillUpperWord();
            }
            // The mask must hold the new card before dealWithNextDatas animates it.
            maskControl.setCurrentWordData(data, _lang);
            dealWithNextDatas();
        }
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Hands the current card, both steps, the letters typed so far and the upper word text to
        // the next instance, which reads them in prepareData through
        // getLastNonConfigurationInstance.
        return new ConfigChangesData(data, currentStepUpperPanel, currentStepLowerPanel, maskControl.getEnteredLetters(), new CharSequence[]{upperWord.getText()});

    }


    /**
     * Builds the end-lesson question for END_LESSON_DIALOG; its negative button only cancels,
     * leaving the lesson as it was. Other ids go to the base implementation.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = new Dialog(this);

        DialogInterface.OnClickListener negativeCallback = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        };
        switch (id) {
            case END_LESSON_DIALOG:
                dialog = ZenrevioDialogsHelper.getInstance().getQuestionDialog(
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // The lesson report opens only when at least 5 cards were counted;
                                // with 4 the user returns to ZenrevioActivity.
                                if (CardHelper.get(LearningType.Writing).getLessonReportData()
                                        .getTotalCount() >= 5) {
                                    Intent i = new Intent(
                                            WritingActivity.this,
                                            LessonReportActivity.class);
                                    i.putExtra("Writing", true);
                                    startActivity(i);
                                    Utils.windowsTransition(1, WritingActivity.this);
                                    finish();
                                } else {
                                    Intent i = new Intent(WritingActivity.this, ZenrevioActivity.class);
                                    startActivity(i);
                                    Utils.windowsTransition(0, WritingActivity.this);
                                    finish();
                                }

                            }
                        }, R.string.Remember_endLessonConfirm, negativeCallback);
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Sees every key event before the views do. On key down, a key outside the list for the
     * current Shift state gets default handling, while an allowed key is consumed: Back asks to
     * end the lesson, Enter or a newline character advances once _done is set, and anything else
     * becomes a character given to the mask control. Key up always gets default handling. Other
     * actions, such as ACTION_MULTIPLE, feed each character of getCharacters to the mask control
     * and report the event as handled.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean keyEventResult = true;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((event.isShiftPressed() && !ALLOWED_WITH_SHIFT.contains(event.getKeyCode()))
                    || (!event.isShiftPressed() && !ALLOWED_KEYS.contains(event.getKeyCode()))) {
                keyEventResult = super.dispatchKeyEvent(event);
            } else {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    showDialog(END_LESSON_DIALOG);
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    // on enter
                    if (_done) {
                        animateItems();
                    }
                } else {
                    // The meta state carries Shift, so for example Shift+A yields 'A'; an
                    // unshifted Space yields ' ', which also reaches checkResult.
                    char c = (char) event.getUnicodeChar(event.getMetaState());
                    if (c == '\n') {
                        if (_done) {
                            animateItems();
                        }
                    } else {
                        maskControl.checkResult(c);
                    }
                }
            }
            //allowed keys are consumed here and not passed to the default handling
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            keyEventResult = super.dispatchKeyEvent(event);
        } else {
            String r = event.getCharacters();
            if (r != null) {
                for (int i = 0; i < r.length(); i++) {
                    maskControl.checkResult(r.charAt(i));
                }
            }
        }
        return keyEventResult;
    }

    /**
     * Called from the mask control's result listener, and only the first result per card counts.
     * Know, NotSure and DontKnow each mark the card status, and any command but NotSpecified sets
     * _done and peeks the next card without moving the pointer. NotSpecified marks nothing and
     * leaves _done false, so a later result can still be recorded.
     */
    private void manageResultCommand(CurrentCommand command) {
        if (!_done) {
            switch (command) {
                case Know:
                    CardHelper.get(LearningType.Writing).markedAsKnowWordForWriting(
                            data.getCardStatus());
                    break;
                case NotSure:
                    CardHelper.get(LearningType.Writing).markedAsNotSureWordForWriting(
                            data.getCardStatus());
                    break;
                case DontKnow:
                    CardHelper.get(LearningType.Writing).markedAsDontKnowWordForWriting(
                            data.getCardStatus());
                    break;

            }
            Logs.log("WordData id = " + data.getWordId() + " WD value -> " + data.toString());
            Logs.log("command -> " + command);
            if (command != CurrentCommand.NotSpecified) {
                _done = true;
                nextData = CardHelper.get(LearningType.Writing).getNextCardDataNoMovePointer();
            }
        }
    }

    /**
     * Opens AnchorsActivity for the current card's word and finishes this activity; data must be
     * non-null here.
     */
    private void showAnchorsView() {
        Intent i = new Intent(this, AnchorsActivity.class);
        i.putExtra("anchorsViewModel", ActivityModel.ShowAnchorsForWord);
        i.putExtra("wordID", data.getWordId());
        i.putExtra("WhereTo", 2);
        startActivity(i);
        Utils.windowsTransition(1, this);
        finish();
    }

    /**
     * Binds views and listeners; it is called once per instance from prepareData, before any card
     * is shown.
     */
    private void resolveView() {
        _nextCardPlWord = (TextView) findViewById(R.id.plMainWordNextCard);
        // Stays GONE until dealWithNextDatas or animateItems changes its visibility.
        _nextCardPlWord.setVisibility(View.GONE);

        ImageButton _anchorIconButton = (ImageButton) findViewById(R.id.anchorIcon);
        _anchorIconButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAnchorsView();
            }
        });
        // addAnchorButton
        Button anchorsButton = (Button) findViewById(R.id.addAnchorButton);
        anchorsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showAnchorsView();
            }
        });

        upperWord = (TextView) findViewById(R.id.plMainWord);

        upperWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the keyboard up, a tap either advances after a result or passes the upper
                // step to Speequer again and flips it; otherwise it forces the soft keyboard open.
                if (keyboardActive) {
                    if (_done) {
                        animateItems();
                    } else {
                        getNextStepFromCard(true);
                    }

                } else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }

            }
        });

        maskControl = (WritingMaskControl) findViewById(R.id.writingMaskControl1);

        maskControl.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {

                // Returning false leaves key events unconsumed by this listener, so typing is
                // handled centrally in dispatchKeyEvent.
                return false;
            }
        });

        maskControl.setResultListener(new WritingMaskControl.ResultData() {

            @Override
            public void gotResult(CurrentCommand command) {
                manageResultCommand(command);
            }
        });

        maskControl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                checkKeyboardAndShowIfNeeded();

            }
        });
    }

    /**
     * Requires data to be non-null, and picks the word-with-article text for the learn language.
     */
    private void fillUpperWord() {

        if (_lang == LanguageSupport.Lang_1) {
            upperWord.setText(data.getWord11WithArticle());
        } else {
            upperWord.setText(data.getWord12WithArticle());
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
    public Class<? extends BaseZenrevioActivity> getActivityClass() {
        return getClass();
    }

    /**
     * No work here; all setup waits for afterShow.
     */
    @Override
    protected void afterCreate() {

    }

    @Override
    protected void afterShow() {
        // Limits the setup below to the first call per instance, so showing the activity again
        // neither refetches a card nor resets counters.
        if (firstShow) {
            prepareData();
            checkKeyboardAndShowIfNeeded();
            firstShow = false;
        }

    }

    /**
     * With the keyboard up and no result yet, forces the mask's not-sure state and passes the
     * lower step to Speequer, while after a result it advances to the next card. Without the
     * keyboard it only forces the soft keyboard open, so the first tap on the mask just brings up
     * the keyboard.
     */
    private void checkKeyboardAndShowIfNeeded() {
        if (keyboardActive) {
            if (!_done) {
                maskControl.forceNotSureState();
                getNextStepFromCard(false);
            } else {
                animateItems();
            }
        } else {
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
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
     * Holder returned by onRetainNonConfigurationInstance and read back in prepareData: letters
     * are fed to maskControl.resolveLetters, and texts carries the upper word text in a
     * one-element array.
     */
    class ConfigChangesData {
        public ConfigChangesData(WordData data,
                                 CardSteps currentStepUpperPanel, CardSteps currentStepBottomPanel, List<Character> letters, CharSequence[] texts) {
            this.data = data;
            this.currentStepUpperPanel = currentStepUpperPanel;
            this.currentStepBottomPanel = currentStepBottomPanel;
            this.letters = letters;
            this.texts = texts;

        }

        WordData data;
        CardSteps currentStepUpperPanel;
        CardSteps currentStepBottomPanel;
        List<Character> letters;
        CharSequence[] texts;
    }
}
