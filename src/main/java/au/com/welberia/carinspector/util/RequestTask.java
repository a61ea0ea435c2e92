package au.com.welberia.carinspector.util;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends the tracking requests built by {@link SITracker}: for each URL, appends it to the tracking
 * log and requests it with an HTTP GET. The response body is not read. A failed request (no
 * network, no server) is printed and dropped, so tracking never gets in the user's way.
 */
public class RequestTask extends AsyncTask<String, Void, Void> {

	private static final int CONNECT_TIMEOUT_MS = 5000;
	private static final int READ_TIMEOUT_MS = 5000;

	@Override
	protected Void doInBackground(String... urls) {
		for (String url : urls) {
			try {
				SDLogWriter.writeMessage(url);
			} catch (RuntimeException e) {
				// the log is a debugging aid; the request is still sent
				e.printStackTrace();
			}
			sendRequest(url);
		}
		return null;
	}

	private void sendRequest(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
			connection.setReadTimeout(READ_TIMEOUT_MS);
			connection.setRequestMethod("GET");
			// The status is read only to send the request; the answer is not used.
			connection.getResponseCode();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			// e.g. a malformed URL argument
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
