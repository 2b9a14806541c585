/*
 * Main menu screen that stays on a waiting view until the resource database is present, then shows
 * the menu and wires its buttons. Download state is checked when the screen is shown and again
 * whenever the sound database controller reports a change, which it can do because this activity
 * registers as its listener between afterShow and beforePause. Each check is posted to the
 * main-thread handler and then either keeps the waiting view (download running), starts a download
 * (no resources database) or shows the menu. Each menu button gets a StartActivityAfterClick
 * listener that plays a click sound, slides a coloured tab up and, after a 2 s hold, starts the
 * target activity and finishes this one.
 */
package pl.pelroren.zenrevio;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.zenrevio.android.anchors.AnchorsActivity;
import co.zenrevio.android.collections.CollectionActivity;
import co.zenrevio.android.shared.application.R;
import co.zenrevio.android.shared.application.ZenrevioApplication;
import co.zenrevio.android.shared.application.base.BaseZenrevioActivity;
import co.zenrevio.android.shared.application.cards.CardHelper;
import co.zenrevio.android.shared.application.controls.Logs;
import co.zenrevio.android.shared.application.controls.settings.SettingsController;
import co.zenrevio.android.shared.application.database.DataBase;
import co.zenrevio.android.shared.application.database.sounds.OnDownloadStateChange;
import co.zenrevio.android.shared.application.database.sounds.SoundDatabaseController;
import co.zenrevio.android.shared.dialogs.ExitFromApplicationAskDialog;
import co.zenrevio.android.writing.WritingActivity;

public class ZenrevioActivity extends BaseZenrevioActivity implements OnDownloadStateChange
{

    private Button playButton;
    private Button rememberingButton;
    private ImageButton optionsButton;
    private ImageButton levelButton;
    private ImageButton informationButton;
    private ImageButton remindersButton;

    private Button anchorsButton;
    private Button writingButton;
    private Button collectionsButton;

    LinearLayout bottomMenu;
    TextView suffler;
    TextView tabHolder;

    /**
     * Created when the activity object is built, which Android does on the main thread, so its
     * posts run there; used by checkDownload and by the delayed tab switch.
     */
    private Handler handler = new Handler();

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

    @Override
    protected void afterShow() {
        // The listener is registered before the first check, so a download state change reported
        // after this check still reaches checkDownload.
        hideAnyVisibleKeyboard();
        registerDownloadWaitingListener();
        checkDownload();
    }

    private void hideAnyVisibleKeyboard() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void beforePause() {
        deregisterDownloadWaitingListener();
    }

    @Override
    protected void beforeStop() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // The waiting view is shown first; the menu is revealed only after a check finds the
        // resources database.
        displayWaitLayout();

        initializeCardHelper();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The debug menu is inflated only in dev builds.
        if (ZenrevioApplication.isDev())
        {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.main_menu, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.sendReport)
        {
                // The report item is reported as not handled and does nothing else; all other
                // items go to the default handling.
                return false;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Makes sure the card helper singleton is created
     * */
    private void initializeCardHelper()
    {
        CardHelper.get();
    }

    @Override
    public void checkDownload() {
        // Posting defers the check to the main thread, whatever thread the download controller
        // calls this from, so the layout changes below are made on the UI thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                checkAndPerformOperations();
            }
        });
    }

    protected void checkAndPerformOperations() {
        if (!SoundDatabaseController.isDownloadInProgress()) {
            Logs.log("Zenrevio Activity has received the download state change and will perform database check again");
            checkIfDownloadIsNeedOrDisplayMenu();
        } else {
            Logs.log("Zenrevio Activity will be switched to the waiting view as the download seems to be in progress");
            displayWaitLayout();
        }
    }

    private void checkIfDownloadIsNeedOrDisplayMenu() {
        // A null resources database means the data has not been downloaded yet.
        if (DataBase.get().getResourcesDB() == null) {
            downloadProcessIsNeeded();
        } else {
            displayMainMenu();
        }
    }

    private void downloadProcessIsNeeded() {
        // Checked again so a download already running is not started a second time.
        if (!SoundDatabaseController.isDownloadInProgress()) {
            startDownloadProcess();
        }
    }

    private void startDownloadProcess() {
        if (ZenrevioApplication.isDev()) {
            startDevelopmentDownload();
        } else {
            startProductionDownload();
        }
    }

    private void startProductionDownload() {
        SoundDatabaseController.showDownloadDialog();
    }

    private void startDevelopmentDownload()
    {
        Intent i = new Intent(this, DevelopmentDownloaderActivity.class);
        startActivity(i);
        overridePendingTransition(R.animator.push_left_in,
                R.animator.push_left_out);
        // The development downloader replaces this screen rather than being stacked on top of it.
        finish();
    }

    private void displayMainMenu() {
        // The layout is switched before the buttons are looked up and wired.
        displayMenuLayout();
        getItemsFromResource();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // The activity is finished whenever it stops, so it is not kept behind the screen it
        // opened.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean returnV = false;
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Back never reaches the default handling, so it does not close the activity by
            // itself; the exit dialog is shown instead.
            displayFinishDialog();
        }
        else
        {
            returnV = super.onKeyDown(keyCode, event);
        }
        return returnV;
    }

    private void displayFinishDialog()
    {
        final Dialog dialog = new ExitFromApplicationAskDialog(this);
        dialog.show();

    }

    private void registerDownloadWaitingListener() {
        SoundDatabaseController.registerDownloadStateChangeListener(this);
    }

    private void deregisterDownloadWaitingListener() {
        SoundDatabaseController.deregisterDownloadStateChangeListener();
    }

    // ---------------------------------------- Menu items handling

    private void hideHelpHintIfAvailable()
    {
        // Uses the same setting that made the text visible in getItemsFromResource; setFillAfter
        // keeps it faded once the animation ends.
        if (SettingsController.get().isNeedGlobalSuffler())
        {
            Animation hyperspaceJump = AnimationUtils.loadAnimation(this,R.animator.fadeout);
            hyperspaceJump.setFillAfter(true);
            suffler.startAnimation(hyperspaceJump);
        }
    }

    private void playClickSound()
    {
        // A new player is created for every click.
        MediaPlayer mp = MediaPlayer.create(this, R.raw.menu_select_metallic_slide_high);
        // Each click's player is released once its sound has played.
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                player.release();
            }
        });
        mp.start();
    }


    private void getItemsFromResource()
    {
        // Looks up the views and sets each button's listener. In the five-argument listeners, the
        // fourth argument is the drawable shown on the button while the tab slides, and the fifth
        // is the id of an ImageView shown behind it, or -1 for none.
        suffler = (TextView) findViewById(R.id.sufflerText);

        playButton = (Button) findViewById(R.id.playButton);
        playButton.setOnClickListener(new StartActivityAfterClick<PlayActivity>(PlayActivity.class, R.string.Menu_Play,R.drawable.tab_niebieski,R.drawable.play_1,R.id.playButtonBackground));

        bottomMenu = (LinearLayout)findViewById(R.id.bottomMenuPanel);
        tabHolder = (TextView)findViewById(R.id.tabHolder);


        rememberingButton = (Button) findViewById(R.id.rememberButton);
        rememberingButton.setOnClickListener(new StartActivityAfterClick<RememberingActivity>(RememberingActivity.class,R.string.Menu_Remembering,R.drawable.tab_zielony,R.drawable.button_zapamietywanie_on,R.id.rememberingButtonBackground));

        // With the setting on, the text is shown and the play and remembering buttons use
        // alternative backgrounds; otherwise play keeps play_1.
        if (SettingsController.get().isNeedGlobalSuffler())
        {
            suffler.setVisibility(View.VISIBLE);
            rememberingButton.setBackgroundResource((R.drawable.rem_help_button_zapamietywanie_off));
            playButton.setBackgroundResource(R.drawable.play_2);
        }
        else
        {
            playButton.setBackgroundResource(R.drawable.play_1);
        }

        optionsButton = (ImageButton) findViewById(R.id.settingsButton);
        optionsButton.setOnClickListener(new StartActivityAfterClick<OptionsActivity>(OptionsActivity.class,R.string.Menu_Settings,R.drawable.tab_niebieski,R.drawable.ico_ustawienia_on,-1));

        remindersButton=(ImageButton)findViewById(R.id.remembersButton);
        remindersButton.setOnClickListener(new StartActivityAfterClick<RemindersActivity>(RemindersActivity.class,R.string.RemindersTitle,R.drawable.tab_niebieski,R.drawable.ico_przypomnienia_on,-1));

        informationButton= (ImageButton)findViewById(R.id.infoButton);
        informationButton.setOnClickListener(new StartActivityAfterClick<InformationsActivity>(InformationsActivity.class,R.string.InformationsTitle,R.drawable.tab_niebieski,R.drawable.ico_info_on,-1));

        levelButton = (ImageButton) findViewById(R.id.levelsButton);
        levelButton.setOnClickListener(new StartActivityAfterClick<ChooseLevelActivity>(ChooseLevelActivity.class,R.string.Menu_Levels,R.drawable.tab_niebieski,R.drawable.ico_poziomy_on,-1));

        collectionsButton = (Button) findViewById(R.id.collectionsButton);
        collectionsButton.setOnClickListener(new StartActivityAfterClick<CollectionActivity>(CollectionActivity.class,R.string.Menu_Collections,R.drawable.tab_fioletowy,R.drawable.button_kolekcje_on,R.id.collectionButtonBackground));

        anchorsButton = (Button) findViewById(R.id.anchordButton);
        anchorsButton.setOnClickListener(new StartActivityAfterClick<AnchorsActivity>(AnchorsActivity.class,R.string.Menu_Anchors,R.drawable.tab_czerwony,R.drawable.button_kotwice_on,R.id.anchorsButtonBackground));

        writingButton = (Button) findViewById(R.id.writingButton);
        writingButton.setOnClickListener(new StartActivityAfterClick<WritingActivity>(WritingActivity.class,R.string.Menu_Writing,R.drawable.tab_zolty,R.drawable.button_pisanie_on,R.id.writingButtonBackground));
    }

    /**
     * Click handler for one menu button. A negative string resource (the one-argument constructor)
     * starts the target straight away. Otherwise the tab text and image are set, the button's
     * drawable is swapped to the alternative state, and the tab slides up. When the slide ends, a
     * 2 s delay follows, then the original drawable is restored and the target starts.
     */
    public class StartActivityAfterClick<T> implements View.OnClickListener{
        int _stringResource=-1;
        int _imageResource=-1;
        int _buttonBackgroundResource=-1;
        int _altStateButtonBackground = -1;

        Class<T> _class;

        public StartActivityAfterClick(Class<T> _class){
            this._class = _class;

            _stringResource = -1;
        }

        public StartActivityAfterClick(Class<T> _class, int stringResource, int imageResource){
            this._class = _class;
            this._stringResource = stringResource;
            this._imageResource = imageResource;
        }

        public StartActivityAfterClick(Class<T> _class, int stringResource, int imageResource, int altButtonBackground, int buttonBackgroundResourceID){
            this._class = _class;
            this._stringResource = stringResource;
            this._imageResource = imageResource;
            this._altStateButtonBackground = altButtonBackground;
            this._buttonBackgroundResource = buttonBackgroundResourceID;
        }

        @Override
        public void onClick(final View sender) {
            hideHelpHintIfAvailable();
            playClickSound();

            // Without a string resource there is no tab to show, so no animation or delay happens.
            if (_stringResource < 0){
                Intent i = new Intent(ZenrevioActivity.this, _class);
                startActivity(i);
                finish();
            }else{
                tabHolder.setText(_stringResource);
                tabHolder.setBackgroundResource(_imageResource);

                ImageView buttonBackground = null;
                // The -1 passed for image buttons fails this test, so no background view is looked
                // up for them.
                if (_buttonBackgroundResource > 0){
                    buttonBackground = (ImageView)ZenrevioActivity.this.findViewById(_buttonBackgroundResource);
                }

                if (buttonBackground!=null){
                    buttonBackground.setVisibility(View.VISIBLE);
                }
                ImageButton iButton = null;
                // This is an exact class test, so a subclass of ImageButton would take the plain
                // Button path. When a plain button other than play is pressed, play is set to
                // play_2.
                if (sender.getClass()==ImageButton.class){
                    iButton = (ImageButton)sender;
                }else{
                    if (_stringResource != R.string.Menu_Play){
                        playButton.setBackgroundResource(R.drawable.play_2);
                    }
                }

                // The drawable to restore later is the ImageButton's image, or the view's
                // background when the sender is not an ImageButton or its image is null.
                Drawable orgBack = (iButton != null)?iButton.getDrawable():null;

                if(orgBack == null)
                    orgBack = sender.getBackground();

                if (_altStateButtonBackground>0){
                    if (iButton!=null){
                        iButton.setImageResource(_altStateButtonBackground);
                    }else{
                        sender.setBackgroundResource(_altStateButtonBackground);
                    }
                }

                // Height is read at click time and the tab moves up by height minus 2 pixels; for
                // example, a 120 px bottom menu gives a target offset of -118.
                int height = bottomMenu.getHeight();
                TranslateAnimation trAn = new TranslateAnimation(0, 0, 0, 2-height);
                trAn.setDuration(700);

                // Final copies let the delayed runnable reach these locals.
                final ImageView buttonBackgroundView = buttonBackground;
                final Drawable originalDrawable = orgBack;

                trAn.setAnimationListener(new Animation.AnimationListener(){

                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        // The tab is held on screen for 2 s before the switch. This callback
                        // runs on the UI thread, so the rest is posted to run 2 s later there.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Views are restored before leaving, so the button does not keep
                                // its pressed look.
                                if (buttonBackgroundView!=null){buttonBackgroundView.setVisibility(View.GONE);}

                                if (sender.getClass()==ImageButton.class){
                                    ((ImageButton) sender).setImageDrawable(originalDrawable);
                                }else{
                                    sender.setBackgroundDrawable(originalDrawable);
                                }

                                Intent i = new Intent(ZenrevioActivity.this, _class);
                                startActivity(i);
                                overridePendingTransition(R.animator.push_left_in,
                                        R.animator.push_left_out);
                                finish();
                            }
                        }, 2000);
                    }
                    @Override public void onAnimationStart(Animation arg0) { }
                    @Override public void onAnimationRepeat(Animation arg0) { }
                });

                tabHolder.startAnimation(trAn);

            }

        }

    }

    /**
     * Method used to change layout view into "please waithis may take few minutes" screen
     * while there's no database/data available for application and it's downloaded in background
     */
    private void displayWaitLayout(){
        // Hides the menu and shows the waiting view in the same layout; the parent is then asked
        // to lay out again.
        RelativeLayout menuLayout = (RelativeLayout)this.findViewById(R.id.main_menu_layout);
        menuLayout.setVisibility(View.INVISIBLE);
        RelativeLayout menuWaitingLayout = (RelativeLayout)this.findViewById(R.id.main_menu_waiting);
        menuWaitingLayout.setVisibility(View.VISIBLE);

        RelativeLayout menuParentLayout = (RelativeLayout)this.findViewById(R.id.main_menu_layout_all);
        menuParentLayout.requestLayout();
    }

    /**
     * Does the reverse of displayWaitLayout on the same three views.
     */
    private void displayMenuLayout(){
        RelativeLayout menuLayout = (RelativeLayout)this.findViewById(R.id.main_menu_layout);
        menuLayout.setVisibility(View.VISIBLE);
        RelativeLayout menuWaitingLayout = (RelativeLayout)this.findViewById(R.id.main_menu_waiting);
        menuWaitingLayout.setVisibility(View.INVISIBLE);

        RelativeLayout menuParentLayout = (RelativeLayout)this.findViewById(R.id.main_menu_layout_all);
        menuParentLayout.requestLayout();
    }

    @Override
    public void notifyAboutInternetAvailablityChange() {
    }

}
