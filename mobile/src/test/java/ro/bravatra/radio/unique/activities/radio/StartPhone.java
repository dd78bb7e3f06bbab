package ro.bravatra.radio.unique.activities.radio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.ThreadPoolExecutor;

import ro.bravatra.radio.host.ScreenDump;
import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.stubs.content.ContentServer;
import ro.bravatra.radio.unique.activities.dialogs.WelcomeActivity;

/**
 * The phone app's start (README): Robolectric is the host. It runs the content stand-in on the
 * sample data, starts the launcher activity (SplashActivity) and follows the screens it opens, as
 * a user would (on a first start it makes the setup's choices), to the screen reached; then prints
 * that screen's texts and writes a screenshot.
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
            // The screens open one over the other, as in the app's task: the one below stops while
            // one is on top, and comes back when it finishes.
            Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
            screens.push(Robolectric.buildActivity(SplashActivity.class,
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().visible());
            Activity activity = null;
            for (int steps = 0; steps < 30; steps++) {
                activity = screens.peek().get();
                Activity shown = activity;
                if (shown instanceof WelcomeActivity) {
                    if (!chooseOnSetup(shown)) {
                        break;
                    }
                    TestHost.await(() -> true);
                } else {
                    TestHost.await(() -> shadowOf(shown).peekNextStartedActivity() != null
                            || (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing())
                            || !(shown instanceof SplashActivity));
                }
                Intent next = shadowOf(shown).getNextStartedActivity();
                if (next == null) {
                    if (shown.isFinishing() && screens.size() > 1) {
                        screens.pop();
                        screens.peek().restart().resume();
                        continue;
                    }
                    if (shown instanceof WelcomeActivity) {
                        continue;
                    }
                    break;
                }
                Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                screens.peek().pause().stop();
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, next);
                shadowOf(controller.get()).setIsTaskRoot(false);
                screens.push(controller.setup().visible());
            }
            // the screen's loads end (they run one after the other on the AsyncTask threads)
            ThreadPoolExecutor loads = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            int[] quiet = {0};
            TestHost.await(() -> (quiet[0] = loads.getActiveCount() == 0 && loads.getQueue().isEmpty() ? quiet[0] + 1 : 0) > 20);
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

    /** The user's choice on the setup panel shown: English, the first station, its first stream, the notifications as they are, the notice read. */
    private static boolean chooseOnSetup(Activity setup) {
        String[] step = {null};
        if (visible(setup, R.id.viewLanguage)) {
            setup.findViewById(R.id.btnEn).performClick();
            step[0] = "language: English";
        } else if (visible(setup, R.id.viewStationsMultiFreq)) {
            step[0] = "list: " + ((TextView) setup.findViewById(R.id.stationsMultiFreqTitle)).getText() + ", the first";
            TestHost.tapRow(setup, R.id.listMultiFreq, 0);
        } else if (visible(setup, R.id.viewStationsMultiStreams)) {
            step[0] = "carousel: " + ((TextView) setup.findViewById(R.id.stationsMultiStreamsTitle)).getText() + ", the first";
            TestHost.tapRow(setup, R.id.listMultiStreams, 0);
        } else if (visible(setup, R.id.viewNotifications)) {
            setup.findViewById(R.id.saveButton).performClick();
            step[0] = "notifications: saved";
        } else if (visible(setup, R.id.viewUnofficial)) {
            setup.findViewById(R.id.okButton).performClick();
            step[0] = "notice: OK";
        }
        if (step[0] != null) {
            System.out.println("setup, " + step[0]);
        }
        return step[0] != null || setup.isFinishing();
    }

    private static boolean visible(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.getVisibility() == View.VISIBLE;
    }
}
