package core.app.shared.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.radio.common.lib.app.AppSettings;
import ro.bravatra.radio.unique.extensions.preferences.preference.BlueColoredList;

/** One preferences file under all the helpers' former names and the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void languageWrittenByWelcomeIsReadBySettingsScreenAndHelpers() {
        // WelcomeActivity writes it through the former Prefs helper.
        PreferenceUtils.putString(context, "language_code", "en");

        PreferenceManager manager = new PreferenceManager(context);
        PreferenceScreen screen = manager.createPreferenceScreen(context);
        BlueColoredList list = new BlueColoredList(context, null);
        list.setKey("language_code");
        screen.addPreference(list);
        assertEquals("en", list.getValue());
        assertEquals("en", AppSettings.getLanguage(context));
    }

    @Test
    public void oneTimeFlagsReadTrueUntilWritten() {
        assertTrue(PreferenceUtils.getBoolean(context, "SavedOneTimeVariables_alarmAdsMessage"));
        assertFalse(PreferenceUtils.getBoolean(context, "mobile_data_3g"));
        PreferenceUtils.putBoolean(context, "SavedOneTimeVariables_alarmAdsMessage", false);
        assertFalse(PreferenceUtils.getBoolean(context, "SavedOneTimeVariables_alarmAdsMessage"));
    }
}
