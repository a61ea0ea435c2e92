/*
 * Checks ACRA's notification mode within one test process: a handled exception leaves exactly one
 * .stacktrace file in the app's files directory and posts nothing, and a later ACRA start finds
 * that report and posts one notification built from the app's crash strings.
 */
package au.com.welberia.carinspector;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Crash reports: ACRA in notification mode writes a report and notifies at the next start. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    /** Starts ACRA afresh for this test's application, as a new process would. */
    private static void startAcra(Application app) throws Exception {
        // Clears ACRA's static state by reflection so init runs again; each name must match a
        // declared ACRA field or getDeclaredField throws.
        for (String name : new String[] {"mApplication", "mReportsCrashes",
                "errorReporterSingleton", "configProxy", "mPrefListener"}) {
            Field field = ACRA.class.getDeclaredField(name);
            field.setAccessible(true);
            // These fields are static, so the target object is null.
            field.set(null, null);
        }
        ACRA.init(app);
    }

    @Test
    public void crashLeavesReportAndNotifiesAtNextStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        startAcra(app);
        ShadowNotificationManager notifications = shadowOf(
                (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        ACRA.getErrorReporter().handleException(new RuntimeException("test crash"));
        File[] reports = app.getFilesDir().listFiles((dir, name) -> name.endsWith(".stacktrace"));
        assertEquals(1, reports.length);
        // No notification yet, because notification mode reports at the next start.
        assertEquals(0, notifications.size());

        startAcra(app);
        // The second start finds the stored report and posts exactly one notification.
        assertEquals(1, notifications.size());
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals(app.getString(R.string.crash_notif_ticker_text), notification.tickerText);
        assertEquals(app.getString(R.string.crash_notif_title),
                notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(app.getString(R.string.crash_notif_text),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
