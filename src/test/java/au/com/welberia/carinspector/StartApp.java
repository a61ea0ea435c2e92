/*
 * Resolves the launcher activity through the package manager, as the system would, and builds it
 * through the full lifecycle. It then waits for loaders and writes a PNG of the decor view into
 * the build directory. Native graphics mode is needed so that drawing the view produces real
 * pixels.
 */
package au.com.welberia.carinspector;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android does, under Robolectric: the manifest's application, then its
 * launcher activity; saves a screenshot of the first screen. Not part of the default test run:
 * mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        CarInspector app = (CarInspector) RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // Takes the first match for the launcher intent; with no launcher entry, get(0) throws and
        // the test fails here.
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        Class<? extends Activity> launcher =
                Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        TestUtil.idle();

        View root = activity.getWindow().getDecorView();
        // The bitmap is sized from the decor view after setup() has laid it out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + launcher.getSimpleName() + " with database "
                + app.getDatabasePath("carinspector.db") + "; screenshot: " + png);
    }
}
