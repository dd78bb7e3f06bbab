package lib.radio.core.common.network.loaders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import lib.radio.app.core.data.source.DataSource;
import lib.radio.core.common.data.cache.CacheManager;
import lib.radio.core.common.network.ContentServerTest;
import ro.bravatra.radio.shared.listeners.ListCallback;
import ro.bravatra.radio.shared.model.radio.lite.LitePodcast;
import ro.bravatra.radio.shared.model.radio.lite.RadioTrackLite;

@RunWith(RobolectricTestRunner.class)
public class ListLoadersTest extends ContentServerTest {

    /** Keeps what a load handed over; null until then. */
    private static class Received<T> implements ListCallback<T> {
        ArrayList<T> items;
        boolean changed;

        @Override
        public void onDataLoaded(ArrayList<T> loaded, boolean isChanged) {
            items = loaded;
            changed = isChanged;
        }
    }

    @Test
    public void theTracksLoadReadsEveryPageAndFiltersKeepTheirItems() throws Exception {
        // The tracks' screen doesn't page: its load reads both pages as its first.
        DataSource<RadioTrackLite> tracks = CacheManager.tracksSource();
        Received<RadioTrackLite> first = new Received<>();
        new TracksLoader(context, tracks, first, true).execute();
        waitFor(() -> first.items != null);
        assertEquals(25, tracks.getItems().size());
        assertEquals(5025, tracks.getItems().get(24).playlistId);
        assertEquals(0, tracks.getPage());
        assertTrue(tracks.isLastPage());

        Received<LitePodcast> retro = new Received<>();
        new PodcastsLoader(context, retro, true, 0, 3).execute();
        waitFor(() -> retro.items != null);
        assertEquals(1, retro.items.size());
        assertEquals(4, retro.items.get(0).id);
        assertEquals(retro.items.get(0).id, CacheManager.getPodcastSource(3).getItems().get(0).id);
        assertEquals(3, CacheManager.getPodcastSecondarySource().getItems().size());
    }

    @Test
    public void aFailedLoadHandsOverTheCachedListUnchanged() throws Exception {
        Received<LitePodcast> home = new Received<>();
        new PodcastsLoader(context, home, true, -2L).execute();
        waitFor(() -> home.items != null);
        assertEquals(4, home.items.size());
        server.stop();

        Received<LitePodcast> again = new Received<>();
        new PodcastsLoader(context, again, true, -2L).execute();
        waitFor(() -> again.items != null);
        assertFalse(again.changed);
        assertEquals(4, again.items.size());
    }
}
