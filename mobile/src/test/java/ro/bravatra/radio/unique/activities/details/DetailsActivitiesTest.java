/*
 * Opens each details screen with the ID and SECONDARY_ID extras and checks what it shows from the
 * server's sample data, which screens its rows and buttons start, and the service commands it
 * sends. open waits until either the content or the error view is visible, so every check runs on
 * a finished load. Play taps reach MusicService as SERVICE_ACTION_CMD intents whose name and param
 * extras nextCommand reads, and catchup taps also fill CacheManager's episode list. Pushes are
 * sent as package-local broadcasts through push, which idles the main looper so the receivers run
 * before it returns.
 */
package ro.bravatra.radio.unique.activities.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import kit.radio.core.common.helpers.PlaybackState;
import lib.radio.core.common.data.cache.CacheManager;
import lib.radio.core.common.network.ContentServerTest;
import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.shared.model.radio.lite.CatchupEpisode;
import ro.bravatra.radio.unique.activities.radio.TestHost;

/**
 * The details screens, opened as AppUtils.startDetailsActivity opens them (extras ID and
 * SECONDARY_ID), on the stand-in's sample data.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailsActivitiesTest extends ContentServerTest {

    /**
     * Screens that take one id get -1 as SECONDARY_ID; the await accepts either outcome, so a
     * failed load returns too and the test can check the error view.
     */
    private <T extends Activity> T open(Class<T> screen, long id, long secondaryId) throws Exception {
        Intent intent = new Intent(context, screen).putExtra("ID", id).putExtra("SECONDARY_ID", secondaryId);
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        TestHost.await(() -> activity.findViewById(R.id.detailsContent).getVisibility() == View.VISIBLE
                || activity.findViewById(R.id.loadingError).getVisibility() == View.VISIBLE);
        return activity;
    }

    /**
     * A hidden view reads as empty, so a field that the screen hides compares equal to "" and not
     * to leftover text.
     */
    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    /**
     * The list is measured and laid out at 1000 by 2000 so its view holders get bound; before a
     * layout, findViewHolderForAdapterPosition returns null.
     */
    private static View row(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The cast works because the test context is the application, whose shadow holds the
     * started-activity and started-service queues.
     */
    private Application app() {
        return (Application) context;
    }

    /**
     * Takes started-service intents off the queue until one has the SERVICE_ACTION_CMD action,
     * dropping other service starts on the way; returns null when the queue empties first.
     */
    private Intent nextCommand() {
        Intent command = shadowOf(app()).getNextStartedService();
        while (command != null && !"ro.bravatra.radio.impuls.SERVICE_ACTION_CMD".equals(command.getAction())) {
            command = shadowOf(app()).getNextStartedService();
        }
        return command;
    }

    @Test
    public void djScreenShowsTheDjAndItsShowOpensItsDetailsAndShareAndOpenLinkUseTheLink() throws Exception {
        DjDetailsActivity dj = open(DjDetailsActivity.class, 1, -1);
        assertEquals("Andrei Popescu", text(dj, R.id.detailsTitle));
        assertTrue(text(dj, R.id.detailsText).startsWith("Te trezește"));
        assertEquals("Matinal Impuls", ((TextView) row(dj, R.id.relatedList, 0).findViewById(R.id.rowTitle)).getText().toString());

        // Tapping the row of the dj's show opens its schedule details with the show's ID 1.
        row(dj, R.id.relatedList, 0).performClick();
        Intent show = shadowOf(app()).getNextStartedActivity();
        assertEquals(ScheduleDetailsActivity.class.getName(), show.getComponent().getClassName());
        assertEquals(1L, show.getLongExtra("ID", 0));

        // Share starts a chooser, so the shared text is read from the intent wrapped in
        // EXTRA_INTENT.
        dj.findViewById(R.id.detailsShare).performClick();
        Intent share = shadowOf(app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://radio.example/dj/1"));
        // Open-link starts an intent whose data is the item's link.
        dj.findViewById(R.id.detailsOpenLink).performClick();
        assertEquals("https://radio.example/dj/1", shadowOf(app()).getNextStartedActivity().getDataString());
    }

    @Test
    public void newsScreenShowsTheArticleWithItsSubtitleDateAndTag() throws Exception {
        NewsDetailsActivity news = open(NewsDetailsActivity.class, 1, -1);
        assertEquals("Concert aniversar în Piața Mare", text(news, R.id.detailsTitle));
        // The subtitle joins the category and the date with " | ".
        assertEquals("Evenimente | 12 mai, 2025", text(news, R.id.detailsSubtitle));
        assertTrue(text(news, R.id.detailsText).startsWith("Pe 1 iunie"));
        assertEquals("concert", text(news, R.id.detailsTags));
    }

    @Test
    public void podcastPlaysThroughTheServiceAndItsCatchupPlaysWithItsCatchupId() throws Exception {
        PodcastDetailsActivity podcast = open(PodcastDetailsActivity.class, 1, -1);
        assertEquals("Invitat: Irina Rimes", text(podcast, R.id.detailsTitle));
        assertTrue(text(podcast, R.id.detailsSubtitle).startsWith("Ioana Marin | "));

        // Play sends the service the provider-list command with param __BY_GENRE__/list|1 and then
        // hides the play button.
        podcast.findViewById(R.id.playMediaLayout).performClick();
        Intent play = nextCommand();
        assertEquals("ro.bravatra.radio.impuls.SERVICE_UPDATE_MUSIC_PROVIDER_LIST", play.getStringExtra("service_command_name"));
        assertEquals("__BY_GENRE__/list|1", play.getStringExtra("service_command_param"));
        assertEquals(View.GONE, podcast.findViewById(R.id.playMediaLayout).getVisibility());

        // Row 1 is the second catchup: its id 12 goes out with the podcast-catchup command, and
        // both episodes are put into CacheManager.
        row(podcast, R.id.catchupList, 1).performClick();
        Intent catchup = nextCommand();
        assertEquals("ro.bravatra.radio.impuls.SERVICE_UPDATE_MUSIC_PROVIDER_PODCAST_CATCHUP", catchup.getStringExtra("service_command_name"));
        assertEquals("__BY_GENRE__/catchupPodcast|12", catchup.getStringExtra("service_command_param"));
        assertEquals(2, CacheManager.getInstance().getCatchupEpisodes().size());
    }

    @Test
    public void offlineCatchupTapPlaysNothing() throws Exception {
        PodcastDetailsActivity podcast = open(PodcastDetailsActivity.class, 1, -1);
        // isOnline is static and is set back in finally, so the offline state does not reach other
        // tests.
        PlaybackState.isOnline = false;
        try {
            row(podcast, R.id.catchupList, 0).performClick();
            // null here means no SERVICE_ACTION_CMD intent was started by the tap.
            assertEquals(null, nextCommand());
        } finally {
            PlaybackState.isOnline = true;
        }
    }

    @Test
    public void scheduleScreenShowsItsDaysDjsAndCatchupsWhichPlayAsScheduleCatchups() throws Exception {
        ScheduleDetailsActivity show = open(ScheduleDetailsActivity.class, 1, -1);
        assertEquals("Matinal Impuls", text(show, R.id.detailsTitle));
        assertEquals("Andrei Popescu", text(show, R.id.detailsText));
        assertEquals("Luni - Vineri, 07:00 - 10:00", text(show, R.id.detailsSubtitle));
        // Days 1 to 5 are visible and 6 and 7 are gone, matching the "Luni - Vineri" subtitle
        // above.
        assertEquals(View.VISIBLE, show.findViewById(R.id.day1).getVisibility());
        assertEquals(View.VISIBLE, show.findViewById(R.id.day5).getVisibility());
        assertEquals(View.GONE, show.findViewById(R.id.day6).getVisibility());
        assertEquals(View.GONE, show.findViewById(R.id.day7).getVisibility());

        row(show, R.id.relatedList, 0).performClick();
        assertEquals(DjDetailsActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        // A schedule catchup goes out with the schedule-catchup command and id 21, and the cached
        // episode keeps owner id 7.
        row(show, R.id.catchupList, 0).performClick();
        Intent catchup = nextCommand();
        assertEquals("ro.bravatra.radio.impuls.SERVICE_UPDATE_MUSIC_PROVIDER_SCHEDULE_CATCHUP", catchup.getStringExtra("service_command_name"));
        assertEquals("__BY_GENRE__/catchupSchedule|21", catchup.getStringExtra("service_command_param"));
        CatchupEpisode episode = CacheManager.getInstance().getCatchupEpisodes().get(0);
        assertEquals(7, episode.ownerId);
    }

    @Test
    public void trackScreenShowsArtistLyricsAndTagsAndItsAboutShowsTheAlbum() throws Exception {
        // The track screen is loaded with both extras: 5001 as ID and 301 as SECONDARY_ID.
        TrackDetailsActivity track = open(TrackDetailsActivity.class, 5001, 301);
        assertEquals("Smiley - Vals", text(track, R.id.detailsTitle));
        // The extra field joins the artist text and the lyrics with a blank line between them.
        assertEquals("Născut la Pitești.\n\nUn vals pentru tine", text(track, R.id.detailsExtra));
        assertEquals("pop, românească", text(track, R.id.detailsTags));

        // The about action shows a MaterialDialog whose content text includes the artist text and
        // an Album line.
        track.findViewById(R.id.aboutOperation).performClick();
        Dialog about = ShadowDialog.getLatestDialog();
        String shown = ((TextView) about.findViewById(com.afollestad.materialdialogs.R.id.md_content)).getText().toString();
        assertTrue(shown.contains("Smiley, cântăreț și producător."));
        assertTrue(shown.contains("Album: Confesiuni"));
    }

    @Test
    public void videoPlaysInTheYoutubePlayer() throws Exception {
        VideoDetailsActivity video = open(VideoDetailsActivity.class, 1, -1);
        assertEquals("Live în studio: Andra", text(video, R.id.detailsTitle));
        assertEquals("live, studio", text(video, R.id.detailsTags));
        assertTrue(text(video, R.id.detailsSubtitle).startsWith("Radio Impuls | "));

        // Play opens YoutubePlayerActivity with the video's key and title as extras instead of
        // sending a service command.
        video.findViewById(R.id.playMediaLayout).performClick();
        Intent player = shadowOf(app()).getNextStartedActivity();
        assertEquals("ro.bravatra.radio.unique.activities.player.YoutubePlayerActivity", player.getComponent().getClassName());
        assertEquals("rI0001aBcDe", player.getStringExtra("key"));
        assertEquals("Live în studio: Andra", player.getStringExtra("title"));
        video.findViewById(R.id.detailsOpenLink).performClick();
        assertEquals("https://radio.example/video/1", shadowOf(app()).getNextStartedActivity().getDataString());
    }

    @Test
    public void itemsWithoutADetailsFileShowWhatTheirListGives() throws Exception {
        // Id 2 items have no details file, so each screen shows the fields its list gives; the
        // podcast still shows its play button.
        assertEquals("Ioana Marin", text(open(DjDetailsActivity.class, 2, -1), R.id.detailsTitle));
        assertEquals("După-amiaza cu Ioana", text(open(ScheduleDetailsActivity.class, 2, -1), R.id.detailsTitle));
        assertEquals(View.VISIBLE, open(PodcastDetailsActivity.class, 2, -1).findViewById(R.id.playMediaLayout).getVisibility());
    }

    @Test
    public void aDetailsPushOfItsTypeAndIdReloadsTheOpenScreen() throws Exception {
        PodcastDetailsActivity podcast = open(PodcastDetailsActivity.class, 1, -1);
        TextView title = podcast.findViewById(R.id.detailsTitle);

        // The title is set to "old" so that any reload would overwrite it and be seen.
        title.setText("old");
        // A Schedule push with the podcast's id 1 must not reload the podcast screen.
        push("Schedule", 1);
        // a load it started would run on AsyncTask's serial executor before this marker
        AsyncTask<Void, Void, Void> marker = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... none) {
                return null;
            }
        };
        marker.execute();
        TestHost.await(() -> marker.getStatus() == AsyncTask.Status.FINISHED);
        // Still "old" after the marker means the Schedule push started no reload.
        assertEquals("old", title.getText().toString());

        // A Podcast push with ID 1 matches the open screen, which reloads and puts the real title
        // back.
        push("Podcast", 1);
        TestHost.await(() -> "Invitat: Irina Rimes".contentEquals(title.getText()));
    }

    private void push(String type, long id) {
        // Restricted to this package; the type and ID extras select which open screen reloads.
        context.sendBroadcast(new Intent("ro.bravatra.radio.impuls.fragment.update.cache.details")
                .setPackage(context.getPackageName())
                .putExtra("ro.bravatra.radio.impuls.fragment.update.type", type)
                .putExtra("ro.bravatra.radio.impuls.fragment.update.ID", id));
        // Idles the main looper so the registered receivers handle the broadcast before push
        // returns.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void offlineShowsTheErrorView() throws Exception {
        // Stopping the server makes the load fail, so open returns on the error view and the
        // content stays hidden.
        server.stop();
        NewsDetailsActivity news = open(NewsDetailsActivity.class, 2, -1);
        assertEquals(View.VISIBLE, news.findViewById(R.id.loadingError).getVisibility());
        assertEquals(View.GONE, news.findViewById(R.id.detailsContent).getVisibility());
    }
}
