/*
 * Shows an alarm over the lock screen with a live clock and snooze, dismiss and continue buttons.
 * onCreate looks up the alarm from the intent's id and snooze flag, closes when it is missing or
 * disabled and not snoozed, wakes the screen, fills the labels and registers a receiver that
 * closes the screen on the exit action. The buttons only broadcast their action with the alarm id
 * to the alarm service; the screen itself closes when the exit broadcast arrives. A Handler
 * reposts clockTicker every second while the screen is visible, and onDestroy clears the window
 * flags and unregisters the receiver.
 */
package ro.bravatra.radio.unique.activities.alarms;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import app.radio.common.lib.app.AppSettings;
import kit.radio.core.common.utils.AppUtils;
import lib.radio.core.common.data.cache.CacheClearer;
import shared.radio.app.core.model.alarm.Alarm;
import shared.radio.core.common.utils.AlarmsUtils;
import kit.radio.core.common.helpers.Logger;
import core.app.shared.base.utils.PreferenceUtils;

import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.unique.extensions.app.RSButton;
import ro.bravatra.radio.unique.extensions.app.RSTextView;

public class LockScreenActivity extends AppCompatActivity {
    private final static String TAG = "LockScreenActivity";
    /**
     * Locale.US keeps the HH:mm digits in a 24-hour, ASCII form whatever the app language; its
     * time zone is refreshed in onCreate.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
    private final Handler handler = new Handler();
    /**
     * Writes the current time, then a weekday and date line, and reposts itself a second later.
     * The seven cases differ only in the day string, day_1 for Monday through day_7 for Sunday. It
     * runs on the main thread, because the Handler was created there during construction.
     */
    private final Runnable clockTicker = new Runnable() {
        @Override
        public void run() {
            Calendar calendar = Calendar.getInstance();
            Date date = calendar.getTime();
            timeView.setText(timeFormat.format(date));
            switch (calendar.get(Calendar.DAY_OF_WEEK)) {
                case Calendar.MONDAY:
                    // For a Monday the line is the string_format_comma format applied to day_1 and
                    // dateFormat's day number with full month name.
                    String day = String.format(getString(R.string.string_format_comma),
                            getString(R.string.day_1), dateFormat.format(date));
                    dateView.setText(day);
                    break;
                case Calendar.TUESDAY:
                    day = String.format(getString(R.string.string_format_comma),
                            getString(R.string.day_2), dateFormat.format(date));
                    dateView.setText(day);
                    break;
                case Calendar.WEDNESDAY:
                    day = String.format(getString(R.string.string_format_comma),
                            getString(R.string.day_3), dateFormat.format(date));
                    dateView.setText(day);
                    break;
                case Calendar.THURSDAY:
                    day = String.format(getString(R.string.string_format_comma),
                            getString(R.string.day_4), dateFormat.format(date));
                    dateView.setText(day);
                    break;
                case Calendar.FRIDAY:
                    day = String.format(getString(R.string.string_format_comma),
                            getString(R.string.day_5), dateFormat.format(date));
                    dateView.setText(day);
                    break;
                case Calendar.SATURDAY:
                    day = String.format(getString(R.string.string_format_comma),
                            getString(R.string.day_6), dateFormat.format(date));
                    dateView.setText(day);
                    break;
                case Calendar.SUNDAY:
                    day = String.format(getString(R.string.string_format_comma),
                            getString(R.string.day_7), dateFormat.format(date));
                    dateView.setText(day);
                    break;
            }
            // refresh every second
            handler.postDelayed(this, 1000);
        }
    };
    private Alarm alarm;
    private RSTextView timeView;
    private RSTextView dateView;
    private SimpleDateFormat dateFormat;
    /**
     * Guards the receiver so it is registered at most once and unregistered only after a
     * successful registration.
     */
    private volatile boolean receiverRegistered;
    /**
     * Closes the screen when the exit action arrives; a null intent, an empty action or any other
     * action is ignored.
     */
    private final BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;
            try {
                String action = intent.getAction();
                if (action == null || action.isEmpty())
                    return;
                switch (action) {
                    case "ro.bravatra.radio.impuls.alarm.exit.lockscreen":
                        AppUtils.closeActivity(LockScreenActivity.this);
                        break;
                }
            } catch (Throwable ex) {
                Logger.error(TAG, "onReceive", ex);
            }
        }
    };

    /**
     * These window flags let the activity show over the lock screen, dismiss the keyguard and wake
     * the display; FLAG_KEEP_SCREEN_ON is added only when the alarm asks for it. From API 26 the
     * keyguard is also dismissed through KeyguardManager. onDestroy clears the same flags.
     */
    private void turnScreenOnAndKeyguardOff(boolean keepScreenOn) {
        try {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            window.addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
            if (keepScreenOn)
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                keyguardManager.requestDismissKeyguard(this, null);
            }
        } catch (Throwable ex) {
            Logger.error(TAG, "turnScreenOnAndKeyguardOff keepScreenOn=" + keepScreenOn, ex);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_alarm_lockscreen);

            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Bundle.getInt and getBoolean return 0 and false when the keys are absent.
                final int currentAlarmId = bundle.getInt("alarmID");
                final boolean snoozed = bundle.getBoolean("alarmSnooze");

                alarm = AlarmsUtils.findAlarm(currentAlarmId);
                // A snoozed alarm is shown even when disabled; a missing alarm or a disabled one
                // that is not snoozed closes the screen before any flag or view is set up.
                if (alarm == null || (!snoozed && !alarm.enabled)) {
                    AppUtils.closeActivity(this);
                    return;
                }
                turnScreenOnAndKeyguardOff(alarm.screenAwake);
                dateView = findViewById(R.id.date_title);
                timeView = findViewById(R.id.time_title);

                final RSTextView alarmTitle = findViewById(R.id.alarm_title);
                String label = alarm.getLabel();
                if (label != null && !label.isEmpty()) {
                    alarmTitle.setText(label);
                    alarmTitle.setVisibility(View.VISIBLE);
                } else alarmTitle.setVisibility(View.GONE);
                RSTextView stationTitle = findViewById(R.id.stationTitle);
                stationTitle.setText(alarm.stationName);

                // Reset on each creation so the clock follows the device's current time zone.
                timeFormat.setTimeZone(TimeZone.getDefault());
                // The date pattern uses the app's language setting, so month names follow the app
                // language rather than the device locale.
                Locale locale = new Locale(AppSettings.getLanguage(this));
                dateFormat = new SimpleDateFormat("dd MMMM", locale);

                final Button continueButton = (RSButton) findViewById(R.id.continue_title);
                final Button alarmOffButton = (RSButton) findViewById(R.id.dismissButton);
                final Button snoozeButton = (RSButton) findViewById(R.id.snoozeButton);
                // The snooze label shows the configured snooze minutes through the
                // dialog_button_snooze format.
                snoozeButton.setText(String.format(getResources().getString(R.string.dialog_button_snooze), AppSettings.getSnoozeMinutes(this)));

                // The handlers send alarm.id rather than the id passed in, and both come from
                // the same lookup.
                snoozeButton.setOnClickListener(v -> onSnoozeClick(currentAlarmId, snoozed, v));
                alarmOffButton.setOnClickListener(v -> onDismissClick(currentAlarmId, snoozed, v));
                continueButton.setOnClickListener(v -> onContinueClick(currentAlarmId, snoozed, v));

                // A failure to register is logged on its own, so the rest of onCreate still starts
                // the clock.
                try {
                    if (!receiverRegistered) {
                        IntentFilter ifilter = new IntentFilter();
                        //on exit event
                        ifilter.addAction("ro.bravatra.radio.impuls.alarm.exit.lockscreen");
                        registerReceiver(exitReceiver, ifilter);
                        receiverRegistered = true;
                    }
                } catch (Throwable ex) {
                    Logger.error(TAG, "registerBaseReceivers", ex);
                }

                // The first tick runs after 10 ms, and each tick reposts itself every second after
                // that.
                handler.postDelayed(clockTicker, 10);
            } else AppUtils.closeActivity(this);
        } catch (Throwable ex) {
            Logger.error(TAG, "onCreate", ex);
        }
    }

    /**
     * Sends the snooze action with the stored alarm's id and the snooze flag; the button does not
     * close the screen itself.
     */
    public void onSnoozeClick(int id, boolean snoozed, View v) {
        AlarmsUtils.sendBroadcastToService(getApplicationContext(), "ro.bravatra.radio.impuls.service.snooze.alarm", alarm.id, snoozed);
    }

    /**
     * Sends the dismiss action with the stored alarm's id and the snooze flag.
     */
    public void onDismissClick(int id, boolean snoozed, View v) {
        AlarmsUtils.sendBroadcastToService(getApplicationContext(), "ro.bravatra.radio.impuls.service.dismiss.alarm", alarm.id, snoozed);
    }

    /**
     * The alarm's station and stream are stored in CacheClearer before the continue action is
     * broadcast, so they are already set when the service receives it.
     */
    public void onContinueClick(int id, boolean snoozed, View v) {
        CacheClearer.selectedStation().set(alarm.getStation());
        CacheClearer.selectedStream().set(alarm.getStream());
        AlarmsUtils.sendBroadcastToService(getApplicationContext(), "ro.bravatra.radio.impuls.service.continue.alarm", alarm.id, snoozed);
    }

    /**
     * Undoes the window flags only when an alarm was found, since only then were they added;
     * FLAG_KEEP_SCREEN_ON is cleared on the same screenAwake condition that added it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (alarm != null) {
                final boolean keepScreenOn = alarm.screenAwake;
                try {
                    Window window = getWindow();
                    window.clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
                    if (keepScreenOn)
                        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } catch (Throwable ex) {
                    Logger.error(TAG, "turnScreenOffAndKeyguardOn keepScreenOn=" + keepScreenOn, ex);
                }
            }
            try {
                // only unregister if the receiver has been registered
                if (receiverRegistered && exitReceiver != null) {
                    unregisterReceiver(exitReceiver);
                    receiverRegistered = false;
                }
            } catch (Throwable ex) {
                Logger.error(TAG, "unregisterBaseReceivers", ex);
            }
        } catch (Throwable ex) {
            Logger.error(TAG, "onDestroy", ex);
        }
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
            // With the "alarms_phone_speaker" preference on, the volume keys control the alarm
            // stream, otherwise the music stream.
            if (PreferenceUtils.getBoolean(getApplicationContext(), "alarms_phone_speaker"))
                setVolumeControlStream(AudioManager.STREAM_ALARM);
            else
                setVolumeControlStream(AudioManager.STREAM_MUSIC);
            // Start the clock ticker.
            handler.postDelayed(clockTicker, 10);
        } catch (Throwable ex) {
            Logger.error(TAG, "onResume", ex);
        }
    }

    /**
     * removeCallbacks drops every pending post of clockTicker, so one call stops the clock while
     * the screen is hidden however often it was posted.
     */
    @Override
    public void onStop() {
        try {
            super.onStop();
            // Stop the clock ticker.
            handler.removeCallbacks(clockTicker);
        } catch (Throwable ex) {
            Logger.error(TAG, "onStop", ex);
        }
    }

    /**
     * Back does nothing, so the screen is left only through the exit broadcast or the early close
     * paths in onCreate.
     */
    @Override
    public void onBackPressed() {
        // Do nothing.
    }
}
