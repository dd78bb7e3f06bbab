package ro.bravatra.radio.unique.services;

import java.util.TimerTask;

import kit.radio.core.common.helpers.Logger;

/**
 * Counts the seconds of live radio listening (run once a second, the first run marks the start)
 * and reports them every intervalSeconds.
 */
class RadioUsageTimerTask extends TimerTask {

    private final MusicService service;
    private final int intervalSeconds;
    private int ticks = -1;

    RadioUsageTimerTask(MusicService service, int intervalSeconds) {
        this.service = service;
        this.intervalSeconds = intervalSeconds > 0 ? intervalSeconds : 60;
    }

    @Override
    public void run() {
        try {
            if (++ticks == 0) {
                return;
            }
            service.currentPlaySeconds++;
            service.pendingPlaySeconds++;
            if (ticks % intervalSeconds == 0) {
                service.serviceHandler.post(service::sendDurations);
            }
        } catch (Throwable e) {
            Logger.error("RadioUsageTimerTask", "run", e);
        }
    }
}
