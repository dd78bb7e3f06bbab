/*
 * Tests the settings preference fragment under Robolectric. Tests store preference values or load
 * the config from the test content server. Then they attach a new fragment to a bare
 * FragmentActivity's content view, click or change entries, and check summaries, stored values,
 * the dialogs shown and the activities or service commands started. The helpers share the activity
 * and fragment fields, so open() must run before pref() or started(). The about and support tests
 * call loadConfig() first so their config-backed entries have data. One test drives MainActivity's
 * drawer instead of the bare activity.
 */
package ro.bravatra.radio.unique.fragments.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.widget.SeekBar;
import android.widget.TimePicker;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import app.radio.shared.core.tasks.config.ConfigLoadTask;
import core.app.shared.base.utils.PreferenceUtils;
import lib.radio.core.common.data.cache.CacheClearer;
import lib.radio.core.common.network.ContentServerTest;
import lib.radio.core.common.utils.BroadcastUtils;
import radio.core.app.base.storage.CacheDatabase;
import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.unique.activities.radio.MainActivity;
import ro.bravatra.radio.unique.activities.radio.TestHost;

/**
 * The settings screen on the sample config, hosted as the settings host places it (in the
 * activity's content).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsPreferenceFragmentTest extends ContentServerTest {

    /**
     * Set by open(). The test reads started activities from its shadow and checks isFinishing() on
     * it after a language change.
     */
    private FragmentActivity activity;
    /**
     * Replaced on each open(). The drawer test replaces it with the fragment MainActivity places
     * in R.id.content.
     */
    private SettingsPreferenceFragment settings;

    /**
     * The theme is set on the activity before setup() runs its lifecycle, so it is in place when
     * views are inflated. The AppCompat preference and dialog widgets expect an AppCompat theme.
     * Each call builds a new activity and fragment, which is how supportEntries re-reads a changed
     * config.
     */
    private void open() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        controller.get().setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
        activity = controller.setup().get();
        settings = new SettingsPreferenceFragment();
        // commitNow attaches the fragment synchronously, so its preferences can be found right
        // after open() returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, settings).commitNow();
    }

    /**
     * Returns null for an unknown key, and callers dereference it at once, so a missing key fails
     * the test with a NullPointerException.
     */
    private Preference pref(String key) {
        return settings.findPreference(key);
    }

    /**
     * Takes whichever dialog was shown last anywhere in the app. The cast fails if that dialog is
     * not a MaterialDialog.
     */
    private static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Pops the next intent from the shadow's queue of started activities. Each call consumes one,
     * and the result is null when none is left.
     */
    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Clears the home cache, runs the config load task and then blocks in TestHost.await until
     * CacheClearer holds a config.
     */
    private void loadConfig() throws Exception {
        CacheClearer.getHomeCache().clear();
        new ConfigLoadTask(context, true).execute();
        TestHost.await(() -> CacheClearer.getInstance().getConfig() != null);
    }

    @Test
    public void showsTheStoredValuesAndStoresChanges() {
        // These are stored before open() so the fragment reads them while building its entries.
        // For example, snooze 15 shows as "15 minutes" and a minimum buffer of "10" as "10 seconds
        // at least".
        PreferenceUtils.putInt(context, "alarm_snooze_minutes", 15);
        PreferenceUtils.putString(context, "messages_name", "Ana");
        PreferenceUtils.putString(context, "device_name", "Telefon");
        PreferenceUtils.putString(context, "buffer_min_size", "10");
        open();

        // With no stored hours the notification window reads 00:00 to 23:59. The Wi-Fi buffer and
        // focus level were never stored, so their summaries show the defaults of 10 seconds and
        // 30%.
        assertEquals("Between 00:00 and 23:59", pref("limit_notifications").getSummary().toString());
        assertEquals("15 minutes", pref("alarm_snooze_minutes").getSummary().toString());
        assertEquals("Your name (Ana)", pref("messages_name").getTitle().toString());
        assertEquals("Your location", pref("messages_location").getTitle().toString());
        assertEquals("Telefon", pref("device_name").getSummary().toString());
        assertEquals("10 seconds at least", pref("buffer_min_size").getSummary().toString());
        assertEquals("10 seconds on Wi-Fi", pref("wifi_buffer_before").getSummary().toString());
        assertEquals("30%", pref("audio_focus_level").getSummary().toString());

        EditTextPreference location = settings.findPreference("messages_location");
        // Mirrors what the text dialog's OK does: the change listener is asked first, and setText
        // stores the value only after it returns true. The title then carries the new text, and
        // the stored string is readable through PreferenceUtils.
        assertTrue(location.callChangeListener("Cluj"));
        location.setText("Cluj");
        assertEquals("Your location (Cluj)", location.getTitle().toString());
        assertEquals("Cluj", PreferenceUtils.getString(context, "messages_location", null));
        EditTextPreference device = settings.findPreference("device_name");
        assertTrue(device.callChangeListener("Tableta"));
        device.setText("Tableta");
        assertEquals("Tableta", device.getSummary().toString());
        assertEquals("Tableta", PreferenceUtils.getString(context, "device_name", null));

        // The switch writes to the same store PreferenceUtils reads, so unchecking it is enough to
        // make the stored boolean false.
        SwitchPreferenceCompat analytics = settings.findPreference("analytics_enable");
        analytics.setChecked(false);
        assertFalse(PreferenceUtils.getBoolean(context, "analytics_enable"));
    }

    @Test
    public void notificationHoursAndSnoozeAreChosenInDialogs() {
        open();
        // The click opens a MaterialDialog with two TimePickers. The positive button stores the
        // start and end hour and minute. Start 9 with its minute left at 0, plus end 21:30, gives
        // the summary "Between 09:00 and 21:30".
        pref("limit_notifications").performClick();
        MaterialDialog hours = dialog();
        ((TimePicker) hours.getCustomView().findViewById(R.id.timePickerStart)).setCurrentHour(9);
        TimePicker end = hours.getCustomView().findViewById(R.id.timePickerEnd);
        end.setCurrentHour(21);
        end.setCurrentMinute(30);
        hours.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(9, PreferenceUtils.getInt(context, "interval_start_notifications_hour", -1));
        assertEquals(30, PreferenceUtils.getInt(context, "interval_end_notifications_minute", -1));
        assertEquals("Between 09:00 and 21:30", pref("limit_notifications").getSummary().toString());

        pref("alarm_snooze_minutes").performClick();
        MaterialDialog snooze = dialog();
        // With 15 stored earlier in no other test, the unset snooze value selects index 2.
        // Choosing index 4 and confirming stores 20 and shows "20 minutes".
        assertEquals(2, snooze.getSelectedIndex());
        snooze.setSelectedIndex(4);
        snooze.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(20, PreferenceUtils.getInt(context, "alarm_snooze_minutes", -1));
        assertEquals("20 minutes", pref("alarm_snooze_minutes").getSummary().toString());
    }

    @Test
    public void batteryOptimisationAsksForTheExemption() {
        open();
        // The click starts the system request to ignore battery optimizations, with a data URI of
        // "package:" followed by the app's package name.
        pref("battery_optimization").performClick();
        Intent request = started();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.getAction());
        assertEquals("package:" + context.getPackageName(), request.getDataString());
    }

    @Test
    public void audioFocusSwitchesAndLevelDialog() {
        open();
        // Checking "ignore" disables both the stop and level entries. Unchecking it enables the
        // level entry again.
        SwitchPreferenceCompat ignore = settings.findPreference("audio_focus_ignore");
        ignore.setChecked(true);
        assertFalse(pref("audio_focus_stop").isEnabled());
        assertFalse(pref("audio_focus_level").isEnabled());
        ignore.setChecked(false);
        assertTrue(pref("audio_focus_level").isEnabled());

        // The dialog's seek bar starts at the default 30. The negative button discards the moved
        // value, so nothing is stored and -1 is read. The positive button stores 55 and updates
        // the summary. The neutral button puts 30 back and stores it.
        pref("audio_focus_level").performClick();
        MaterialDialog level = dialog();
        SeekBar bar = level.getCustomView().findViewById(R.id.seekBar);
        assertEquals(30, bar.getProgress());
        bar.setProgress(55);
        level.getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals(-1, PreferenceUtils.getInt(context, "audio_focus_level", -1));

        pref("audio_focus_level").performClick();
        level = dialog();
        ((SeekBar) level.getCustomView().findViewById(R.id.seekBar)).setProgress(55);
        level.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(55, PreferenceUtils.getInt(context, "audio_focus_level", -1));
        assertEquals("55%", pref("audio_focus_level").getSummary().toString());

        pref("audio_focus_level").performClick();
        dialog().getActionButton(DialogAction.NEUTRAL).performClick();
        assertEquals(30, PreferenceUtils.getInt(context, "audio_focus_level", -1));
        assertEquals("30%", pref("audio_focus_level").getSummary().toString());
    }

    @Test
    public void bufferChangesResetThePlayerOnBackWithTheMaximumNotBelowTheMinimum() {
        // Raising the minimum to 20 also raises the stored maximum to 20. A maximum of 10, below
        // the minimum, leaves 20 in place. No service command is sent while the screen stays open.
        open();
        ((ListPreference) settings.findPreference("buffer_min_size")).setValue("20");
        assertEquals("20", PreferenceUtils.getString(context, "buffer_max_size", null));
        ((ListPreference) settings.findPreference("buffer_max_size")).setValue("10");
        assertEquals("20", PreferenceUtils.getString(context, "buffer_max_size", null));
        assertEquals("20 seconds at most", pref("buffer_max_size").getSummary().toString());
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());

        // onBackPressed returns false, which leaves the back press to the host. It sends one
        // SERVICE_ACTION_CMD carrying the reset-player command name, because a buffer value
        // changed.
        assertFalse(settings.onBackPressed());
        Intent reset = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(BroadcastUtils.SERVICE_ACTION_CMD, reset.getAction());
        assertEquals("ro.bravatra.radio.impuls.SERVICE_RESET_PLAYER", reset.getStringExtra(BroadcastUtils.EXTRA_COMMAND_NAME));
        // Applied once: a second back sends nothing.
        assertFalse(settings.onBackPressed());
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());
    }

    @Test
    public void inTheDrawerBackAppliesWhatChangedAndMessageOpensScreen190() {
        // Menu item 980 puts the settings fragment into R.id.content once the main looper runs the
        // pending transaction.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onMenuItemSelected(980, "");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        settings = (SettingsPreferenceFragment) main.getSupportFragmentManager().findFragmentById(R.id.content);
        ((ListPreference) settings.findPreference("wifi_buffer_before")).setValue("20");

        // Back in the drawer applies the changed Wi-Fi buffer through the same reset command. The
        // current screen becomes 10.
        main.onBackPressed();
        Intent reset = shadowOf(main.getApplication()).getNextStartedService();
        while (reset != null && reset.getAction() == null) { // the main screen's binding to the player service
            reset = shadowOf(main.getApplication()).getNextStartedService();
        }
        assertEquals("ro.bravatra.radio.impuls.SERVICE_RESET_PLAYER", reset.getStringExtra(BroadcastUtils.EXTRA_COMMAND_NAME));
        assertEquals(10, main.getCurrentScreen());
        // The settings left with their screen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.content));

        main.onMenuItemSelected(980, "");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        settings = (SettingsPreferenceFragment) main.getSupportFragmentManager().findFragmentById(R.id.content);
        // The support message entry switches MainActivity to screen 190.
        pref("support_message").performClick();
        assertEquals(190, main.getCurrentScreen());
    }

    @Test
    public void languageChangeAsksToRestartAndAppliesTheLanguage() {
        // Applying a language changes the JVM default locale. The finally block puts the old one
        // back so later tests are not affected.
        Locale before = Locale.getDefault();
        try {
            open();
            ((ListPreference) settings.findPreference("language_code")).setValue("en");
            assertEquals("App language (English)", pref("language_code").getSummary().toString());
            MaterialDialog ask = dialog();
            assertEquals(activity.getString(R.string.lang_change_msj), ask.getContentView().getText().toString());
            assertNull(shadowOf(activity.getApplication()).getNextStartedService());

            ask.getActionButton(DialogAction.POSITIVE).performClick();
            assertEquals("en", Locale.getDefault().getLanguage());
            assertTrue("the push token is sent again", PreferenceUtils.getLong(context, "cacheGCMData", -1) > 0);
            assertTrue(activity.isFinishing());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void aboutEntries() throws Exception {
        loadConfig();
        // A 2048-byte file in the cache directory gives an app size of 2048 / 1024 = "2 KB".
        File cached = new File(context.getCacheDir(), "cached");
        Files.write(cached.toPath(), new byte[2048]);
        open();
        assertEquals("Aplicație neoficială", pref("aboutApp_unofficial").getTitle().toString());
        assertNotNull(pref("aboutApp_version").getSummary());
        assertTrue(pref("aboutApp_version").getSummary().toString().contains("(build: "));
        assertEquals("2 KB", pref("app_size").getSummary().toString());

        // The email is sent through a chooser, so the intent holding the address is the
        // EXTRA_INTENT of the started one.
        pref("app_email").performClick();
        Intent email = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("contact@example.com", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // The click does not delete anything yet: it shows delete_cache_tobe and stores 1 under
        // "cacheDB". clearIfMarked then deletes the cached file and removes the mark, so the
        // stored value reads -1 again.
        pref("app_size").performClick();
        assertEquals(activity.getString(R.string.delete_cache_tobe), pref("app_size").getSummary().toString());
        assertEquals(1L, PreferenceUtils.getLong(context, "cacheDB", -1));
        CacheDatabase.getInstance(context).clearIfMarked(); // what the next start does
        assertFalse(cached.exists());
        assertEquals(-1L, PreferenceUtils.getLong(context, "cacheDB", -1));

        // The version entry opens the app's store details page, and the creator entry opens its
        // link.
        pref("aboutApp_version").performClick();
        assertTrue(started().getDataString().endsWith("details?id=ro.bravatra.radio.impuls"));
        pref("aboutApp_created").performClick();
        assertEquals("https://example.com/", started().getDataString());
    }

    @Test
    public void supportEntries() throws Exception {
        loadConfig();
        open();
        // The share entry is visible while the config has a share message. Its chooser wraps the
        // share text.
        assertTrue(pref("support_share").isVisible());
        pref("support_share").performClick();
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Ascultă Radio Impuls oriunde ai fi! https://play.google.com/store/apps/details?id=ro.bravatra.radio.impuls",
                share.getStringExtra(Intent.EXTRA_TEXT));

        pref("support_feedback").performClick();
        assertEquals("ro.bravatra.radio.unique.activities.dialogs.FeedbackActivity", started().getComponent().getClassName());
        pref("support_report").performClick();
        assertEquals("ro.bravatra.radio.unique.activities.dialogs.ReportActivity", started().getComponent().getClassName());
        pref("support_rate").performClick();
        assertEquals("ro.bravatra.radio.unique.activities.dialogs.RateActivity", started().getComponent().getClassName());
        pref("privacy_policy").performClick();
        // The privacy page URL is the server's base URL without its trailing slash, plus the page
        // path.
        assertEquals(server.getBaseUrl().replaceAll("/$", "") + "/files/pages/privacy.txt", started().getDataString());
        pref("terms_service").performClick();
        assertTrue(started().getDataString().endsWith("/files/pages/terms.txt"));

        // This changes the shared config object in place, and a new open() then hides the share
        // entry because the message is empty.
        CacheClearer.getInstance().getConfig().shareMessage = "";
        open();
        assertFalse(pref("support_share").isVisible());
    }
}
