/*
 * Launches the app's launcher activity under Robolectric and writes a PNG of its first screen. The
 * activity class comes from the manifest through the package manager's launch intent rather than
 * being named here. Native graphics mode lets View.draw produce real pixels for the saved picture.
 */
package cn.com.ixvelor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import cn.com.ixvelor.testing.ServerRule;

/**
 * The start command (README, "Start"): starts the stand-in server, then the app as its host does
 * (the manifest's application, then its launcher activity), and saves a picture of the screen to
 * target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs create, start, post-create, resume and visible, so the view tree is laid
        // out with a size before it is drawn.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        // let the start-up's worker threads answer
        long end = System.currentTimeMillis() + 2000;
        // Runs for a fixed two seconds rather than until some condition holds, calling idleUntil
        // with an always-true condition every 100 ms. Anything that takes longer is not in the
        // picture.
        while (System.currentTimeMillis() < end) {
            ServerRule.idleUntil(() -> true);
            Thread.sleep(100);
        }
        View screen = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so this needs the decor view to have been
        // laid out.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The relative path resolves against the test run's working directory.
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(launch.getComponent().getClassName() + " started; screen saved to " + file.getAbsolutePath());
    }
}
