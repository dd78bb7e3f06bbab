/*
 * Adds a collapsible queue panel to the media bar. bindFragmentView finds the panel and its
 * RecyclerView and starts with the panel hidden. showQueueContent reveals the panel and fills the
 * list with a fresh QueueAdapter built from the bound music service's queue, and hideQueueContent
 * hides it again. The adapter highlights one active item: the current metadata's media id or,
 * while live, the schedule's current item id. updateComponents recomputes that id whenever
 * metadata or playback changes. Every method except onQueueItemSelected logs and swallows any
 * Throwable instead of passing it to the caller.
 */
package ro.bravatra.radio.unique.fragments.mediabar;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kit.radio.core.common.model.details.items.ScheduleItem;
import lib.app.core.radio.listeners.QueueItemListener;
import kit.radio.core.common.helpers.Logger;

import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.unique.ui.adapters.QueueAdapter;

public abstract class MediaBarQueueFragment extends MediaBarEqualizerFragment implements QueueItemListener {
    protected final String queueLogTag = getClass().getSimpleName()+"-MediaBarQueueFragment";

    private RecyclerView queueList;
    private View queueContentView;

    private QueueAdapter queueAdapter;

    /**
     * The adapter gets this fragment as its listener in showQueueContent, and the selected code is
     * passed to playMediaId unchanged.
     */
    public void onQueueItemSelected(String selectedQueueItemCode) {
        playMediaId(selectedQueueItemCode);
    }

    protected void hideQueueContent() {
        try {
            queueContentView.setVisibility(View.GONE);
        } catch (Throwable ex) {
            Logger.error(queueLogTag,"hideQueueContent",ex);
        }
    }

    /**
     * Returns false when the panel is hidden or gone, and also when the view is not bound yet,
     * because the resulting exception is caught and logged.
     */
    protected boolean isQueueContentVisible() {
        try {
            return queueContentView.getVisibility() == View.VISIBLE;
        } catch (Throwable ex) {
            Logger.error(queueLogTag,"isQueueContentVisible",ex);
        }
        return false;
    }

    protected void showQueueContent() {
        try {
            queueContentView.setVisibility(View.VISIBLE);

            // A new adapter is built on every show, so the list reflects the service's queue as it
            // is at that moment. If musicService is still null this throws, the error is logged,
            // and the panel stays visible with its previous adapter.
            this.queueAdapter = new QueueAdapter(this,musicService.getQueue(),queueMode,isLive);
            // Without a metadata description no active id is passed to the adapter.
            if(this.metadata != null && this.metadata.getDescription() != null) {
                String activeQueueItemId = this.metadata.getDescription().getMediaId();
                // while live, the current schedule item is the active one
                if (isLive) {
                    ScheduleItem scheduleItem = lib.app.core.radio.player.schedule.ScheduleManager.getInstance().getCurrentItem();
                    if (scheduleItem != null) {
                        activeQueueItemId = String.valueOf(scheduleItem.id);
                    }
                }
                this.queueAdapter.setActiveItemId(activeQueueItemId);
            }
            queueList.setAdapter(this.queueAdapter);
        }catch (Throwable ex) {
            Logger.error(queueLogTag,"showQueueContent",ex);
        }
    }


    public @Override void updateComponents(boolean fromPlaybackState) {
        try {
            // Returns before the parent's update, so no view is touched before binding.
            if(!isViewBound) {
                return;
            }
            super.updateComponents(fromPlaybackState);

            // Runs only after the panel has been shown at least once, because queueAdapter is
            // created in showQueueContent. The id is chosen exactly as it is there. Example: while
            // live, with media id "abc" and schedule item id 42, the active id becomes "42".
            if(this.queueAdapter != null && this.metadata != null && this.metadata.getDescription() != null) {
                String activeQueueItemId = this.metadata.getDescription().getMediaId();
                if (isLive) {
                    ScheduleItem scheduleItem = lib.app.core.radio.player.schedule.ScheduleManager.getInstance().getCurrentItem();
                    if (scheduleItem != null) {
                        activeQueueItemId = String.valueOf(scheduleItem.id);
                    }
                }
                this.queueAdapter.setActiveItemId(activeQueueItemId);
            }
        }catch (Throwable ex) {
            Logger.error(queueLogTag,"updateComponents",ex);
        }
    }

    @Override
    public void bindFragmentView(View view, Context context) {
        try {
            super.bindFragmentView(view, context);

            this.queueContentView = view.findViewById(R.id.queueContent);
            // Starts collapsed, so isQueueContentVisible returns false until showQueueContent
            // runs.
            this.queueContentView.setVisibility(View.GONE);
            this.queueList = view.findViewById(R.id.queueList);

            this.queueList.setItemAnimator(new DefaultItemAnimator());
            this.queueList.setNestedScrollingEnabled(false);
            this.queueList.setHasFixedSize(true);
            // Vertical and not reversed, so the first queue entry is at the top.
            this.queueList.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false));
        }catch (Throwable ex) {
            Logger.error(queueLogTag,"bindFragmentView",ex);
        }
    }
}
