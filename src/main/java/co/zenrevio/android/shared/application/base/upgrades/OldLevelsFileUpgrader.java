/*
 * Migrates a legacy app-private file that records a level choice. If the file is present,
 * purchased levels are first restored through LevelsManager, then the first semicolon-separated
 * field of the file is unlocked as a bought level, and finally the file is deleted. Because the
 * file is deleted at the end, later calls find nothing and do no work. The three helpers each
 * repeat the same file name locally, so all of them must be changed together.
 */
package co.zenrevio.android.shared.application.base.upgrades;

import co.zenrevio.android.shared.application.ZenrevioApplication;
import co.zenrevio.android.shared.application.controls.Logs;
import co.zenrevio.android.shared.application.objects.enums.products.UnlockedLevelProductEnum;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.pelroren.helpers.database.LevelsManager;

public class OldLevelsFileUpgrader {

	public static void performOldSelectedLevelsUpgrade() 
	{
		
		// The whole upgrade is skipped when the file is absent, which is the normal state after
		// the first successful run.
		if(oldLevelsFileExist()){
			// first perform levels upgrade
			Logs.log("Performing levels that where bought upgrade!");
			// Purchases are restored before the file's own selection is unlocked on top of them.
			LevelsManager.get().restoreLevelsFromMarket();
			performTheLevelsCompareAndLeaveOneSelectedAsDefault();
			// This runs even if reading failed, because the compare step catches and only prints
			// every exception.
			deleteOldLevelsFile();
		}		
	}

	private static boolean oldLevelsFileExist() {

		String FILENAME = "levels_code.zenrevio.deen";
		String[] files = ZenrevioApplication.getContext().fileList();
		boolean exists = false;
		// Linear scan of the app's private file names, looking for an exact, case-sensitive match.
		for (int i = 0; i < files.length; i++) 
		{
			if(files[i].equals(FILENAME))
			{			
				exists = true;
				break;
			}		
		}
		
		return exists;
	}

	private static void performTheLevelsCompareAndLeaveOneSelectedAsDefault() {

		try {
			String FILENAME = "levels_code.zenrevio.deen";
			FileInputStream fis;
			fis = ZenrevioApplication.getContext().openFileInput(FILENAME);
			List<Byte> dataset = new ArrayList<Byte>();
			// Reads one byte at a time until read returns -1 at end of stream, collecting the
			// bytes into a list.
			int value = fis.read();
			while(value > -1)
			{
				dataset.add((byte)value);
				value = fis.read();
			};
			fis.close();
			byte[] bytes = new byte[dataset.size()];
			for (int i = 0; i < bytes.length; i++) {
				bytes[i] = dataset.get(i);				
			}
			// Decodes with the platform default charset.
			String fileContents = new String(bytes);
	        String[] splitedContent = fileContents.split(";");
	        // For contents "ABC;DEF" the selection is "ABC", which is then converted through
	        // UnlockedLevelProductEnum.fromValueOfCode.
	        if(splitedContent.length > 0){
	        	String selection = splitedContent[0];            	
	        	LevelsManager.get().tryToUnlockBoughtLevel(UnlockedLevelProductEnum.fromValueOfCode(selection));
	        }
			
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch(Exception e){
			e.printStackTrace();
		}
		
	}

	private static void deleteOldLevelsFile() {
		String FILENAME = "levels_code.zenrevio.deen";
		ZenrevioApplication.getContext().deleteFile(FILENAME);
	}

}
