/*
 * Shows a playback screen for a bound background play service and mirrors that service's state:
 * the current card's words and sentences, a position counter and seek bar, and play/pause, loop,
 * previous/next and settings controls. onCreate only sets the layout and a waiting overlay.
 * afterShow checks the resources database and either returns to the main screen or starts and
 * binds the service and looks up the views. onServiceConnected registers this activity as the
 * service's display, wires the listeners and renders the state. The service then drives step
 * animations and the ready signal through the display callbacks, which are moved onto the UI
 * thread. Commands go through the bound interface, while position, playing and loop state are read
 * from static members of PlayBackgroundService; rewind and seek gestures detach the display, stop
 * playback and commit the new position 400 ms after the last input.
 */
package pl.pelroren.zenrevio;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import co.zenrevio.android.components.common.CardSteps;
import co.zenrevio.android.shared.application.R;
import co.zenrevio.android.shared.application.base.BaseZenrevioActivity;
import co.zenrevio.android.shared.application.controls.Logs;
import co.zenrevio.android.shared.application.controls.settings.SettingsController;
import co.zenrevio.android.shared.application.database.DataBase;
import co.zenrevio.android.shared.application.database.sounds.SoundDatabaseController;

import com.google.common.base.Strings;

import pl.pelroren.helpers.database.LanguageSupport;
import pl.pelroren.zenrevio.items.Utils;
import pl.pelroren.zenrevio.service.player.MoveDir;
import pl.pelroren.zenrevio.service.player.PlayBackgroundService;
import pl.pelroren.zenrevio.service.player.PlayDisplayInterface;
import pl.pelroren.zenrevio.service.player.PlayServiceInterface;

/**
 * Serves as both the service connection and the display callback target, so the same object is
 * passed to bindService, unbindService and PlayBackgroundService.setDisplayInstance.
 */
public class PlayActivity extends BaseZenrevioActivity implements ServiceConnection, PlayDisplayInterface {

    /**
     * Command interface taken from the local binder in onServiceConnected; it is null before
     * connection and after onServiceDisconnected. The wrapper methods call it inside try blocks,
     * so a null here makes a command do nothing instead of crashing a click.
     */
    private PlayServiceInterface service;

    private ImageButton _settingsButton;

    private ImageButton _loopButton;

    private ImageButton _prevButton;

    private ImageButton _nextButton;

    private ImageButton _playButton;

    /**
     * The four card labels are filled cumulatively, one per step: main word, its sentence, then
     * the other word and its sentence. Which language each label shows depends on the
     * learning-language setting, not on the field name.
     */
    private TextView _plWorld;

    private TextView _plSentence;

    private TextView _enWorld;

    private TextView _enSentence;

    /**
     * Counter texts for the current 1-based position and the maximum position, both read from the
     * service.
     */
    private TextView _currentItem;

    private TextView _allItems;

    /**
     * Seek bar over card positions; the listener keeps its progress at 1 or more.
     */
    private SeekBar _seeqBar;

    /**
     * Created with the activity on the main thread, so every runnable posted here (seek commit,
     * rewind commit, button unblock, progress dismissal) runs on the UI thread.
     * removeCallbacksAndMessages(null) cancels all of them at once.
     */
    private Handler handler = new Handler();

    /**
     * Direction of the next card slide. It is static, so it carries over to a new instance of this
     * activity. R selects the left-moving animations and L the right-moving ones, and it is reset
     * to R whenever a card's first step starts.
     */
    private static MoveDir whereTo = MoveDir.R;

    /**
     * True while a card-out animation runs. Further out-animations are skipped until the end
     * listener clears it, so rapid rewinds don't restart the slide midway.
     */
    protected boolean blockedEndAnimation = false;

    @Override
    public BaseZenrevioActivity getActivity() {
        return this;
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * getClass() returns the runtime class, so a subclass reports itself.
     */
    @Override
    public Class<? extends BaseZenrevioActivity> getActivityClass() {
        return getClass();
    }

    /**
     * Volume keys are routed to the music stream, so they change playback volume while this screen
     * has focus. Views aren't looked up here; that happens after the database check in afterShow.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_view_layout);
        setWaitingView();
    }

    /**
     * bringToFront lifts the overlay above its siblings, so it covers the controls until
     * dismissProgress hides it.
     */
    private void setWaitingView() {
        findViewById(R.id.play_view_waiting).setVisibility(View.VISIBLE);
        findViewById(R.id.play_view_waiting).bringToFront();
    }

    @Override
    protected void afterCreate() {

    }

    /**
     * Without the resources database there is nothing to play, so playback is stopped and the main
     * screen is opened. Otherwise the service is started and bound, and the views are looked up in
     * the same call. The connection callback arrives later on the main thread, so the view fields
     * are set before onServiceConnected uses them.
     */
    private void checkDatabase() {
        if (DataBase.get().getResourcesDB() == null) {
            stopTheActivityAndPlayWithRunningMainScreenActivity();
        } else {
            prepareServiceStart();
            prepareViewElementsInitialization();
        }
    }

    /**
     * startService makes the service outlive the binding, which lets playback go on in the
     * background after this activity unbinds. BIND_AUTO_CREATE creates it too if it isn't running
     * yet.
     */
    private void prepareServiceStart() {
        Intent callService = new Intent(this, PlayBackgroundService.class);
        startService(callService);
        bindService(callService, this, BIND_AUTO_CREATE);
    }

    @Override
    protected void afterShow() {
        checkDatabase();
    }

    @Override
    protected void beforePause() {

    }

    /**
     * The notification is shown only while playing, and the service is stopped and unbound only
     * when not playing. In both cases the service drops its display reference, so it stops
     * updating the views of a stopped activity.
     */
    @Override
    protected void beforeStop() {
        showNotificationOfBackgroundPlayIfActivityIsNotGoingToBeClosed();
        stopTheServiceIfActivityIsGoingToBeClosed();
        PlayBackgroundService.setDisplayInstance(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Still bound when it was left while playing; unbinding an unbound connection throws.
        try {
            unbindService(this);
        } catch (Exception e) {
        }
    }

    /**
     * When the activity isn't finishing, the display registration and UI state are rebuilt for an
     * already connected service.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!isFinishing()) reinitializeItems();
    }

    /**
     * Mirrors the connect sequence in onServiceConnected, minus re-enabling play. When no service
     * is bound yet, the play button is put in its busy state (sync icon, disabled) instead.
     */
    private void reinitializeItems() {
        if (service != null) {
            initializeInstanceOfPlayActivityInTheBackgroundService();
            discardNotificationIfPlayAlreadyInBackground();
            setOnClickListenersAndElementsInteractions();
            reenderViewElementsState();
            showTextLebelsThatAreNeeded();
        } else {
            hidePlayButton();
        }
    }

    /**
     * Runs only once the service has loaded word strings. Any exception while filling the labels
     * is swallowed, and the labels keep whatever they held.
     */
    private void showTextLebelsThatAreNeeded() {
        if (PlayBackgroundService.wordStrings != null) {
            try {
                showTextsThatAreNeeded();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Fills the labels up to the current step. LANG_1_STEP_1 sets one label, LANG_2_STEP_1 two,
     * LANG_1_STEP_2 three and LANG_2_STEP_2 all four. With Lang_1 as the learning language the
     * order is word11, word21, word12, word22; otherwise word12, word22, word11, word21. Any other
     * step clears all four labels.
     */
    private void showTextsThatAreNeeded() {
        if (SettingsController.get().getLearnLanguage() == LanguageSupport.Lang_1) {

            switch (PlayBackgroundService.currentStep) {
                case LANG_1_STEP_1:
                    _plWorld.setText(PlayBackgroundService.currentWord.getWord11WithArticle());
                    // Reaching a card's first step resets the slide direction to the default.
                    whereTo = MoveDir.R;
                    break;
                case LANG_2_STEP_1:
                    _plWorld.setText(PlayBackgroundService.currentWord.getWord11WithArticle());
                    _plSentence.setText(PlayBackgroundService.currentWord.getWord21WithArticle());
                    break;
                case LANG_1_STEP_2:
                    _plWorld.setText(PlayBackgroundService.currentWord.getWord11WithArticle());
                    _plSentence.setText(PlayBackgroundService.currentWord.getWord21WithArticle());
                    _enWorld.setText(PlayBackgroundService.currentWord.getWord12WithArticle());
                    break;
                case LANG_2_STEP_2:
                    _plWorld.setText(PlayBackgroundService.currentWord.getWord11WithArticle());
                    _plSentence.setText(PlayBackgroundService.currentWord.getWord21WithArticle());
                    _enWorld.setText(PlayBackgroundService.currentWord.getWord12WithArticle());
                    _enSentence.setText(PlayBackgroundService.currentWord.getWord22WithArticle());
                    break;
                default:
                    clearFields();
                    break;
            }
        } else {

            switch (PlayBackgroundService.currentStep) {
                case LANG_1_STEP_1:
                    _plWorld.setText(PlayBackgroundService.currentWord.getWord12WithArticle());
                    whereTo = MoveDir.R;
                    break;
                case LANG_2_STEP_1:
                    _plWorld.setText(PlayBackgroundService.currentWord.getWord12WithArticle());
                    _plSentence.setText(PlayBackgroundService.currentWord.getWord22WithArticle());
                    break;
                case LANG_1_STEP_2:
                    _plWorld.setText(PlayBackgroundService.currentWord.getWord12WithArticle());
                    _plSentence.setText(PlayBackgroundService.currentWord.getWord22WithArticle());
                    _enWorld.setText(PlayBackgroundService.currentWord.getWord11WithArticle());
                    break;
                case LANG_2_STEP_2:
                    _plWorld.setText(PlayBackgroundService.currentWord.getWord12WithArticle());
                    _plSentence.setText(PlayBackgroundService.currentWord.getWord22WithArticle());
                    _enWorld.setText(PlayBackgroundService.currentWord.getWord11WithArticle());
                    _enSentence.setText(PlayBackgroundService.currentWord.getWord21WithArticle());
                    break;
                default:
                    clearFields();
                    break;
            }
        }
    }

    /**
     * The cast to LocalBinder requires the service to run in this process. In order, this
     * registers the display, enables play, hides the background notification if playback is
     * running, wires listeners (which also clears the labels), refreshes controls and refills the
     * labels for the current step. If the service is already prepared, the ready path runs
     * directly from here as well.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        PlayBackgroundService.LocalBinder mLocalBinder = (PlayBackgroundService.LocalBinder) binder;
        this.service = mLocalBinder.getPlayServiceInstance();
        initializeInstanceOfPlayActivityInTheBackgroundService();
        showPlayButton();
        discardNotificationIfPlayAlreadyInBackground();
        setOnClickListenersAndElementsInteractions();
        reenderViewElementsState();
        showTextLebelsThatAreNeeded();
        if (mLocalBinder.getPlayServiceInstance().isPreparedToPlay()) {
            notifyAboutReadyToPlay();
        }
    }

    /**
     * Hides the waiting overlay and brings the main layout back on top.
     */
    private void dismissProgress() {
        findViewById(R.id.play_view_waiting).setVisibility(View.GONE);
        findViewById(R.id.play_view_layout).bringToFront();
    }

    /**
     * Only the command interface is dropped. Status reads go to static PlayBackgroundService
     * members and keep working.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        service = null;
    }

    /**
     * Back is consumed (true is returned) and replaced by stopping playback and opening the main
     * screen with a right push transition. All other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                stopTheActivityAndPlayWithRunningMainScreenActivity();
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    /**
     * The loop icon starts as on. refreshPlayLoopState later sets it from the service's loop flag.
     */
    private void prepareViewElementsInitialization() {
        _plWorld = (TextView) findViewById(R.id.plMainWord);
        _plSentence = (TextView) findViewById(R.id.plDescription);
        _enWorld = (TextView) findViewById(R.id.enMainWord);
        _enSentence = (TextView) findViewById(R.id.enDescription);

        _loopButton = (ImageButton) findViewById(R.id.loopButton);
        _loopButton.setImageResource(R.drawable.play_ico_loop_on);

        _settingsButton = (ImageButton) findViewById(R.id.settingsButton);
        _prevButton = (ImageButton) findViewById(R.id.playPrevButton);
        _playButton = (ImageButton) findViewById(R.id.playPlayButton);
        _nextButton = (ImageButton) findViewById(R.id.playNextButton);

        _currentItem = (TextView) findViewById(R.id.currentItem);
        _allItems = (TextView) findViewById(R.id.maxItems);

        _seeqBar = (SeekBar) findViewById(R.id.seekBar);
    }

    /**
     * Playback is stopped first because the service is otherwise left running after this activity
     * finishes. A pending rewind or seek commit is dropped too, or it would restart playback.
     */
    private void stopTheActivityAndPlayWithRunningMainScreenActivity() {
        stopToPlay();
        handler.removeCallbacksAndMessages(null);
        Intent intent = new Intent(PlayActivity.this, ZenrevioActivity.class);
        PlayActivity.this.startActivity(intent);
        overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);
        PlayActivity.this.finish();
    }

    /**
     * Same shutdown as the back path, but it opens OptionsActivity with the extra playOptions set
     * to true and uses the shared transition helper.
     */
    protected void stopToPlayAndRunTheSettingsActivity() {
        stopToPlay();
        handler.removeCallbacksAndMessages(null);
        Intent intent = new Intent(PlayActivity.this, OptionsActivity.class);
        intent.putExtra("playOptions", true);
        PlayActivity.this.startActivity(intent);
        Utils.windowsTransition(1, PlayActivity.this);
        PlayActivity.this.finish();
    }

    /**
     * Called on every connect and resume. setOnClickListener replaces the earlier listener, so
     * repeated calls don't stack handlers. It ends by clearing the labels, so callers refill them
     * afterwards.
     */
    private void setOnClickListenersAndElementsInteractions() {
        setOnLoopKeyClickListener();
        setSettingsClickListener();
        setPlayOrPauseClickListener();
        setPreviousClickListener();
        setNextClickListener();
        setSeekBarChangeListener();
        clearFields();
    }

    /**
     * Step callbacks are ignored until the service has loaded word strings, because the handlers
     * read currentWord.
     */
    private void animateStartStep(CardSteps currentStep) {
        if (PlayBackgroundService.wordStrings != null) {
            startAnimation(currentStep);
        }
    }

    private void animateStopStep(CardSteps currentStep) {
        if (PlayBackgroundService.wordStrings != null) {
            stopAnimation(currentStep);
        }
    }

    /**
     * Reveals one label per step instead of refilling them all. The first step slides in the main
     * word, later steps fade in the next label, and JUMP slides the whole card out. The language
     * mapping matches showTextsThatAreNeeded, and a step without a case does nothing.
     */
    private void startAnimation(CardSteps currentStep) {
        if (SettingsController.get().getLearnLanguage() == LanguageSupport.Lang_1) {

            switch (currentStep) {
                case LANG_1_STEP_1:
                    animateCardChangeIn();
                    whereTo = MoveDir.R;
                    break;
                case LANG_2_STEP_1:
                    manageWithTextVisibility(_plSentence, PlayBackgroundService.currentWord.getWord21WithArticle());
                    break;
                case LANG_1_STEP_2:
                    manageWithTextVisibility(_enWorld, PlayBackgroundService.currentWord.getWord12WithArticle());
                    break;
                case LANG_2_STEP_2:
                    manageWithTextVisibility(_enSentence, PlayBackgroundService.currentWord.getWord22WithArticle());
                    break;
                case JUMP:
                    animateCardChangeOut();
                    break;
            }
        } else {

            switch (currentStep) {
                case LANG_1_STEP_1:
                    animateCardChangeIn();
                    whereTo = MoveDir.R;
                    break;
                case LANG_2_STEP_1:
                    manageWithTextVisibility(_plSentence, PlayBackgroundService.currentWord.getWord22WithArticle());
                    break;
                case LANG_1_STEP_2:
                    manageWithTextVisibility(_enWorld, PlayBackgroundService.currentWord.getWord11WithArticle());
                    break;
                case LANG_2_STEP_2:
                    manageWithTextVisibility(_enSentence, PlayBackgroundService.currentWord.getWord21WithArticle());
                    break;
                case JUMP:
                    animateCardChangeOut();
                    break;
            }
        }
    }

    private void stopAnimation(CardSteps currentStep) {
        switch (currentStep) {
            case LANG_1_STEP_1:
                break;
            case LANG_2_STEP_1:
                break;
            case LANG_1_STEP_2:
                break;
            case LANG_2_STEP_2:
                break;
            case JUMP:
                break;
        }
    }

    /**
     * Only an empty label is faded in, so a label already filled, for example by
     * showTextsThatAreNeeded after a resume, isn't animated a second time. Exceptions from the
     * fade are swallowed.
     */
    private void manageWithTextVisibility(final TextView tv, final Spanned txt) {
        Logs.log("Will display text: " + txt);
        if (Strings.isNullOrEmpty(tv.getText().toString())) {
            try {
                Logs.log("Display animation text: " + txt);
                fadeInItem(tv, txt);
            } catch (Exception e) {
            }
        }
    }

    /**
     * The text is set before the animation starts, so the fade reveals the new content.
     */
    private void fadeInItem(final TextView tv, final Spanned txt) {
        tv.setText(txt);
        Animation hyperspaceJump = AnimationUtils.loadAnimation(this, R.animator.fadein);
        tv.startAnimation(hyperspaceJump);
    }

    /**
     * The listener captures the playing state at the first touch of a gesture in wasPlaying. A
     * touch detaches the display, slides the card out, stops playback and locks the buttons.
     * Release schedules the commit 400 ms later, and a new touch inside that window cancels it but
     * keeps the captured state. Example: the user drags while playing, releases, then drags again
     * within 400 ms and releases; wasPlaying stays true from the first touch, and playback resumes
     * once after the final commit.
     */
    private void setSeekBarChangeListener() {
        _seeqBar.setMax(getMaxPosition());
        _seeqBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Null means no gesture is pending; otherwise it holds the playing state from the
            // gesture's first touch.
            private Boolean wasPlaying = null;

            // Resets wasPlaying to null after committing, so the next gesture captures the state
            // afresh.
            private Runnable stopProgressTouchAction = new Runnable() {

                @Override
                public void run() {
                    stopProgressAction(wasPlaying);
                    wasPlaying = null;
                }
            };

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Logs.log("SEEKBAR stop touch detected");
                checkProgressBarPositionMinimal(seekBar);
                // The delay lets a quick second touch cancel this commit and continue the same
                // gesture.
                handler.postDelayed(stopProgressTouchAction, 400);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                handler.removeCallbacks(stopProgressTouchAction);
                Logs.log("SEEKBAR start touch detected");
                // The display is detached first, so service step callbacks during the drag don't
                // animate labels.
                PlayBackgroundService.setDisplayInstance(null);
                checkTheWasPlaying();
                animateCardChangeOut();
                stopToPlay();
                blockSomeButtonsThatCanRewindOrChangeStateInSeeqBarChange();
                hidePlayButton();
            }

            // Only user drags update the counter here, and the service position isn't changed
            // until the commit. setProgress calls made by the code report fromUser as false.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    checkProgressBarPositionMinimal(seekBar);
                    markOnProgressChange(seekBar.getProgress());
                }
            }

            // Positions are 1-based, so progress 0 is pushed to 1. The setProgress here reports
            // fromUser as false and doesn't re-enter the user branch.
            private void checkProgressBarPositionMinimal(SeekBar seekBar) {
                if (seekBar.getProgress() < 1) {
                    seekBar.setProgress(1);
                }
            }

            private void checkTheWasPlaying() {
                if (wasPlaying == null) {
                    wasPlaying = PlayBackgroundService.isPlaying();
                }
            }
        });
    }

    /**
     * Disables play, next and previous, but not the seek bar, so the drag can go on.
     */
    protected void blockSomeButtonsThatCanRewindOrChangeStateInSeeqBarChange() {
        _playButton.setEnabled(false);
        _nextButton.setEnabled(false);
        _prevButton.setEnabled(false);
    }

    /**
     * Commit order: the service jumps to the chosen position, then the counter and seek bar are
     * re-read from the service so they show the position actually applied. After that the display
     * is reattached, playback resumes or the word is loaded, and the controls lock for 400 ms.
     */
    protected void stopProgressAction(boolean wasPlaying) {
        setCurrentPosition(_seeqBar.getProgress());
        refreshSeekBarChange();
        refreshTextItems();
        refreshCurrentPosition();
        PlayBackgroundService.setDisplayInstance(this);
        checkThatAfterRewindItWasPlaying(wasPlaying);
        blockButtonsForSomeTime();
    }

    /**
     * If playback was running, it restarts at the new position. Otherwise the service loads the
     * word there and the main word slides in without playback starting.
     */
    private void checkThatAfterRewindItWasPlaying(boolean wasPlaying) {
        Logs.log("Checking that after rewind start to play. WAS_PLAYING: " + wasPlaying);
        if (wasPlaying) {
            startToPlay();
        } else {
            PlayBackgroundService.loadWord();
            animateCardChangeIn();
        }
    }

    /**
     * Changes only the counter text; the seek position isn't committed here.
     */
    protected void markOnProgressChange(int progress) {
        Logs.log("SEEKBAR - user moved cursor to position: " + progress);
        _currentItem.setText("" + progress);
    }

    private void setNextClickListener() {
        _nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each press moves one position forward; setRewind batches quick presses.
                setRewind(_nextButton, 1);
            }
        });
    }

    private void setPreviousClickListener() {
        _prevButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each press moves one position back; going below 1 wraps to the maximum position.
                setRewind(_prevButton, -1);
            }
        });
    }

    private void setPlayOrPauseClickListener() {
        _playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The choice follows the service's static playing flag, not the button icon.
                if (!isPlaying()) {
                    startToPlay();
                } else {
                    pauseToPlay();
                }
            }
        });
    }

    private void setSettingsClickListener() {
        _settingsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                stopToPlayAndRunTheSettingsActivity();
            }
        });
    }

    private void setOnLoopKeyClickListener() {
        _loopButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Toggles the loop flag in the service, then refreshes all controls so the loop
                // icon matches.
                checkAndSetLoop();

                reenderViewElementsState();
            }
        });
    }

    /**
     * Reads the current flag from the static getter and sets the opposite through the service. A
     * RemoteException is caught in checkAndSetLoop.
     */
    private void checkAndSwitchLoopAtService() throws RemoteException {
        if (PlayBackgroundService.getPlayLoop()) {
            service.setPlayLoop(false);
        } else {
            service.setPlayLoop(true);
        }
    }

    /**
     * The refresh is posted to the UI thread, so this can be called from any thread.
     */
    @Override
    public void reenderViewElementsState() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                refreshUiStates();
            }
        });
    }

    /**
     * Updates the loop icon, then the play/pause icon, then the counters and the seek bar from the
     * service's current values.
     */
    protected void refreshUiStates() {
        refreshPlayLoopState();
        refreshPlayOrPauseState();
        refreshSeekBarChange();
        refreshTextItems();
        refreshCurrentPosition();
    }

    /**
     * With R the card slides out to the left, with L to the right. FillAfter keeps the labels at
     * the end position after the animation. One Animation instance runs on all four labels; its
     * listener clears the texts, which leaves the empty labels that animateCardChangeIn and the
     * fade checks look for.
     */
    private void animateCardChangeOut() {
        final Animation hyperspaceJump;
        if (whereTo == MoveDir.R)
            hyperspaceJump = AnimationUtils.loadAnimation(this, R.animator.push_left_out);
        else
            hyperspaceJump = AnimationUtils.loadAnimation(this, R.animator.push_right_out);
        hyperspaceJump.setFillAfter(true);
        hyperspaceJump.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                blockedEndAnimation = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                clearFields();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                clearFields();
                blockedEndAnimation = false;
            }
        });

        if (!blockedEndAnimation) {
            _plWorld.startAnimation(hyperspaceJump);
            _enSentence.startAnimation(hyperspaceJump);
            _enWorld.startAnimation(hyperspaceJump);
            _plSentence.startAnimation(hyperspaceJump);
        }
    }

    /**
     * Acts only when the main label is empty, as after an out-animation or clearFields, so a
     * second call for the same card does nothing. It fills the main word for the learning language
     * and slides it in from the side that matches whereTo.
     */
    private void animateCardChangeIn() {
        Animation hyperspaceJump;
        if (whereTo == MoveDir.R)
            hyperspaceJump = AnimationUtils.loadAnimation(this, R.animator.push_left_in);
        else
            hyperspaceJump = AnimationUtils.loadAnimation(this, R.animator.push_right_in);

        if (Strings.isNullOrEmpty(_plWorld.getText().toString())) {
            if (SettingsController.get().getLearnLanguage() == LanguageSupport.Lang_1) {
                _plWorld.setText(PlayBackgroundService.currentWord.getWord11WithArticle());
            } else {
                _plWorld.setText(PlayBackgroundService.currentWord.getWord12WithArticle());
            }
            _plWorld.startAnimation(hyperspaceJump);
        }
    }

    /**
     * Empty labels are the signal the reveal methods check before animating new text.
     */
    private void clearFields() {
        _plWorld.setText("");
        _plSentence.setText("");
        _enWorld.setText("");
        _enSentence.setText("");
    }

    private void refreshCurrentPosition() {
        _seeqBar.setProgress(getCurrentPosition());
    }

    /**
     * The counters show the current and maximum positions; the seek bar max comes from the card
     * list size.
     */
    private void refreshTextItems() {
        _currentItem.setText(String.valueOf(getCurrentPosition()));
        _allItems.setText(String.valueOf(getMaxPosition()));
        _seeqBar.setMax(getCardListSize());
        _seeqBar.setProgress(getCurrentPosition());
    }

    private void refreshSeekBarChange() {
        _currentItem.setText(String.valueOf(getCurrentPosition()));
    }

    /**
     * The icon shows the action the button will take: pause while playing, play otherwise.
     */
    private void refreshPlayOrPauseState() {
        if (isPlaying()) {
            _playButton.setImageResource(R.drawable.play_pause);
        } else {
            _playButton.setImageResource(R.drawable.play_play);
        }
    }

    private void refreshPlayLoopState() {
        if (!getPlayLoop()) {
            _loopButton.setImageResource(R.drawable.play_ico_loop_off);
        } else {
            _loopButton.setImageResource(R.drawable.play_ico_loop_on);
        }
    }

    /**
     * While playing, a notification is shown because playback continues after this screen stops.
     */
    private void showNotificationOfBackgroundPlayIfActivityIsNotGoingToBeClosed() {
        if (isPlaying()) {
            showNotification();
        }
    }

    /**
     * Without playback there is nothing to keep running, so the service is stopped and unbound;
     * any exception here is swallowed.
     */
    private void stopTheServiceIfActivityIsGoingToBeClosed() {
        if (!isPlaying()) {
            try {
                stopService();
                unbindService(this);
            } catch (Exception e) {
            }

        }
    }

    /**
     * Makes this activity the target of the service's step and ready callbacks.
     */
    private void initializeInstanceOfPlayActivityInTheBackgroundService() {
        PlayBackgroundService.setDisplayInstance(this);
    }

    /**
     * The activity now shows playback itself, so the background notification is removed.
     */
    private void discardNotificationIfPlayAlreadyInBackground() {
        if (isPlaying()) {
            hideNotification();
        }
    }

    /**
     * Playback starts automatically after preparation unless it is already running or a sound
     * download is in progress.
     */
    private void ifNotIsPlayingThenStartToPlay() {
        if (!isPlaying() && !SoundDatabaseController.isDownloadInProgress()) {
            startToPlay();
        }
    }

    /**
     * Each command wrapper below calls the bound service and swallows any exception, including a
     * null service, so an unbound command does nothing.
     */
    private void stopToPlay() {
        try {
            service.stopToPlay();
        } catch (Exception e) {
        }
    }

    protected void setCurrentPosition(int progress) {
        try {
            service.setCurrentPosition(progress);
        } catch (Exception e) {
        }
    }

    /**
     * The getters read static service state, so they work without a binding.
     */
    private int getCurrentPosition() {
        return PlayBackgroundService.getCurrentPosition();
    }

    protected void pauseToPlay() {
        try {
            service.pauseToPlay();
        } catch (Exception e) {
        }
    }

    protected void startToPlay() {
        try {
            Logs.log("Starting to play request in activity!");
            service.startToPlay();
        } catch (Exception e) {
        }
    }

    protected boolean isPlaying() {
        return PlayBackgroundService.isPlaying();
    }

    protected void checkAndSetLoop() {
        try {
            checkAndSwitchLoopAtService();
        } catch (Exception e) {
        }
    }

    private boolean getPlayLoop() {
        return PlayBackgroundService.getPlayLoop();
    }

    private void showNotification() {
        try {
            service.showNotification();
        } catch (Exception e) {
        }
    }

    private void stopService() {
        try {
            service.stopService();
        } catch (Exception e) {
        }
    }

    private void hideNotification() {
        try {
            service.hideNotification();
        } catch (Exception e) {
        }
    }

    private int getCardListSize() {
        return PlayBackgroundService.getCardListSize();
    }

    private int getMaxPosition() {
        return PlayBackgroundService.getMaxPosition();
    }

    /**
     * Called by the service when a step begins; the animation is posted to the UI thread.
     */
    @Override
    public void startToZenrevio(final CardSteps stepHasBeenStarted) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                animateStartStep(stepHasBeenStarted);
            }
        });
    }

    /**
     * Called by the service when a step ends; handling is moved to the UI thread.
     */
    @Override
    public void stopToZenrevio(final CardSteps stepHasBeenFinished) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                animateStopStep(stepHasBeenFinished);
            }
        });
    }

    /**
     * -1 means no rewind is pending. Otherwise it holds the 1-based target built up over quick
     * presses.
     */
    private int newRewindPosition = -1;

    /**
     * Playing state at the first press of a rewind burst; null until captured. It is reset by
     * unblockButtons, not by the rewind commit.
     */
    private Boolean rewindWasPlaying = null;

    /**
     * Commits a rewind burst 400 ms after the last press. It applies the target, resumes or loads
     * the word, clears the pending target, locks the controls briefly and reattaches the display
     * last, so no step callback arrives before the new position is set.
     */
    private Runnable rewindRunnable = new Runnable() {

        @Override
        public void run() {
            _nextButton.setEnabled(false);
            _prevButton.setEnabled(false);
            setCurrentPosition(newRewindPosition);
            checkThatAfterRewindItWasPlaying(rewindWasPlaying);
            newRewindPosition = -1;
            blockButtonsForSomeTime();
            PlayBackgroundService.setDisplayInstance(PlayActivity.this);
        }
    };

    /**
     * Each press restarts the 400 ms timer, so quick presses commit once. Example with current
     * position 5 and maximum 10: next, next, next gives 6, 7, 8 and one jump to 8. From position
     * 1, previous gives 0, which wraps to 10.
     */
    protected void setRewind(ImageButton rewindButton, int direction) {

        checkIfWasPlayingAndMarkGlobalChange();
        handler.removeCallbacks(rewindRunnable);
        checkRewindStartPosition();
        // Direction is taken by comparing the service position with the pending position after
        // this press's step, before any wrap.
        markDirection(newRewindPosition + direction);
        animateCardChangeOut();
        // Everything is disabled here, and next/previous are re-enabled a few lines below, so only
        // play and the seek bar stay locked until unblockButtons runs.
        blockButtons();

        newRewindPosition = newRewindPosition + direction;
        checkRewindStatePositionAfterChange();
        enableButtonsAfterWhile();
        markProgressChangeInRewindOnTheUiElements();
        handler.postDelayed(rewindRunnable, 400);

        // Detaches the display so service step callbacks during the burst don't animate labels.
        PlayBackgroundService.setDisplayInstance(null);
    }

    private void markProgressChangeInRewindOnTheUiElements() {
        markOnProgressChange(newRewindPosition);
        _seeqBar.setProgress(newRewindPosition);
    }

    private void enableButtonsAfterWhile() {
        _prevButton.setEnabled(true);
        _nextButton.setEnabled(true);
    }

    /**
     * Captures the playing state and stops playback only on the first press of a burst. Later
     * presses find a non-null value and leave it alone.
     */
    private void checkIfWasPlayingAndMarkGlobalChange() {
        Logs.log("Is Playing in service: " + PlayBackgroundService.isPlaying());
        Logs.log("rewindWasPlaying=" + rewindWasPlaying);
        if (PlayBackgroundService.isPlaying() && rewindWasPlaying == null) {
            stopToPlay();
            rewindWasPlaying = true;
        } else if (rewindWasPlaying == null) {
            rewindWasPlaying = false;
        }
        Logs.log("Will ser rewindWasPlaying to for handling rewinding play: " + rewindWasPlaying);
    }

    // Positions are 1-based; rewinding past either end wraps around.
    private void checkRewindStatePositionAfterChange() {
        if (newRewindPosition == 0) {
            newRewindPosition = PlayBackgroundService.getMaxPosition();
        } else if (newRewindPosition > PlayBackgroundService.getMaxPosition()) {
            newRewindPosition = 1;
        }
    }

    /**
     * Also shows the busy icon on the play button until showPlayButton restores it.
     */
    private void blockButtons() {
        _prevButton.setEnabled(false);
        _nextButton.setEnabled(false);
        _seeqBar.setEnabled(false);
        _playButton.setEnabled(false);
        hidePlayButton();
    }

    /**
     * The system sync icon marks the button as busy; showPlayButton restores the play/pause icon.
     */
    private void hidePlayButton() {
        _playButton.setEnabled(false);
        _playButton.setImageResource(android.R.drawable.ic_popup_sync);
    }

    /**
     * A burst starts from the service's current position; later presses build on the pending
     * target.
     */
    private void checkRewindStartPosition() {
        if (newRewindPosition == -1) {
            newRewindPosition = PlayBackgroundService.getCurrentPosition();
        }
    }

    /**
     * Re-enables all controls and clears rewindWasPlaying, so the next burst captures the playing
     * state again.
     */
    private Runnable unblockButtons = new Runnable() {

        @Override
        public void run() {
            _nextButton.setEnabled(true);
            _prevButton.setEnabled(true);
            _playButton.setEnabled(true);
            _seeqBar.setEnabled(true);
            rewindWasPlaying = null;
            showPlayButton();
        }
    };

    /**
     * The pending unblock is removed before posting, so only one is queued and each call restarts
     * the 400 ms lock.
     */
    protected void blockButtonsForSomeTime() {
        blockButtons();
        handler.removeCallbacks(unblockButtons);
        handler.postDelayed(unblockButtons, 400);
    }

    protected void showPlayButton() {
        _playButton.setEnabled(true);
        refreshPlayOrPauseState();
    }

    /**
     * A target below the service position slides the card left (L); anything else slides it right.
     * Example: from position 1, previous gives target 0, and 1 > 0 picks L.
     */
    private void markDirection(int newPosition) {
        if (PlayBackgroundService.getCurrentPosition() > newPosition) {
            whereTo = MoveDir.L;
        } else {
            whereTo = MoveDir.R;
        }
    }

    /**
     * Hides the waiting overlay, then auto-starts playback if allowed.
     */
    private Runnable dismissProgressRunnable = new Runnable() {

        @Override
        public void run() {
            dismissProgress();
            ifNotIsPlayingThenStartToPlay();
        }
    };

    /**
     * Posting through the handler runs the dismissal on the UI thread, whichever thread calls
     * this.
     */
    @Override
    public void notifyAboutReadyToPlay() {
        handler.post(dismissProgressRunnable);
    }

    @Override
    public void notifyAboutInternetAvailablityChange() {

    }
}
