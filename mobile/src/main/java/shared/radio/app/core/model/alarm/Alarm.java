package shared.radio.app.core.model.alarm;

import java.io.Serializable;
import java.util.ArrayList;

import kit.radio.core.common.helpers.Logger;
import lib.radio.common.base.model.entities.stations.Station;
import lib.radio.core.common.data.cache.CacheManager;
import shared.radio.app.core.model.station.entity.StationStream;

/**
 * One alarm, kept on the device. Days: day1 is Monday … day7 Sunday; repeatType 0 none, 1 every
 * day, 2 working days, 3 weekends, 4 chosen days. Id 1 is the preview alarm.
 */
public class Alarm implements Cloneable, Serializable {

    private static final long serialVersionUID = 1L;

    public int id;
    public boolean enabled;
    public boolean triggered;
    public long stationId;
    public long streamId;
    public String stationName = "";
    public String streamName = "";
    public int hour;
    public int minute;
    public boolean forceVibrate;
    /** Minutes the alarm plays before it stops by itself; 0 = until stopped. */
    public int duration;
    /** 0 to 100. */
    public int volume = 75;
    /** Minutes over which the volume rises to its level; 0 = at once. */
    public int increaseVolume;
    public boolean screenAwake = true;
    public int repeatType;
    public long date;
    public boolean day1, day2, day3, day4, day5, day6, day7;
    public int type;
    public boolean isOneTime;
    public boolean isScheduled;
    private String title = "";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLabel() {
        return title;
    }

    /** The title, or the time and the station when it has none. */
    public String getDisplayName() {
        if (title != null && !title.isEmpty()) {
            return title;
        }
        return String.format("%02d:%02d %s", hour, minute, stationName);
    }

    /** The days in order Monday … Sunday. */
    public boolean[] getDays() {
        return new boolean[]{day1, day2, day3, day4, day5, day6, day7};
    }

    /** The cached station with stationId, or null. */
    public Station getStation() {
        try {
            ArrayList<Station> stations = CacheManager.getInstance().getStations();
            for (int i = 0; stations != null && i < stations.size(); i++) {
                if (stations.get(i).id == stationId) {
                    return stations.get(i);
                }
            }
        } catch (Throwable e) {
            Logger.error("Alarm", "getStation", e);
        }
        return null;
    }

    /** The stream with streamId of the cached station, or null. */
    public StationStream getStream() {
        try {
            Station station = getStation();
            for (int i = 0; station != null && i < station.streams.size(); i++) {
                if (station.streams.get(i).id == streamId) {
                    return station.streams.get(i);
                }
            }
        } catch (Throwable e) {
            Logger.error("Alarm", "getStream", e);
        }
        return null;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            Logger.error("Alarm", "clone", e);
            return null;
        }
    }

    @Override
    public String toString() {
        return "Alarm{id=" + id + ", enabled=" + enabled + ", time=" + String.format("%02d:%02d", hour, minute)
                + ", repeatType=" + repeatType + ", station=" + stationId + "/" + streamId + "}";
    }
}
