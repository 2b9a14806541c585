/*
 * Keeps one shared set of SQLite databases for the app: each memo file is opened lazily through
 * MemoDataDatabase, which copies it from the assets when it is missing. The constructor compares
 * the stored DB version with DB_VERSION, migrates if they differ, removes orphaned collection rows
 * and saves the new version. The edit database attaches MemoApp2 so its queries can join against
 * word data. A separate resources database lives under the external obb folder and is copied from
 * the assets on first use.
 */
package co.zenrevio.android.shared.application.database;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import co.zenrevio.android.shared.application.ZenrevioApplication;
import co.zenrevio.android.shared.application.controls.Logs;
import co.zenrevio.android.shared.application.controls.settings.SettingsController;
import co.zenrevio.android.shared.application.database.tables.ZCOLLECTIONDATA;
import co.zenrevio.android.shared.application.version.Version;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class DataBase
{
	private static DataBase instance;
	
	private static String DB_MEMO_OLD = "MemoApp.sqlite";
	private static String DB_MEMO_APP = "MemoApp2.sqlite";
	private static String DB_MEMO_EDIT = "MemoEdit.sqlite";
	private static String DB_MEMO_ADD = "MemoAdd.sqlite";
	private static String DB_MEMO_INTERNAL = "MemoInternal.sqlite";
	private static String DB_MEMO_FULL_APP = "MemoFullApp2.sqlite";
	
	public final static int DB_VERSION = 5;
	
	private MemoDataDatabase memoOldDb;
	private MemoDataDatabase memoAppDataBase;
	private MemoDataDatabase memoEditDataBase;
	private MemoDataDatabase memoAddDataBase;
	private MemoDataDatabase memoInternalDataBase;
	private MemoDataDatabase memoFullAppDataBase;
	
	/**
	 * Creation runs under the class lock, so the upgrade in the constructor runs at most once; the
	 * edit database is then opened so later callers get it ready, with MemoApp2 attached.
	 */
	public static DataBase get(){
		synchronized (DataBase.class) {
			if(instance==null){
				instance = new DataBase();
				//opens the edit database and upgrades its tables if needed
				instance.getMemoEditDB();
			}
		}
		return instance;
	}
	
	/**
	 * Deleting these files makes the next getDB call for each of them copy a fresh file from the
	 * assets, because MemoDataDatabase copies whenever the file is missing.
	 */
	private void removeMemoAppAdd(){
		String dataBasePath = ZenrevioApplication.getContext().getApplicationInfo().dataDir + "/databases/";
		new File(dataBasePath + DB_MEMO_ADD).delete();
		new File(dataBasePath + DB_MEMO_APP).delete();
		new File(dataBasePath + DB_MEMO_FULL_APP).delete();
	}
	
	// removes collection entries whose word no longer exists in MemoApp2
	private void clearDb(){
		// The MemoApp2 alias exists only after getMemoEditDB has run its ATTACH, and this call
		// runs that step if the edit database is not yet open.
		getMemoEditDB().execSQL("DELETE FROM ZCOLLECTIONDATA WHERE NOT ZWORDID IN (SELECT ZWORDID FROM MemoApp2.ZWORD)");
	}
	
	private DataBase(){
		// A stored value of -1 means no version was saved yet, so the first-run path migrates from
		// the old MemoApp.sqlite.
		int dbVersion = SettingsController.get().getDBVersion(-1);
		if(dbVersion==-1){
			//first time upgrading
			Logs.log("Updgrade - 1");
			Upgrade.tryUpdateFromOld(getMemoOldDB(), this);
			clearDb();
			SettingsController.get().setDBVersion(DB_VERSION);
		}else if(DB_VERSION != dbVersion){
			//if its not first time loading then need try to upgrade
			//need remove all files from DB and create empty MemoApp instead.
			Logs.log("Upgrade - 2");
			// Running this before clearDb means the ATTACH in getMemoEditDB opens a freshly copied
			// MemoApp2.
			removeMemoAppAdd();
			if(dbVersion < 2){
				Upgrade.tryUpdateAnchorsFromOld(getMemoOldDB(), this);
			}
			clearDb();
			SettingsController.get().setDBVersion(DB_VERSION);
		}		
	}
	
	private SQLiteDatabase resourcesDatabase;
	
	/**
	 * Returns null while external storage is not mounted or the file cannot be copied or opened; a
	 * null result is not cached, so a later call tries again.
	 */
	public SQLiteDatabase getResourcesDB(){
		   String state = Environment.getExternalStorageState();
		    if (Environment.MEDIA_MOUNTED.equals(state)) {
		       // We can read the Expansion file from the SD card
		    	if(resourcesDatabase==null){
		    		try{
		    			File f = new File(getResourcesDbPath());
		    			if(!f.exists()){
		    				Logs.log("Database SOUND FILE does not exist. Trying to get it from assets!");
		    				
		    				//fill file from assets
		    				copyDatabaseFromAssets(f);
		    				
		    			}
		    			// copyDatabaseFromAssets deletes the file when copying fails, so this
		    			// check skips opening a partial copy.
		    			if(f.exists()){
		    				Logs.log("DATABASE with Sounds seems to be existing: " + f.getPath());
		    				resourcesDatabase = SQLiteDatabase.openDatabase(getResourcesDbPath(), null, SQLiteDatabase.OPEN_READWRITE);
		    				Logs.log("Sound Database is opened in Database Controller");
		    			}
		    		}catch(Exception ex){
		    			Logs.log("Sound Database seems to be not opened in database controller");
		    			Logs.error(ex);
		    		}
		    	}
		   }
		   
		   return resourcesDatabase;
	}
	
	private void copyDatabaseFromAssets(File f){
		try {
			InputStream myInput = ZenrevioApplication.getContext().getAssets().open(getResourcesDbName());
			Logs.log("Database file is appended to the ASSETS so making deep copy...");
			File dbFolder = new File(getDatabasePath());
			dbFolder.mkdirs();
			OutputStream myOutput = new FileOutputStream(f.getPath());
			byte[] buffer = new byte[1024];
			int length;
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}
			myOutput.flush();
			myOutput.close();
			myInput.close();
			Logs.log("Database copied...!");
			Thread.sleep(250);
		} catch (Exception e) {
			Logs.log("Problem while copying the database!");
			f.delete();
			Logs.error(e);
		}
	}
	
	public String getResourcesDbPath(){
		return getDatabasePath()+getResourcesDbName();
	}
	
	private String getDatabasePath(){
		return Environment.getExternalStorageDirectory().getPath() + "/Android/obb/" + ZenrevioApplication.getCurrentApplicationPackageName() + "/";
	}
	
	public String getResourcesDbName(){
		// For example, OBB version 3 gives "main.3.<package>.obb" in the obb folder for the
		// package.
		return "main." + ZenrevioApplication.getApplicationObbFileVersion() + "." + ZenrevioApplication.getCurrentApplicationPackageName() + ".obb";
	}

	/**
	 * Returns null instead of throwing when construction or opening fails, and logs the error.
	 */
	private MemoDataDatabase getDB(String file)
	{
		MemoDataDatabase result;
		try 
		{
			result = new MemoDataDatabase(file);
		
			Logs.log("DATABASE: Database is prepared. Performing open: " + file);
			result.openDataBase();
			Logs.log("DATABASE: Opened database: " + file);
		} 
		catch (IOException e)
		{
			result = null;
			Logs.log("DATABASE: Can't open database: " + file);
			Logs.error(e);
		}
		catch (Exception e)
		{
			result = null;
			Logs.log("DATABASE: Can't open database on request: " + file);
			Logs.error(e);
		}
	

		return result;
	}
	
	private SQLiteDatabase getMemoAppDB()
	{
		if(memoAppDataBase==null){
			memoAppDataBase = getDB(DB_MEMO_APP);
		}
		return memoAppDataBase.getMyDataBase();
	}
	
	public SQLiteDatabase getMemoEditDB(){
		if(memoEditDataBase == null){
			memoEditDataBase = getDB(DB_MEMO_EDIT);
			// The attached path comes from getMemoAppDB, so opening the edit database also opens
			// MemoApp2.
			memoEditDataBase.getMyDataBase().execSQL("ATTACH "+ "'" + getMemoAppDB().getPath() + "' as MemoApp2");
			ZCOLLECTIONDATA.upgrade(memoEditDataBase.getMyDataBase());
		}
		return memoEditDataBase.getMyDataBase();
	}
	
	public SQLiteDatabase getMemoAddDB(){
		if(memoAddDataBase == null){
			memoAddDataBase = getDB(DB_MEMO_ADD);
		}
		return memoAddDataBase.getMyDataBase();
	}
	
	public SQLiteDatabase getMemoInternalDB(){
		if(memoInternalDataBase == null){
			memoInternalDataBase = getDB(DB_MEMO_INTERNAL);
		}
		return memoInternalDataBase.getMyDataBase();
	}
	
	public SQLiteDatabase getMemoFullAppDB(){
		// The Full version keeps its full-app data in the edit database instead of MemoFullApp2.
		if(ZenrevioApplication.getCurrentVersion()==Version.Full){
			return getMemoEditDB();
		}else{
			if(memoFullAppDataBase==null){
				memoFullAppDataBase = getDB(DB_MEMO_FULL_APP);
			}
			return memoFullAppDataBase.getMyDataBase();
		}		
	}
	
	/**
	 * Any Throwable is swallowed, so a missing or unreadable old database gives null.
	 */
	private SQLiteDatabase getMemoOldDB(){
		try{
			if(memoOldDb==null)
				memoOldDb = getDB(DB_MEMO_OLD);
			return ((memoOldDb!=null) ? memoOldDb.getMyDataBase() : null);
		}catch(Throwable e){
			
		}
		return null;
	}
}
