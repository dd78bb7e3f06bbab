package kit.radio.core.common.model.details.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import common.radio.app.core.model.items.details.TrackDetails;
import kit.radio.core.common.config.values.DayLabels;

@RunWith(RobolectricTestRunner.class)
public class DetailsFromJsonTest {

    @Test
    public void missingKeysLeaveEmptyValuesThatTheScreensReadWithoutChecks() throws Exception {
        ScheduleItem show = ScheduleItem.fromJson(new JSONObject(
                "{\"ID\":12,\"Days\":[\"Monday\",\"Friday\"],"
                        + "\"CatchupEpisodes\":[{\"PodcastID\":40}],\"RelatedItems\":[{\"ID\":9}]}"));
        assertEquals(12, show.id);
        assertEquals("", show.getLink());
        assertEquals("", show.getDateLabel());
        assertEquals(40, show.catchupEpisodes.get(0).podcastId);
        assertEquals(9, show.relatedItems.get(0).id);
        assertTrue(show.program.days.contains(DayLabels.days[0]));
        assertFalse(show.program.days.contains(DayLabels.days[1]));

        TrackDetails track = TrackDetails.fromJson(new JSONObject("{\"PlaylistID\":5}"));
        assertEquals(5, track.playlistId);
        assertEquals("", track.album);
        assertNull(track.artist);

        NewsItem news = NewsItem.fromJson(new JSONObject("{\"PublishDate\":\"2024-03-01 10:20:30\"}"));
        assertNotNull(news.publishDate);
        assertNull(NewsItem.fromJson(new JSONObject("{}")).publishDate);
        assertNull(NewsItem.fromJson(null));
    }
}
