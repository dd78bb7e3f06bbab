/*
 * Receives system and app broadcasts and turns each recognised action into a command for the alarm
 * service through AlarmsUtils.sendBroadcastToService. An alarm firing ("NOTIFY") becomes a start
 * command; dismiss, snooze and continue are forwarded with the alarm ID and snooze flag from the
 * extras; and the set action, package updates and the boot broadcasts all ask the service to set
 * every alarm again. Missing or unrecognised actions do nothing.
 */
package ro.bravatra.radio.unique.alarms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import shared.radio.core.common.utils.AlarmsUtils;
import kit.radio.core.common.helpers.Logger;

public class AlarmReceiver extends BroadcastReceiver
{
    private static final String TAG = "AlarmReceiver";

    // ******************************************************************************************
    @Override
    public void onReceive(Context context, Intent inIntent)
    {
        try
        {
            Context appContext = context.getApplicationContext();
            // A null intent is mapped to an empty action, so both a null intent and a null or
            // empty action return before the switch.
            String action = (inIntent != null) ? inIntent.getAction(): "";
            if(action == null || action.isEmpty())
                return;

            switch(action)
            {
                case "android.intent.action.NOTIFY":
                {
                    if(inIntent.getExtras() != null)
                    {
                        // Start the alarm
                        Bundle extras = inIntent.getExtras();
                        // A missing "alarmID" is passed on as -1 and a missing snooze flag as
                        // false; without any extras nothing is sent.
                        int alarmID = extras.getInt("alarmID", -1);
                        boolean snooze = extras.getBoolean("alarmSnooze", false);

                        // The system's NOTIFY action is forwarded under the service's start
                        // command name, so the service starts the alarm with this ID.
                        AlarmsUtils.sendBroadcastToService(appContext, "ro.bravatra.radio.impuls.service.start.alarm", alarmID, snooze);
                    }
                }
                break;
                case "ro.bravatra.radio.impuls.service.set.alarm":
                {
                    try
                    {
                        // The inner catch logs a failed send under the AlarmsUtils tag and keeps
                        // it from reaching the outer handler.
                        AlarmsUtils.sendBroadcastToService(appContext,  "ro.bravatra.radio.impuls.service.set.alarm", -1, false);
                    } catch (Throwable t) {
                        Logger.error("AlarmsUtils", "sendBroadcastToService", t);
                    }
                }
                break;
                // Dismiss and snooze share one branch and forward the received action string
                // unchanged as the command name.
                case "ro.bravatra.radio.impuls.service.dismiss.alarm":
                case "ro.bravatra.radio.impuls.service.snooze.alarm":
                {
                    if(inIntent.getExtras() != null)
                    {
                        Bundle extras = inIntent.getExtras();
                        int alarmID = extras.getInt("alarmID", -1);
                        boolean snooze = extras.getBoolean("alarmSnooze", false);

                        AlarmsUtils.sendBroadcastToService(appContext,  action, alarmID, snooze);
                    }
                }
                break;
                // "Continue" is sent to the service as a continue command.
                case "ro.bravatra.radio.impuls.service.continue.alarm":
                {
                    if(inIntent.getExtras() != null)
                    {
                        Bundle extras = inIntent.getExtras();
                        int alarmID = extras.getInt("alarmID", -1);
                        boolean snooze = extras.getBoolean("alarmSnooze", false);

                        AlarmsUtils.sendBroadcastToService(appContext,  "ro.bravatra.radio.impuls.service.continue.alarm", alarmID, snooze);
                    }
                }
                break;
                // Package replacement and the boot broadcasts, including the locked-boot one, all
                // lead to the same set command, since alarms registered with AlarmManager are lost
                // on reboot.
                case Intent.ACTION_MY_PACKAGE_REPLACED:
                case Intent.ACTION_LOCKED_BOOT_COMPLETED:
                case Intent.ACTION_BOOT_COMPLETED:
                case "android.intent.action.QUICKBOOT_POWERON":
                {
                    try
                    {
                        // Call service action to set alarms after phone startup
                        AlarmsUtils.sendBroadcastToService(appContext,  "ro.bravatra.radio.impuls.service.set.alarm", -1, false);
                    } catch (Throwable t){
                        Logger.error("AlarmsUtils", "sendBroadcastToService", t);
                    }
                }
                break;
            }
        } catch (Throwable t) {
            Logger.error(TAG, "onReceive", t);
        }
    }
}
