package ro.bravatra.radio.impuls;

import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import ro.bravatra.radio.host.ScreenDump;

/**
 * The Wear app's start (README): Robolectric is the host. It starts the launcher activity with the
 * app's own Application class, prints the screen's visible texts and writes a screenshot.
 * -Dpage=1 shows the second page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w240dp-h240dp-xhdpi")
public class StartWear {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        int page = Integer.getInteger("page", 0);
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(page, false);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ScreenDump.dump(activity, new File("target/screenshots/wear-page" + page + ".png"));
    }
}
