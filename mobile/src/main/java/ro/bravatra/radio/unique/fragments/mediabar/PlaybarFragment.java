/*
 * Drives the player bar that slides up from the bottom of the host activity. It starts the panel
 * hidden and slides it in collapsed once playback, the app's show-player flag or the minimal
 * player calls for it. It swaps the expanded area among main, queue and equalizer content,
 * rebuilding the toolbar title, close action and menu items after each swap. Playback flags,
 * metadata and the view-ready flag come from the parent class, and broadcasts and
 * `updateComponents` act on them. `onCreateView` must bind the views and set `viewReady` before
 * `onViewCreated` wires the panel, or updates are ignored.
 */
package ro.bravatra.radio.unique.fragments.mediabar;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.MediaMetadataCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import common.radio.app.base.listeners.BackPressListener;
import common.radio.app.base.listeners.PlaybarListener;
import kit.radio.core.common.utils.AppUtils;
import kit.radio.core.common.helpers.Logger;

import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.unique.App;
import ro.bravatra.radio.unique.activities.details.PodcastDetailsActivity;
import ro.bravatra.radio.unique.activities.details.ScheduleDetailsActivity;
import ro.bravatra.radio.unique.activities.details.TrackDetailsActivity;
import ro.bravatra.radio.unique.ui.base.BaseDetailsActivity;

public class PlaybarFragment extends MediaBarQueueFragment implements PlaybarListener, BackPressListener {
    /**
     * Found in the activity's layout in `onViewCreated`, not in this fragment's root, so it stays
     * null until then.
     */
    private SlidingUpPanelLayout slidingPanel;
    private View sliderPlayerView;
    private View operationContentView;
    private View sliderMenuView;
    private View fragmentContainer;
    private View slidingDownMenuView;
    /**
     * Layout params of the activity's sliding-down menu, held once and changed in place on every
     * slide step; null when the activity has no such view.
     */
    private RelativeLayout.LayoutParams slidingDownMenuParams;

    /**
     * The one delayed padding task, kept so a newer show can cancel it.
     */
    private Runnable pendingRunnable = null;
    /**
     * Built without a looper argument, so it posts to the looper of the thread that creates the
     * fragment.
     */
    private final Handler handler = new Handler();

    /**
     * Returns to main content and then rebuilds the toolbar and menu; the visibility calls come
     * first because both rebuilds read which content is visible.
     */
    private void refreshAll() {
        hideEqualizerContent();
        hideQueueContent();
        showMainContent();
        hideQueueContent();
        resetNavigationBar();
        updateMenuItems();
    }

    /**
     * The null check covers calls made before `onViewCreated` has looked the panel up. Once the
     * panel reports COLLAPSED, the listener in `onViewCreated` also restores the main content.
     */
    private void collapsePanel() {
        try {
            if (slidingPanel != null) {
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        } catch (Throwable err) {
            Logger.logError(PlaybarFragment.class.getSimpleName(), "hideMoreScreen", err);
        }
    }

    private void resetNavigationBar() {
        try {
            if (toolbar == null) return;

            // Equalizer is checked before queue, so it wins if both report visible.
            if(isEqualizerContentVisible()){
                toolbar.setTitle(R.string.drawer_equalizer);
                toolbar.setNavigationIcon(R.drawable.close);
                // equalizerRequested marks an equalizer opened through onEqualizerRequested. Closing it
                // then clears the flag and also collapses the panel.
                if(equalizerRequested)
                    toolbar.setNavigationOnClickListener(v -> {
                        equalizerRequested = false;
                        refreshAll();
                        collapsePanel();
                    });
                else
                    toolbar.setNavigationOnClickListener(v -> refreshAll());
            }else if(isQueueContentVisible()){
                toolbar.setTitle(R.string.queue_list_title);
                toolbar.setNavigationIcon(R.drawable.close);
                toolbar.setNavigationOnClickListener(v -> refreshAll());

            }else {
                // Main content: the chevron only collapses the panel, and the title depends on the
                // on-air and playing flags.
                toolbar.setNavigationIcon(R.drawable.chevron_down);
                toolbar.setNavigationOnClickListener(v -> collapsePanel());

                // On air and playing shows the ads title, on air and paused shows the on-air
                // title, and anything not on air gets an empty title.
                if(isOnAir) {
                    if (isPlaying){
                        toolbar.setTitle(getString(R.string.queue_title_ads));
                    }else {
                        toolbar.setTitle(getString(R.string.queue_title_onair));
                    }
                }else{
                    toolbar.setTitle("");
                }
            }
        } catch (Throwable err) {
            Logger.logError(PlaybarFragment.class.getSimpleName(), "resetNavBar", err);
        }
    }

    private void updateMenuItems() {
        try {
            // Skips the work until `onCreateView` has found every view.
            if (!viewReady) return;

            if (toolbar != null) {
                Menu menu = toolbar.getMenu();

                boolean isOnQueue = isQueueContentVisible();
                // The queue view hides the equalizer, queue and about entries; the Cast button
                // below is set up in every case.
                if(isOnQueue){
                    menu.findItem(R.id.view_equalizer).setVisible(false);
                    menu.findItem(R.id.queueList).setVisible(false);
                    menu.findItem(R.id.aboutOperation).setVisible(false);
                }else{
                    boolean visible = isPlayerReady();
                    // The queue entry needs a ready player and is hidden for on-air playback.
                    menu.findItem(R.id.queueList).setVisible(visible && !isOnAir);

                    MenuItem item = menu.findItem(R.id.aboutOperation);
                    // The about entry needs API 20 or later, a full player, a ready player and
                    // metadata whose custom flag reads 0. `MediaMetadataCompat.getLong` also
                    // returns 0 for a missing key, so metadata without that flag still shows the
                    // entry.
                    if(AppUtils.isSdkAtLeast(Build.VERSION_CODES.KITKAT_WATCH) && !isMinimalPlayer && visible && metadata != null && metadata.getLong("ro.bravatra.radio.impuls.CUSTOM_METADATA_ISPUB_ISPAUSE") == 0) {
                        item.setVisible(true);
                    }else{
                        item.setVisible(false);
                    }
                    updateEqualizerMenu();
                }
                CastButtonFactory.setUpMediaRouteButton(getContext(), menu, R.id.media_route_menu_item);
            }
        } catch (Throwable err) {
            Logger.logError(PlaybarFragment.class.getSimpleName(), "setMenuItems", err);
        }
    }

    /**
     * Only ever brings the panel in. It returns at once unless something calls for the player and
     * the panel is currently HIDDEN, so repeated calls while it is shown do nothing.
     */
    private void showOrHidePanel(boolean mustRefresh) {
        try {
            if (isPlaying || App.showPlayer || isMinimalPlayer) {
                if (slidingPanel != null) {
                    if (slidingPanel.getPanelState() != SlidingUpPanelLayout.PanelState.HIDDEN) return;
                    else {
                        int panelHeight = getResources().getDimensionPixelSize(R.dimen.media_item_full_height);
                        // The extra margin matches the bottom padding `onViewCreated` gives the
                        // content for the main menu. For example, a 64 px bar plus a 56 px margin
                        // gives a 120 px panel, and that 120 px later becomes the content's bottom
                        // padding.
                        if (!(activity instanceof BaseDetailsActivity) && !isMinimalPlayer)
                            panelHeight += getResources().getDimensionPixelSize(R.dimen.main_menu_margin);

                        // The panel takes its height before it slides in, so the slide ends where
                        // the bar rests (a height that came during the slide left it settling).
                        slidingPanel.setPanelHeight(panelHeight);
                        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

                        int finalPanelHeight = panelHeight;
                        // The padding is applied 500 ms after the panel is set to COLLAPSED (the
                        // height again, unchanged). Until then, the content keeps the padding set in
                        // onViewCreated. A runnable still waiting is removed before it is replaced.
                        handler.removeCallbacks(pendingRunnable);
                        pendingRunnable = () -> {
                            fragmentContainer.setPadding(0, 0, 0, finalPanelHeight);
                            slidingPanel.setPanelHeight(finalPanelHeight);
                        };
                        handler.postDelayed(pendingRunnable, 500);
                    }
                }
            }
        } catch (Throwable err) {
            Logger.logError(PlaybarFragment.class.getSimpleName(), "showOrNot", err);
        }
    }

    @Override
    protected IntentFilter createIntentFilter(){
        IntentFilter filter = super.createIntentFilter();
        filter.addAction("ro.bravatra.radio.impuls.ad.update.show");
        filter.addAction("ro.bravatra.radio.impuls.ad.update.hide");
        return filter;
    }

    @Override
    protected void onReceiveBroadcast(Context context, Intent intent){
        // A null intent or a missing or empty action is dropped before the parent sees it.
        // Otherwise the parent handles the intent first, so its flags are current when the ad
        // cases run.
        if(intent == null) return;
        try {
            String action = intent.getAction();
            if (action == null || action.isEmpty()) return;
            super.onReceiveBroadcast(context, intent);
            switch (action) {
                case "ro.bravatra.radio.impuls.ad.update.show":
                case "ro.bravatra.radio.impuls.ad.update.hide":
                    // Show and hide both run the same show check; hiding the panel is not done
                    // here.
                    showOrHidePanel(true);
                    break;
            }
        }catch (Throwable err){
            Logger.logError(PlaybarFragment.class.getSimpleName(), "onReceiveBroadcast", err);
        }
    }

    @Override
    public void updateComponents(boolean fromPlaybackState) {
        try {
            if (!viewReady) return;
            super.updateComponents(fromPlaybackState);
            showOrHidePanel(false);
            updateMenuItems();
            resetNavigationBar();
        } catch (Throwable err) {
            Logger.logError(PlaybarFragment.class.getSimpleName(), "updateComponents", err);
        }
    }

    /**
     * Always returns false. The queue and equalizer entries swap the visible content before
     * rebuilding the toolbar and menu.
     */
    public boolean onMenuItemClick(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.queueList) {
            showQueueContent();
            hideEqualizerContent();
            hideMainContent();
            resetNavigationBar();
            updateMenuItems();
        } else if (itemId == R.id.view_equalizer) {
            showEqualizerContent();
            hideMainContent();
            hideQueueContent();
            resetNavigationBar();
            updateMenuItems();
        } else if (itemId == R.id.aboutOperation) {
            // The panel is collapsed before a details screen opens.
            if (metadata != null) {
                collapsePanel();

                String genre = metadata.getString(MediaMetadataCompat.METADATA_KEY_GENRE);
                // The genre is checked first: LIVE and AD exclude the other kinds, and AD opens
                // nothing. A catch-up id wins over a podcast id. For example, genre "news" with
                // catch-up id 7, schedule id 0 and podcast id 3 opens podcast details for podcast
                // 3 and its category.
                boolean isLive = "LIVE".equalsIgnoreCase(genre);
                boolean isAd = !isLive && "AD".equalsIgnoreCase(genre);
                boolean isCatchup = !isLive && !isAd && metadata.getLong("ro.bravatra.radio.impuls.CUSTOM_METADATA_CATCHUP_ID") > 0;
                boolean isPodcast = !isLive && !isAd && metadata.getLong("ro.bravatra.radio.impuls.CUSTOM_METADATA_PODCAST_ID") > 0;

                if(isLive) {
                    long playlistId = metadata.getLong("ro.bravatra.radio.impuls.CUSTOM_METADATA_PLAYLIST_ID");
                    long trackId = metadata.getLong("ro.bravatra.radio.impuls.CUSTOM_METADATA_TRACK_ID");
                    AppUtils.startDetailsActivity(getContext(), TrackDetailsActivity.class, playlistId, trackId);
                }else if(isCatchup){
                    long scheduleId = metadata.getLong("ro.bravatra.radio.impuls.CUSTOM_METADATA_SCHEDULE_ID");
                    boolean hasScheduleId = scheduleId > 0;
                    // A catch-up with no schedule id falls back to its podcast details.
                    if(hasScheduleId)
                        AppUtils.startDetailsActivityById(getContext(), ScheduleDetailsActivity.class, scheduleId);
                    else{
                        long podcastId = metadata.getLong("ro.bravatra.radio.impuls.CUSTOM_METADATA_PODCAST_ID");
                        long podcastCategoryId = metadata.getLong("ro.bravatra.radio.impuls.CUSTOM_METADATA_PODCAST_CATEGORY_ID");
                        AppUtils.startDetailsActivity(getContext(), PodcastDetailsActivity.class, podcastId, podcastCategoryId);
                    }
                }else if(isPodcast){
                    long podcastId = metadata.getLong("ro.bravatra.radio.impuls.CUSTOM_METADATA_PODCAST_ID");
                    long podcastCategoryId = metadata.getLong("ro.bravatra.radio.impuls.CUSTOM_METADATA_PODCAST_CATEGORY_ID");
                    AppUtils.startDetailsActivity(getContext(), PodcastDetailsActivity.class, podcastId, podcastCategoryId);
                }
            }
        }
        return false;
    }

    @Override
    public boolean onBackPressed() {
        if (equalizerRequested) {
            equalizerRequested = false;
            refreshAll();
        } else if (isQueueContentVisible()) {
            refreshAll();
            return true;
        } else if (isEqualizerContentVisible()) {
            refreshAll();
            return true;
        }
        return false;
    }

    @Override
    public void onPlaybarRefresh() {
        showMainContent();
        hideQueueContent();
        hideEqualizerContent();
        resetNavigationBar();
        updateMenuItems();
    }

    @Override
    public void onEqualizerRequested(){
        // The flag is set before `resetNavigationBar`, so the close button it installs clears the
        // flag and collapses the panel.
        equalizerRequested = true;
        hideMainContent();
        hideQueueContent();
        showEqualizerContent();
        resetNavigationBar();
        updateMenuItems();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Set before inflating, so it holds even if binding fails later.
            initialized = true;
            View rootView = inflater.inflate(R.layout.media_bar, container, false);

            Context context = getContext();
            // Without a context the root is returned unbound and `viewReady` stays false, so later
            // updates skip it.
            if (context == null) return rootView;

            bindFragmentView(rootView, context);
            showMainContent();

            operationContentView = rootView.findViewById(R.id.operationContent);
            operationContentView.setVisibility(View.VISIBLE);
            // The expanded views start fully transparent and the mini player opaque, which matches
            // slide offset 0.
            operationContentView.setAlpha(0f);

            sliderMenuView = rootView.findViewById(R.id.sliderMenu);
            sliderMenuView.setVisibility(View.VISIBLE);
            sliderMenuView.setAlpha(0f);
            sliderPlayerView = rootView.findViewById(R.id.sliderPlayer);
            sliderPlayerView.setVisibility(View.VISIBLE);
            sliderPlayerView.setAlpha(1f);

            toolbar = rootView.findViewById(R.id.toolbarMenu);
            // The click listener is attached before the menu is inflated, and errors from the Cast
            // setup are ignored. The toolbar then stays gone until the slide passes 0.45.
            toolbar.setOnMenuItemClickListener(new ToolbarMenuClickListener(this));
            toolbar.inflateMenu(R.menu.fullscreen_menu_options);
            try{
                CastButtonFactory.setUpMediaRouteButton(getContext(), toolbar.getMenu(), R.id.media_route_menu_item);
            }catch (Throwable err){}
            //hide the block
            toolbar.setVisibility(View.GONE);

            // Set last, so updates run only after every view above was found.
            viewReady = isViewBound = true;
            return rootView;
        }catch (Throwable err){
            Logger.logError(PlaybarFragment.class.getSimpleName(), "onCreateView", err);
        }
        // Reached only when an exception was logged.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Clearing these makes later broadcasts and updates return early.
            viewReady = isViewBound = false;
        }catch (Throwable err){
            Logger.logError(PlaybarFragment.class.getSimpleName(), "onDestroy", err);
        }
    }

    @Override
    public void onResume() {
        try {
            // Only guards the parent's resume with logging.
            super.onResume();
        }catch (Throwable err){
            Logger.logError(PlaybarFragment.class.getSimpleName(), "onResume", err);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            super.onViewCreated(view, savedInstanceState);

            slidingDownMenuView = activity.findViewById(R.id.slidingDownMenu);
            slidingDownMenuParams = null;
            if(slidingDownMenuView != null)
                slidingDownMenuParams = (RelativeLayout.LayoutParams) slidingDownMenuView.getLayoutParams();

            fragmentContainer = activity.findViewById(R.id.fragment_container);
            slidingPanel = activity.findViewById(R.id.slidingUpMediaPanelLayout);
            // The content's bottom padding starts as the main-menu margin, or 0 in a details
            // activity or the minimal player. `showOrHidePanel` later raises it to the full bar
            // height.
            int finalPanelHeight = 0;
            if(!(activity instanceof BaseDetailsActivity) && !isMinimalPlayer) finalPanelHeight += getResources().getDimensionPixelSize(R.dimen.main_menu_margin);

            fragmentContainer.setPadding(0, 0, 0, finalPanelHeight);
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);   // hidden by default
            // A 1 px height while hidden. The real height is applied only when the panel is shown.
            slidingPanel.setPanelHeight(1);
            slidingPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
                @Override
                public void onPanelSlide(View panel, float slideOffset) {
                    // Negative offsets, below the collapsed position, change nothing. The menu
                    // strip reaches full opacity at offset 0.5.
                    if (slideOffset >= 0) {
                        sliderMenuView.setAlpha(2f * slideOffset);

                        if (slideOffset >= 0.45) {
                            toolbar.setVisibility(View.VISIBLE);
                            // Reaches full opacity at offset 0.85; at 0.65 it is (0.65 − 0.45) ×
                            // 2.5 = 0.5.
                            operationContentView.setAlpha((slideOffset - 0.45f) * 2.5f);
                        } else {
                            toolbar.setVisibility(View.GONE);
                        }

                        if (slideOffset >= 0.6) {
                            sliderPlayerView.setVisibility(View.GONE);
                        } else {
                            // At offset 0.3 the alpha is 0.4 and at 0.5 it is 0, and from 0.6 the
                            // mini player is gone.
                            float alpha = 1 - 2 * slideOffset;
                            sliderPlayerView.setAlpha(alpha);
                            sliderPlayerView.setVisibility(View.VISIBLE);
                        }

                        if (slidingDownMenuParams != null) {
                            // Pushes the sliding-down menu down by up to 300 px; at offset 0.5 the
                            // bottom margin is −150.
                            slidingDownMenuParams.bottomMargin = -(int) (slideOffset * 3 * 100);
                            slidingDownMenuView.setLayoutParams(slidingDownMenuParams);
                        }
                    }
                }

                @Override
                public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                    String str = "slidingUpPanelLayout onPanelStateChanged previousState=" + previousState + " newState=" + newState;

                    if (newState == SlidingUpPanelLayout.PanelState.ANCHORED) {
                        // The panel never rests at the anchor point; it moves on to fully
                        // expanded.
                        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                    }

                    // An update that cuts the bar's slide-in short, as its height comes, leaves it
                    // hidden while playing: it comes in again.
                    if (newState == SlidingUpPanelLayout.PanelState.HIDDEN) {
                        // Posted rather than run directly, so the check happens after this
                        // callback returns.
                        handler.post(() -> showOrHidePanel(false));
                    }

                    if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                        // A collapse always returns to the main content, whatever was open before.
                        if (!isMainContentVisible()) {
                            showMainContent();
                            hideEqualizerContent();
                            hideQueueContent();
                            resetNavigationBar();
                            updateMenuItems();
                        }
                    }
                }
            });

            // Drags start only from the mini player view.
            slidingPanel.setDragView(R.id.sliderPlayer);
            // Runs last, so the listener and starting padding are in place before the first
            // slide-in.
            showOrHidePanel(true);
        } catch(Throwable err) {
            Logger.logError(PlaybarFragment.class.getSimpleName(), "onViewCreated", err);
        }
    }
}
