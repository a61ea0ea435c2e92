/*
 * Appends tracking messages, one line each, to tracking.log in the SD card folder, and deletes
 * that file on request; writing and deleting only happen when canWriteToSD reports the storage as
 * mounted.
 */
package au.com.welberia.carinspector.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class SDLogWriter {

	private final static String FILE_NAME = "tracking.log";
	private final static String SD_CARD = "/sdcard/";
	
		
	public static void writeMessage(String theMessage) {
		boolean debug = true;
		if (debug) {
			try {
				// An IOException is printed and swallowed, so a failed write never reaches the
				// caller.
				writeMessageToFile(theMessage);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			File f = new File(SD_CARD, FILE_NAME);
			if (f.exists() && canWriteToSD()) {
				f.delete();
			}
		}
	}
	
	public static void removeFile() {		
		File oldFile = new File(SD_CARD,FILE_NAME);
		if (oldFile.exists() && canWriteToSD()) {
			oldFile.delete();
		}
	}

	private static void writeMessageToFile(String msg) throws IOException {
		FileOutputStream fos;
		
		File f = new File(SD_CARD, FILE_NAME);
		// The parent folder is created before the mount check is made.
		f.getParentFile().mkdirs();

		if (canWriteToSD()) {						
			if(!f.exists())
				f.createNewFile();
			// Append mode keeps earlier lines; closing fos ends each call's write.
			fos = new FileOutputStream(f,true);
			final PrintStream printstream = new PrintStream(fos);
			printstream.println(msg);
			fos.close();
		}
	}

	public static boolean canWriteToSD() {
		boolean externalStorageWriteable;
		String state = Environment.getExternalStorageState();

		// Only MEDIA_MOUNTED counts; a read-only mount or any other state reports false.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			externalStorageWriteable = true;
		} else {
			// Any other state: the media can't be written
			externalStorageWriteable = false;
		}

		return externalStorageWriteable;
	}
}
