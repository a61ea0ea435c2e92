package au.com.welberia.carinspector.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers for copying the bundled database into place.
 */
public class FileHelper {

	private static final int BUFFER_SIZE = 8192;

	private FileHelper() {
	}

	/**
	 * Copies every byte of input to output, then flushes output and closes both streams, also
	 * when the copy fails.
	 * 
	 * @param input the stream to read until its end
	 * @param output the stream to write to
	 * @throws IOException if reading, writing or closing fails
	 */
	public static void copyFile(InputStream input, OutputStream output) throws IOException {
		try {
			byte[] buffer = new byte[BUFFER_SIZE];
			int length;
			while ((length = input.read(buffer)) > 0) {
				output.write(buffer, 0, length);
			}
			output.flush();
		} finally {
			// The output is closed even if closing the input fails.
			try {
				input.close();
			} finally {
				output.close();
			}
		}
	}
}
