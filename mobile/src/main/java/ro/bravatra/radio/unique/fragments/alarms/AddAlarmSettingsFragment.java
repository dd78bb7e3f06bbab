/*
 * Runs an add-or-edit form for one alarm on a preference screen. Every field is staged in shared
 * preferences under fixed keys, and an Alarm is built from those stored values only when the user
 * saves or previews. onCreatePreferences assigns the keys and then does one of two things: for a
 * new alarm it resets the stored values before inflating, and for an existing alarm it copies that
 * alarm into them after inflating. Then updateSummaries draws each summary and attaches the picker
 * handlers. Station, stream, time, repeat and volume are edited in MaterialDialog pickers that
 * write back to the same keys and refresh their own summary. The options menu checks that a
 * station id and a stream id are stored, then saveAlarm turns the staged values into an Alarm
 * through createAlarm and hands it to AlarmsUtils.
 */
package ro.bravatra.radio.unique.fragments.alarms;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import androidx.appcompat.widget.AppCompatToggleButton;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.Calendar;

import shared.radio.app.core.model.alarm.Alarm;
import lib.radio.common.base.model.entities.stations.Station;
import shared.radio.app.core.model.station.entity.StationStream;

import lib.radio.core.common.data.cache.CacheClearer;
import lib.radio.core.common.data.cache.CacheManager;
import kit.radio.core.common.utils.AppUtils;
import shared.radio.core.common.utils.AlarmsUtils;
import kit.radio.core.common.helpers.Logger;
import core.app.shared.base.utils.PreferenceUtils;

import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.unique.App;
import ro.bravatra.radio.unique.extensions.app.RSRadioButton;
import ro.bravatra.radio.unique.extensions.app.RSTextView;
import ro.bravatra.radio.unique.extensions.preferences.preference.BlueColoredEditTextPreference;
import ro.bravatra.radio.unique.extensions.preferences.preference.BlueColoredList;
import ro.bravatra.radio.unique.extensions.preferences.preference.BlueColoredSimplePreference;
import ro.bravatra.radio.unique.utils.ActivityUtils;

/**
 * Listens to shared-preference changes only to refresh the two list-backed summaries, duration and
 * volume ramp. Every other field sets its own summary inside its dialog callback.
 */
public class AddAlarmSettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String TAG = "AddAlarmSettingsFragment";
    /**
     * A stored station or stream id at or below this value counts as not chosen. clearFields
     * writes 0L, so a fresh form fails both checks until a station and a stream are picked.
     */
    public static final int UNSET = 0;
    /**
     * Holds the duration key, assigned in onCreatePreferences along with the other keys below.
     * Duration is stored as a string because it backs a list preference.
     */
    private String durationKey;
    /**
     * Holds the station key. The station name is stored under this key and its numeric id under
     * this key plus "_ID".
     */
    private String stationKey;
    /**
     * Holds the stream key. The stream name is stored under this key and its id under this key
     * plus "_ID"; the save and preview checks read that id.
     */
    private String qualityKey;
    /**
     * Holds the title key. The title is plain text, edited by the EditText preference.
     */
    private String titleKey;
    /**
     * Used as a stem: values are stored under "_hour", "_minute" and "_date" (epoch milliseconds)
     * added to this key.
     */
    private String timeKey;
    /**
     * Used as a stem: the repeat code is stored under "_val", and the custom day flags under
     * "_val_1" to "_val_7" added to this key.
     */
    private String repeatKey;
    /**
     * Used as a stem: the volume percent, 0 to 100, is stored under "_val" added to this key.
     */
    private String volumeKey;
    /**
     * Holds the volume-ramp key. Its value is stored as a string, because it backs a list
     * preference, and createAlarm parses it to an int.
     */
    private String increaseVolumeKey;
    /**
     * Holds the screen-awake key. clearFields stores a boolean under it, and createAlarm reads it
     * back with getFlag.
     */
    private String screenAwakeKey;
    /**
     * The preference views are looked up by key after the XML is inflated. A view stays null if
     * the resource has no such key, and updateSummaries checks each one before use.
     */
    private BlueColoredList durationPref;
    private BlueColoredSimplePreference stationPref;
    private BlueColoredSimplePreference qualityPref;
    private BlueColoredEditTextPreference titlePref;
    private BlueColoredSimplePreference timePref;
    private BlueColoredSimplePreference repeatPref;
    private BlueColoredSimplePreference volumePref;
    private BlueColoredList increaseVolumePref;
    /**
     * Holds the alarm being edited, or null for a new one. createAlarm fills this object in place
     * and creates it when null, so later saves from the same form write into the same object.
     */
    private Alarm alarm;
    /**
     * Holds the last dialog shown of each kind. Each show method dismisses the previous one before
     * building a new one, and onPause dismisses all five.
     */
    private MaterialDialog stationDialog;
    private MaterialDialog qualityDialog;
    private MaterialDialog timeDialog;
    private MaterialDialog repeatDialog;
    private MaterialDialog volumeDialog;
    /**
     * Holds the station picked in this session. Stored values do not restore it, so when editing
     * an existing alarm the stream picker first sends the user through the station picker.
     */
    private Station selectedStation;
    /**
     * Holds the stream picked in this session. It is cleared whenever a new station is picked,
     * because a stream belongs to one station.
     */
    private StationStream selectedStream;

    /**
     * Looks up the alarm through AlarmsUtils.findAlarm. A null result makes the form behave as a
     * new alarm: its fields are cleared, and delete shows the loading error.
     */
    public AddAlarmSettingsFragment(int alarmId) {
        this.alarm = AlarmsUtils.findAlarm(alarmId);
    }

    /**
     * The form as the fragment manager re-creates it (rotation, language change): the alarm stored
     * under "_currentAlarmEdit".
     */
    public AddAlarmSettingsFragment() {
        // Uses -1 as the fallback id when nothing is stored under that key, and passes it to
        // findAlarm like any other id.
        this(PreferenceUtils.getInt(App.getAppContext(), "_currentAlarmEdit", -1));
    }

    /**
     * Reads each staged value back from preferences and sets the matching summary. When a stored
     * string is null or empty it falls back to the hint resource. It also attaches the click
     * handlers that open the pickers, so it must run after the preferences are found in
     * onCreatePreferences.
     */
    private void updateSummaries() {
        try {
            final Context context = this.getContext();
            if (this.stationPref != null) {
                // The station label is the stored name. The id used by save lives separately under
                // stationKey plus "_ID".
                final String stationName = PreferenceUtils.getString(context, this.stationKey, "");
                if (stationName != null && !stationName.isEmpty()) {
                    this.stationPref.setSummary(stationName);
                } else {
                    this.stationPref.setSummary(R.string.alarms_add_radio_station_summary);
                }
                // Returning false from this handler marks the click as not handled.
                this.stationPref.setOnPreferenceClickListener(this::onStationPreferenceClick);
            }
            if (this.qualityPref != null) {
                final String streamName = PreferenceUtils.getString(context, this.qualityKey, "");
                if (streamName != null && !streamName.isEmpty()) {
                    this.qualityPref.setSummary(streamName);
                } else {
                    this.qualityPref.setSummary(R.string.alarms_add_station_quality_summary);
                }
                this.qualityPref.setOnPreferenceClickListener(this::onQualityPreferenceClick);
            }
            if (this.titlePref != null) {
                final String title = PreferenceUtils.getString(context, this.titleKey, "");
                if (title != null && !title.isEmpty()) {
                    this.titlePref.setSummary(title);
                } else {
                    this.titlePref.setSummary(R.string.alarms_add_title_summary);
                }
                // Returning true lets the EditText preference keep the new text; this listener
                // only copies it into the summary. Returning false would reject the edit.
                this.titlePref.setOnPreferenceChangeListener((preference, newValue) -> {
                    preference.setSummary(String.valueOf(newValue));
                    return true;
                });
            }
            if (this.timePref != null) {
                // If no hour or minute is stored, the current clock time is used, so a form with
                // no stored time shows the present time.
                final int hour = PreferenceUtils.getInt(context, this.timeKey + "_hour", Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
                final int minute = PreferenceUtils.getInt(context, this.timeKey + "_minute", Calendar.getInstance().get(Calendar.MINUTE));

                // Pads both parts to two digits, so hour 7 and minute 5 show as "07:05".
                this.timePref.setSummary(String.format("%s:%s", String.format("%02d", hour), String.format("%02d", minute)));
                this.timePref.setOnPreferenceClickListener(this::showTimeDialog);
            }
            if (this.durationPref != null) {
                // getEntry gives the visible label of the list's current value, not the stored
                // value string.
                this.durationPref.setSummary(durationPref.getEntry());
            }
            if (this.repeatPref != null) {
                final String repeatValueKey = this.repeatKey + "_val";
                // Repeat codes, as saveAlarm applies them: 1 is every day, 2 is days 1 to 5, 3 is
                // days 6 and 7, 4 is custom days from the stored flags, and 0 or any other value
                // is once.
                final int repeatType = PreferenceUtils.getInt(context, repeatValueKey, 0);
                switch (repeatType) {
                    case 1:
                        this.repeatPref.setSummary(R.string.alarms_add_repeat_summary_2);
                        break;
                    case 2:
                        this.repeatPref.setSummary(R.string.alarms_add_repeat_summary_3);
                        break;
                    case 3:
                        this.repeatPref.setSummary(R.string.alarms_add_repeat_summary_4);
                        break;
                    case 4:
                        // Each checked day adds its label followed by "; ". trim removes only the
                        // final space, so two checked days display as "D1; D3;", with the closing
                        // semicolon kept.
                        String daysList = "";
                        if (PreferenceUtils.getBoolean(context, repeatValueKey + "_1")) {
                            daysList += this.getString(R.string.day_1) + "; ";
                        }
                        if (PreferenceUtils.getBoolean(context, repeatValueKey + "_2")) {
                            daysList += this.getString(R.string.day_2) + "; ";
                        }
                        if (PreferenceUtils.getBoolean(context, repeatValueKey + "_3")) {
                            daysList += this.getString(R.string.day_3) + "; ";
                        }
                        if (PreferenceUtils.getBoolean(context, repeatValueKey + "_4")) {
                            daysList += this.getString(R.string.day_4) + "; ";
                        }
                        if (PreferenceUtils.getBoolean(context, repeatValueKey + "_5")) {
                            daysList += this.getString(R.string.day_5) + "; ";
                        }
                        if (PreferenceUtils.getBoolean(context, repeatValueKey + "_6")) {
                            daysList += this.getString(R.string.day_6) + "; ";
                        }
                        if (PreferenceUtils.getBoolean(context, repeatValueKey + "_7")) {
                            daysList += this.getString(R.string.day_7) + "; ";
                        }

                        daysList = daysList.trim();
                        this.repeatPref.setSummary(this.getString(R.string.alarms_add_repeat_summary_5) + " (" + daysList + ")");
                        break;
                    default:
                        // Any code outside 1 to 4, including the 0 written by clearFields, shows
                        // the no-repeat summary.
                        this.repeatPref.setSummary(R.string.alarms_add_repeat_summary);
                        break;
                }

                this.repeatPref.setOnPreferenceClickListener(this::showRepeatDialog);
            }

            if (this.volumePref != null) {
                // Volume defaults to 75 when unset, the same value that clearFields and the
                // dialog's Default button write. The summary is the number followed by the suffix
                // resource, so 40 shows as "40" plus that suffix.
                final int volume = PreferenceUtils.getInt(context, this.volumeKey + "_val", 75);
                this.volumePref.setSummary(volume + this.getString(R.string.alarms_add_volume_summary));
                this.volumePref.setOnPreferenceClickListener(this::showVolumeDialog);
            }
            if (this.increaseVolumePref != null) {
                this.increaseVolumePref.setSummary(increaseVolumePref.getEntry());
            }
        } catch (Throwable ex) {
            Logger.error(AddAlarmSettingsFragment.TAG, "setSettings", ex);
        }
    }

    /**
     * Asks for delete confirmation only while the activity is alive and not finishing. The alarm's
     * display name is formatted into the message, and "yes" goes to onDeleteConfirmed. The menu
     * opens this dialog only when an alarm is loaded.
     */
    private void showRemoveDialog() {
        try {
            final Activity activity = this.getActivity();

            if (activity != null && !activity.isFinishing()) {
                MaterialDialog.Builder builder = AppUtils.createDialogBuilder(activity);
                builder.title(R.string.alarm_delete_title);
                builder.content(String.format(this.getString(R.string.alarm_delete_text), alarm.getDisplayName()));
                builder.positiveText(R.string.dialog_button_yes);
                builder.negativeText(R.string.dialog_button_no);
                builder.onPositive((dialog, which) -> this.onDeleteConfirmed(activity, dialog, which));
                builder.onNegative((dialog, which) -> dialog.dismiss());
                builder.cancelable(true);
                builder.show();
            }
        } catch (Throwable ex) {
            Logger.error(AddAlarmSettingsFragment.TAG, "showRemoveDialog", ex);
        }
    }

    /**
     * Deletes the stored alarm using the application context, then leaves the screen with a back
     * press. The dialog and button arguments are there only to match the callback shape.
     */
    public void onDeleteConfirmed(final Activity activity, MaterialDialog dialog, DialogAction which) {
        AlarmsUtils.deleteAlarm(activity.getApplicationContext(), this.alarm);
        activity.onBackPressed();
    }

    /**
     * Method-reference target for the station preference. It ignores the clicked preference and
     * opens the picker for the stationPref field.
     */
    public boolean onStationPreferenceClick(Preference preference) {
        this.showStationsDialog(this.stationPref);
        return false;
    }

    /**
     * Method-reference target for the stream preference. It opens the stream picker, which may
     * open the station picker first.
     */
    public boolean onQualityPreferenceClick(Preference preference) {
        this.showStreamsDialog(this.qualityPref);
        return false;
    }

    /**
     * Lists the cached stations by name in a picker that cannot be cancelled. It returns without
     * showing anything when the activity is gone or the cached list is null or empty, so with no
     * stations cached the click does nothing.
     */
    private void showStationsDialog(final BlueColoredSimplePreference stationPref) {
        try {
            final Activity activity = this.getActivity();
            if (activity == null || activity.isFinishing() || AppUtils.isDestroyed(activity)) {
                return;
            }

            final ArrayList<Station> stations = CacheManager.getInstance().getStations();
            if (stations == null || stations.size() == 0) {
                return;
            }

            if (this.stationDialog != null) {
                this.stationDialog.dismiss();
            }

            final MaterialDialog.Builder builder = AppUtils.createDialogBuilder(activity);
            builder.title(this.getString(R.string.alarms_add_radio_station_title));
            // Each row index equals the list index, so onStationSelected can map the tapped row
            // back to its Station.
            final CharSequence[] stationsArr = new CharSequence[stations.size()];
            for (int i = 0; i < stations.size(); i++) {
                final Station station = stations.get(i);
                stationsArr[i] = station.name;
            }
            builder.items(stationsArr);
            // Passes the callback the same list the labels were built from, so the row index
            // resolves against that list.
            builder.itemsCallback((dialog, view, which, text) -> this.onStationSelected(stations, stationPref, dialog, view, which, text));
            // Because the dialog cannot be cancelled, it closes only through a pick or through
            // onPause.
            builder.cancelable(false);

            this.stationDialog = builder.show();
        } catch (Throwable ex) {
            Logger.error(AddAlarmSettingsFragment.TAG, "showStationsDialog", ex);
        }
    }

    /**
     * Stores the chosen station's name and id under stationKey and stationKey plus "_ID", updates
     * the summary, then resets the stream. which is the tapped row index into the list passed in,
     * so row 2 maps to stations.get(2).
     */
    public void onStationSelected(ArrayList<Station> stations, final BlueColoredSimplePreference stationPref, MaterialDialog dialog, View view, int which, CharSequence text) {
        try {
            this.selectedStation = stations.get(which);
            final String message = "showStationsDialog onSelection station position=" + which + " text=" + text + " current=" + this.selectedStation.name + " new=" + this.selectedStation.description;
            final String key = this.stationKey;
            stationPref.setSummary(this.selectedStation.name);

            final Context context = this.getContext();
            PreferenceUtils.putString(context, key, this.selectedStation.name);
            PreferenceUtils.putLong(context, key + "_ID", this.selectedStation.id);
            dialog.dismiss();

            // A stream belongs to one station, so picking a station clears the stream, in memory
            // and stored, and its summary and opens the stream dialog right away.
            this.selectedStream = null;
            PreferenceUtils.putString(context, this.qualityKey, "");
            PreferenceUtils.putLong(context, this.qualityKey + "_ID", 0L);
            this.qualityPref.setSummary(R.string.alarms_add_station_quality_summary);
            this.showStreamsDialog(qualityPref);
        } catch (Throwable ugh) {
        }
    }

    /**
     * Lists the streams of the station picked in this session. If no station was picked yet, it
     * opens the station picker instead, and picking a station there reopens this dialog. If the
     * station has a null or empty stream list, it returns and the stream id stays 0, which blocks
     * both save and preview.
     */
    private void showStreamsDialog(final BlueColoredSimplePreference stationStreamPreference) {
        try {
            final Activity activity = this.getActivity();
            if (activity == null || activity.isFinishing() || AppUtils.isDestroyed(activity)) {
                return;
            }

            if (this.selectedStation == null) {
                this.showStationsDialog(this.stationPref);
                return;
            }

            // The streams come from the in-memory station object, not from stored preferences.
            final ArrayList<StationStream> streams = this.selectedStation.streams;
            if (streams == null || streams.size() == 0) {
                return;
            }

            if (this.qualityDialog != null) {
                this.qualityDialog.dismiss();
            }

            final MaterialDialog.Builder builder = AppUtils.createDialogBuilder(activity);
            builder.title(this.getString(R.string.alarms_add_station_quality_title));
            final CharSequence[] streamsArr = new CharSequence[streams.size()];
            for (int i = 0; i < streams.size(); i++) {
                final StationStream item = streams.get(i);
                // Row labels are stream names in list order, so a row index maps straight back to
                // streams.get(which).
                streamsArr[i] = item.name;
            }
            builder.items(streamsArr);
            builder.itemsCallback((dialog, view, which, text) -> this.onStreamSelected(streams, stationStreamPreference, dialog, view, which, text));
            builder.cancelable(false);

            // This dialog cannot be cancelled either, so a station pick always leads to a stream
            // pick, or to onPause.
            this.qualityDialog = builder.show();
        } catch (Throwable ugh) {
            Logger.error(AddAlarmSettingsFragment.TAG, "showStationsStreamsDialog", ugh);
        }
    }

    /**
     * Stores the chosen stream's name and id under qualityKey and qualityKey plus "_ID". That id
     * and the station id are what the menu and saveAlarm check before building an alarm.
     */
    public void onStreamSelected(ArrayList<StationStream> streams, final BlueColoredSimplePreference stationStreamPreference, MaterialDialog dialog, View view, int which, CharSequence text) {
        try {
            this.selectedStream = streams.get(which);
            final String key = this.qualityKey;
            final String message = "showStationsStreamsDialog onSelection station position=" + which + " text=" + text + " current=" + this.selectedStation.name + " new=" + this.selectedStation.description;
            stationStreamPreference.setSummary(this.selectedStream.name);

            final Context context = this.getContext();
            PreferenceUtils.putString(context, key, this.selectedStream.name);
            PreferenceUtils.putLong(context, key + "_ID", this.selectedStream.id);
            dialog.dismiss();
        } catch (Throwable ugh) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            // The menu is requested only because onCreatePreferences calls
            // setHasOptionsMenu(true).
            inflater.inflate(R.menu.menu_add_alarm, menu);
        } catch (Throwable ex) {
            Logger.error(AddAlarmSettingsFragment.TAG, "onCreateOptionsMenu", ex);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            final int itemId = item.getItemId();

            if (itemId == R.id.menu_preview) {
                final Context context = this.getContext();
                // Stops playback through the service before anything else, including before the id
                // checks, so even a rejected preview stops what is playing.
                AlarmsUtils.sendServiceAction(context, "ro.bravatra.radio.impuls.SERVICE_STOP", null);
                // An id of 0, the cleared value, or any negative id means nothing was picked. For
                // example, a new form with only a station chosen passes this check and fails the
                // stream check below.
                if (PreferenceUtils.getLong(context, this.stationKey + "_ID", 0L) <= UNSET) {
                    ActivityUtils.showMessage(this.getActivity(), this.getString(R.string.alarm_error_station));
                    return false;
                }
                if (PreferenceUtils.getLong(context, this.qualityKey + "_ID", 0L) <= UNSET) {
                    ActivityUtils.showMessage(this.getActivity(), this.getString(R.string.alarm_error_stream));
                    return false;
                }
                // Passing true makes saveAlarm ignore the repeat code and skip
                // AlarmsUtils.saveAlarm. It returns a copy that has also been put into
                // CacheClearer.
                final Alarm savedAlarm = this.saveAlarm(true);
                if (savedAlarm != null) {
                    // The returned copy is what gets previewed, not the stored alarm.
                    AlarmsUtils.previewAlarm(context, savedAlarm);
                    return true;
                } else {
                    ActivityUtils.showMessage(this.getActivity(), this.getString(R.string.error_loading));
                    return false;
                }
            } else if (itemId == R.id.menu_save) {
                final Context context = this.getContext();
                // Save repeats the same two id checks as preview, but without the service stop.
                if (PreferenceUtils.getLong(context, this.stationKey + "_ID", 0L) <= UNSET) {
                    ActivityUtils.showMessage(this.getActivity(), this.getString(R.string.alarm_error_station));
                    return false;
                }
                if (PreferenceUtils.getLong(context, this.qualityKey + "_ID", 0L) <= UNSET) {
                    ActivityUtils.showMessage(this.getActivity(), this.getString(R.string.alarm_error_stream));
                    return false;
                }
                // Passing false stores the alarm through AlarmsUtils with the day flags set from
                // the stored repeat code.
                final Alarm savedAlarm = this.saveAlarm(false);
                if (savedAlarm != null) {
                    // After a successful save the screen closes through a back press, as it does
                    // after a delete.
                    this.getActivity().onBackPressed();
                    return true;
                } else {
                    ActivityUtils.showMessage(this.getActivity(), this.getString(R.string.error_saving));
                    return false;
                }
            } else if (itemId == R.id.menu_delete) {
                // A new form has no alarm to delete, so it shows the loading error instead of the
                // confirmation.
                if (this.alarm != null) {
                    this.showRemoveDialog();
                } else {
                    ActivityUtils.showMessage(this.getActivity(), this.getString(R.string.error_loading));
                }
                return false;
            }
        } catch (Throwable ex) {
            Logger.error(AddAlarmSettingsFragment.TAG, "onOptionsItemSelected", ex);
        }

        // Items not handled above fall through to the default handling, and so does any item whose
        // handler threw.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        try {
            // Dismisses every picker so no dialog outlives the paused screen. The station and
            // stream pickers cannot be cancelled, so this and a pick are their only ways to close.
            super.onPause();
            if (this.stationDialog != null) {
                this.stationDialog.dismiss();
            }
            if (this.qualityDialog != null) {
                this.qualityDialog.dismiss();
            }
            if (this.timeDialog != null) {
                this.timeDialog.dismiss();
            }
            if (this.repeatDialog != null) {
                this.repeatDialog.dismiss();
            }
            if (this.volumeDialog != null) {
                this.volumeDialog.dismiss();
            }
        } catch (Throwable ex) {
            Logger.error(AddAlarmSettingsFragment.TAG, "onPause", ex);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        try {
            if (this.durationPref != null) {
                this.durationPref.setSummary(durationPref.getEntry());
            }
            if (this.increaseVolumePref != null) {
                this.increaseVolumePref.setSummary(increaseVolumePref.getEntry());
            }
        } catch (Throwable ex) {
            Logger.error(AddAlarmSettingsFragment.TAG, "onSharedPreferenceChanged", ex);
        }
    }

    /**
     * Registers again after onStop; registering twice keeps one registration.
     */
    @Override
    public void onStart() {
        try {
            super.onStart();
            PreferenceManager.getDefaultSharedPreferences(this.getContext()).registerOnSharedPreferenceChangeListener(this);
        } catch (Throwable ex) {
            Logger.error(AddAlarmSettingsFragment.TAG, "onStart", ex);
        }
    }

    /**
     * Undoes the registration made in onCreatePreferences and onStart.
     */
    @Override
    public void onStop() {
        try {
            super.onStop();
            final Context context = this.getContext();
            if (context != null) {
                // getContext can return null once the fragment is detached, so the listener is
                // removed only when a context is available.
                PreferenceManager.getDefaultSharedPreferences(context).unregisterOnSharedPreferenceChangeListener(this);
            }
        } catch (Throwable ex) {
            Logger.error(AddAlarmSettingsFragment.TAG, "onStop", ex);
        }
    }

    /**
     * Resets every staged key to an empty form: station and stream ids 0 with empty names, empty
     * title, time and date of now, no repeat with all seven days off, volume 75, ramp and duration
     * "0", and screen awake on. It runs before setDefaultValues and inflation, so the views read
     * these values.
     */
    private void clearFields() {
        try {
            final Context context = this.getContext();
            PreferenceUtils.putString(context, this.stationKey, "");
            PreferenceUtils.putLong(context, this.stationKey + "_ID", 0L);
            PreferenceUtils.putString(context, this.qualityKey, "");
            PreferenceUtils.putLong(context, this.qualityKey + "_ID", 0L);
            PreferenceUtils.putString(context, this.titleKey, "");
            // Hour, minute and date all come from one Calendar read, so they describe the same
            // moment.
            final Calendar now = Calendar.getInstance();
            PreferenceUtils.putInt(context, this.timeKey + "_hour", now.get(Calendar.HOUR_OF_DAY));
            PreferenceUtils.putInt(context, this.timeKey + "_minute", now.get(Calendar.MINUTE));
            PreferenceUtils.putLong(context, this.timeKey + "_date", now.getTimeInMillis());
            String key = this.repeatKey + "_val";
            PreferenceUtils.putInt(context, key, 0);
            PreferenceUtils.putBoolean(context, key + "_1", false);
            PreferenceUtils.putBoolean(context, key + "_2", false);
            PreferenceUtils.putBoolean(context, key + "_3", false);
            PreferenceUtils.putBoolean(context, key + "_4", false);
            PreferenceUtils.putBoolean(context, key + "_5", false);
            PreferenceUtils.putBoolean(context, key + "_6", false);
            PreferenceUtils.putBoolean(context, key + "_7", false);

            PreferenceUtils.putInt(context, this.volumeKey + "_val", 75);
            // List-backed values are stored as strings because list preferences keep their values
            // as strings. createAlarm parses them back with Integer.parseInt, so "0" gives 0.
            PreferenceUtils.putString(context, this.increaseVolumeKey, "0");
            PreferenceUtils.putBoolean(context, this.screenAwakeKey, true);

            PreferenceUtils.putString(context, this.durationKey, "0");
        } catch (Throwable ex) {
            Logger.error(AddAlarmSettingsFragment.TAG, "clearFields", ex);
        }
    }

    /**
     * Copies the edited alarm into the same keys that clearFields resets, so the dialogs and
     * summaries show its values. It runs after the preference lookups, and updateSummaries follows
     * it to redraw.
     */
    private void fillFields() {
        try {
            if (this.alarm != null) {
                this.alarm.toString();

                final Context context = this.getContext();
                PreferenceUtils.putString(context, this.titleKey, this.alarm.getTitle());
                PreferenceUtils.putInt(context, this.timeKey + "_hour", this.alarm.hour);
                PreferenceUtils.putInt(context, this.timeKey + "_minute", this.alarm.minute);
                PreferenceUtils.putLong(context, this.timeKey + "_date", this.alarm.date);
                final String repeatValueKey = this.repeatKey + "_val";
                PreferenceUtils.putInt(context, repeatValueKey, this.alarm.repeatType);
                PreferenceUtils.putBoolean(context, repeatValueKey + "_1", this.alarm.day1);
                PreferenceUtils.putBoolean(context, repeatValueKey + "_2", this.alarm.day2);
                PreferenceUtils.putBoolean(context, repeatValueKey + "_3", this.alarm.day3);
                PreferenceUtils.putBoolean(context, repeatValueKey + "_4", this.alarm.day4);
                PreferenceUtils.putBoolean(context, repeatValueKey + "_5", this.alarm.day5);
                PreferenceUtils.putBoolean(context, repeatValueKey + "_6", this.alarm.day6);
                PreferenceUtils.putBoolean(context, repeatValueKey + "_7", this.alarm.day7);

                PreferenceUtils.putInt(context, this.volumeKey + "_val", this.alarm.volume);
                // Ints go in as strings for the list-backed keys, matching the format clearFields
                // writes.
                PreferenceUtils.putString(context, this.increaseVolumeKey, String.valueOf(this.alarm.increaseVolume));
                PreferenceUtils.putBoolean(context, this.screenAwakeKey, this.alarm.screenAwake);

                PreferenceUtils.putString(context, this.durationKey, String.valueOf(this.alarm.duration));

                // The stored ids let save and preview pass their checks without a new pick. A new
                // stream pick, however, still needs a station picked in this session first.
                PreferenceUtils.putString(context, this.stationKey, this.alarm.stationName);
                PreferenceUtils.putLong(context, this.stationKey + "_ID", this.alarm.stationId);
                PreferenceUtils.putString(context, this.qualityKey, this.alarm.streamName);
                PreferenceUtils.putLong(context, this.qualityKey + "_ID", this.alarm.streamId);
            }
        } catch (Throwable ex) {
            Logger.error(AddAlarmSettingsFragment.TAG, "editFields", ex);
        }
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        try {
            final Context context = this.getContext();
            this.durationKey = "alarm_add_duration";
            this.stationKey = "alarm_add_station";
            this.qualityKey = "alarm_add_quality";
            this.titleKey = "alarm_add_title";
            this.timeKey = "alarm_add_time";
            this.repeatKey = "alarm_add_repeat";
            this.volumeKey = "alarm_add_volume";
            this.increaseVolumeKey = "alarm_add_increase_volume";
            this.screenAwakeKey = "alarm_add_screen_awake";

            if (this.alarm == null) {
                this.clearFields();
            }

            // With readAgain set to true, XML defaults are applied only to keys that have no
            // stored value. Values written by clearFields already exist, so they are kept.
            PreferenceManager.setDefaultValues(context, R.xml.alarm_settings, true);
            this.setPreferencesFromResource(R.xml.alarm_settings, rootKey);

            // The duration list lives under durationKey.
            this.durationPref = this.findPreference(durationKey);

            this.stationPref = this.findPreference(this.stationKey);
            this.qualityPref = this.findPreference(this.qualityKey);

            this.titlePref = this.findPreference(this.titleKey);

            this.timePref = this.findPreference(this.timeKey);
            this.repeatPref = this.findPreference(this.repeatKey);

            this.volumePref = this.findPreference(this.volumeKey);
            this.increaseVolumePref = this.findPreference(this.increaseVolumeKey);

            // Enables the preview, save and delete menu that onCreateOptionsMenu inflates.
            this.setHasOptionsMenu(true);

            if (this.alarm != null) {
                this.fillFields();
            }

            this.updateSummaries();
            // Registered here and again in onStart; removed in onStop.
            PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(this);
        } catch (Throwable ex) {
            Logger.error(AddAlarmSettingsFragment.TAG, "onCreatePreferences", ex);
        }
    }

    /**
     * Opens a 0 to 100 slider at the stored volume (75 if unset) with a live percent label. Save
     * stores the slider value, Default stores and shows 75, and Cancel discards the change. The
     * method returns false on every path.
     */
    public boolean showVolumeDialog(Preference preference) {
        final BlueColoredSimplePreference volumePref = this.volumePref;
        try {
            final Activity activity = this.getActivity();
            if (activity == null || activity.isFinishing() || AppUtils.isDestroyed(activity)) {
                return false;
            }

            if (this.volumeDialog != null) {
                this.volumeDialog.dismiss();
            }

            MaterialDialog.Builder builder = AppUtils.createDialogBuilder(activity);
            builder.title(R.string.alarms_add_volume_title);
            builder.customView(R.layout.dialog_audio_levels, false);
            builder.positiveText(R.string.dialog_button_save);
            // Reads the slider when Save is pressed. For example, a slider at 40 stores 40 under
            // volumeKey plus "_val" and sets the summary to "40" plus the suffix.
            builder.onPositive((dialog, which) -> {
                final View view = dialog.getCustomView();
                if (view != null) {
                    final SeekBar seekBar = view.findViewById(R.id.seekBar);
                    final int progress = seekBar.getProgress();
                    final Context context = this.getContext();
                    PreferenceUtils.putInt(context, this.volumeKey + "_val", progress);
                    volumePref.setSummary(progress + this.getString(R.string.alarms_add_volume_summary));
                    dialog.dismiss();
                }
            });
            builder.negativeText(R.string.dialog_button_cancel);
            builder.onNegative((dialog, which) -> dialog.dismiss());
            builder.neutralText(R.string.dialog_button_default);
            // Default writes 75 straight to preferences and closes the dialog. The slider update
            // just before closing changes only the view being dismissed.
            builder.onNeutral((dialog, which) -> {
                final View view = dialog.getCustomView();
                if (view != null) {
                    final SeekBar seekBar = view.findViewById(R.id.seekBar);
                    final Context context = this.getContext();
                    PreferenceUtils.putInt(context, this.volumeKey + "_val", 75);
                    seekBar.setProgress(75);
                    volumePref.setSummary("75" + this.getString(R.string.alarms_add_volume_summary));
                    dialog.dismiss();
                }
            });
            builder.cancelable(true);
            this.volumeDialog = builder.show();
            // The slider is set up through the shown dialog's custom view. setMax runs before
            // setProgress, so the stored value is placed on a 0 to 100 scale.
            final View view = this.volumeDialog.getCustomView();
            if (view != null) {
                final RSTextView seekBarValue = view.findViewById(R.id.seekBarValue);
                final SeekBar seekBar = view.findViewById(R.id.seekBar);
                seekBar.setMax(100);
                seekBar.setProgress(PreferenceUtils.getInt(this.getContext(), this.volumeKey + "_val", 75));

                // Keeps the percent label in step while dragging. The stored value changes only
                // when Save or Default is pressed.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        seekBarValue.setText(seekBar.getProgress() + "%");
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });

                // Sets the label once for the starting value, because setProgress ran before the
                // listener was attached.
                seekBarValue.setText(seekBar.getProgress() + "%");
            }
        } catch (Throwable ugh) {
            Logger.error(AddAlarmSettingsFragment.TAG, "displayAudioLevel", ugh);
        }

        return false;
    }

    /**
     * Shows a TimePicker at the stored time, or at the current time if none is stored. OK goes to
     * onTimeSelected. Closing the dialog any other way leaves the stored time unchanged. The
     * method returns false on every path.
     */
    public boolean showTimeDialog(Preference preference) {
        final BlueColoredSimplePreference timePref = this.timePref;
        try {
            final Activity activity = this.getActivity();
            if (activity == null || activity.isFinishing() || AppUtils.isDestroyed(activity)) {
                return false;
            }

            final Context context = this.getContext();
            if (this.timeDialog != null) {
                this.timeDialog.dismiss();
            }

            MaterialDialog.Builder builder = AppUtils.createDialogBuilder(activity);
            builder.customView(R.layout.dialog_timepicker, false);
            builder.positiveText(R.string.dialog_button_ok);
            builder.onPositive((dialog, which) -> this.onTimeSelected(timePref, context, dialog, which));

            this.timeDialog = builder.show();
            final View view = this.timeDialog.getCustomView();
            if (view != null) {
                // Uses the same fallbacks as the summary, so the picker opens at the time the
                // summary shows.
                int hour = PreferenceUtils.getInt(context, this.timeKey + "_hour", Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
                int minutes = PreferenceUtils.getInt(context, this.timeKey + "_minute", Calendar.getInstance().get(Calendar.MINUTE));
                TimePicker timePicker = view.findViewById(R.id.timePicker);
                timePicker.setCurrentMinute(minutes);
                timePicker.setCurrentHour(hour);
            }
        } catch (Throwable ugh) {
            Logger.error(AddAlarmSettingsFragment.TAG, "showTimeDialog", ugh);
        }

        return false;
    }

    /**
     * Stores the picked hour and minute, and stores a _date of today at that time with seconds and
     * milliseconds set to zero. For example, picking 06:30 while the clock reads 22:00 still
     * stores today at 06:30, a moment already past.
     */
    public void onTimeSelected(BlueColoredSimplePreference timePref, final Context context, MaterialDialog dialog, DialogAction which) {
        final View view = dialog.getCustomView();
        if (view != null) {
            final TimePicker timePicker = view.findViewById(R.id.timePicker);
            final int hour = timePicker.getCurrentHour();
            final int minute = timePicker.getCurrentMinute();
            timePref.setSummary(String.format("%s:%s", String.format("%02d", hour), String.format("%02d", minute)));

            PreferenceUtils.putInt(context, this.timeKey + "_hour", hour);
            PreferenceUtils.putInt(context, this.timeKey + "_minute", minute);
            final Calendar now = Calendar.getInstance();
            now.set(Calendar.HOUR_OF_DAY, hour);
            now.set(Calendar.MINUTE, minute);
            now.set(Calendar.SECOND, 0);
            now.set(Calendar.MILLISECOND, 0);
            PreferenceUtils.putLong(context, this.timeKey + "_date", now.getTimeInMillis());
            dialog.dismiss();
        }
    }

    /**
     * Builds the repeat picker: four preset radio buttons plus a custom option with seven day
     * toggles. The listeners are attached before the stored state is applied, so restoring the
     * checks below also fires them. The method returns false on every path.
     */
    public boolean showRepeatDialog(Preference preference) {
        final BlueColoredSimplePreference repeatPref = this.repeatPref;
        try {
            final Activity activity = this.getActivity();
            if (activity == null || activity.isFinishing() || AppUtils.isDestroyed(activity)) {
                return false;
            }

            if (this.repeatDialog != null) {
                this.repeatDialog.dismiss();
            }

            MaterialDialog.Builder builder = AppUtils.createDialogBuilder(activity);
            builder.title(R.string.alarms_add_repeat_title);
            builder.customView(R.layout.dialog_repeat_days, false);
            builder.positiveText(R.string.dialog_button_ok);
            builder.onPositive((dialog, which) -> this.onRepeatSelected(repeatPref, dialog, which));
            builder.negativeText(R.string.dialog_button_cancel);
            builder.onNegative((dialog, which) -> dialog.dismiss());

            this.repeatDialog = builder.show();
            final View view = this.repeatDialog.getCustomView();
            if (view != null) {
                final Context context = this.getContext();
                RadioButton dontRepeat = view.findViewById(R.id.dontRepeatCheck);
                RadioButton everyDayRepeat = view.findViewById(R.id.everydayCheck);
                RadioButton workingDaysRepeat = view.findViewById(R.id.workingDaysCheck);
                RadioButton weekendsRepeat = view.findViewById(R.id.weekendsDaysCheck);

                RSRadioButton rbCustom = view.findViewById(R.id.customCheck);

                AppCompatToggleButton day1 = view.findViewById(R.id.day1);
                AppCompatToggleButton day2 = view.findViewById(R.id.day2);
                AppCompatToggleButton day3 = view.findViewById(R.id.day3);
                AppCompatToggleButton day4 = view.findViewById(R.id.day4);
                AppCompatToggleButton day5 = view.findViewById(R.id.day5);
                AppCompatToggleButton day6 = view.findViewById(R.id.day6);
                AppCompatToggleButton day7 = view.findViewById(R.id.day7);

                // The day toggles report to a listener given the custom radio button, and the
                // preset radios report to a listener given all seven toggles.
                final DayToggleListener cdListener = new DayToggleListener(this, rbCustom);
                final RepeatOptionListener listener = new RepeatOptionListener(day1, day2, day3, day4, day5, day6, day7);

                dontRepeat.setOnCheckedChangeListener(listener);
                everyDayRepeat.setOnCheckedChangeListener(listener);
                workingDaysRepeat.setOnCheckedChangeListener(listener);
                weekendsRepeat.setOnCheckedChangeListener(listener);

                day1.setOnCheckedChangeListener(cdListener);
                day2.setOnCheckedChangeListener(cdListener);
                day3.setOnCheckedChangeListener(cdListener);
                day4.setOnCheckedChangeListener(cdListener);
                day5.setOnCheckedChangeListener(cdListener);
                day6.setOnCheckedChangeListener(cdListener);
                day7.setOnCheckedChangeListener(cdListener);

                final String key = this.repeatKey + "_val";

                // Uses the same codes as the summary. Codes 1, 2 and 3 check a preset. Code 4
                // checks custom and restores each day from "_val_1" to "_val_7". Any other value
                // checks the no-repeat option.
                final int repeatType = PreferenceUtils.getInt(context, key, 0);
                switch (repeatType) {
                    case 1:
                        everyDayRepeat.setChecked(true);
                        break;
                    case 2:
                        workingDaysRepeat.setChecked(true);
                        break;
                    case 3:
                        weekendsRepeat.setChecked(true);
                        break;
                    case 4:
                        rbCustom.setChecked(true);
                        day1.setChecked(PreferenceUtils.getBoolean(context, key + "_1"));
                        day2.setChecked(PreferenceUtils.getBoolean(context, key + "_2"));
                        day3.setChecked(PreferenceUtils.getBoolean(context, key + "_3"));
                        day4.setChecked(PreferenceUtils.getBoolean(context, key + "_4"));
                        day5.setChecked(PreferenceUtils.getBoolean(context, key + "_5"));
                        day6.setChecked(PreferenceUtils.getBoolean(context, key + "_6"));
                        day7.setChecked(PreferenceUtils.getBoolean(context, key + "_7"));
                        break;
                    default:
                        dontRepeat.setChecked(true);
                        break;
                }
            }
        } catch (Throwable ugh) {
            Logger.error(AddAlarmSettingsFragment.TAG, "showTimeDialog", ugh);
        }

        return false;
    }

    /**
     * Works out the repeat code from the checked option and stores it. Custom also stores the
     * seven day flags, and custom with no day on is saved as code 0. Presets leave the stored day
     * flags unchanged. The dialog is dismissed first, and the view obtained before that is still
     * read afterwards.
     */
    public void onRepeatSelected(BlueColoredSimplePreference repeatPref, MaterialDialog dialog, DialogAction which) {
        View view = dialog.getCustomView();
        if (view != null) {
            final Context context = this.getContext();
            final String key = this.repeatKey + "_val";
            dialog.dismiss();

            RadioButton everyDayRepeat = view.findViewById(R.id.everydayCheck);
            RadioButton workingDaysRepeat = view.findViewById(R.id.workingDaysCheck);
            RadioButton weekendsRepeat = view.findViewById(R.id.weekendsDaysCheck);

            RadioButton rbCustom = view.findViewById(R.id.customCheck);

            // The checks run in order, and a later checked option overrides an earlier one. If
            // none of these is checked, the code stays 0.
            int repeatType = 0;
            if (everyDayRepeat.isChecked()) {
                repeatType = 1;
            }
            if (workingDaysRepeat.isChecked()) {
                repeatType = 2;
            }
            if (weekendsRepeat.isChecked()) {
                repeatType = 3;
            }
            if (rbCustom.isChecked()) {
                ToggleButton day1 = view.findViewById(R.id.day1);
                ToggleButton day2 = view.findViewById(R.id.day2);
                ToggleButton day3 = view.findViewById(R.id.day3);
                ToggleButton day4 = view.findViewById(R.id.day4);
                ToggleButton day5 = view.findViewById(R.id.day5);
                ToggleButton day6 = view.findViewById(R.id.day6);
                ToggleButton day7 = view.findViewById(R.id.day7);

                PreferenceUtils.putBoolean(context, key + "_1", day1.isChecked());
                PreferenceUtils.putBoolean(context, key + "_2", day2.isChecked());
                PreferenceUtils.putBoolean(context, key + "_3", day3.isChecked());
                PreferenceUtils.putBoolean(context, key + "_4", day4.isChecked());
                PreferenceUtils.putBoolean(context, key + "_5", day5.isChecked());
                PreferenceUtils.putBoolean(context, key + "_6", day6.isChecked());
                PreferenceUtils.putBoolean(context, key + "_7", day7.isChecked());

                // For example, custom with only day 3 on stores code 4 and flag "_val_3" true.
                // Custom with no day on stores code 0 and shows the once summary.
                repeatType = 0;
                if (day1.isChecked() || day2.isChecked()
                        || day3.isChecked() || day4.isChecked()
                        || day5.isChecked() || day6.isChecked()
                        || day7.isChecked()) {

                    repeatType = 4;
                }
            }

            // The code is stored even when it is 0, so choosing the once option clears an earlier
            // repeat.
            PreferenceUtils.putInt(context, key, repeatType);

            switch (repeatType) {
                case 1:
                    repeatPref.setSummary(R.string.alarms_add_repeat_summary_2);
                    break;
                case 2:
                    repeatPref.setSummary(R.string.alarms_add_repeat_summary_3);
                    break;
                case 3:
                    repeatPref.setSummary(R.string.alarms_add_repeat_summary_4);
                    break;
                case 4:
                    // Builds the list from the flags just written to preferences, not from the
                    // toggles, so the summary matches what was stored.
                    String daysList = "";
                    if (PreferenceUtils.getBoolean(context, key + "_1")) {
                        daysList += this.getString(R.string.day_1) + "; ";
                    }
                    if (PreferenceUtils.getBoolean(context, key + "_2")) {
                        daysList += this.getString(R.string.day_2) + "; ";
                    }
                    if (PreferenceUtils.getBoolean(context, key + "_3")) {
                        daysList += this.getString(R.string.day_3) + "; ";
                    }
                    if (PreferenceUtils.getBoolean(context, key + "_4")) {
                        daysList += this.getString(R.string.day_4) + "; ";
                    }
                    if (PreferenceUtils.getBoolean(context, key + "_5")) {
                        daysList += this.getString(R.string.day_5) + "; ";
                    }
                    if (PreferenceUtils.getBoolean(context, key + "_6")) {
                        daysList += this.getString(R.string.day_6) + "; ";
                    }
                    if (PreferenceUtils.getBoolean(context, key + "_7")) {
                        daysList += this.getString(R.string.day_7) + "; ";
                    }

                    // drop the trailing separator
                    if (!daysList.isEmpty()) {
                        // trim removes the final space and substring removes the final semicolon,
                        // so "D1; D3; " becomes "D1; D3".
                        daysList = daysList.trim();
                        daysList = daysList.substring(0, daysList.length() - 1);
                    }
                    repeatPref.setSummary(this.getString(R.string.alarms_add_repeat_summary_5) + " (" + daysList + ")");
                    break;
                default:
                    repeatPref.setSummary(R.string.alarms_add_repeat_summary);
                    break;
            }
        }
    }

    /**
     * Copies every staged value into this.alarm, creating it first for a new form, and returns
     * that same object. Each call sets enabled and clears triggered. Day flags are not set here;
     * saveAlarm sets them according to the repeat code.
     */
    private Alarm createAlarm(long stationId, long stationStreamId, String title, boolean forceVibrate) {
        final Context context = this.getContext();
        if (this.alarm == null) {
            this.alarm = new Alarm();
        }

        this.alarm.enabled = true;
        this.alarm.triggered = false;

        this.alarm.stationId = stationId;
        this.alarm.streamId = stationStreamId;

        // Names are copied next to the ids so the stored alarm can be shown without looking the
        // station up again.
        this.alarm.streamName = PreferenceUtils.getString(context, this.qualityKey, "");
        this.alarm.stationName = PreferenceUtils.getString(context, this.stationKey, "");

        this.alarm.setTitle(title);
        this.alarm.hour = PreferenceUtils.getInt(context, this.timeKey + "_hour", Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        this.alarm.minute = PreferenceUtils.getInt(context, this.timeKey + "_minute", Calendar.getInstance().get(Calendar.MINUTE));

        this.alarm.forceVibrate = forceVibrate;
        // Throws NumberFormatException if the stored string is not an integer. saveAlarm's catch
        // then logs it and returns null.
        this.alarm.duration = Integer.parseInt(PreferenceUtils.getString(context, this.durationKey, "0"));

        this.alarm.volume = PreferenceUtils.getInt(context, this.volumeKey + "_val", 75);
        this.alarm.increaseVolume = Integer.parseInt(PreferenceUtils.getString(context, this.increaseVolumeKey, "0"));
        this.alarm.screenAwake = PreferenceUtils.getFlag(context, this.screenAwakeKey);

        this.alarm.repeatType = PreferenceUtils.getInt(context, this.repeatKey + "_val", 0);
        // Falls back to the current moment when no _date is stored.
        this.alarm.date = PreferenceUtils.getLong(context, this.timeKey + "_date", Calendar.getInstance().getTimeInMillis());

        this.alarm.toString();
        return this.alarm;
    }

    /**
     * Checks the stored station and stream ids, builds the alarm through createAlarm, sets the
     * seven day flags from the repeat code, and saves through AlarmsUtils. It returns the alarm,
     * or null when an id is missing (after showing a message) or when anything throws.
     */
    private Alarm saveAlarm(boolean preview) {
        try {
            final Context context = this.getContext();
            final long selectedStationId = PreferenceUtils.getLong(context, this.stationKey + "_ID", 0L);
            if (selectedStationId <= UNSET) {
                ActivityUtils.showMessage(this.getActivity(), this.getString(R.string.alarm_error_station));
                return null;
            }
            final long selectedStationStreamId = PreferenceUtils.getLong(context, this.qualityKey + "_ID", 0L);
            if (selectedStationStreamId <= UNSET) {
                ActivityUtils.showMessage(this.getActivity(), this.getString(R.string.alarm_error_stream));
                return null;
            }
            final String title = PreferenceUtils.getString(context, this.titleKey, "");
            final String key = this.repeatKey + "_val";
            // a preview always plays once, whatever repeat is chosen
            final int repeatType = preview ? 0 : PreferenceUtils.getInt(context, key, 0);
            switch (repeatType) {
                case 1: {
                    // Every day: all seven flags on, with forceVibrate false.
                    this.alarm = this.createAlarm(selectedStationId, selectedStationStreamId, title, false);
                    this.alarm.day1 = true;
                    this.alarm.day2 = true;
                    this.alarm.day3 = true;
                    this.alarm.day4 = true;
                    this.alarm.day5 = true;
                    this.alarm.day6 = true;
                    this.alarm.day7 = true;

                    AlarmsUtils.saveAlarm(context, this.alarm);
                    return this.alarm;
                }
                case 2: {
                    // Working days: flags 1 to 5 on, 6 and 7 off. newAlarm is the same object as
                    // this.alarm, because createAlarm returns that field.
                    Alarm newAlarm = this.createAlarm(selectedStationId, selectedStationStreamId, title, false);
                    newAlarm.day1 = true;
                    newAlarm.day2 = true;
                    newAlarm.day3 = true;
                    newAlarm.day4 = true;
                    newAlarm.day5 = true;
                    newAlarm.day6 = false;
                    newAlarm.day7 = false;

                    AlarmsUtils.saveAlarm(context, newAlarm);
                    return newAlarm;
                }
                case 3: {
                    // Weekends: only flags 6 and 7 on.
                    Alarm newAlarm = this.createAlarm(selectedStationId, selectedStationStreamId, title, false);
                    newAlarm.day1 = false;
                    newAlarm.day2 = false;
                    newAlarm.day3 = false;
                    newAlarm.day4 = false;
                    newAlarm.day5 = false;
                    newAlarm.day6 = true;
                    newAlarm.day7 = true;

                    AlarmsUtils.saveAlarm(context, newAlarm);
                    return newAlarm;
                }
                case 4: {
                    // Custom: each flag is copied from its stored "_val_N" boolean, as written by
                    // onRepeatSelected.
                    Alarm newAlarm = this.createAlarm(selectedStationId, selectedStationStreamId, title, false);
                    newAlarm.day1 = PreferenceUtils.getBoolean(context, key + "_1");
                    newAlarm.day2 = PreferenceUtils.getBoolean(context, key + "_2");
                    newAlarm.day3 = PreferenceUtils.getBoolean(context, key + "_3");
                    newAlarm.day4 = PreferenceUtils.getBoolean(context, key + "_4");
                    newAlarm.day5 = PreferenceUtils.getBoolean(context, key + "_5");
                    newAlarm.day6 = PreferenceUtils.getBoolean(context, key + "_6");
                    newAlarm.day7 = PreferenceUtils.getBoolean(context, key + "_7");

                    AlarmsUtils.saveAlarm(context, newAlarm);
                    return newAlarm;
                }
                default: {
                    // Once: all days off and forceVibrate true. Every preview also takes this
                    // path, because preview forces the code to 0.
                    this.alarm = this.createAlarm(selectedStationId, selectedStationStreamId, title, true);
                    this.alarm.day1 = false;
                    this.alarm.day2 = false;
                    this.alarm.day3 = false;
                    this.alarm.day4 = false;
                    this.alarm.day5 = false;
                    this.alarm.day6 = false;
                    this.alarm.day7 = false;

                    // A preview never reaches AlarmsUtils.saveAlarm. It still leaves this.alarm
                    // with cleared days and forceVibrate set. A later save runs createAlarm again,
                    // and each branch rewrites those fields.
                    if (!preview) {
                        AlarmsUtils.saveAlarm(context, this.alarm);
                        return this.alarm;
                    }

                    // Sets type 1 on the clone, which is put into CacheClearer and returned for
                    // the preview.
                    Alarm clone = (Alarm) this.alarm.clone();
                    clone.type = 1;

                    CacheClearer.getInstance().put(clone);
                    return clone;
                }
            }
        } catch (Throwable ex) {
            // Any thrown error, including a failed number parse in createAlarm, is logged and
            // reported to the caller as a null alarm.
            Logger.error(AddAlarmSettingsFragment.TAG, "saveAlarm", ex);
            return null;
        }
    }
}
