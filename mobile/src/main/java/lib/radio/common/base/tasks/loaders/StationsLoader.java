/*
 * The load override does not call the superclass's load. It fetches the stations array itself,
 * parses every element with StationDetails.fromJson, and stores the list in the source before
 * returning it.
 */
package lib.radio.common.base.tasks.loaders;

import android.content.Context;

import java.util.ArrayList;

import lib.radio.app.core.data.source.DataSource;
import lib.radio.common.base.model.entities.details.StationDetails;
import lib.radio.core.common.network.ContentApi;
import lib.radio.core.common.network.ListLoadTask;
import ro.bravatra.radio.shared.listeners.DataListener;

/**
 * Loads the stations' contact details (the server's stations, read as StationDetails) into the
 * given source.
 */
public class StationsLoader extends ListLoadTask<StationDetails> {

    public StationsLoader(Context context, DataSource<StationDetails> source, DataListener<StationDetails> listener) {
        super(context, source, listener, true, 0, "stations", StationDetails::fromJson);
    }

    @Override
    protected ArrayList<StationDetails> load() throws Exception {
        ArrayList<StationDetails> stations = parseAll(ContentApi.getArray(context, "stations"), StationDetails::fromJson);
        // With a null source the list is still returned, only not stored.
        if (source != null) {
            source.setItems(stations);
        }
        return stations;
    }
}
