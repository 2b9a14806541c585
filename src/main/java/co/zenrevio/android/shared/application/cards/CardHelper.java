/*
 * Keeps one shared instance that reads and updates flash-card data in SQLite. Word texts are
 * stored encrypted in the ZWORD table of an attached schema. ZCOLLECTIONDATA has one row per word
 * per collection, with separate score, next-show time and last command for the Remembering (LEARN
 * columns) and Writing (SPELL columns) modes. getNextCardData picks the next card: first a card
 * that is already due, otherwise a never-rated card after a per-mode id pointer. The markedAs
 * methods rescore a CardStatus, schedule its next showing and write it back by primary key. The
 * learning type, both pointers, the cached next card and the lesson counters are mutable state
 * shared by every caller.
 */
package co.zenrevio.android.shared.application.cards;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import co.zenrevio.android.collections.CreateCollectionDataPack;
import co.zenrevio.android.components.common.CurrentCommand;
import co.zenrevio.android.shared.application.ZenrevioApplication;
import co.zenrevio.android.shared.application.collections.CollectionData;
import co.zenrevio.android.shared.application.collections.CollectionItem;
import co.zenrevio.android.shared.application.controls.Logs;
import co.zenrevio.android.shared.application.controls.settings.SettingsController;
import co.zenrevio.android.shared.application.database.CryptoModule;
import co.zenrevio.android.shared.application.database.DataBase;
import co.zenrevio.android.shared.application.database.tables.ZCOLLECTIONDATA;
import co.zenrevio.android.shared.application.objects.enums.products.UnlockedLevelCodeEnum;
import co.zenrevio.android.shared.application.version.Version;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;

import pl.pelroren.helpers.database.LanguageSupport;
import pl.pelroren.helpers.database.LevelsManager;
import pl.pelroren.zenrevio.OptionsActivity;
import pl.pelroren.zenrevio.items.LessonReportData;
import pl.pelroren.zenrevio.items.WordDataEx;

public final class CardHelper {

	CollectionData collections;
	CryptoModule crypto;	
	private static CardHelper instance =null;		
	private SQLiteDatabase db;
	LessonReportData lessonReportData;
	private LearningType _learningType = LearningType.Remembering;
	public final String LANG_1_NAME = "pl";
	public final String LANG_2_NAME = "en";		
	public final String PL = LANG_1_NAME, EN = LANG_2_NAME, POLISH = PL, ENGLISH = EN;
	int lastCardIdForRemembering =0;
	int lastCardIdForWriting =0;
	private WordData _nextCardData = null;
	
	private Context context;
	
	
	/**
	 * Creates the instance lazily under the class lock. Every call resets the learning type to
	 * Remembering, so a caller that earlier used get(LearningType.Writing) switches the shared
	 * instance back.
	 */
	public static CardHelper get(){
		synchronized (CardHelper.class) {
			if(instance==null){
				instance = new CardHelper( ZenrevioApplication.getContext() );
				instance.initializeClass();
			}
			
			instance.setLearningType(LearningType.Remembering);
			return instance;
		}		
	}
	
	/**
	 * Same lazy creation as get(), but it leaves the shared instance in the given mode. Later
	 * pointer, due-card and scoring calls use the Writing or Remembering columns to match.
	 */
	public static CardHelper get(LearningType type){
		synchronized (CardHelper.class) {
			if(instance==null){
				instance = new CardHelper( ZenrevioApplication.getContext() );
				instance.initializeClass();
			}
			
			instance.setLearningType(type);
			return instance;
		}		
	}
	
	/**
	 * Reapplies the interface language and merges in any new collection names. It does not reopen
	 * the database, replace the crypto module or reset the pointers and lesson counters.
	 */
	public void reInitializeClass(){
		String lang = LANG_1_NAME;
		if(SettingsController.get().getApplicationLanguage() == LanguageSupport.Lang_2) lang = LANG_2_NAME;
		OptionsActivity.setInterfaceLang(lang, context);
		rebuildCollectionIfNull();
		updateCollections();
		
	}
	
	/**
	 * crypto and db must be assigned before updateCollections runs, because collectionsResolver
	 * queries db and the word readers decrypt through crypto.
	 */
	private void initializeClass(){
		crypto = new CryptoModule();			
		// Every query in this class runs on this one handle. The word table is addressed through
		// its attached schema prefix.
		db = DataBase.get().getMemoEditDB();	
		lessonReportData = new LessonReportData();
		String lang = LANG_1_NAME;
		if(SettingsController.get().getApplicationLanguage() == LanguageSupport.Lang_2) lang = LANG_2_NAME;
		OptionsActivity.setInterfaceLang(lang, context);
		rebuildCollectionIfNull();		
		updateCollections();
	}
	
	
	private CardHelper(Context context){
		this.context =context;
		initializeClass();
	}
	
	public void setLearningType(LearningType type){
		_learningType = type;
	}

	/**
	 * Czysci caly collection score (wrzuca 0 do typu nauki i ostatniej komendy)
	 * @param item kolekcja, ktorej dane nauki sa czyszczone
	 */
	public void clearAllCollectionLearningData(CollectionItem item){
		
		/* Czyscimy wpisy ZCOLLECTIONDATA wybranej kolekcji */			
		String sql = "UPDATE ZCOLLECTIONDATA SET ZSPELL_CMD = "+CurrentCommand.NotSpecified.ordinal()+", ZLEARN_CMD = "+CurrentCommand.NotSpecified.ordinal()+", ZSPELL_SCORE = 0, ZLEARN_SCORE = 0, ZSPELL_SHOWTIME = 0, ZLEARN_SHOWTIME = 0 WHERE ZCOLLECTIONNAME = ?"; 		
		// Resets both modes to unrated for every word in the collection. ZWORD_PUTOFF is left as
		// it is, so cards that were put off stay excluded from selection.
		db.execSQL(sql, new Object[]{item.getDbCollectionName()});					
		
		
	}
	
	/**
	 * Returns 1 when the learn language is Lang_1 and 0 for any other value.
	 */
	public int getAppLangForAnchors(){
		if (SettingsController.get().getLearnLanguage() == LanguageSupport.Lang_1 ){ return 1;}				
		else return 0;		
		
	}
	
	/**
	 * The whole typed prefix is matched. Results are grouped by unlocked level, then ordered by
	 * ZWORDID.
	 */
	public List<WordDataEx> findAllMatchesByPrefix(String word){
		
		// Lowercasing with a fixed English locale makes case folding the same on every device. The
		// decrypted words are folded the same way before they are compared.
		word = word.toLowerCase(Locale.ENGLISH);
		
		List<WordDataEx> data = new ArrayList<WordDataEx>(); 
		// The column order is fixed, because getSubCollectionForFindingMatches reads the columns
		// by index 0 to 4. The category column depends on the application language.
		String[] columns = {"ZWORD_1_1","ZWORD_1_2","ZWORDID","ZLEVEL",getCategoryName()};
		
		for(UnlockedLevelCodeEnum level : LevelsManager.get().getUnlockedLevels()){
			data.addAll(getSubCollectionForFindingMatches(columns, word, level));
		}
					
		return data;
	}
	
	private List<WordDataEx> getSubCollectionForFindingMatches(String[] columns, String word, UnlockedLevelCodeEnum level){
		// Filtering happens in Java after decryption, since the stored words are blobs passed
		// through the crypto module. A level with many words therefore decrypts every row.
		Cursor c = db.query("MemoApp2.ZWORD", columns, "ZLEVEL = ?", new String[]{level.valueCode()}, null, null,"ZWORDID ASC");
		List<WordDataEx> data = new ArrayList<WordDataEx>();
		String word_1_1;
		String word_1_2;
		if(c.moveToFirst()){
			do {				
				
				word_1_1 = crypto.getDecryptedData( c.getBlob(0) );						
				word_1_2 = crypto.getDecryptedData( c.getBlob(1) );
				
				// A row matches when either of its two words starts with the prefix. For example,
				// "ca" matches "Cat". An empty prefix matches every row of every unlocked level.
				if (word_1_1.toLowerCase(Locale.ENGLISH).startsWith(word) || word_1_2.toLowerCase(Locale.ENGLISH).startsWith(word)){
					
					WordDataEx _wd = new WordDataEx();					
					_wd.setWord11(word_1_1);
					_wd.setWord12(word_1_2);
					_wd.setWordId(c.getInt(2));
					
					_wd.setParentLevel(c.getString(3));
					_wd.setParentCategory(c.getString(4));
					
					data.add(_wd);
					
				};			
			} while (c.moveToNext());			
		}
		c.close();
		return data;
	}
	
	

	public CollectionData getCollections(){
		return collections;
	}
	
	/**
	 * Zwraca slowa z aktywnej kolekcji (bez odlozonych) wedlug ich ID
	 */
	public LinkedHashMap<Integer, WordData> getActiveCollectionItemsIdsList(){
		LinkedHashMap<Integer, WordData> data = new LinkedHashMap<Integer, WordData>();
		WordData w_data;
		// When no collection is active, the result is an empty map.
		CollectionItem col = collections.getActiveCollectionItem();
		if(col!=null){			
			String[] columns = getWordsColumnsDependedOnVersion();
			// The subquery limits the result to words of the active collection that are not put
			// off. Because this is a LinkedHashMap, the entries keep the ascending ZWORDID order.
			String selection = "ZWORDID IN (SELECT ZWORDID FROM ZCOLLECTIONDATA WHERE ZCOLLECTIONNAME = ? AND ZWORD_PUTOFF<1)";
			Cursor c = db.query("MemoApp2.ZWORD", columns, selection, new String[]{col.getDbCollectionName()}, null, null, "ZWORDID asc");						
			if(c.moveToFirst()){
				
				int itemid;
				do {
					itemid = c.getInt(4);
					w_data = getWordDataFromQuery(c);
					data.put(itemid, w_data);												
				} while (c.moveToNext());			
			}
			c.close();
		}
		return data;
	}
	
	
	/**
	 * Reads columns by position: indices 0 to 3 are encrypted word blobs and index 4 is ZWORDID.
	 * The cursor must be built with getWordsColumnsDependedOnVersion or the same column order. The
	 * phrase columns at indices 5 and 6 are not read.
	 */
	private WordData getWordDataFromQuery(Cursor c){
		WordData data = new WordData();
		data.setWord11(crypto.getDecryptedData( c.getBlob(0) ));
		data.setWord12(crypto.getDecryptedData( c.getBlob(1) ));
		data.setWord21(crypto.getDecryptedData( c.getBlob(2) ));
		data.setWord22(crypto.getDecryptedData( c.getBlob(3) ));
		
		data.setWordId(c.getInt(4));				
		return data;
	}
	
	
	/**
	 * Pobiera ostatnie ID karty, liczy tylko dla aktualnego wzgledem ustawienia learnType
	 * @return ID ostatniej, aktualnej karty
	 */
	public int getLastCardId(){
		if(_learningType == LearningType.Remembering) return lastCardIdForRemembering;
		else return lastCardIdForWriting;
	}


	/**
	 * Always uses the Remembering pointer, whatever the current learning type.
	 */
	public WordData getCurrentWordDataItem(){
		return getWordDataById(lastCardIdForRemembering);
	}	

	
	
	/**
	 * Does nothing once collections exists, so calling it repeatedly is cheap.
	 */
	private void rebuildCollectionIfNull(){
		if(collections == null){
			collections = new CollectionData();			
			updateCollections();			
		}
	}
	
	/**
	 * Zwraca nazwe pola z kategoria (ZCATEGORY_1/2)
	 * @return String
	 */
	public String getCategoryName(){
		// Picks the category column that matches the application language. The column name is
		// concatenated into SQL in getCategoryChildren and createCollectionFromData.
		if( SettingsController.get().getApplicationLanguage() == LanguageSupport.Lang_1 ) return "ZCATEGORY_1";
		else return "ZCATEGORY_2";		
	}	
	
	@Deprecated
	public String[] getCategoriesForLevel(UnlockedLevelCodeEnum levelId){		
		return getCollections().getCollectionByLevelId(levelId).getCategoriesNames();
	}
	
	/**
	 * Zwraca liste slow z danej kategorii w kolekcji danego poziomu
	 * @param catName Nazwa kategorii
	 * @return lista slow z kategorii
	 */
	@Deprecated
	public List<WordData> getCategoryChildren(String catName, UnlockedLevelCodeEnum level){				
		return getCategoryChildren(catName, getCollections().getCollectionByLevelId(level));
	}
	
	/**
	 * Zwraca liste slow z danej kategorii i danej kolekcji
	 * @param catName Nazwa kategorii
	 * @param collectionItem kolekcja
	 */
	public List<WordData> getCategoryChildren(String catName, CollectionItem collectionItem){	
		String categoryColumnName = getCategoryName();
		SQLiteQueryBuilder sqb = new SQLiteQueryBuilder();
		sqb.setTables("ZCOLLECTIONDATA JOIN MemoApp2.ZWORD ON (ZCOLLECTIONDATA.ZWORDID = MemoApp2.ZWORD.ZWORDID)");
		// Matches the collection name and the category text in the language-specific column. The
		// returned WordData objects carry only word 1_1, word 1_2 and the id, with no card status
		// attached.
		Cursor c = sqb.query(db, new String[] {"ZCOLLECTIONDATA.ZWORDID", "MemoApp2.ZWORD.ZWORD_1_1", "MemoApp2.ZWORD.ZWORD_1_2" }, "ZCOLLECTIONDATA.ZCOLLECTIONNAME = ? and MemoApp2.ZWORD." + categoryColumnName + " = ?", new String[] { collectionItem.getDbCollectionName(), catName }, null, null, null);
		List<WordData> wordData = new ArrayList<WordData>();
		if(c.moveToFirst()){
			WordData wd;
			do{
				wd = new WordData();
				wd.setWord11(crypto.getDecryptedData(c.getBlob(1)));
				wd.setWord12(crypto.getDecryptedData(c.getBlob(2)));
				wd.setWordId(c.getInt(0));
				wordData.add(wd);
			}while(c.moveToNext());
		}
		c.close();
		return wordData;
	}
	
	
	
	public void saveLastPlaySettings(int pos, long _cardInterval, long _wordInterval, boolean isLoop){
		// The play position is stored per active collection, while the two intervals and the loop
		// flag are stored once for all collections.
		SettingsController.get().setPlayerLastPlayForCollection(collections.getActiveCollectionItem(), pos);
		SettingsController.get().setPlayerCardIntervalTime(_cardInterval);
		SettingsController.get().setPlayerWordIntervalTime(_wordInterval);
		SettingsController.get().setPlayerPlayLoop(isLoop);
	}
		
	
	public void clearLessonStatistics(){
		// Replacing the object resets all know, don't-know and not-sure counters that the markedAs
		// methods increment.
		lessonReportData = new LessonReportData();
	}
	
	public LessonReportData getLessonReportData(){
		return lessonReportData;
	}

	public CollectionItem createCollectionFromData(String name){
		CreateCollectionDataPack dataPack = CreateCollectionDataPack.getInstance();						
		
		// Cale poziomy
		for(UnlockedLevelCodeEnum levelName: dataPack.getFullLevels()){			
			// Copies every word of a whole level into the new collection, with zeroed scores and
			// show times and with both commands set to NotSpecified. This way getNextCardData
			// treats every new row as unrated.
			String sql = "INSERT INTO ZCOLLECTIONDATA SELECT null,0,0,0,0, MemoApp2.ZWORD.ZWORDID,0,0,0,?,"+CurrentCommand.NotSpecified.ordinal()+","+CurrentCommand.NotSpecified.ordinal()+" FROM MemoApp2.ZWORD WHERE MemoApp2.ZWORD.ZLEVEL = '"+levelName.valueCode()+"';";
			db.execSQL(sql, new Object[]{name});
		}
		
		// Cale kategorie z danego poziomu
		String catColumnName = getCategoryName();
		for(BasicNameValuePair levelCategoryPair : dataPack.getFullCategories()){					
			String sql = "INSERT INTO ZCOLLECTIONDATA SELECT null,0,0,0,0, MemoApp2.ZWORD.ZWORDID,0,0,0,?,"+CurrentCommand.NotSpecified.ordinal()+","+CurrentCommand.NotSpecified.ordinal()+" FROM MemoApp2.ZWORD WHERE MemoApp2.ZWORD.ZLEVEL = ? AND MemoApp2.ZWORD."+catColumnName+" = ?;";
			// The pair's name is the level code and its value is the category text, which must
			// match the category column for the current application language.
			db.execSQL(sql, new Object[]{name, levelCategoryPair.getName(), levelCategoryPair.getValue()});			 
		}
		
		// Pojedyncze karty
		for(Integer wordid: dataPack.getOnlyCardData()){									
			// Inserts single cards by word id, with the same zeroed initial values as the bulk
			// inserts above.
			String sql = "INSERT INTO ZCOLLECTIONDATA VALUES (null,0,0,0,0, "+wordid+",0,0,0,?,"+CurrentCommand.NotSpecified.ordinal()+","+CurrentCommand.NotSpecified.ordinal()+")";
			db.execSQL(sql, new Object[]{name});
		}	
		
		// Adds the new item to the shared list straight away, because collectionsResolver only
		// adds names that are not yet present. The shared data pack is then cleared so the next
		// creation starts empty.
		CollectionItem item = new CollectionItem(name);
		item.cacheAll();
		collections.getExistingCollections().add(item);
		CreateCollectionDataPack.getInstance().clearData();
		return item;
	}
	
	
	
	public void updateCollections(){
		collectionsResolver();
		// Falls back to the default collection when the active one is not among the loaded
		// collections, for example when its level is no longer allowed.
		if(!collections.getExistingCollections().contains(collections.getActiveCollectionItem())) collections.setDefaultCollection();
	}
	

	
	private void collectionsResolver(){	
		Logs.log("collectionsResolver()");
		// Reads distinct collection names except 'all', ordered by Z_PK. Existing list entries are
		// never removed here, only added.
		Cursor c = db.query(true,"ZCOLLECTIONDATA", new String[]{"ZCOLLECTIONNAME"}, "ZCOLLECTIONNAME != 'all'", null, null, null, "Z_PK asc",null);
		if (c.moveToFirst()){			
			List<CollectionItem> collections = getCollections().getExistingCollections();
			do {
				CollectionItem collectionItem = new CollectionItem(c.getString(0));
				// A name is added only if its level is allowed and no item with that database name
				// is already loaded. Repeated calls therefore do not create duplicates.
				if(LevelsManager.get().isLevelAllowed(collectionItem.getLevel()))
					if(getCollections().getCollectionByDBName(c.getString(0)) == null){
						collectionItem.cacheAll();
						collections.add(collectionItem);
					}																
			} while (c.moveToNext());				
		}
		c.close();	
	}
	
	
	public int getValidCardID(){
		if(_learningType == LearningType.Remembering) return lastCardIdForRemembering;
		else return lastCardIdForWriting;
	}

	
	/**
	 * Ustawia slowo jako "put off", czyli odkladamy je na pozniej
	 * @param cardID
	 */
	public void putOffCard(int cardID){				
		// Affects only the row in the active collection. putOnAllCards and getPutOffCardsCount
		// work across all collections.
		String sql = "UPDATE ZCOLLECTIONDATA SET ZWORD_PUTOFF = 1  WHERE ZWORDID = "+cardID+" AND ZCOLLECTIONNAME = ?";		
		db.execSQL(sql, new Object[]{getCollections().getActiveCollectionItem().getDbCollectionName()});
	}

	private void updateDataInDataBase(CardStatus status){
		// Writes every column that the status supplies, matched by its Z_PK, so the CardStatus
		// must come from getCardStatus or another ZCOLLECTIONDATA row.
		int rows = db.update("ZCOLLECTIONDATA", status.getContentValues(), "Z_PK = ?", new String[]{String.valueOf(status.getPk())});
		if(rows !=1){
			Logs.log("updateDataInDataBase: updated more than 1 row");
		}
	}
	
	/**
	 * Zwraca aktualny czas w sekundach powiekszony o podana liczbe minut
	 * @param minutesForward ile minut dodac do obecnego czasu
	 * @return
	 */
	private long getEpochSecondsIn(int minutesForward){
		// Returns epoch seconds plus minutes times 60. For example, getEpochSecondsIn(24*60) is now
		// + 86400 and getEpochSecondsIn(24*60*7) is now + 604800, still within int range before
		// widening.
		return (System.currentTimeMillis()/1000) + minutesForward*60;
	}
	
	/**
	 * Scheduling works on scores: the due-card queries only pick rows with a score below 2. With a
	 * write score of 0, adding 2 gives 2, so the card drops out of the Writing queue.
	 */
	public void markedAsKnowWordForWriting(CardStatus cardStatus){
		Logs.log("markedAsKnowWordForWriting");

		lessonReportData.addKnowCounter();
		// Dla Know ZAWSZE
		
		cardStatus.addWritePoints(2);
		cardStatus.setWriteShowTime(getEpochSecondsIn(24*60));
		
		cardStatus.setLastWriteCmd(CurrentCommand.Know);
		
		// Jezeli poprzednio bylo b dobrze to wtedy rownie przenosimy karte do bloku do nauki ;)		
		if(cardStatus.getWriteScore()>1){
			cardStatus.setLearnScore(cardStatus.getWriteScore());
			cardStatus.setLearnShowTime(cardStatus.getWriteShowTime());
			cardStatus.setLastLearnCmd( CurrentCommand.Know);
		}
		
		updateDataInDataBase(cardStatus);
		
	}
	
	public void markedAsDontKnowWordForWriting(CardStatus cardStatus){
		Logs.log("markedAsDontKnowWordForWriting");
		lessonReportData.addDontKnowCounter();
		// The score is set to -2, not lowered by 2. A card then needs several Know answers to
		// reach 2 again.
		cardStatus.setWriteScore(-2);
		cardStatus.setWriteShowTime(getEpochSecondsIn(5));		
		cardStatus.setLastWriteCmd(CurrentCommand.DontKnow);		
		updateDataInDataBase(cardStatus);
	}

	public void markedAsNotSureWordForWriting(CardStatus cardStatus){
		Logs.log("markedAsNotSureWordForWriting");
		lessonReportData.addNotSureCounter();
		// The score is left unchanged. Only the time is set, to 15 minutes from now, and the last
		// command is recorded.
		cardStatus.setWriteShowTime(getEpochSecondsIn(15));		
		cardStatus.setLastWriteCmd(CurrentCommand.NotSure);		
		updateDataInDataBase(cardStatus);
	}
	
	public void markedAsKnowWordForRemembering(CardStatus cardStatus){
		lessonReportData.addKnowCounter();
		cardStatus.addLearnPoints(1);
		
		// Normally the card is shown again 7 days later. If the previous answer was DontKnow, it
		// comes back after 15 minutes instead. For example, a score of -2 after DontKnow becomes
		// -1, with a show time 900 seconds from now.
		long time = getEpochSecondsIn(24*60*7);
		
		if (cardStatus.getLastLearnCmd()== CurrentCommand.DontKnow){
			time = getEpochSecondsIn(15);						
		}
		cardStatus.setLearnShowTime( time);
		cardStatus.setLastLearnCmd( CurrentCommand.Know);
		updateDataInDataBase(cardStatus);
				
	}
	
	public void markedAsDontKnowWordForRemembering(CardStatus cardStatus){
		lessonReportData.addDontKnowCounter();
		// Sets the score to -2 and shows the card again after 60 seconds.
		cardStatus.setLearnScore(-2);
		cardStatus.setLearnShowTime( getEpochSecondsIn(1));
		cardStatus.setLastLearnCmd(  CurrentCommand.DontKnow);
		updateDataInDataBase(cardStatus);		
	}
	
	public void markedAsNotSureForRemembering(CardStatus cardStatus){
		lessonReportData.addNotSureCounter();
		
		// After DontKnow, the score drops by 1. After NotSpecified or NotSure, it stays the same.
		// After any other command, such as Know, it also drops by 1. In every case the card is
		// shown again after 5 minutes.
		switch (cardStatus.getLastLearnCmd()){
		
			case DontKnow: cardStatus.addLearnPoints(-1); break;
			
			case NotSpecified:
			case NotSure: cardStatus.addLearnPoints(0); break;
			
			default: cardStatus.addLearnPoints(-1); break;
		};	
		
		cardStatus.setLearnShowTime( getEpochSecondsIn(5));
		cardStatus.setLastLearnCmd( CurrentCommand.NotSure);
		updateDataInDataBase(cardStatus);		
	}
	
	
	private WordData setCardByTimePriority(){
			
		// Due cards are rows with a score below 2, a show time that is set (greater than 0) and
		// already past, and no put-off flag. Rows that were never shown have show time 0 and are
		// left to the fallback in getNextCardData.
		String query = "ZSPELL_SCORE < 2 and ZCOLLECTIONNAME = ? and ZSPELL_SHOWTIME > 0 and ZSPELL_SHOWTIME < ? and ZWORD_PUTOFF = 0";
		if(_learningType == LearningType.Remembering) {
			Logs.log("setCartBy - learning");
			query = "ZLEARN_SCORE < 2 and ZCOLLECTIONNAME = ? and ZLEARN_SHOWTIME > 0 and ZLEARN_SHOWTIME < ? and ZWORD_PUTOFF = 0";
		}else{
			Logs.log("setCardBy - writing");
		}
		
		// Calling with 0 minutes gives the current epoch second, so a card scheduled for exactly
		// now is not due until the next second.
		long ts = getEpochSecondsIn(0);		
		Cursor c = db.query("ZCOLLECTIONDATA", new String[]{"ZWORDID"}, query, new String[]{getCollections().getActiveCollectionItem().getDbCollectionName(),String.valueOf(ts)}, null, null, "ZWORDID asc");
		WordData w_data = null;
		if(c.moveToFirst()){
			// Takes the due card with the lowest ZWORDID and moves the pointer of the current mode
			// to it.
			if(_learningType == LearningType.Remembering) lastCardIdForRemembering = c.getInt(0);			
			else lastCardIdForWriting = c.getInt(0);			
			w_data = getWordDataById(c.getInt(0));
			c.close();
			Logs.log("setCartBy ts = "+ts+" write="+(w_data.getCardStatus().getWriteShowTime()<ts)+" learn="+(w_data.getCardStatus().getLearnShowTime()<ts));
		}else{
			c.close();
		}		
		return w_data;
	}
	

	public CardStatus getCardStatus(int zwordid){
		CardStatus status = null;
		// A negative id means the current mode's pointer is used instead. The else belongs to the
		// inner if.
		if (zwordid <0) 
			if(_learningType == LearningType.Remembering) zwordid = lastCardIdForRemembering;			
			else zwordid = lastCardIdForWriting;
		
		
		String conditon = "ZWORDID = ? and ZCOLLECTIONNAME = ?";
		// The lookup is limited to the active collection, so the same word in another collection
		// has a separate status.
		Cursor c = db.query("ZCOLLECTIONDATA", ZCOLLECTIONDATA.PROJECTION, conditon, new String[]{String.valueOf(zwordid),getCollections().getActiveCollectionItem().getDbCollectionName()}, null, null, null);
		if(c.moveToFirst()){			
			// When a word has several rows in the collection, this logs it and uses the first row.
			if(c.getCount()>1) Logs.log("Karta "+String.valueOf(zwordid)+" ma więcej niż jeden wpisów w ZCOLLECTIONDATA !");
			status = new CardStatus(c);
		}
		c.close();
		return status;
	}

	
	public void clearLastCardId(){
		lastCardIdForRemembering  = 0;
		lastCardIdForWriting = 0;
		_nextCardData = null;
	}	
	
	
	/**
	 * Pobiera nastepna karte i zapamietuje ja, aby kolejne getNextCardData() zwrocilo te sama karte
	 * @return
	 */
	public WordData getNextCardDataNoMovePointer(){
		// Clears the cache before searching, because getNextCardData would otherwise return the
		// old cached card. The search still updates the pointer fields. The card found here is
		// then returned by getNextCardData until clearLastCardId resets the cache.
		_nextCardData = null;
		_nextCardData = getNextCardData();
		return _nextCardData;
	}
	
	public WordData getClosestDataToLearn(){
		Cursor c;		
		if(_learningType == LearningType.Remembering){
			// Orders by the mode's show time, ascending, so the first row is the card scheduled
			// soonest. Unlike setCardByTimePriority, this includes cards whose time has not come
			// yet and cards with show time 0.
			c = db.query("ZCOLLECTIONDATA", new String[]{"ZWORDID","ZLEARN_SHOWTIME"}, "ZCOLLECTIONNAME = ? and ZWORD_PUTOFF = 0 and ZLEARN_SCORE < 2", new String[]{collections.getActiveCollectionItem().getDbCollectionName()}, null, null, "ZLEARN_SHOWTIME asc");
			
		}else{
			c = db.query("ZCOLLECTIONDATA", new String[]{"ZWORDID","ZSPELL_SHOWTIME"}, "ZCOLLECTIONNAME = ? and ZWORD_PUTOFF = 0 and ZSPELL_SCORE < 2", new String[]{collections.getActiveCollectionItem().getDbCollectionName()}, null, null, "ZSPELL_SHOWTIME asc");
		}
		
		Logs.log("getClosest wyszukal :: "+String.valueOf(c.getCount()));		
		if(!c.moveToFirst()) {
			c.close();
			return null;
		};	
		
		int wdataID = c.getInt(0);
		
		Logs.log("getClosest id pierwszego :: "+String.valueOf(c.getInt(0)));		
		c.close();
		WordData data = getWordDataById(wdataID);
		if(data!=null){
			data.setCardStatus(getCardStatus(wdataID));			
			return data;
		
		}else	return null;		 

	}
	
	public  WordData getNextCardData(){							
		
		WordData data = null;
		if(_nextCardData != null) {
			Logs.log("getNextData() -> _nextCardDat != null == true");
			data = _nextCardData;			
		} else {
			Logs.log("getNextData() -> _nextCardDat == null szukam karty");
			// When the database or crypto module is missing, it returns null without touching the
			// pointers.
			if(db==null || crypto == null) return null;
			data = setCardByTimePriority(); // Ppierwsze karty dnia dzisiejszego maja pierwsza kolejke
			if(data!=null) Logs.log("getNextData() -> setCadtByTimePriority() != null == true");
			else {				
				String[] columns = {"ZWORDID"};				
				// The fallback picks unrated cards, whose command for the mode is NotSpecified,
				// with an id above the pointer. For example, with pointer 10 and unrated ids 5, 12
				// and 15, it picks 12 and moves the pointer to 12. Id 5 is reached only after
				// clearLastCardId.
				String query = "ZWORDID > ? and ZCOLLECTIONNAME = ? and ZWORD_PUTOFF = 0 and ZLEARN_CMD = "+CurrentCommand.NotSpecified.ordinal();
				if(_learningType == LearningType.Writing) query = "ZWORDID > ? and ZCOLLECTIONNAME = ? and ZWORD_PUTOFF = 0 and ZSPELL_CMD = "+CurrentCommand.NotSpecified.ordinal();
				String[] queryParams = new String[]{String.valueOf(getLastCardId()), String.valueOf( collections.getActiveCollectionItem().getDbCollectionName() )};
				Cursor c = db.query("ZCOLLECTIONDATA", columns, query, queryParams, null, null, "ZWORDID asc");			
				
				int zwordid;
				if(c.moveToFirst()){
					
					zwordid = c.getInt(0);
					c.close();
					if(_learningType == LearningType.Remembering) lastCardIdForRemembering = zwordid;
					else lastCardIdForWriting = zwordid;
					data = getWordDataById(zwordid);
					if(data!=null)	data.setCardStatus(getCardStatus(zwordid));
				
				} else{
					c.close();
					data = null;					
				}
			}
		}						
		return data;		
	}	
	
	
	
	public WordData getWordDataById(int id){
		WordData data = null;
		String[] columns = getWordsColumnsDependedOnVersion(); 
		String query = "ZWORDID = ?";		
		Cursor c = db.query("MemoApp2.ZWORD", columns, query, new String[]{String.valueOf(id)}, null, null, "ZWORDID asc");
		// Returns null when no word has this id. Otherwise it attaches the status from the active
		// collection, which is null if the word is not in that collection.
		if(c.getCount()<1) {
			c.close();
		}
		else{			
			c.moveToFirst();
			data = getWordDataFromQuery(c);
			data.setCardStatus(getCardStatus(id));
			c.close();
		}
		return data;	
	}	
	
	
	/**
	 * The column order must stay fixed, because getWordDataFromQuery and
	 * getActiveCollectionItemsIdsList read columns by index.
	 */
	private String[] getWordsColumnsDependedOnVersion(){
		 return new String[] {"ZWORD_1_1", "ZWORD_1_2", "ZWORD_2_1", "ZWORD_2_2", "ZWORDID", "ZPHRASE_1", "ZPHRASE_2" };				
	}
	
	public void removeCollectionData(CollectionItem collectionItem){
		// Checks whether the collection being removed is the active one before removing it. Once
		// the item is gone from the list, the comparison could not be made.
		boolean setNewDefault = collections.getActiveCollectionItem().getDbCollectionName().equals(collectionItem.getDbCollectionName());		
		db.delete("ZCOLLECTIONDATA", "ZCOLLECTIONNAME = ?", new String[]{collectionItem.getDbCollectionName()});
		collections.removeCollection(collectionItem);
		if(setNewDefault) collections.setDefaultCollection();	
	}	
	
	public String getActiveCollectionName(){
		rebuildCollectionIfNull();			
		 // Returns the collection name in the language that matches the application language
		 // setting.
		 return (SettingsController.get().getApplicationLanguage() == LanguageSupport.Lang_1 ? collections.getActiveCollectionItem().getCollectionName_1(): collections.getActiveCollectionItem().getCollectionName_2() ); 		
	}	
	
	
	public void putOnAllCards(){
		// Clears the put-off flag in every collection, not only the active one.
		String sql ="update ZCOLLECTIONDATA set ZWORD_PUTOFF = 0 WHERE ZWORD_PUTOFF != 0";
		db.execSQL(sql);
	}
	
	/**
	 * Zwraca liczbe odlozonych kart
	 * @return int >=0 lub -1 w razie bledy danych
	 */
	public int getPutOffCardsCount(){
		// Counts put-off rows across all collections, so a word put off in two collections counts
		// twice.
		Cursor c = db.query("ZCOLLECTIONDATA", new String[]{"count(*)"}, "ZWORD_PUTOFF = 1", null, null, null, null);
		if(c.moveToFirst()){
			int totalCards = c.getInt(0);	
			c.close();
			return totalCards;
		}else{
			c.close();
			return -1;
		}
	}
	
	/**
	 * Wylicza Liczbe kart w wybranym poziomie, UWAGA nie podatne na sprawdzanie czy poziom jest dostepny
	 * @param level poziom
	 * @return int 
	 */
	public int countCardInOnLevel(UnlockedLevelCodeEnum level){
		
		SQLiteDatabase _db = null;
		String tableName = null;
		
		// In the Free version, levels FREE_L1 and FREE_L2 are counted in the edit database's
		// attached word table. Other levels are counted in the full-app database's ZWORD. All
		// other versions count in the attached table.
		if(ZenrevioApplication.getCurrentVersion()  == Version.Free){
			if(level == UnlockedLevelCodeEnum.FREE_L1 || level == UnlockedLevelCodeEnum.FREE_L2){
				_db= DataBase.get().getMemoEditDB();
				tableName = "MemoApp2.ZWORD";
			}else{
				_db= DataBase.get().getMemoFullAppDB();
				 tableName = "ZWORD";
			}
		}else{
			_db = DataBase.get().getMemoEditDB();
			tableName = "MemoApp2.ZWORD";
		}
		
		
		Cursor c = _db.query(tableName, new String[]{"count(*)"}, "ZLEVEL = ?", new String[]{level.valueCode()}, null, null, null);
		if(c.moveToFirst()){			
			int totalCards = c.getInt(0);	
			c.close();
			return totalCards;
		}else{
			c.close();
			return -1;
		}	
	
}

}
