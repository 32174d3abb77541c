/*
 * The host's part, played by Robolectric: starts the stand-in backend, points the app at it and
 * launches the app as Android's launcher does, from the MAIN/LAUNCHER intent the manifest declares.
 * It lets the main looper run, follows the screens the app starts (MainActivity without a session
 * starts the sign-in screen), prints the texts of the screen on top and saves a picture of it as
 * target/screen.png.
 *
 *   mvn -B -q test-compile exec:java -Dexec.mainClass=host.Launcher -Dexec.classpathScope=test
 *
 * Robolectric runs tests only, so the launch is a JUnit test that main runs.
 */
package host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.smart.coders.SocNetwork.api.APIService;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import backend.Backend;

import static org.robolectric.Shadows.shadowOf;

public final class Launcher {

    public static void main(String[] args) throws Exception {
        // The Android classes come as the plain android-all jar, as in the tests (see the pom).
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Backend backend = Backend.start(Integer.getInteger(Backend.PORT_PROPERTY, 0));
        System.setProperty(APIService.BACKEND_PROPERTY, backend.getUrl());
        System.out.println("Backend: " + backend.getUrl() + Backend.BASE_PATH);
        Result result = JUnitCore.runClasses(Launch.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        backend.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Launch {

        @Test
        public void launch() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ResolveInfo launcher = app.getPackageManager().resolveActivity(intent, 0);
            intent.setClassName(app.getPackageName(), launcher.activityInfo.name);

            Activity top = null;
            long end = System.currentTimeMillis() + 3000;
            while (intent != null || System.currentTimeMillis() < end) {
                if (intent != null) {
                    System.out.println("Started: " + intent.getComponent().getClassName());
                    top = Robolectric.buildActivity(
                            Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                            .setup().get();
                    end = System.currentTimeMillis() + 3000;
                }
                // Frames go by while the backend's answers come in on their own threads.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
                Thread.sleep(16);
                intent = shadowOf(app).getNextStartedActivity();
            }

            View screen = top.getWindow().getDecorView();
            System.out.println("Screen: " + top.getClass().getName());
            print(screen);
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            File file = new File("target/screen.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: " + file.getAbsolutePath());
        }

        /** The texts and hints of the shown views, in the order of the view tree. */
        private static void print(View view) {
            if (!view.isShown()) {
                return;
            }
            if (view instanceof TextInputLayout && ((TextInputLayout) view).getHint() != null) {
                System.out.println("  [" + ((TextInputLayout) view).getHint() + "]");
            }
            if (view instanceof TextView) {
                TextView text = (TextView) view;
                if (text.getText().length() > 0) {
                    System.out.println("  " + text.getText());
                } else if (text.getHint() != null) {
                    System.out.println("  [" + text.getHint() + "]");
                }
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    print(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
