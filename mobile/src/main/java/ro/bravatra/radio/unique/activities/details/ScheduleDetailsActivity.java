/*
 * Builds the details page for one scheduled program slot. It shows the program's title and host,
 * related items, catchup episodes and the week days on which the program airs. loadData passes
 * scheduleDay to the ScheduleLoadTask along with the id. loadDetails depends on onCreate having
 * looked up the seven day labels. Catchup taps return through onItemClick, which stores the slot's
 * episode list in CacheManager before it plays one. Program, title and host may each be missing,
 * and each gets an empty-string or zero fallback.
 */
package ro.bravatra.radio.unique.activities.details;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kit.radio.core.common.config.values.DayLabels;
import lib.radio.core.common.data.cache.CacheClearer;
import lib.radio.core.common.data.cache.CacheManager;
import kit.radio.core.common.helpers.Logger;
import kit.radio.core.common.helpers.PlaybackState;
import kit.radio.core.common.listeners.OnItemClickListener;
import kit.radio.core.common.model.details.items.ScheduleItem;
import kit.radio.core.common.model.details.items.ScheduleProgram;
import kit.radio.core.common.tasks.details.ScheduleLoadTask;
import kit.radio.core.common.utils.AppUtils;

import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.shared.model.radio.lite.CatchupEpisode;
import ro.bravatra.radio.unique.extensions.app.RSTextView;
import ro.bravatra.radio.unique.lists.adapters.CatchupAdapter;
import ro.bravatra.radio.unique.lists.adapters.RelatedAdapter;
import ro.bravatra.radio.unique.ui.base.BaseDetailsActivity;

public class ScheduleDetailsActivity extends BaseDetailsActivity implements OnItemClickListener {

    /**
     * The seven day labels, in order from the first to the seventh. They are looked up in
     * onCreate, and each one is matched by setDayVisibility to the label at the same index of
     * DayLabels.days.
     */
    RSTextView dayText1;

    RSTextView dayText2;

    RSTextView dayText3;

    RSTextView dayText4;

    RSTextView dayText5;

    RSTextView dayText6;

    RSTextView dayText7;

    @Override
    protected void clearCurrentDetailsData() {
        try {
            // Both entries for detailsId are cleared in one try, so a failure in the schedule
            // clear skips the common clear.
            CacheClearer.clearScheduleCache(getApplicationContext(), detailsId);
            CacheClearer.clearCommonCache(getApplicationContext(), detailsId);
        } catch (Throwable e) {
            Logger.error("ScheduleDetailsActivity", "clearCurrentDetailsData", e);
        }
    }

    @Override
    protected void clearDetailsData(long itemId) {
        try {
            CacheClearer.clearScheduleCache(getApplicationContext(), itemId);
            CacheClearer.clearCommonCache(getApplicationContext(), itemId);
        } catch (Throwable e) {
            Logger.error("ScheduleDetailsActivity", "clearDetailsData", e);
        }
    }

    @Override
    protected void loadData(boolean fromCache) {
        // Unlike the other details pages, the load also depends on scheduleDay.
        new ScheduleLoadTask(getApplicationContext(), sectionType, detailsId, scheduleDay, fromCache).execute();
    }

    @Override
    protected String getSectionName() {
        return "Schedule";
    }

    @Override
    protected void loadDetails(Object item) {
        ScheduleItem currentSchedule = (ScheduleItem) item;

        try {
            if (currentSchedule == null || currentSchedule.id <= 0) {
                showError();
                return;
            }

            if (isFinishing() || AppUtils.isBlocked(this)) {
                return;
            }

            // A missing program or program title gives an empty page title instead of an error.
            String name = currentSchedule.program == null || currentSchedule.program.title == null ?
                    "" : currentSchedule.program.title;
            // A non-empty hostName wins. Otherwise the program's host is used when both program
            // and host exist. Failing that, hostName or "" is used. For example, hostName "" with
            // program host "H" gives "H", and hostName "" with no program gives "".
            String description = (currentSchedule.hostName != null && !currentSchedule.hostName.isEmpty()) ||
                    currentSchedule.program == null || currentSchedule.program.host == null ? (currentSchedule.hostName == null ?
                    "" : currentSchedule.hostName) : currentSchedule.program.host;

            setPageTitle(name);
            // 4 is the item type code of a schedule program
            trackItemView(name, 4, detailsId);
            setupMediaControls(currentSchedule, currentSchedule.id, 0L, false,
                    false, true, false, false, false);
            // Analytics gets the program, which may be null, not the schedule slot itself.
            trackAnalytics(currentSchedule.program, "", getString(R.string.analytics_location_program), name);

            final String dateString = currentSchedule.getDateLabel();

            bindDetails(name, currentSchedule.getImageUrl(), description, dateString, currentSchedule.audioUrl,
                    currentSchedule.getLink(), R.string.analytics_location_program, null, name, "", false);

            // Both lists catch their own errors, so either can fail without blocking the day
            // labels or showContent.
            setRelatedData(currentSchedule);
            setCatchupData(currentSchedule);

            final View daysLayout = findViewById(R.id.daysLayout);
            if (daysLayout != null) {
                daysLayout.setVisibility(View.VISIBLE);

                // Indexes 0 to 6 map one-to-one onto the labels found in onCreate. If one of them
                // is null, the exception is caught below and the error state is shown.
                setDayVisibility(currentSchedule.program, 0, dayText1);
                setDayVisibility(currentSchedule.program, 1, dayText2);
                setDayVisibility(currentSchedule.program, 2, dayText3);
                setDayVisibility(currentSchedule.program, 3, dayText4);
                setDayVisibility(currentSchedule.program, 4, dayText5);
                setDayVisibility(currentSchedule.program, 5, dayText6);
                setDayVisibility(currentSchedule.program, 6, dayText7);
            }

            showContent();
        } catch (Throwable e) {
            Logger.error("ScheduleDetailsActivity", "loadDetails", e);
            showError();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_details_schedule);
            initDetailsView();

            // These must be found after setContentView, because loadDetails uses them without null
            // checks.
            dayText1 = findViewById(R.id.day1);
            dayText2 = findViewById(R.id.day2);
            dayText3 = findViewById(R.id.day3);
            dayText4 = findViewById(R.id.day4);
            dayText5 = findViewById(R.id.day5);
            dayText6 = findViewById(R.id.day6);
            dayText7 = findViewById(R.id.day7);
        } catch (Throwable e) {
            Logger.error("ScheduleDetailsActivity", "onCreate", e);
            showError();
        }
    }

    @Override
    public boolean onItemClick(CatchupEpisode catchupEpisode) {
        if (!PlaybackState.isOnline) {
            showOfflineMessage();
            return false;
        }

        // Unlike the podcast page, the last playCatchup argument is true here. currentItem must
        // hold a ScheduleItem.
        CacheManager.getInstance().setCatchupEpisodes(((ScheduleItem) currentItem).catchupEpisodes);
        playCatchup(((ScheduleItem) currentItem).id, catchupEpisode, true);

        return true;
    }

    private void setCatchupData(ScheduleItem scheduleItem) {
        try {
            View layoutRelated = findViewById(R.id.layoutCatchup);
            if (layoutRelated != null) {
                layoutRelated.setVisibility(View.GONE);
            }

            RecyclerView listRelatedItems = findViewById(R.id.catchupList);
            if (listRelatedItems == null) {
                return;
            }

            listRelatedItems.setVisibility(View.GONE);

            if (scheduleItem.catchupEpisodes == null || scheduleItem.catchupEpisodes.size() <= 0) {
                return;
            }

            // Episodes are stamped with the slot id and link, and also with the program's id and
            // title. A missing program gives an owner id of 0 and an empty title.
            for (CatchupEpisode episode : scheduleItem.catchupEpisodes) {
                ScheduleItem current = (ScheduleItem) currentItem;
                episode.podcastId = current.id;
                episode.ownerId = current.program != null ? current.program.id : 0;
                episode.title = current.program != null && current.program.title != null ? current.program.title : "";
                episode.link = current.getLink();
                episode.isSelected = false;
            }

            listRelatedItems.setItemAnimator(new DefaultItemAnimator());
            listRelatedItems.setHasFixedSize(false);
            listRelatedItems.setNestedScrollingEnabled(false);
            listRelatedItems.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

            // The adapter sends taps to onItemClick and receives the currently playing catchup id.
            final CatchupAdapter relatedAdapter = new CatchupAdapter(scheduleItem.catchupEpisodes, this, getPlayingCatchupId());

            listRelatedItems.setAdapter(relatedAdapter);
            listRelatedItems.setVisibility(View.VISIBLE);

            if (layoutRelated != null) {
                layoutRelated.setVisibility(View.VISIBLE);
            }
        } catch (Throwable e) {
            Logger.error("ScheduleDetailsActivity", "setCatchupData", e);
        }
    }

    /**
     * A day label shows only when the program's days contain DayLabels.days at dayIndex. With no
     * program or no day list, every label is hidden. dayIndex has to be a valid index into
     * DayLabels.days.
     */
    private void setDayVisibility(ScheduleProgram scheduleProgram, int dayIndex, RSTextView rsTextView) {
        if (scheduleProgram == null || scheduleProgram.days == null ||
                !scheduleProgram.days.contains(DayLabels.days[dayIndex])) {
            rsTextView.setVisibility(View.GONE);
        } else {
            rsTextView.setVisibility(View.VISIBLE);
        }
    }

    private void setRelatedData(ScheduleItem scheduleItem) {
        try {
            // The section and list are hidden first and revealed only when there are related items
            // to show. This keeps a previous result from staying visible.
            View layoutRelated = findViewById(R.id.layoutRelated);
            if (layoutRelated != null) {
                layoutRelated.setVisibility(View.GONE);
            }

            RecyclerView listRelatedItems = findViewById(R.id.relatedList);
            if (listRelatedItems == null) {
                return;
            }

            listRelatedItems.setVisibility(View.GONE);

            if (scheduleItem.relatedItems == null || scheduleItem.relatedItems.size() <= 0) {
                return;
            }

            listRelatedItems.setItemAnimator(new DefaultItemAnimator());
            listRelatedItems.setHasFixedSize(false);
            listRelatedItems.setNestedScrollingEnabled(false);
            listRelatedItems.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

            // The flag here is true, while the DJ page passes false for the same adapter.
            final RelatedAdapter relatedAdapter = new RelatedAdapter(scheduleItem.relatedItems, true);

            listRelatedItems.setAdapter(relatedAdapter);
            listRelatedItems.setVisibility(View.VISIBLE);

            if (layoutRelated != null) {
                layoutRelated.setVisibility(View.VISIBLE);
            }
        } catch (Throwable e) {
            Logger.error("ScheduleDetailsActivity", "setRelatedData", e);
        }
    }
}
