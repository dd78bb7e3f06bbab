/*
 * Runs the alarm screens inside MainActivity. The list is opened with openScreen and laid out at a
 * fixed size so that its rows bind. The add/edit form lands in R.id.content, apart from the list's
 * container. One test saves two alarms, switches one on and off, opens it for editing, re-creates
 * the activity, previews and saves. The other test adds a new alarm and declines the
 * battery-optimization prompt for good. Most state changes are checked in the cache, and the
 * switch states also after reloading from device storage.
 */
package ro.bravatra.radio.unique.fragments.alarms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import core.app.shared.base.utils.PreferenceUtils;
import lib.radio.core.common.data.cache.CacheManager;
import lib.radio.core.common.network.ContentServerTest;
import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.unique.activities.radio.MainActivity;
import shared.radio.app.core.model.alarm.Alarm;
import shared.radio.core.common.utils.AlarmsUtils;

/** The alarms list (screen 180) and the add/edit screen (300), opened in the drawer. */
@RunWith(RobolectricTestRunner.class)
public class AlarmsScreensTest extends ContentServerTest {

    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        // Emptied before MainActivity starts, so the list shows only the alarms saved during the
        // test.
        CacheManager.getAlarmsSource().clear();
        AlarmsUtils.initialize(context);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    /**
     * Saves an alarm on station and stream 1 with the given title, hour and on/off state; callers
     * read its id from the returned object.
     */
    private Alarm saved(String title, int hour, boolean enabled) {
        Alarm alarm = new Alarm();
        alarm.setTitle(title);
        alarm.hour = hour;
        alarm.enabled = enabled;
        alarm.stationId = 1;
        alarm.streamId = 1;
        AlarmsUtils.saveAlarm(context, alarm);
        return alarm;
    }

    private Fragment shown(int container) {
        // Idles the main looper so pending fragment transactions have run before the container is
        // queried.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(container);
    }

    private RecyclerView openList() {
        main.openScreen(180, true);
        RecyclerView list = shown(R.id.fragment_container).getView().findViewById(R.id.playlist);
        // An exact 1080 by 1920 size gives the list room to bind its rows, so positions can be
        // fetched as view holders.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private String title() {
        Toolbar toolbar = shown(R.id.fragment_container).getView().findViewById(R.id.toolbarUp);
        return toolbar.getTitle().toString();
    }

    @Test
    public void listShowsTheSavedAlarmsSwitchesOneAndOpensItForEditing() {
        saved("Work", 6, true);
        Alarm weekend = new Alarm();
        weekend.setTitle("Weekend");
        weekend.hour = 9;
        weekend.repeatType = 3;
        // These are the last two entries of the day array, Saturday and Sunday, as the days
        // asserted later show.
        weekend.day6 = weekend.day7 = true;
        weekend.stationId = weekend.streamId = 1;
        AlarmsUtils.saveAlarm(context, weekend);
        RecyclerView list = openList();
        assertEquals(2, list.getAdapter().getItemCount());
        // Rows follow the order in which the alarms were saved, so position 1 is "Weekend".
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Weekend", ((TextView) row.findViewById(R.id.rowTitle)).getText().toString());

        // On: set with AlarmManager and kept on the device; the ads notice shows once.
        ((CompoundButton) row.findViewById(R.id.alarmSwitch)).setChecked(true);
        // The switch changes the same Alarm object that was saved above.
        assertTrue(weekend.enabled);
        assertTrue(weekend.isScheduled);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The count is taken after scheduling, so the switch-off below should remove exactly one
        // alarm.
        int scheduled = shadowOf(alarmManager).getScheduledAlarms().size();
        assertTrue(ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        // The one-time flag for the ads notice reads false once that notice has been shown.
        assertFalse(PreferenceUtils.getBoolean(context, "SavedOneTimeVariables_alarmAdsMessage"));
        // Reloaded from storage to show that the enabled state was kept.
        CacheManager.getAlarmsSource().clear();
        AlarmsUtils.initialize(context);
        assertTrue(AlarmsUtils.getAlarm(weekend.id).enabled);

        // Off: cancelled.
        ((CompoundButton) openList().findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.alarmSwitch)).setChecked(false);
        assertFalse(AlarmsUtils.getAlarm(weekend.id).enabled);
        // Exactly one fewer scheduled alarm than after the switch was turned on.
        assertEquals(scheduled - 1, shadowOf(alarmManager).getScheduledAlarms().size());

        // A row opens the alarm in the form, titled for editing.
        openList().findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(300, main.getCurrentScreen());
        // The id being edited is stored in preferences; -1 is only the default for this read.
        assertEquals(weekend.id, PreferenceUtils.getInt(context, "_currentAlarmEdit", -1));
        // The toolbar shows the edit title, while the add test checks for the add title.
        assertEquals(main.getString(R.string.drawer_edit_alarms), title());
        assertTrue(shown(R.id.content) instanceof AddAlarmSettingsFragment);

        // A re-created screen (rotation) keeps the form.
        controller.recreate();
        // recreate builds a new activity instance, so main must be fetched again.
        main = controller.get();
        assertEquals(300, main.getCurrentScreen());
        assertTrue(shown(R.id.content) instanceof AddAlarmSettingsFragment);

        // The preview leaves the saved alarm's days; save returns to the list, the form goes with its screen.
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.menu_preview));
        // The preview leaves the stored days as they were saved: Saturday and Sunday.
        assertArrayEquals(new boolean[]{false, false, false, false, false, true, true}, AlarmsUtils.getAlarm(weekend.id).getDays());
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.menu_save));
        // Save returns to the list screen, and the form is removed from R.id.content.
        assertEquals(180, main.getCurrentScreen());
        assertTrue(shown(R.id.fragment_container) instanceof AlarmsFragment);
        assertNull(shown(R.id.content));
        // Still two alarms, which shows that editing did not add a copy.
        assertEquals(2, CacheManager.getInstance().getAlarms().size());
        assertArrayEquals(new boolean[]{false, false, false, false, false, true, true}, AlarmsUtils.getAlarm(weekend.id).getDays());
    }

    @Test
    public void addOpensAnEmptyFormAndThePowerPromptUntilDeclinedForGood() {
        // Registers a settings activity that answers the battery-optimization settings action in
        // the default category, so an intent for that action resolves.
        ComponentName power = new ComponentName("com.android.settings", "com.android.settings.PowerUsage");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(power);
        IntentFilter filter = new IntentFilter(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(power, filter);

        openList();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add));
        assertEquals(300, main.getCurrentScreen());
        // The default here is 0, so reading -1 shows the add path wrote -1 rather than leaving the
        // key unset.
        assertEquals(-1, PreferenceUtils.getInt(context, "_currentAlarmEdit", 0));
        assertEquals(main.getString(R.string.drawer_add_alarms), title());
        assertTrue(shown(R.id.content) instanceof AddAlarmSettingsFragment);

        // "No" with "do not ask again" ticked: the prompt is not shown the next time.
        MaterialDialog prompt = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertNotNull(prompt);
        // The prompt's checkbox is the "do not ask again" box.
        prompt.setPromptCheckBoxChecked(true);
        assertEquals(main.getString(R.string.power_title), prompt.getTitleView().getText().toString());
        prompt.getActionButton(DialogAction.NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Declining with the box ticked sets the power-options flag to false.
        assertFalse(PreferenceUtils.getBoolean(context, "SavedOneTimeVariables_powerOptions"));
        assertFalse(prompt.isShowing());
        // Clears the shadow's latest dialog, so a null below means no new dialog was shown.
        ShadowDialog.reset();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add));
        // Idles so the form, and any prompt with it, has had the chance to appear.
        shown(R.id.content);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
