/*
 * Plays spoken audio for flashcards. For each card, it looks up an encrypted audio blob in the
 * resources SQLite database by a name built from the card id, step and language. It decrypts the
 * blob, writes it to a temporary cache file and plays it with MediaPlayer. zenrevioCartByState is
 * the entry point: it may first play an article sound file and, when that ends or fails, chains to
 * zenrevioMainByState for the word itself. The shared field _mediaPlayer holds the player
 * currently in use and is cleared when playback finishes. volumeLevel and _skipExtCheck are also
 * state kept on the single lazily created instance.
 */
package pl.pelroren.helpers.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.media.MediaPlayer;

import co.zenrevio.android.components.common.CardSteps;
import co.zenrevio.android.shared.application.ZenrevioApplication;
import co.zenrevio.android.shared.application.articles.Article;
import co.zenrevio.android.shared.application.articles.ArticleManager;
import co.zenrevio.android.shared.application.cards.WordData;
import co.zenrevio.android.shared.application.controls.Logs;
import co.zenrevio.android.shared.application.controls.settings.SettingsController;
import co.zenrevio.android.shared.application.database.CryptoModule;
import co.zenrevio.android.shared.application.database.DataBase;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

public final class Speequer
{

	/**
	 * Playback volume in the range 0 to 1, starting at 0.5 and changed in steps of 0.1.
	 */
	private float volumeLevel;
	/**
	 * Set only for the duration of the getResourcesData call in getMP3DataFromStep; when true, a
	 * missing database is not fetched again.
	 */
	boolean _skipExtCheck;
	
	CryptoModule crypto;
	
	private volatile static Speequer instance = null;
	private MediaPlayer _mediaPlayer;
	
	SQLiteDatabase resourcesDB;

	public float getVolumeLevel()
	{
		return volumeLevel;
	}

	/**
	 * The database may still be null here; getResourcesData retries the lookup on each call unless
	 * _skipExtCheck is set.
	 */
	private Speequer()
	{
		volumeLevel = 0.5f;
		
		_skipExtCheck = false;

		crypto = new CryptoModule();
		
		resourcesDB = DataBase.get().getResourcesDB();
	}

	/**
	 * Delegates to the no-argument constructor; the context is not used.
	 */
	private Speequer(Context c)
	{
		this();
	}

	/**
	 * Double-checked locking on a volatile field, so only the first callers pay for the lock and
	 * at most one instance is built.
	 */
	public static Speequer getInstance()
	{
		if (instance == null)
		{
			synchronized (Speequer.class)
			{
				if (instance == null)
				{
					instance = new Speequer();
				}

			}
		}
		return instance;
	}

	/**
	 * Returns null when the step name has the wrong shape, the database is unavailable, the query
	 * throws or no row matches.
	 */
	private ResourceData getResourcesData(int cardId, CardSteps cardStep)
	{
		String[] cardStepName = cardStep.toString().split("_");

		// Step names are expected to split into four parts, e.g. LANG_2_STEP_1 gives LANG, 2,
		// STEP, 1; part 1 picks the language side and part 3 the language qualifier.
		if (cardStepName.length != 4)
		{
			return null;
		}

		String langQalifier;

		// if mode is to swap languages play opposite sound
		// (type in first language but learn second)
		if (SettingsController.get().getLearnLanguage() == LanguageSupport.Lang_2)
		{
			if (cardStepName[3].equals("2"))
			{
				langQalifier = "1";
			}
			else
			{
				langQalifier = "2";
			}
		}
		else
		{
			langQalifier = cardStepName[3];
		}

		// Example: card 42 at LANG_2_STEP_1 gives speech_42_2_1.m4a when learning Lang_1, and
		// speech_42_2_2.m4a when learning Lang_2 because the qualifier is swapped.
		String resourceName = "speech_" + String.valueOf(cardId) + "_" + cardStepName[1] + "_" + langQalifier + ".m4a";

		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables("ZRESOURCEDATA , ZRESOURCE");
		// Joins each resource to its data row so a single query yields both the name and the blob.
		queryBuilder.appendWhere("ZRESOURCEDATA.Z_PK = ZRESOURCE.ZDATA");
		
		// One string names both columns, so the select list has the name at index 0 and the blob
		// at index 1, the positions ResourceData reads.
		String[] asColumnsToReturn = { "ZRESOURCE.ZNAME , ZRESOURCEDATA.ZDATA" };

		if (resourcesDB == null)
		{
			if(_skipExtCheck) return null;
			
			resourcesDB = DataBase.get().getResourcesDB();
			
			if (resourcesDB == null) return null;
		}

		Cursor c = null;

		try
		{
			c = queryBuilder.query(resourcesDB, asColumnsToReturn, "ZRESOURCE.ZNAME = ?",
					new String[] { resourceName }, null, null, null);
		}
		catch (Exception e)
		{
			return null;
		}

		// On a match the ResourceData constructor closes the cursor; otherwise it is closed here.
		ResourceData returnData = null;
		if (c.moveToFirst())
		{
			// store resource data
			returnData = new ResourceData(c);
		}
		else
		{
			c.close();
		}

		return returnData;

	}

	public void volumeUp()
	{
		// Example: 0.95 becomes 1.0, not 1.05; the new level reaches only a player that is
		// currently set.
		if (volumeLevel <= 1.f)
		{
			volumeLevel = Math.min(1.f, volumeLevel + 0.1f);

			if (_mediaPlayer != null)
			{
				_mediaPlayer.setVolume(volumeLevel, volumeLevel);
			}
		}
	}

	public void volumeDown()
	{
		if (volumeLevel >= 0.f)
		{
			volumeLevel = Math.max(0.f, volumeLevel - 0.1f);

			if (_mediaPlayer != null)
			{
				_mediaPlayer.setVolume(volumeLevel, volumeLevel);
			}
		}
	}

	/**
	 * Returns the decrypted audio bytes, or an empty array when no resource is found; the flag is
	 * reset afterwards so other callers still retry the database.
	 */
	public byte[] getMP3DataFromStep(int wordID, CardSteps state, boolean skipExtCheck)
	{
		_skipExtCheck = skipExtCheck;
		
		ResourceData resourceData = getResourcesData(wordID, state);
		
		_skipExtCheck = false;
		
		if (resourceData == null) return new byte[0];
		
		return crypto.getDecryptedBytesArray(resourceData.getDataSet());
		
	}


	/**
	 * Appends one line to a log file at a relative path, creating the file first if needed; I/O
	 * errors are only printed.
	 */
	public void appendLog(String text)
	{
		File logFile = new File("sdcard/zenrevioLogs.txt");

		if (!logFile.exists())
		{
			try
			{
				logFile.createNewFile();
			}
			catch (IOException e)
			{
				e.printStackTrace();

			}
		}
		try
		{
			// BufferedWriter for performance, true to set append to file flag
			BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
			buf.append(text);
			buf.newLine();
			buf.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();

		}
	}

	/**
	 * Plays the article sound directly from its file. Both the completion and error listeners
	 * release the player, close the stream and then play the main word, so the word follows the
	 * article even when the article fails. If setup throws, nothing more is played.
	 */
	private void zenrevioArticleByState(final WordData wordData, Article article, final CardSteps state)
	{
		try
		{

			_mediaPlayer = new MediaPlayer();
			final MediaPlayer mediaPlayer = _mediaPlayer;
			final FileInputStream fis = new FileInputStream(article.getSoundFile());
			mediaPlayer.setDataSource(fis.getFD());

			mediaPlayer.prepare();
			mediaPlayer.start();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				public void onCompletion(MediaPlayer mp)
				{
					_mediaPlayer = null;
					mediaPlayer.release();
					try
					{
						fis.close();
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}

					Logs.log("Done article");
					zenrevioMainByState(wordData, state);

				}
			});

			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener()
			{
				public boolean onError(MediaPlayer mp, int what, int extra)
				{
					_mediaPlayer = null;
					mediaPlayer.release();
					try
					{
						fis.close();
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}

					Logs.log("Done article");
					zenrevioMainByState(wordData, state);
					return true;
				}
			});
		}
		catch (Exception e)
		{
			Logs.log("Speeqer artcile, exception !!" + wordData.getWordId() + " " + String.valueOf(wordData.getWordId())
					+ ", state =  " + wordData + " Ex:: " + e.getMessage());
			appendLog("Speeqer article, exception !! wordID = " + String.valueOf(wordData.getWordId()) + ", state =  "
					+ wordData + " Ex:: " + e.getMessage());
			Logs.error(e);
		}

	}

	/**
	 * Any player still playing is stopped and released first so two sounds never overlap. The
	 * decrypted bytes are written to a cache temp file and played from an open stream; the stream
	 * is closed when playback completes.
	 */
	private void zenrevioMainByState(WordData wordData, CardSteps state)
	{
		Logs.log("Started to zenrevio");
		ResourceData resourceData = getResourcesData(wordData.getWordId(), state);

		if (resourceData == null)
		{
			appendLog("Speeqer, data null !! wordID = " + String.valueOf(wordData.getWordId()) + ", state =  " + state);

		}
		else
		{

			if (_mediaPlayer != null && _mediaPlayer.isPlaying())
			{
				Logs.log("Speeqer stoped by user !");
				_mediaPlayer.stop();
				_mediaPlayer.release();
			}

			byte[] mp3SoundByteArray = crypto.getDecryptedBytesArray(resourceData.getDataSet());

			try
			{

				Logs.log("Try to got a file");
				File tempMp3 = File.createTempFile(resourceData.getPrefix(), resourceData.getSuffix(),
						ZenrevioApplication.getContext().getCacheDir());

				// The file is deleted as soon as the stream below has it open, which keeps the data
				// readable for the player; deleteOnExit covers a failure before that.
				tempMp3.deleteOnExit();

				FileOutputStream fos = new FileOutputStream(tempMp3);

				fos.write(mp3SoundByteArray);
				fos.close();

				// The stream must be opened before the delete below so the player can still read
				// the data.
				FileInputStream fis = new FileInputStream(tempMp3);
				tempMp3.delete();

				MediaPlayer mediaPlayer = new MediaPlayer();
				Logs.log("Setting global instance of media player");
				// Stored before playback starts so volume changes and a later call can reach this
				// player.
				_mediaPlayer = mediaPlayer;
				Logs.log("Set Data source");

				mediaPlayer.setDataSource(fis.getFD());
				mediaPlayer.prepare();
				Logs.log("Speeqing");
				mediaPlayer.start();

				// This listener's parameter mp is the same player as mediaPlayer.
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
				{
					public void onCompletion(MediaPlayer mp)
					{
						_mediaPlayer = null;
						mp.release();
						try
						{
							fis.close();
						}
						catch (IOException e1)
						{

						}

						Logs.log("Done");
					}
				});

			}
			catch (IOException ex)
			{
				appendLog("Speeqer, exception !! wordID = " + String.valueOf(wordData.getWordId()) + ", state =  "
						+ state + " Ex:: " + ex.getMessage());

				Logs.log("Speeqer, exception !!" + wordData.getWordId() + " " + String.valueOf(wordData.getWordId())
						+ ", state =  " + state + " Ex:: " + ex.getMessage());
				Logs.error(ex);

			}
			catch (Exception e)
			{
				Logs.log("Speeqer, exception !!" + wordData.getWordId() + " " + String.valueOf(wordData.getWordId())
						+ ", state =  " + state + " Ex:: " + e.getMessage());
				appendLog("Speeqer, exception !! wordID = " + String.valueOf(wordData.getWordId()) + ", state =  "
						+ state + " Ex:: " + e.getMessage());
				Logs.error(e);
			}

		}
	}

	/**
	 * 
	 * @param wordData - Word/phrase to play.
	 * @param state - step of card from which you want to play word/phrase.
	 */
	public void zenrevioCartByState(WordData wordData, CardSteps state)
	{
		// A null word does nothing. Steps LANG_1_STEP_1 and LANG_1_STEP_2 use word articles only
		// when articles are enabled, while the LANG_2 steps always look for phrase articles. Each
		// pair is swapped when learning Lang_2; e.g. LANG_1_STEP_1 with Lang_2 picks article 2.
		if (wordData != null)
		{
			Article articleToPlay = null;
			final LanguageSupport learnLanguage = SettingsController.get().getLearnLanguage();
			boolean playArticles = ArticleManager.playArticles();

			if (state == CardSteps.LANG_1_STEP_1 && playArticles)
			{
				Logs.log("CardSteps.LANG_1_STEP_1");
				if (learnLanguage == LanguageSupport.Lang_1)
				{
					articleToPlay = wordData.getArticleWordPair().getArticle1();
				}
				else
				{
					articleToPlay = wordData.getArticleWordPair().getArticle2();
				}
			}
			else if (state == CardSteps.LANG_1_STEP_2 && playArticles)
			{
				Logs.log("CardSteps.LANG_1_STEP_2");
				if (learnLanguage == LanguageSupport.Lang_1)
				{
					articleToPlay = wordData.getArticleWordPair().getArticle2();
				}
				else
				{
					articleToPlay = wordData.getArticleWordPair().getArticle1();
				}
			}
			else if (state == CardSteps.LANG_2_STEP_1)
			{
				Logs.log("CardSteps.LANG_2_STEP_1");

				if (learnLanguage == LanguageSupport.Lang_1)
				{
					articleToPlay = wordData.getArticleWordPair().getArticlePhrase1();
				}
				else
				{
					articleToPlay = wordData.getArticleWordPair().getArticlePhrase2();
				}
			}
			else if (state == CardSteps.LANG_2_STEP_2)
			{
				Logs.log("CardSteps.LANG_2_STEP_2");

				if (learnLanguage == LanguageSupport.Lang_1)
				{
					articleToPlay = wordData.getArticleWordPair().getArticlePhrase2();
				}
				else
				{
					articleToPlay = wordData.getArticleWordPair().getArticlePhrase1();
				}
			}

			// just in case sound file was somehow clear
			if (articleToPlay != null
					&& (articleToPlay.getSoundFile() == null || !articleToPlay.getSoundFile().exists()))
			{
				articleToPlay = null;
			}

			// Without a usable article the main sound plays at once; with one it plays after the
			// article through the listeners.
			if (articleToPlay != null)
			{
				zenrevioArticleByState(wordData, articleToPlay, state);
			}
			else
			{
				zenrevioMainByState(wordData, state);
			}
		}
	}

	/**
	 * Holds one query row: the resource name and its encrypted blob. A null cursor leaves both
	 * fields null.
	 */
	class ResourceData
	{
		private String name;
		private byte[] dataSet;

		public ResourceData(Cursor c)
		{
			if (c != null)
			{
				name = c.getString(0);
				dataSet = c.getBlob(1);
				c.close();
			}
		}

		/**
		 * Example: speech_42_2_1.m4a gives prefix speech_42_2_1 and suffix m4a, which become the
		 * temp file name parts.
		 */
		public String getPrefix()
		{
			return name.split("\\.")[0];
		}

		/**
		 * A name without a dot throws here; in zenrevioMainByState() that ends in the general catch.
		 */
		public String getSuffix()
		{
			return name.split("\\.")[1];
		}

		public byte[] getDataSet()
		{
			return dataSet;
		}
	}

	public interface OnSpeequerFinished
	{
		public void zenrevioStoped();
	}
}
