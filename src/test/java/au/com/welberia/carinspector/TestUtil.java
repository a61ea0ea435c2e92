package au.com.welberia.carinspector;

import android.os.Looper;

import au.com.welberia.carinspector.util.SITracker;
import au.com.welberia.carinspector.util.UserCarHelper;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;

import static org.robolectric.Shadows.shadowOf;

/**
 * Lets pending work finish: support-v4's loaders run on their own thread pool, which Robolectric
 * does not control, and deliver on the main looper.
 */
public final class TestUtil {

    private TestUtil() {
    }

    public static void idle() throws Exception {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) Class
                .forName("android.support.v4.content.ModernAsyncTask")
                .getField("THREAD_POOL_EXECUTOR").get(null);
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
                    && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            Thread.sleep(10);
        }
    }

    /**
     * Drops the app's singletons, which keep the context (and the preferences) of the
     * Application that created them, while Robolectric makes a new Application per test.
     */
    public static void resetSingletons() throws Exception {
        for (Class<?> type : new Class<?>[] {UserCarHelper.class, SITracker.class}) {
            Field instance = type.getDeclaredField("_instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }
}
