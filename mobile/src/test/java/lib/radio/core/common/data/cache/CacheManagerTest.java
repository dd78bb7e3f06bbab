package lib.radio.core.common.data.cache;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class CacheManagerTest {

    @Test
    public void eachKeyKeepsOneSourceWhateverNameAsksForIt() {
        assertSame(CacheManager.getPodcastSource(5), CacheManager.podcastSource(5L));
        assertSame(CacheManager.podcastSource(-2L), CacheManager.cachedPodcasts());
        assertSame(CacheManager.getFavoritePodcasts(), CacheManager.favoritePodcasts());
        assertSame(CacheManager.getTrackDataSource(), CacheManager.tracksSource());
        assertSame(CacheManager.networksCache(), CacheManager.getStationsCache());

        assertNotSame(CacheManager.getPodcastSource(5), CacheManager.getPodcastSource(6));
        assertNotSame(CacheManager.getPodcastSource(5), CacheManager.getFavoritePodcasts());
        assertNotSame(CacheManager.tracksSource(), CacheManager.tracks());
    }

    @Test
    public void clearingDetailsDropsOnlyThatItemOfThatKind() {
        CacheClearer.details("track", 7).set("seven");
        CacheClearer.details("track", 8).set("eight");
        CacheClearer.details("podcast", 7).set("podcast seven");

        CacheClearer.clearTrack(null, 7);

        assertNull(CacheClearer.details("track", 7).get());
        assertSame("eight", CacheClearer.details("track", 8).get());
        assertSame("podcast seven", CacheClearer.details("podcast", 7).get());
    }
}
