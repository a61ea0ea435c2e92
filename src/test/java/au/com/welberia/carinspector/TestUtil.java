package au.com.welberia.carinspector;

import android.os.Looper;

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
}
