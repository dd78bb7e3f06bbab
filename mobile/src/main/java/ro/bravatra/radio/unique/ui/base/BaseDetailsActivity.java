package ro.bravatra.radio.unique.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import kit.radio.core.common.helpers.Logger;
import kit.radio.core.common.model.details.items.PodcastItem;
import kit.radio.core.common.utils.AppUtils;
import lib.radio.common.base.utils.CommonUtils;
import lib.radio.common.core.helpers.Analytics;
import lib.radio.core.common.utils.BroadcastUtils;
import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.shared.model.radio.lite.CatchupEpisode;
import ro.bravatra.radio.unique.base.activities.BasePlayerActivity;
import ro.bravatra.radio.unique.utils.ActivityUtils;

/**
 * The base of the details screens. The intent names the item: extras "ID" (detailsId = itemId) and
 * "SECONDARY_ID" (a track's id beside its playlist id), as AppUtils.startDetailsActivity puts them.
 * onCreate starts loadData(true); the result reaches loadDetails (or onDetailsLoaded), through
 * detailsListener or, for the loads without listener, through the screen open now (deliver). The
 * screen shows its item's title, image, text, date line, tags and extra text in the views of
 * include_details, with share and open-link on the item's link, and reloads on a details push
 * (…fragment.update.cache.details whose type is getScreenType() and whose id is this item's).
 */
public abstract class BaseDetailsActivity extends BasePlayerActivity {

    /** The details screen between onStart and onStop, which the loads without listener reach. */
    private static BaseDetailsActivity openScreen;

    protected int sectionType;
    protected long detailsId;
    protected long itemId;
    protected long secondaryId;
    protected int scheduleDay;
    protected MediaControllerCompat mediaController;
    /** The item shown, as loaded. */
    protected Object currentItem;
    protected DetailsListener detailsListener;

    private String shareLink = "";
    private String shareTitle = "";

    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onDetailsPush(intent);
        }
    };

    /** The result of a details load. */
    public interface DetailsListener {
        void onDetailsLoaded(Object item);

        void onError(boolean offline);
    }

    /** A loaded item for the details screen open now; nothing when none is. */
    public static void deliver(Object item) {
        try {
            if (openScreen != null) {
                openScreen.detailsListener.onDetailsLoaded(item);
            }
        } catch (Throwable e) {
            Logger.error("BaseDetailsActivity", "deliver", e);
        }
    }

    public static void deliverError(boolean offline) {
        try {
            if (openScreen != null) {
                openScreen.detailsListener.onError(offline);
            }
        } catch (Throwable e) {
            Logger.error("BaseDetailsActivity", "deliverError", e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            Intent intent = getIntent();
            detailsId = itemId = intent.getLongExtra("ID", -1);
            secondaryId = intent.getLongExtra("SECONDARY_ID", -1);
            sectionType = intent.getIntExtra("SECTION_TYPE", 0);
            scheduleDay = intent.getIntExtra("DAY", 0);
            detailsListener = new DetailsListener() {
                @Override
                public void onDetailsLoaded(Object item) {
                    try {
                        currentItem = item;
                        mediaController = MediaControllerCompat.getMediaController(BaseDetailsActivity.this);
                        loadDetails(item);
                    } catch (Throwable e) {
                        Logger.error("BaseDetailsActivity", "onDetailsLoaded", e);
                        showError();
                    }
                }

                @Override
                public void onError(boolean offline) {
                    showError();
                }
            };
            // After the screen's own onCreate has set its layout.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (!isFinishing()) {
                    loadData(true);
                }
            });
        } catch (Throwable e) {
            Logger.error("BaseDetailsActivity", "onCreate", e);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            openScreen = this;
            IntentFilter filter = new IntentFilter("ro.bravatra.radio.impuls.fragment.update.cache.details");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(updateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(updateReceiver, filter);
            }
        } catch (Throwable e) {
            Logger.error("BaseDetailsActivity", "onStart", e);
        }
    }

    @Override
    protected void onStop() {
        try {
            if (openScreen == this) {
                openScreen = null;
            }
            unregisterReceiver(updateReceiver);
        } catch (Throwable e) {
            Logger.error("BaseDetailsActivity", "onStop", e);
        }
        super.onStop();
    }

    private void onDetailsPush(Intent intent) {
        try {
            String type = intent.getStringExtra("ro.bravatra.radio.impuls.fragment.update.type");
            long id = intent.getLongExtra("ro.bravatra.radio.impuls.fragment.update.ID", -1);
            if (type == null || type.isEmpty() || !type.equals(getScreenType()) || (id != detailsId && id != secondaryId)) {
                return;
            }
            clearDetailsData(id);
            loadData(false);
        } catch (Throwable e) {
            Logger.error("BaseDetailsActivity", "onDetailsPush", e);
        }
    }

    @Override
    public void onStateChanged(int state) {
    }

    // The two sets of hooks: the first set's defaults lead to the second.

    protected void loadData(boolean fromCache) {
        fetchDetails(fromCache);
    }

    protected void fetchDetails(boolean fromCache) {
    }

    protected void loadDetails(Object item) {
        onDetailsLoaded(item);
    }

    protected void onDetailsLoaded(Object item) {
    }

    protected void clearDetailsData(long id) {
        clearDetails(id);
    }

    protected void clearDetails(long id) {
    }

    protected void clearCurrentDetailsData() {
        clearCurrentDetails();
    }

    protected void clearCurrentDetails() {
        clearDetailsData(detailsId);
    }

    /** The push type of this screen's items ("Dj", "News", …): the class name before "DetailsActivity". */
    private String getScreenType() {
        return getClass().getSimpleName().replace("DetailsActivity", "");
    }

    /** The screen's section name (a screen may name its own); by default its push type. */
    protected String getSectionName() {
        return getScreenType();
    }

    protected String getSubtitle() {
        return "";
    }

    // Views

    protected void initDetailsView() {
        try {
            setupPlaybar();
            View share = findViewById(R.id.detailsShare);
            if (share != null) {
                share.setOnClickListener(view -> shareItem());
            }
            View open = findViewById(R.id.detailsOpenLink);
            if (open != null) {
                open.setOnClickListener(view -> openItemLink());
            }
            showLoading();
        } catch (Throwable e) {
            Logger.error("BaseDetailsActivity", "initDetailsView", e);
        }
    }

    protected void initViews() {
        initDetailsView();
    }

    private void showLoading() {
        setVisible(R.id.loadingScreen, true);
        setVisible(R.id.loadingProgress, true);
        setVisible(R.id.loadingError, false);
        setVisible(R.id.detailsContent, false);
    }

    public void showError() {
        try {
            setVisible(R.id.loadingScreen, true);
            setVisible(R.id.loadingProgress, false);
            setVisible(R.id.loadingError, true);
            setVisible(R.id.detailsContent, false);
        } catch (Throwable e) {
            Logger.error("BaseDetailsActivity", "showError", e);
        }
    }

    public void showContent() {
        try {
            setVisible(R.id.loadingScreen, false);
            setVisible(R.id.detailsContent, true);
        } catch (Throwable e) {
            Logger.error("BaseDetailsActivity", "showContent", e);
        }
    }

    private void setVisible(int id, boolean visible) {
        View view = findViewById(id);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** Sets the text of a view, hidden when the text is empty. */
    private void setText(int id, CharSequence text) {
        TextView view = findViewById(id);
        if (view != null) {
            view.setText(text);
            view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }

    public void setPageTitle(String title) {
        try {
            setTitle(title);
            setText(R.id.detailsTitle, title);
        } catch (Throwable e) {
            Logger.error("BaseDetailsActivity", "setPageTitle", e);
        }
    }

    /** The item's analytics view: name, item type code (1 DJ … 6 video) and id. */
    public void trackItemView(String name, int typeCode, long id) {
        Analytics.logEvent("details", String.valueOf(typeCode), name + " (" + id + ")");
    }

    public void setPageInfo(String title, int typeCode, long id) {
        trackItemView(title, typeCode, id);
    }

    public void trackAnalytics(Object item, String author, String location, String name) {
        Analytics.logEvent(location, author != null ? author : "", name);
    }

    public void setupShare(Object item, String author, String location, String title) {
        trackAnalytics(item, author, location, title);
    }

    /**
     * The ids and kind of the item the screen shows (track, podcast, schedule, video) and whether it
     * is playing now.
     */
    public void setupMediaControls(Object item, long id, long secondId, boolean isTrack, boolean isPodcast, boolean isSchedule,
                                   boolean isNews, boolean isVideo, boolean isPlaying) {
        try {
            View playing = findViewById(R.id.detailsPlaying);
            if (playing != null) {
                playing.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
            }
        } catch (Throwable e) {
            Logger.error("BaseDetailsActivity", "setupMediaControls", e);
        }
    }

    public void setupHeader(Object item, long id, long secondId, boolean isTrack, boolean isPodcast, boolean isSchedule,
                            boolean isNews, boolean isVideo, boolean isPlaying) {
        setupMediaControls(item, id, secondId, isTrack, isPodcast, isSchedule, isNews, isVideo, isPlaying);
    }

    /**
     * Shows an item: its title, image, text (HTML), the date or author line, its tag and the link
     * that share and open-link act on.
     */
    public void bindDetails(String title, String imageUrl, String description, String subtitle, String audioUrl, String link,
                            int analyticsLocationRes, String tag, String shareTitle, String extra, boolean audioEnabled) {
        try {
            setText(R.id.detailsTitle, title);
            setText(R.id.detailsSubtitle, subtitle);
            setText(R.id.detailsText, description != null ? AppUtils.fromHtml(description) : "");
            setText(R.id.detailsTags, tag);
            setText(R.id.detailsExtra, extra);
            setImage(imageUrl);
            this.shareLink = link != null ? link : "";
            this.shareTitle = shareTitle != null ? shareTitle : "";
            setVisible(R.id.detailsShare, !this.shareLink.isEmpty());
            setVisible(R.id.detailsOpenLink, !this.shareLink.isEmpty());
        } catch (Throwable e) {
            Logger.error("BaseDetailsActivity", "bindDetails", e);
        }
    }

    /**
     * The track and video form: the summary and content are the text; a video (imageAndLink) gives
     * its image and link in image and link, a track its artist's biography and the lyrics as extra
     * texts, with its description.
     */
    public void setupDetails(String title, String summary, String content, String dateLine, ArrayList tags, String image,
                             int analyticsLocationRes, String link, String shareTitle, String description, boolean imageAndLink) {
        try {
            StringBuilder text = new StringBuilder();
            for (String part : new String[]{summary, content, description}) {
                if (part != null && !part.isEmpty()) {
                    text.append(text.length() > 0 ? "<br/><br/>" : "").append(part);
                }
            }
            String tagLine = tags != null ? TextUtils.join(", ", tags) : "";
            bindDetails(title, imageAndLink ? image : "", text.toString(), dateLine, "", imageAndLink ? link : "",
                    analyticsLocationRes, tagLine, shareTitle, "", false);
            if (!imageAndLink) {
                setText(R.id.detailsExtra, join(image, link));
            }
        } catch (Throwable e) {
            Logger.error("BaseDetailsActivity", "setupDetails", e);
        }
    }

    private static String join(String first, String second) {
        if (first == null || first.isEmpty()) {
            return second != null ? second : "";
        }
        return second == null || second.isEmpty() ? first : first + "\n\n" + second;
    }

    private void setImage(String url) {
        ImageView image = findViewById(R.id.detailsImage);
        if (image == null) {
            return;
        }
        if (url == null || url.isEmpty()) {
            image.setVisibility(View.GONE);
            return;
        }
        image.setVisibility(View.VISIBLE);
        image.setTag(url);
        try {
            Glide.with(this).load(url).placeholder(R.drawable.app_logo_color).into(image);
        } catch (Throwable e) {
            Logger.error("BaseDetailsActivity", "setImage", e);
        }
    }

    /** Shares the item's link, with its title. */
    public void shareItem() {
        try {
            Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_SUBJECT, shareTitle)
                    .putExtra(Intent.EXTRA_TEXT, shareTitle + "\n" + shareLink);
            startActivity(Intent.createChooser(send, getString(R.string.dialog_button_distribuie)));
        } catch (Throwable e) {
            Logger.error("BaseDetailsActivity", "shareItem", e);
        }
    }

    /** Opens the item's link in the browser. */
    public void openItemLink() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(shareLink)));
        } catch (Throwable e) {
            Logger.error("BaseDetailsActivity", "openItemLink", e);
        }
    }

    public void showOfflineMessage() {
        ActivityUtils.showMessage(this, getString(R.string.dialog_no_internet_title));
    }

    public void showUnavailableMessage() {
        ActivityUtils.showMessage(this, getString(R.string.service_unaivailable_error_title));
    }

    /**
     * Plays the item through the music service: the command names the provider list
     * (…SERVICE_UPDATE_MUSIC_PROVIDER_LIST: list "list") and its param is the item's media id in it.
     */
    public void startPlayback(Object item, String serviceAction, String subtitle) {
        try {
            long id = item instanceof PodcastItem
                    ? ((PodcastItem) item).id : detailsId;
            String list = serviceAction.substring(serviceAction.lastIndexOf('_') + 1).toLowerCase();
            BroadcastUtils.sendServiceCommand(this, serviceAction, CommonUtils.buildId(String.valueOf(id), "__BY_GENRE__", list));
        } catch (Throwable e) {
            Logger.error("BaseDetailsActivity", "startPlayback", e);
        }
    }

    /**
     * Plays a catch-up episode (its list is in CacheManager) through the music service: the
     * podcast's or the show's catch-up list, with the episode's catch-up id.
     */
    public void playCatchup(long ownerId, CatchupEpisode episode, boolean isSchedule) {
        try {
            episode.isSelected = true;
            String list = isSchedule ? "catchupSchedule" : "catchupPodcast";
            BroadcastUtils.sendServiceCommand(this, isSchedule ? "ro.bravatra.radio.impuls.SERVICE_UPDATE_MUSIC_PROVIDER_SCHEDULE_CATCHUP"
                    : "ro.bravatra.radio.impuls.SERVICE_UPDATE_MUSIC_PROVIDER_PODCAST_CATCHUP", CommonUtils.buildId(String.valueOf(episode.id), "__BY_GENRE__", list));
        } catch (Throwable e) {
            Logger.error("BaseDetailsActivity", "playCatchup", e);
        }
    }

    /** The catch-up id of what plays now; 0 when none. */
    public long getPlayingCatchupId() {
        try {
            MediaMetadataCompat metadata = mediaController != null ? mediaController.getMetadata() : null;
            return metadata != null ? metadata.getLong("ro.bravatra.radio.impuls.CUSTOM_METADATA_CATCHUP_ID") : 0;
        } catch (Throwable e) {
            Logger.error("BaseDetailsActivity", "getPlayingCatchupId", e);
        }
        return 0;
    }
}
