package co.zenrevio.android.shared.application.database;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import co.zenrevio.android.shared.application.ZenrevioApplication;
import co.zenrevio.android.shared.application.controls.Logs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * myDataBase comes from SQLiteDatabase.openDatabase, not from the helper callbacks, so onCreate
 * and onUpgrade stay empty.
 */
public class MemoDataDatabase extends SQLiteOpenHelper{

	 	private String dataBasePath;
	    private String dataBaseName;
	    private SQLiteDatabase myDataBase;
	    public SQLiteDatabase getMyDataBase() {
			return myDataBase;
		}
	    /**
	     * Prepares the database with the given file name, copying it from the application assets if needed.
	     * @param dataBaseName
	     */
	    public MemoDataDatabase(String dataBaseName) throws Exception{
	    	super(ZenrevioApplication.getContext(), dataBaseName, null, 1);
			this.dataBaseName = dataBaseName;
			// keep the path using String type and applicationInfo.dataDir
			this.dataBasePath = ZenrevioApplication.getContext().getApplicationInfo().dataDir + "/databases/";
			// The folder must exist before copyDataBase, because FileOutputStream does not create
			// parent directories.
			checkIfDirectoryWithFilesExistAndCreateItIfNot();
			createDataBaseIfNeed();
	    }
	    /**
	     * Creates the directory, where database should be stored, if it does not exist.
	     */
	    private void checkIfDirectoryWithFilesExistAndCreateItIfNot(){
	    		File folder = new File(dataBasePath);
	    		folder.mkdirs();
		    }
	    
	    /**
	     * Copies the database from the assets if it can't be opened from the data folder.
	     * @throws IOException
	     */
	    private void createDataBaseIfNeed() throws IOException{
	    	
	    	boolean dbExist = checkDataBase();
	    	Logs.log("Database MemoApp exist: " + dbExist);
	    	if(!dbExist){
	    		try {
					this.copyDataBase();
	    		} catch (IOException e) {
	    			// An Error is thrown here, so it escapes catch (Exception) blocks in callers.
	    			throw new Error("Error copying database");
	    		}
	    	}
	    }

	    /**
	     * Check if the database already exist in data folder to avoid re-copying the file each time you open the application.
	     * @return true if it exists, false if it doesn't
	     */
	    private boolean checkDataBase(){ 
	    	boolean result = false;
	    	 
			try {
				// A file that exists but cannot be opened as a database counts as missing and is
				// overwritten by the asset copy.
				SQLiteDatabase checkDB = tryToOpenDatabase();
				if(checkDB != null){
				 checkDB.close();
				}
				result = checkDB != null;
			} catch(Exception e)  {
				Logs.log("Can't open database MemoApp");
			}
	 
	    	return result;
	    }
	    
	    private SQLiteDatabase tryToOpenDatabase(){
	    	String myPath = dataBasePath + dataBaseName;
	    	File f = new File(myPath);
	    	Logs.log("Checking database file: " + f.getPath());
	    	Logs.log("Database file existing before open: " + f.exists());
	    	// Returns null when the file is absent, without creating it.
	    	return f.exists() ? SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY) : null;
	    }

	    /**
	     * Copies your database from your local assets-folder to the just created empty file
	     * in the data folder. This is done by transferring bytestream.
	     * */
	    private void copyDataBase() throws IOException{
	 
	    	//Open your local db as the input stream
	    	InputStream myInput = ZenrevioApplication.getContext().getAssets().open(dataBaseName);
	 
	    	// Path to the just created empty db
	    	String outFileName = dataBasePath + dataBaseName;
	    	Logs.log("Copy database process... " + outFileName);
	    	//Open the empty db as the output stream
	    	OutputStream myOutput = new FileOutputStream(outFileName);
	    	
	    	//transfer bytes from the inputfile to the outputfile
	    	byte[] buffer = new byte[1024];
	    	int length;
	    	while ((length = myInput.read(buffer))>0){
	    		myOutput.write(buffer, 0, length);
	    	}
	 
	    	//Close the streams
	    	myOutput.flush();
	    	myOutput.close();
	    	myInput.close();
	    	
	    	File f = new File(outFileName);
	    	// The copied file must exist, be a regular file and be writable, because openDataBase
	    	// later opens it read-write.
	    	if(f.exists() && f.canWrite() && f.isFile()){
	    		Logs.log("Database copied! " + f.exists());
	    	} else {
	    		throw new IOException("File with database is not writable! " + outFileName);
	    	}

	    }
	 
	    public void openDataBase() throws SQLException, IOException
	    {
	    	
	    	String myPath = dataBasePath + dataBaseName;
	    	File f = new File(myPath);
	    	if(f.exists() == false){
	    		
	    		throw new IOException("File does not exist!");
	    	}
	    	// myDataBase stays null until this succeeds.
	    	this.myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
	 
	    }

	    @Override
	    public synchronized void close() {
	    	    if(myDataBase != null) {
	    		    myDataBase.close();
	    	    }
	    	    super.close();
	    }
		@Override
		public void onCreate(SQLiteDatabase db) {
		}
	 
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
}
