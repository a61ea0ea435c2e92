/*
 * Sends analytics hits for page views, extra data and search traces as single encoded URLs. Each
 * public track method stamps the shared static impressionID with the current time, lists its
 * fields and hands them to buildBase64Array. That method Base64-encodes each field, joins them
 * with '*', fills in the query format and appends an Adler-32 checksum, and the result goes to a
 * new RequestTask. One instance, made on the first getInstance call, keeps the screen size and a
 * device hash computed once in the constructor, plus one Adler32 reused for every checksum.
 */
package au.com.welberia.carinspector.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.DisplayMetrics;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.Adler32;

public class SITracker {

	private final static String APP_NAME = "CarInspector";

	private final static String BASE_URL = "http://micro.tracker.example/si/track.gif";
	private static final String BASE_URL_DEV = "http://analyticstest.tracker.example/si/track.gif";
	private static final String BASE_URL_PRD = "http://micro.tracker.example/si/track.gif";
	
	private static final String TRACK_PAGE_UNFORMATTED = "f=pcrtgyuo&d=%s*";

	private final static String TRACK_EXTRA_UNFORMATTED = "f=fqctyuo&d=%s*";

	private final static String TRACE_PAGE_UNFORMATTED = "f=fqctyuo&d=%s*";

	private final static String DATE_TIME_FORMAT = "yyyy-MM-ddTHH:mm:ss";

	/**
	 * 0 = query, 1 = Adler-32 checksum
	 */
	private final static String DEST_URL_FORMAT = "?%s&c=%s";

	/**
	 * Destination URL format: platform, app name, page URL
	 */
	private final static String UNFORMATTED_TRACKING_URL = "http://app-%s.tracker.example/app/%s%s";

	private final static String UNFORMATTED_EXTRA_TRACKING_URL = "http://app-%s.tracker.example/app/%s/data";

	private final static String UNFORMATTED_TRACE_TRACKING_URL = "http://app-%s.tracker.example%s";

	/**
	 * screen resolution, localtime, jv
	 */
	private final static String DEVICE_DETAILS_UNFORMATTED = "sr=%sx%s&lt=%s&jv=0";

	private static final boolean LOG = true;

	private static final String TAG = "SITracker";

	/**
	 * Shared by every checksum; buildBase64Array resets it before each use.
	 */
	Adler32 mAdler32;

	private int mScreenWidth;

	private int mScreenHeight;

	static SITracker _instance;

	private Context mContext;

	/**
	 * Static and overwritten by each track method just before getMyImpressionID reads it, so that
	 * order must be kept.
	 */
	static long impressionID = 0;
	
	/**
	 * 32 uppercase hex characters, computed once in the constructor.
	 */
	private String mDeviceIdMD5;

	private SITracker(Context context) {
		mContext = context;
		mAdler32 = new Adler32();
		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		mScreenWidth = metrics.widthPixels;
		mScreenHeight = metrics.heightPixels;
		
		mDeviceIdMD5 = getDeviceIdMD5();
	}

	/* Singleton */
	public static SITracker getInstance(Context context) {
		// The context given on the first call is kept by the instance; contexts passed later are
		// ignored.
		if (_instance == null)
			_instance = new SITracker(context);

		return _instance;
	}

	/**
	 * "Browse all vehicles" becomes "/Browse all vehicles", and a path that already starts with a
	 * slash is unchanged; the input must be non-empty, because substring(0, 1) throws on "".
	 */
	private String prepareIncomingUrl(String incomingUrl) {
		String result = incomingUrl;
		// make sure there is a /
		if (!result.substring(0, 1).equals("/")) {
			result = "/" + result;
		}
		return result;
	}	

	public void trackPage(String incomingUrl) {
		String destinationUrl;
		String result;

		String workingUrl = prepareIncomingUrl(incomingUrl);

		impressionID = System.currentTimeMillis();
		destinationUrl = String.format(UNFORMATTED_TRACKING_URL, APP_NAME, APP_NAME, workingUrl);
		String impressionId = getMyImpressionID();
		// Eight fields in all; empty ones encode to nothing but still keep their '*' slot in the
		// query.
		String[] postComponents = new String[] {destinationUrl, mDeviceIdMD5, "", impressionId,
				getDeviceData(), "page", computeMD5(mDeviceIdMD5, String.valueOf(impressionId)), ""};
		result = buildBase64Array(postComponents, TRACK_PAGE_UNFORMATTED);
		performHttpRequest(result);
	}

	private void performHttpRequest(String destUrl) {
		new RequestTask().execute(destUrl);
	}

	public void trackExtraData(String data) {
		String destinationUrl = String.format(UNFORMATTED_EXTRA_TRACKING_URL, APP_NAME,
				APP_NAME);
		String result;
		// The timestamp has to be set before getMyImpressionID builds the id from it.
		impressionID = System.currentTimeMillis();
		String impressionId = getMyImpressionID();
		String[] postComponents = new String[] {destinationUrl, data, mDeviceIdMD5, impressionId, "extra", 
				computeMD5(mDeviceIdMD5, String.valueOf(impressionId)), ""};
		result = buildBase64Array(postComponents, TRACK_EXTRA_UNFORMATTED);
		performHttpRequest(result);
	}

	/* Tracks a trace for the given URL together with extra data */
	public void trackTraceWithURL(String incomingUrl, String data) {
		String destinationUrl;
		String result;

		String workingUrl = prepareIncomingUrl(incomingUrl);

		impressionID = System.currentTimeMillis();

		// The page path is appended straight after the host part.
		destinationUrl = String.format(UNFORMATTED_TRACE_TRACKING_URL, APP_NAME, workingUrl);

		String impressionId = getMyImpressionID();
		String[] postComponents = new String[] {destinationUrl, data, mDeviceIdMD5, impressionId, "trace",
				computeMD5(mDeviceIdMD5, String.valueOf(impressionId)), ""};
		// Uses the same query format as trackExtraData, with "trace" as the hit type.
		result = buildBase64Array(postComponents, TRACK_EXTRA_UNFORMATTED);
		performHttpRequest(result);
	}

	private String encodeBase64(String value) {
		String result = "";

		try {
			// encoded without line wrapping
			result = Base64.encodeToString(value.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			if (LOG)
				e.printStackTrace();
		}

		// Example: "ab" encodes to "YWI=", which becomes "YWI_".
		result = result.replace("=", "_");
		result = result.replace("+", "#");

		return result;
	}

	/**
	 * Screen resolution and local time in the device details format.
	 */
	private String getDeviceData() {
		CharSequence currentTime = DateFormat.format(DATE_TIME_FORMAT, System.currentTimeMillis());

		// The screen size is in pixels, read once in the constructor; the time is formatted fresh
		// on each call.
		return String.format(DEVICE_DETAILS_UNFORMATTED, mScreenWidth, mScreenHeight,
				currentTime);
	}

	private String buildBase64Array(String[] items, String urlformat) {
		StringBuilder resultString = new StringBuilder();
		String result;

		// step one: encode each item separately
		for (int i = 0; i < items.length; i++) {
			result = "";
			if (!TextUtils.isEmpty(items[i])) {
				result = encodeBase64(items[i]);
			}
			resultString.append(result);

			if (i < (items.length - 1)) {
				resultString.append("*");
			}
		}

		// Example: items {"a", "", "b"} join as "YQ__**Yg__" and fill the %s in the format;
		// newlines and outer spaces are removed first, so the checksum covers exactly the text
		// that is sent.
		String part1 = String.format(urlformat, resultString.toString()).replace("\n", "").trim();

		try {
			mAdler32.reset();
			mAdler32.update(part1.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			if (LOG)
				e.printStackTrace();
		}

		// Hex without leading zeros.
		String adler32Md5 = Long.toHexString(mAdler32.getValue());

		// The result has the shape BASE_URL + "?" + query + "&c=" + checksum.
		return BASE_URL + String.format(DEST_URL_FORMAT, part1, adler32Md5);
	}

	private String getMyImpressionID() {
		CharSequence dateComponent = DateFormat.format("yy-MM-dd", System.currentTimeMillis());
		// Gives "t", the yy-MM-dd date, "h" and the millisecond timestamp.
		return String.format("t%sh%s", dateComponent, impressionID);
	}
	
	private String getDeviceIdMD5() {
		String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

		// Each field adds one digit, its length mod 10: a BOARD value 12 characters long adds 2.
		String devIdShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10)
				+ (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10)
				+ (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) + (Build.ID.length() % 10)
				+ (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10)
				+ (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10)
				+ (Build.TYPE.length() % 10) + (Build.USER.length() % 10); // 13 digits

		// ANDROID_ID is appended to the digit string before hashing.
		return computeMD5(devIdShort, androidId);
	}

	private String computeMD5(String partOne, String partTwo) {		
		String longId = partOne + partTwo;
		// Compute MD5
		MessageDigest m = null;
		try {
			m = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			if (LOG)
				e.printStackTrace();
		}
		m.update(longId.getBytes(), 0, longId.length());
		byte md5Data[] = m.digest();

		String uniqueId = new String();

		for (int i = 0; i < md5Data.length; i++) {
			// Masking turns a negative byte into 0..255: -1 becomes 255, giving "ff", and 10 is
			// padded to "0a".
			int b = (0xFF & md5Data[i]);
			// pad single hex digits with a leading 0
			if (b <= 0xF)
				uniqueId += "0";
			uniqueId += Integer.toHexString(b);
		}
		// 16 digest bytes give 32 uppercase hex characters.
		return uniqueId.toUpperCase();
	}

}
