package lib.radio.base.common.tasks.loaders;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;

import kit.radio.core.common.helpers.Logger;
import kit.radio.core.common.utils.AppUtils;
import lib.radio.app.core.data.source.DataSource;
import lib.radio.core.common.network.ListLoadTask;
import ro.bravatra.radio.shared.listeners.DataListener;
import ro.bravatra.radio.shared.model.radio.lite.RadioTrackLite;

/**
 * Searches the played tracks on the content server: by title, or by time, where it brings the
 * tracks of that hour played up to that minute, the one playing then first.
 */
public class TracksSearchLoader extends ListLoadTask<RadioTrackLite> {

    private final String time;

    /**
     * hour and minute ("HH", "mm") count when byTime is set, title otherwise. source may be null
     * (the results are not cached).
     */
    public TracksSearchLoader(Context context, DataSource<RadioTrackLite> source, DataListener<RadioTrackLite> listener, String hour, String minute, String title, boolean byTime, boolean isNew) {
        super(context, source, listener, true, isNew || source == null ? 0 : source.getPage(),
                "list/tracks?q=" + Uri.encode(byTime ? " " + hour + ":" : title), RadioTrackLite::fromJson);
        time = byTime ? hour + ":" + minute : null;
    }

    @Override
    protected ArrayList<RadioTrackLite> load() throws Exception {
        ArrayList<RadioTrackLite> tracks = super.load();
        if (time == null) {
            return tracks;
        }
        ArrayList<RadioTrackLite> found = new ArrayList<>();
        try {
            for (RadioTrackLite track : tracks) {
                if (track.datePlayed != null && AppUtils.formatTime("HH:mm", track.datePlayed).compareTo(time) <= 0) {
                    found.add(track);
                }
            }
        } catch (Throwable e) {
            Logger.error("TracksSearchLoader", "load", e);
        }
        return found;
    }
}
