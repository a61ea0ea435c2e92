/*
 * Checks the tracking URLs that SITracker builds, without sending them. AsyncTask's executor is
 * replaced by a list, so each started RequestTask stays queued and its URL is read back from the
 * task by reflection. parts checks each URL's frame, its function name, and that the Adler-32
 * checksum of the query matches the c parameter in hex. It then decodes the star-separated base64
 * parts. The tests compare those parts with the page and extra formats, including a 32-digit
 * uppercase hex id and an MD5 of two of the parts.
 */
package au.com.welberia.carinspector.util;

import android.os.AsyncTask;

import au.com.welberia.carinspector.TestUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.zip.Adler32;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** SITracker's tracking URLs: base64 parts, their checksum, and the page and extra formats. */
@RunWith(RobolectricTestRunner.class)
public class SITrackerTest {

    private static final String APP = "http://app-CarInspector.tracker.example/app/CarInspector";

    /** The RequestTasks started, held instead of run. */
    private final List<Runnable> requests = new ArrayList<Runnable>();
    private SITracker tracker;

    @Before
    public void setUp() throws Exception {
        TestUtil.resetSingletons();
        // Every AsyncTask executed after this is added to requests instead of running, which keeps
        // the tasks in call order.
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        tracker = SITracker.getInstance(RuntimeEnvironment.getApplication());
    }

    /** The URL handed to the i-th RequestTask (AsyncTask's future -> task -> worker's params). */
    private String url(int i) throws Exception {
        Runnable future = requests.get(i);
        // The future is an inner class of AsyncTask, so this$0 leads back to the task. The task's
        // mWorker keeps the execute parameters in mParams on its superclass, and the URL is the
        // first of them.
        Field field = future.getClass().getDeclaredField("this$0");
        field.setAccessible(true);
        Object task = field.get(future);
        assertTrue(task instanceof RequestTask);
        field = AsyncTask.class.getDeclaredField("mWorker");
        field.setAccessible(true);
        Object worker = field.get(task);
        field = worker.getClass().getSuperclass().getDeclaredField("mParams");
        field.setAccessible(true);
        return (String) ((Object[]) field.get(worker))[0];
    }

    /** Checks the URL's frame and checksum and gives its decoded parts. */
    private static String[] parts(String url, String function) {
        // The query runs from after the '?' to before the last '&c='. For a URL ending in
        // &c=1a2b3c4d, the checksum text is 1a2b3c4d.
        String query = url.substring(url.indexOf('?') + 1, url.lastIndexOf("&c="));
        assertEquals("http://micro.tracker.example/si/track.gif?" + query, url.substring(0, url.lastIndexOf("&c=")));
        Adler32 adler = new Adler32();
        adler.update(query.getBytes(StandardCharsets.UTF_8));
        // Long.toHexString gives lowercase hex with no leading zeros, so the checksum must be
        // written in exactly that form.
        assertEquals(Long.toHexString(adler.getValue()), url.substring(url.lastIndexOf("&c=") + 3));
        String prefix = "f=" + function + "&d=";
        assertTrue(query, query.startsWith(prefix) && query.endsWith("*"));
        // The trailing '*' is cut off first. The -1 limit keeps a trailing empty part, such as the
        // last field, which decodes to an empty string and would otherwise be dropped from the
        // count.
        String[] parts = query.substring(prefix.length(), query.length() - 1).split("\\*", -1);
        for (int i = 0; i < parts.length; i++) {
            parts[i] = new String(Base64.getDecoder().decode(parts[i].replace('_', '=')
                    .replace('#', '+')), StandardCharsets.UTF_8);
        }
        return parts;
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        // BigInteger with sign 1 reads the digest as positive, and %032X pads it to 32 uppercase
        // hex digits, the same form as the id part.
        return String.format("%032X", new BigInteger(1, digest));
    }

    @Test
    public void trackPage() throws Exception {
        tracker.trackPage("search");
        tracker.trackPage("/search");
        for (int i = 0; i < 2; i++) {
            // Both calls, with and without a leading slash, must give the same /search path after
            // the app URL.
            String[] p = parts(url(i), "pcrtgyuo");
            assertEquals(8, p.length);
            assertEquals(APP + "/search", p[0]);
            assertTrue(p[1].matches("[0-9A-F]{32}"));
            assertEquals("", p[2]);
            // A stamp such as t12-34-56h7 matches, and p[6] must be the MD5 of the id followed by
            // this stamp.
            assertTrue(p[3], p[3].matches("t\\d\\d-\\d\\d-\\d\\dh\\d+"));
            // The sr, lt and jv fields come as one query string, with jv always 0.
            assertTrue(p[4], p[4].matches("sr=\\d+x\\d+&lt=.+&jv=0"));
            assertEquals("page", p[5]);
            assertEquals(md5(p[1] + p[3]), p[6]);
            assertEquals("", p[7]);
        }
    }

    @Test
    public void trackExtraData() throws Exception {
        tracker.trackExtraData("d>>?");
        String url = url(0);
        // base64 "ZD4+Pw==" goes with '+' as '#' and '=' as '_'
        assertTrue(url, url.contains("*ZD4#Pw__*"));
        // In the extra format the data comes right after the path, which moves the id to p[2] and
        // gives seven parts instead of eight.
        String[] p = parts(url, "fqctyuo");
        assertEquals(7, p.length);
        assertEquals(APP + "/data", p[0]);
        assertEquals("d>>?", p[1]);
        assertTrue(p[2].matches("[0-9A-F]{32}"));
        assertEquals("extra", p[4]);
        assertEquals(md5(p[2] + p[3]), p[5]);
        assertEquals("", p[6]);
    }
}
