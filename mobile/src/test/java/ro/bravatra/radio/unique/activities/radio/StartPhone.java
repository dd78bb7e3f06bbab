package ro.bravatra.radio.unique.activities.radio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import ro.bravatra.radio.host.ScreenDump;
import ro.bravatra.radio.stubs.content.ContentServer;

/**
 * The phone app's start (README): Robolectric is the host. It runs the content stand-in on the
 * sample data, starts the launcher activity (SplashActivity) and follows the screens it opens, as
 * a user would, to the screen reached; then prints that screen's texts and writes a screenshot.
 * -Dsetup=done starts as a user who went through the setup before.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartPhone {

    @Test
    public void start() throws Exception {
        TestHost.freshProcess();
        ContentServer server = TestHost.startServer(TestHost.SAMPLE_DATA);
        try {
            if ("done".equals(System.getProperty("setup"))) {
                TestHost.setupDone();
            }
            Activity activity = Robolectric.buildActivity(SplashActivity.class,
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().visible().get();
            while (true) {
                Activity shown = activity;
                Intent[] next = new Intent[1];
                TestHost.await(() -> (next[0] = shadowOf(shown).getNextStartedActivity()) != null
                        || (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing())
                        || !(shown instanceof SplashActivity));
                if (next[0] == null) {
                    break;
                }
                Class<? extends Activity> screen;
                try {
                    screen = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
                } catch (ClassNotFoundException e) {
                    System.out.println("next screen, not in the build yet: " + next[0].getComponent().getClassName());
                    break;
                }
                activity = Robolectric.buildActivity(screen, next[0]).setup().visible().get();
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                ScreenDump.dump(activity, new File("target/screenshots/phone.png"));
                System.out.println("== dialog ==");
                for (String text : ScreenDump.visibleTexts(dialog.getWindow().getDecorView())) {
                    System.out.println(text);
                }
            } else {
                ScreenDump.dump(activity, new File("target/screenshots/phone.png"));
            }
        } finally {
            server.stop();
        }
    }
}
