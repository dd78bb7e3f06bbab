package ro.bravatra.radio.unique.activities.radio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import core.app.shared.base.utils.PreferenceUtils;
import ro.bravatra.radio.impuls.R;

/** The drawer shell: sections by screen id, the stream selector and the "add alarm" item. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;

    @Before
    public void openMain() {
        TestHost.freshProcess();
        activity = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("enableAds", true)).setup().get();
    }

    @Test
    public void drawerOpensEachSectionById() {
        assertEquals(10, activity.getCurrentScreen());
        for (int id : new int[]{20, 30, 40, 50, 60, 70, 80, 90, 150, 180, 190, 980, 10}) {
            activity.onMenuItemSelected(id, "");
            assertEquals(id, activity.getCurrentScreen());
        }
        // 110 is the stream selector, not a section.
        activity.onMenuItemSelected(110, "");
        assertEquals(10, activity.getCurrentScreen());
        Intent selector = shadowOf(activity).getNextStartedActivity();
        assertEquals("ro.bravatra.radio.unique.activities.dialogs.WelcomeActivity", selector.getComponent().getClassName());
        assertEquals(110L, selector.getLongExtra("ID", 0));
    }

    @Test
    public void addAlarmOpensScreen300ForANewAlarm() {
        activity.openSection(180, true);
        PreferenceUtils.putInt(activity, "_currentAlarmEdit", 5);
        shadowOf(activity).clickMenuItem(R.id.menu_add);
        assertEquals(300, activity.getCurrentScreen());
        assertEquals(-1, PreferenceUtils.getInt(activity, "_currentAlarmEdit", 0));

        // Back steps to the alarms, then home.
        activity.onBackPressed();
        activity.onBackPressed();
        assertEquals(10, activity.getCurrentScreen());
    }
}
