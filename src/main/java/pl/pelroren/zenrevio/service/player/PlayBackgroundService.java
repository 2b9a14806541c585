/*
 * Plays the active card collection aloud in the background. An asynchronous preparation first
 * restores the saved position, loads the collection and maps each card to a sound file path per
 * step. Playback then goes through the four sound steps of each card and moves on to the next
 * card. Control runs from startToPlay through waitForCard and move, then loops through
 * waitForWord, getNextStep, zenrevioData and completed; delays sleep on worker threads and the
 * next action is posted back to the main-thread handler. Most state is static and shared with the
 * bound activity, and a playStarts counter plus the isPlaying flag make stale delayed callbacks do
 * nothing.
 */
package pl.pelroren.zenrevio.service.player;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Spanned;

import co.zenrevio.android.components.common.CardSteps;
import co.zenrevio.android.shared.application.R;
import co.zenrevio.android.shared.application.ZenrevioApplication;
import co.zenrevio.android.shared.application.articles.Article;
import co.zenrevio.android.shared.application.articles.ArticleManager;
import co.zenrevio.android.shared.application.cards.CardHelper;
import co.zenrevio.android.shared.application.cards.WordData;
import co.zenrevio.android.shared.application.controls.Logs;
import co.zenrevio.android.shared.application.controls.settings.SettingsController;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import pl.pelroren.helpers.database.LanguageSupport;
import pl.pelroren.helpers.database.Speequer;
import pl.pelroren.zenrevio.PlayActivity;

/**
 * Call the play methods only after isPreparedToPlay returns true, because move and getFileSound
 * read wordsList and soundsList, which the preparation task fills.
 */
public class PlayBackgroundService extends Service implements PlayServiceInterface {

	/**
	 * When null, zenrevioMainData returns without playing anything, so the step chain ends there.
	 */
	public static WordData currentWord;
	/**
	 * Card ids in collection order; 1-based position p maps to cardList.get(p - 1).
	 */
	private static List<Integer> cardList;
	/**
	 * 1-based; move and the load checks keep it in 1..maxPositon, while setCurrentPosition stores
	 * its argument as given.
	 */
	private static int currentPositon;
	private static int maxPositon;
	
	private static LanguageSupport learnLang;
	/**
	 * Milliseconds waited before each card; waitForCard raises it to at least 500.
	 */
	private static long _cardInterval = 1000l;
	/**
	 * Milliseconds waited before each step; waitForWord raises it to at least 800.
	 */
	private static long _wordInterval = 1000l;
	private static boolean _playLoop = false;
	private static boolean isPlaying = false;
	/**
	 * Generation counter: each startToPlay increments it, and delayed callbacks that captured an
	 * older value do nothing.
	 */
	private static int playStarts = 0;
	/**
	 * Released and replaced with a new instance for every sound, so no instance is reused after it
	 * has played.
	 */
	private static MediaPlayer mediaPlayer = new MediaPlayer();
	private static NotificationManager nm;

	private final Handler handler = new Handler();

	/**
	 * Keyed by position 1..n, the same numbering as currentPositon.
	 */
	private static Map<Integer,WordDataWithStrings> wordsList = new HashMap<Integer,WordDataWithStrings>();
	/**
	 * For each position, the file path of every step's sound; filled by loadSoundsToBePlayed after
	 * wordsList.
	 */
	private Map<Integer,SoundFiles> soundsList = new HashMap<Integer, SoundFiles>();
	
	/**
	 * Resumes on the same card after a call, then swaps the listener in the shared field for a new
	 * one.
	 */
	protected Runnable startToPlayAgainAfterRinging = new Runnable() {
		
		@Override
		public void run() {
			try {
				Logs.log("Trying to start to Play after ended call");
				startToPlay();
			} catch (RemoteException e) {
				Logs.error(e);
			}
			deregisterPhoneListener();
			registerPhoneListener();
		}
	};
	
	/**
	 * The four display strings of currentWord, in the order chosen by getDataStringForTheWord.
	 */
	public static Spanned[] wordStrings = null;
	/**
	 * Replaced on every registration; deregisterPhoneListener detaches whichever listener is
	 * currently stored.
	 */
	private static PhoneStateListener phoneStateListener;
	/**
	 * Not reference counted, so the many acquire calls hold a single lock that one release frees.
	 */
	private PowerManager.WakeLock wl;
	/**
	 * An AsyncTask runs only once, so the preparation runs at most once per service instance.
	 */
	private AsyncTask<Object, Object, Object> asyncPrepareToPlayTask = new AsyncTask<Object, Object, Object>() {
		@Override
		protected Object doInBackground(Object... params) {
			prepareToPlay();
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			notifyAboutPrepareToPlayFinish();
		}
	};

	public static CardSteps currentStep = CardSteps.LANG_1_STEP_1;
	
	@Override
	public void onCreate() {
		super.onCreate();
		learnLang = SettingsController.get().getLearnLanguage();
		prepareToPlayTaskStart();
		registerPhoneListener();
		enablePowerLock();
		Logs.log("PlayBackgoundService start!");
	}

	/**
	 * A second execute on the same AsyncTask throws; the exception is only logged.
	 */
	private void prepareToPlayTaskStart() {
		try {
			Logs.log("Will be started Async Task with prepare to play");
			asyncPrepareToPlayTask.execute();
		} catch (Exception e) {
			Logs.log("Prepare to PLAY task has been executed already and can not be executed anymore!");
		}
	}

	@Override
	public void onDestroy() {
		Logs.log("PlayBackgoundService destroy!");
		super.onDestroy();
		isPlaying = false;
		handler.removeCallbacksAndMessages(null);
		deregisterPhoneListener();
		disablePowerLock();
	}

	
	IBinder mBinder	= new LocalBinder();
	/**
	 * Lets in-process clients get the service object directly.
	 */
	public class LocalBinder extends Binder {
		public PlayBackgroundService getPlayServiceInstance() {
            return PlayBackgroundService.this;
        }
    }

	@Override
	public IBinder onBind(Intent intent) {
		return this.asBinder();
	}

	@Override
	public IBinder asBinder() {
		return mBinder;
	}
	
	private static PlayDisplayInterface displayInstance = null;

	private static final int NOTIFICATION_ID = 1;

	
	/**
	 * Static, so the display is shared by every instance; performBackgroundPlay clears it again.
	 */
	public static void setDisplayInstance(PlayActivity playActivity) {
		Logs.log("Play Display Interface setup " + playActivity);
		displayInstance = playActivity;
	}

	public static boolean isPlaying() {
		return isPlaying;
	}

	@Override
	public void stopToPlay() throws RemoteException {
		Logs.log("STOP to play");
		isPlaying = false;
		pauseMediaPlayer();
		mediaPlayer.release();
		currentWord = null;
		wordStrings = null;
		currentStep = CardSteps.JUMP;
	}
	
	/**
	 * pause throws IllegalStateException on a player that was released or never started; that case
	 * is logged and ignored.
	 */
	private void pauseMediaPlayer() {
		try {
			Logs.log("Trying to pause media player");
			mediaPlayer.pause();
		} catch(IllegalStateException e) {
			Logs.error(e);
		}
	}

	@Override
	public void setCurrentPosition(int progress) throws RemoteException {
		Logs.log("Setting current position: " + progress);
		markProgressChange(progress);
	}

	public static int getCurrentPosition() {
		return currentPositon;
	}

	@Override
	public void pauseToPlay() throws RemoteException {
		Logs.log("Pause to play request");
		if(isPlaying) {
			Logs.log("Paused to Play as the playing was in middle");
			isPlaying = false;
		}
		reenderView();
	}

	public static boolean getPlayLoop() {
		return _playLoop;
	}
	
	@Override
	public void setPlayLoop(boolean loop) throws RemoteException {
		_playLoop = loop;
		comitChanges();
	}

	@Override
	public void showNotification() throws RemoteException {
		performBackgroundPlay();
	}

	@Override
	public void stopService() throws RemoteException  {
		this.stopSelf();
	}

	@Override
	public void hideNotification() throws RemoteException {
		discardBackgroundPlay();
	}

	 /**
	  * The legacy Notification is built only to pass its icon, ticker and time to the Builder.
	  * Tapping opens PlayActivity, and display callbacks stop until setDisplayInstance is called
	  * again.
	  */
	 private void performBackgroundPlay() {
         Logs.log("Displaying notification!");
         nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

         Notification notification = new Notification(
                        android.R.drawable.ic_media_play,
                        getResources().getString(R.string.APPTITLE),
                        System.currentTimeMillis()
         );
         Intent notificationIntent = new Intent(this, PlayActivity.class);
         PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
         notification = new Notification.Builder(getApplicationContext()).setSmallIcon(notification.icon).setTicker(notification.tickerText)
                 .setWhen(notification.when).setContentTitle("Zenrevio").setContentText("Play").setContentIntent(contentIntent).build();
         nm.notify(NOTIFICATION_ID, notification);

         // start as a foreground service
         this.startForeground(NOTIFICATION_ID, notification);
         
         displayInstance = null;
 }


	 /**
	  * nm is set only by performBackgroundPlay, so hiding before showing does nothing.
	  */
	 private void discardBackgroundPlay() {
         Logs.log("Hiding notification!");
         if(nm != null) {
        	 nm.cancel(NOTIFICATION_ID);
        	 stopForeground(true);
         }
	 }

	/**
	 * Chooses an optional article sound for the step being played. Example: with Lang_1 learned
	 * and step LANG_2_STEP_1, getArticlePhrase1 is chosen, and with the other language
	 * getArticlePhrase2. LANG_1 steps use an article only when ArticleManager.playArticles is
	 * true, and JUMP never does.
	 */
	private void zenrevioData(final CardSteps nextStep) {
		if(currentWord == null) {
			zenrevioMainData(nextStep);
			return;
		}
		Article articleToPlay = null;
		boolean playArticles = ArticleManager.playArticles();
		LanguageSupport learnLanguage = SettingsController.get().getLearnLanguage();
		if(currentStep == CardSteps.LANG_1_STEP_1 && playArticles) {
			Logs.log("CardSteps.LANG_1_STEP_1");
			if(learnLanguage == LanguageSupport.Lang_1) {
				articleToPlay = currentWord.getArticleWordPair().getArticle1();
			} else {
				articleToPlay = currentWord.getArticleWordPair().getArticle2();
			}
		} else if (currentStep == CardSteps.LANG_1_STEP_2 && playArticles) {
			Logs.log("CardSteps.LANG_1_STEP_2");
			if(learnLanguage == LanguageSupport.Lang_1) {
				articleToPlay = currentWord.getArticleWordPair().getArticle2();
			} else {
				articleToPlay = currentWord.getArticleWordPair().getArticle1();
			}
		} else if (currentStep == CardSteps.LANG_2_STEP_1) {
			Logs.log("CardSteps.LANG_2_STEP_1");
			if(learnLanguage == LanguageSupport.Lang_1) {
				articleToPlay = currentWord.getArticleWordPair().getArticlePhrase1();
			} else {
				articleToPlay = currentWord.getArticleWordPair().getArticlePhrase2();
			}
		} else if (currentStep == CardSteps.LANG_2_STEP_2) {
			Logs.log("CardSteps.LANG_2_STEP_2");
			if(learnLanguage == LanguageSupport.Lang_1) {
				articleToPlay = currentWord.getArticleWordPair().getArticlePhrase2();
			} else {
				articleToPlay = currentWord.getArticleWordPair().getArticlePhrase1();
			}
		}
		// An article whose sound file is missing is dropped, so the word's own sound plays
		// instead.
		if(articleToPlay != null && (articleToPlay.getSoundFile() == null || !articleToPlay.getSoundFile().exists())) {
			articleToPlay = null;
		}
		
		if(articleToPlay != null) {
			zenrevioArticleData(articleToPlay, nextStep);
		} else {
			zenrevioMainData(nextStep);
		}
	}

	/**
	 * Plays the article first, and on completion the word's sound for the same step with the same
	 * nextStep. The word's file is written beforehand so that it is ready.
	 */
	private void zenrevioArticleData(Article article, final CardSteps nextStep) {
		wl.acquire();
		Logs.log("Will be Playing: " + currentStep + " - " + currentWord + " = position: " + currentPositon);
		try {
			// After release, isPlaying throws IllegalStateException; the empty catch lets the
			// method go on and build a new player.
			if(!isPlaying || currentWord == null || mediaPlayer.isPlaying()) return;
		} catch(Exception e) {

		}

		try {
			animateStart(currentStep);
			createFile(getFileSound(currentPositon, currentStep), wordsList.get(currentPositon).getWordData(), currentStep);
			FileInputStream fis = new FileInputStream(article.getSoundFile());
			mediaPlayer.release();
			mediaPlayer = new MediaPlayer();
			// Keeps the CPU awake while the screen is off and the sound plays.
			mediaPlayer.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
			System.gc();
			mediaPlayer.setDataSource(fis.getFD());
			mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					zenrevioMainData(nextStep);
				}
			});
			mediaPlayer.prepare();
			mediaPlayer.start();
			Logs.log("Playing: " + currentStep + " - " + currentWord + " = position: " + currentPositon);
			fis.close();
			wl.acquire();
		} catch (Exception e) {
			Logs.error(e);
			// A failing article still lets the word's own sound play, as its completion would.
			zenrevioMainData(nextStep);
		}
	}
	
	/**
	 * Plays the current step's sound for the card at currentPositon; completion, error and
	 * exception all lead to completed, so a failed sound still advances the chain.
	 */
	private void zenrevioMainData(final CardSteps nextStep) {
		wl.acquire();
		Logs.log("Will be Playing: " + currentStep + " - " + currentWord + " = position: " + currentPositon);
		try {
			// Returns when paused, when there is no word, or while another sound plays.
			if(!isPlaying || currentWord == null || mediaPlayer.isPlaying()) return;
		} catch(Exception e) {

		}

		try {
			animateStart(currentStep);
			// Writes the step's audio on demand when the file is absent, since completed deletes
			// it after each play.
			createFile(getFileSound(currentPositon, currentStep), wordsList.get(currentPositon).getWordData(), currentStep);
			FileInputStream fis = new FileInputStream(getFileSound(currentPositon, currentStep));
			mediaPlayer.release();
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
			System.gc();
			mediaPlayer.setDataSource(fis.getFD());
			mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					completed(mp, nextStep);
				}
			});
			mediaPlayer.setOnErrorListener(new OnErrorListener() {
				
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					completed(mp, nextStep);
					// Returning true marks the error as handled, so MediaPlayer does not also call
					// the completion listener and completed runs once.
					return true;
				}
			});
			mediaPlayer.prepare();
			mediaPlayer.start();
			Logs.log("Playing: " + currentStep + " - " + currentWord + " = position: " + currentPositon);
			fis.close();
			wl.acquire();
		} catch (Exception e) {
			Logs.error(e);
			completed(mediaPlayer, nextStep);
		}
	}

	/**
	 * Deletes the played file, then stores nextStep before waitForWord so that getNextStep plays
	 * the following step. Example: after LANG_2_STEP_2 with nextStep JUMP, getNextStep calls
	 * waitForCard(1) and the next card follows.
	 */
	private void completed(MediaPlayer mp, final CardSteps nextStep) {
		Logs.log("Complete to play word: " + currentWord);
		getFileSound(currentPositon, currentStep).delete();
		animateStop(currentStep);
		currentStep = nextStep;
		waitForWord();
		reenderView();
		mediaPlayer.release();
		mediaPlayer.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
		
		wl.acquire();
	}

	/**
	 * The position must be one loaded by loadSoundsToBePlayed. deleteOnExit also marks the file
	 * for removal when the VM exits.
	 */
	private synchronized File getFileSound(int positon, CardSteps step) {
		SoundFiles soundsForWord = soundsList.get(positon);
		String pathToCurrentStep = soundsForWord.getSoundForStep(step);
		File file = new File(pathToCurrentStep);
		file.deleteOnExit();
		return file;
	}

	/**
	 * Posts to the handler so the display is called on the main thread; runStopAnimation checks
	 * for null again because the display may be cleared before the post runs.
	 */
	protected void animateStop(CardSteps currentStepToAnimate) {
		if(displayInstance != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					runStopAnimation(currentStepToAnimate);
				}
			});
		}	
	}

	protected void runStopAnimation(
			CardSteps currentStepToAnimate) {
		if(displayInstance != null) {
			displayInstance.stopToZenrevio(currentStepToAnimate);
		}
	}
	
	
	/**
	 * May be called from waitForCard's worker thread; the post moves the display call to the main
	 * thread.
	 */
	private void animateStart(final CardSteps currentStepToAnimate) {
		if(displayInstance != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					runStartAnimation(currentStepToAnimate);
				}
			});
		}	
	}
	
	protected void runStartAnimation(CardSteps currentStepToAnimate) {
		if(displayInstance != null) {
			displayInstance.startToZenrevio(currentStepToAnimate);
		}
	}

	protected static void reenderView() {
		if(displayInstance != null) {
			displayInstance.reenderViewElementsState();
		}
	}

	/**
	 * The wake lock and the player are released in separate try blocks, so one failure does not
	 * skip the other.
	 */
	private void disablePowerLock() {
		try {
			Logs.log("Disabling Power Lock!");
			wl.release();
		} catch (Exception e) {
			Logs.error(e);
		}
		try {
			mediaPlayer.release();
		} catch (Exception e) {
			Logs.error(e);
		}
	}

	/**
	 * acquire has no timeout, so the lock is held until disablePowerLock runs in onDestroy.
	 */
	private void enablePowerLock() {
		try {
			Logs.log("Enabling Power lock!");
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PlayBackgroundServiceZenrevio");
			wl.setReferenceCounted(false);
			wl.acquire();
			mediaPlayer.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
		} catch (Exception e) {
			Logs.error(e);
		}
	}
	
	/**
	 * A saved position of 0 becomes 1; the intervals and the loop flag come from the same
	 * settings.
	 */
	private void resolveLastPosition() {
		currentPositon = SettingsController.get().getPlayerLastPlayForCollection(SettingsController.get().getCurrentCollection());
		if(currentPositon == 0) {
			currentPositon = 1;
		}
		_cardInterval = SettingsController.get().getPlayerCardIntervalTime();
		_wordInterval = SettingsController.get().getPlayerWordIntervalTime();
		_playLoop = SettingsController.get().getPlayerPlayLoop();
		reenderView();
	}
	
	/**
	 * The LinkedHashMap keeps collection order, and cardList must exist before prepareCurrentData
	 * reads it.
	 */
	private void loadCurrentCollection() {
		LinkedHashMap<Integer, WordData> listOfPlayWords = CardHelper.get().getActiveCollectionItemsIdsList();
		cardList = new ArrayList<Integer>(listOfPlayWords.keySet());
		prepareCurrentData(listOfPlayWords);
		setMaxSizeAndThePositionCheck();
	}

	/**
	 * Example: saved position 12 in a collection of 10 cards restarts at 1.
	 */
	private void setMaxSizeAndThePositionCheck() {
		maxPositon = cardList.size();
		if(currentPositon > maxPositon) {
			currentPositon = 1;
		}
	}

	/**
	 * Rebuilds the map from scratch, so positions of a previously loaded collection do not remain.
	 */
	private void prepareCurrentData(LinkedHashMap<Integer, WordData> listOfPlayWords) {
		wordsList.clear();
		for(int i = 1; i <= cardList.size(); i++) {
			WordDataWithStrings word = getWordForPosition(i, listOfPlayWords);
			wordsList.put(i, word);
		}
	}

	/**
	 * dir 0 replays the current card (used by startToPlay) and dir 1 advances. Example: with 10
	 * cards at position 10, dir 1 gives 11; without loop playback stops at 10, with loop it wraps
	 * to 1.
	 */
	private void move(int dir) {
		Logs.log("MOVE playing by: " + dir);
		mediaPlayer.release();
		currentPositon += dir;
		if(currentPositon < 1) {
			currentPositon = 1;
		}
		if(currentPositon > maxPositon) {
			if(!_playLoop) {
				isPlaying = false;
				currentPositon = maxPositon;
				reenderView();
				return;
			} else {
				currentPositon = 1;
			}
		}
		loadWord();
		comitChanges();
		animateStop(currentStep);
		getNextCardData();
		reenderView();
		waitForWord();
	}

	/**
	 * Clamps the interval and captures playStarts, sleeps on a new thread, then posts the next
	 * step to the main thread only if playback is still on and was not restarted in between.
	 */
	public void waitForWord() {
		Logs.log("Will try to wait for next word");
		if(isPlaying) {
			if(_wordInterval < 800) {
				_wordInterval = 800;
			}
			final int started = playStarts;
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(_wordInterval);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Releases the player before every step, even when nothing plays next.
							mediaPlayer.release();
							Logs.log("Will go to next step: " + isPlaying);
							if(isPlaying && started == playStarts) {
								try {
									getNextStep();
								} catch (Exception e) {
									Logs.error(e);
								}
							}
						}
					});
				}
			};
			new Thread(runnable).start();
		}
	}
	
	/**
	 * Same pattern as waitForWord, but the delay is the card interval (at least 500 ms) and the
	 * posted action is move(movement).
	 */
	private void waitForCard(final int movement) {
		Logs.log("Will start waiting for play next card");
		final int started = playStarts;
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				animateStart(currentStep);
				try {
					if(_cardInterval < 500) {
						_cardInterval = 500;
					}
					Thread.sleep(_cardInterval);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						Logs.log("Will to run next card: " + isPlaying);
						if(isPlaying && started == playStarts) {
							move(movement);
						}
					}
				});
			}
		};
		new Thread(runnable).start();
	}
	
	/**
	 * Static; wordsList must already hold an entry for currentPositon.
	 */
	public static void loadWord() {
		currentWord = wordsList.get(currentPositon).getWordData();
		wordStrings = wordsList.get(currentPositon).getWordStrings();
		reenderView();
	}

	/**
	 * Example: cardList [17, 5, 9] and position 2 give the WordData of card id 5.
	 */
	private WordDataWithStrings getWordForPosition(int position, LinkedHashMap<Integer, WordData> listOfPlayWords) {
		WordData currentWordData = listOfPlayWords.get(cardList.get(position-1));
		Spanned[] currentWordStrings = getDataStringForTheWord(currentWordData);
		return new WordDataWithStrings(position, currentWordData, currentWordStrings);
	}

	/**
	 * The learned language's two strings come first: with Lang_1 the order is word11, word21,
	 * word12, word22, otherwise word12, word22, word11, word21.
	 */
	private Spanned[] getDataStringForTheWord(WordData currentWordData) {
		Spanned[] wordStrings = null;
		if(learnLang == LanguageSupport.Lang_1) {
			wordStrings = new Spanned[]{currentWordData.getWord11WithArticle(), currentWordData.getWord21WithArticle(), currentWordData.getWord12WithArticle(), currentWordData.getWord22WithArticle()};
		} else {
			wordStrings = new Spanned[]{currentWordData.getWord12WithArticle(), currentWordData.getWord22WithArticle(), currentWordData.getWord11WithArticle(), currentWordData.getWord21WithArticle()};
		}
		return wordStrings;
	}

	/**
	 * Each case plays currentStep and passes the step that follows it: LANG_1_STEP_1,
	 * LANG_1_STEP_2, LANG_2_STEP_1, LANG_2_STEP_2, then JUMP, which waits and moves one card
	 * forward.
	 */
	private void getNextStep() throws Exception {
		Logs.log("GET NEXT PLAY STEP: " + currentStep + " with is Playing: " + isPlaying);
		if(isPlaying) {
			switch (currentStep) {
			case LANG_1_STEP_1:
				zenrevioData(CardSteps.LANG_1_STEP_2);
				break;
			case LANG_2_STEP_1:
				zenrevioData(CardSteps.LANG_2_STEP_2);
				break;
			case LANG_1_STEP_2:
				zenrevioData(CardSteps.LANG_2_STEP_1);
				break;
			case LANG_2_STEP_2:
				zenrevioData(CardSteps.JUMP);
				break;
			case JUMP:
				waitForCard(1);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Called by move after loadWord so each new card starts from its first step; a null word
	 * leaves the step unchanged.
	 */
	private void getNextCardData() {
		if(currentWord != null) {
			currentStep = CardSteps.LANG_1_STEP_1;
		}
	}

	/**
	 * JUMP means no step is in progress, so the card delay runs first and move then restarts the
	 * card.
	 */
	private void startToPlay(int movement) {
		isPlaying = true;
		playStarts++;
		currentStep = CardSteps.JUMP;
		comitChanges();
		waitForCard(movement);
	}

	/**
	 * Stops playback; the word itself is reloaded only on the next start.
	 */
	private void markProgressChange(int newPosition) {
		mediaPlayer.release();
		currentPositon = newPosition;
		isPlaying = false;
	}
	
	/**
	 * Saves the position, both intervals and the loop flag together.
	 */
	protected void comitChanges() {
		Logs.log("Saving changes to Play: position = " + currentPositon + " - playloop = " + _playLoop);
		CardHelper.get().saveLastPlaySettings(currentPositon, _cardInterval, _wordInterval, _playLoop);
	}

	/**
	 * Each listener keeps its own wasPlaying. Ringing or off-hook stops active playback, and idle
	 * then posts a restart, which also replaces the listener with a fresh one.
	 */
	private void registerPhoneListener() {
		Logs.log("Registering new phone state listener");
		phoneStateListener = new PhoneStateListener() {

			private boolean wasPlaying = false;

			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				Logs.log("PhoneStateListener - call state detected: " + state);
				
				if (state == TelephonyManager.CALL_STATE_RINGING) {
					Logs.log("Call is ringing");
					if(isPlaying) {
						Logs.log("Will stop to play due to ringing call");
						wasPlaying = isPlaying;
						try {
							stopToPlay();
						} catch (RemoteException e) {
							Logs.error(e);
						}
					}
					
				} else if (state == TelephonyManager.CALL_STATE_IDLE) {
					Logs.log("Phone state IDLE: so we can check if resume to play");
					if(wasPlaying) {
						Logs.log("Will start to play again");
						wasPlaying = false;
						handler.post(startToPlayAgainAfterRinging);
					}
				} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
					Logs.log("Call state IN PROGRESS...");
					if(isPlaying) {
						Logs.log("Playing is still in progress witch should not happen, so stop to play");
						wasPlaying = isPlaying;
						try {
							stopToPlay();
						} catch (RemoteException e) {
							Logs.error(e);
						}
					}
				}
				super.onCallStateChanged(state, incomingNumber);
			}

		};
		// Without a telephony service no listener is attached and calls do not affect playback.
		TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if(mgr != null) {
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
	}

	private void deregisterPhoneListener() {
		Logs.log("Deregistering phone state listener");
		TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if(mgr != null) {
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
	}

	/**
	 * Runs on the AsyncTask thread. The position is restored before the collection so its size
	 * check can reset the position, and sounds come last because they iterate wordsList.
	 */
	private void prepareToPlay() {
		reenderView();
		resolveLastPosition();
		loadCurrentCollection();
		loadWordsSoundsToBePlayedOrClose();
		reenderView();
	}

	/**
	 * True only after doInBackground has returned and onPostExecute has run.
	 */
	public boolean isPreparedToPlay() {
		return asyncPrepareToPlayTask.getStatus() == AsyncTask.Status.FINISHED;
	}

	private void notifyAboutPrepareToPlayFinish() {
		if(displayInstance != null) {
			displayInstance.notifyAboutReadyToPlay();
		}
	}

	/**
	 * If sound paths cannot be prepared, the service stops itself.
	 */
	private void loadWordsSoundsToBePlayedOrClose() {
		try {
			loadSoundsToBePlayed();
		} catch(IOException e) {
			Logs.error(e);
			stopSelf();
		}
	}

	/**
	 * Only paths are stored here; audio bytes are written later, by createFile.
	 */
	private void loadSoundsToBePlayed() throws IOException {
		soundsList.clear();
		for(Entry<Integer, WordDataWithStrings> wordData : wordsList.entrySet()) {
			int position = wordData.getKey();
			WordDataWithStrings word = wordData.getValue();
			SoundFiles wordSounds = prepareWordSoundsForSteps(position, word);
			soundsList.put(position, wordSounds);
		}
	}

	private SoundFiles prepareWordSoundsForSteps(int position, WordDataWithStrings word) throws IOException {
		try {
			String pathForLang1Step1 = loadWordPathToSound(CardSteps.LANG_1_STEP_1, word.getWordData());
			String pathForLang1Step2 = loadWordPathToSound(CardSteps.LANG_1_STEP_2, word.getWordData());
			String pathForLang2Step1 = loadWordPathToSound(CardSteps.LANG_2_STEP_1, word.getWordData());
			String pathForLang2Step2 = loadWordPathToSound(CardSteps.LANG_2_STEP_2, word.getWordData());
			SoundFiles wordFiles = new SoundFiles();		
			wordFiles.add(CardSteps.LANG_1_STEP_1, pathForLang1Step1);
			wordFiles.add(CardSteps.LANG_1_STEP_2, pathForLang1Step2);
			wordFiles.add(CardSteps.LANG_2_STEP_1, pathForLang2Step1);
			wordFiles.add(CardSteps.LANG_2_STEP_2, pathForLang2Step2);
			return wordFiles;
		} catch (IOException e) {
			Logs.error(e);
			throw e;
		}
	}

	/**
	 * Example: word id 42 at step LANG_1_STEP_1 gives speech_42_LANG_1_STEP_1.m4a in the cache
	 * directory, the same path each time for that word and step.
	 */
	private String loadWordPathToSound(CardSteps step, WordData wordData) throws IOException {
		File tempMp3 = new File(ZenrevioApplication.getContext().getCacheDir(), "speech_" + String.valueOf(wordData.getWordId()) + "_" + step.name() + ".m4a");
		return tempMp3.getPath();
	}

	/**
	 * Existing files are reused; on a write error nothing is created and the later FileInputStream
	 * throws, which zenrevioMainData turns into a skip.
	 */
	private void createFile(File tempMp3, WordData wordData, CardSteps step) {
			// An existing file is played as is, without fetching its audio again.
			if(!tempMp3.exists()) {
				try {
					Logs.log("Requesting to use file: " + tempMp3.getPath());
					FileOutputStream fos;
					byte[] mp3SoundByteArray = Speequer.getInstance().getMP3DataFromStep(wordData.getWordId(), step, false);
					Logs.log("Creating file: " + tempMp3.getPath());
					fos = new FileOutputStream(tempMp3);
					fos.write(mp3SoundByteArray);
					fos.close();
					tempMp3.deleteOnExit();
				} catch (FileNotFoundException e) {
					Logs.error(e);
				} catch (IOException e) {
					Logs.error(e);
				}
			}
	}

	/**
	 * 0 before the collection is loaded.
	 */
	public static int getCardListSize() {
		return cardList != null ? cardList.size() : 0;
	}

	public static int getMaxPosition() {
		return maxPositon;
	}

	@Override
	public void startToPlay() throws RemoteException {
		startToPlay(0);
	}

}
