package lib.radio.core.common.network.loaders;

import android.content.Context;

import lib.radio.app.core.data.source.DataSource;
import lib.radio.core.common.data.cache.CacheManager;
import lib.radio.core.common.network.ListLoadTask;
import ro.bravatra.radio.shared.listeners.DataListener;
import ro.bravatra.radio.shared.listeners.ListCallback;
import ro.bravatra.radio.shared.model.radio.lite.LiteScheduleItem;

/**
 * Loads the schedule from the content server: the home screen strip, a page of the schedule
 * screen under a filter (a day), or this device's favourites.
 */
public class ScheduleLoader extends ListLoadTask<LiteScheduleItem> {

    /**
     * The list kept under key (0: the whole schedule, as the home screen shows it; above 0: a
     * day's), all its pages, with the day choices: the schedule screen shows the same list.
     */
    public ScheduleLoader(Context context, ListCallback<LiteScheduleItem> callback, boolean force, long key) {
        super(context, CacheManager.scheduleSource(key), callback, force, 0, "list/schedule" + filter("Day", key), LiteScheduleItem::fromJson);
        filters = CacheManager.getScheduleFilters();
        allPages = true;
    }

    /**
     * The schedule screen's list under a filter (a day, 1 to 7; 0 or less: all); the screen doesn't
     * page, so every page is read.
     */
    public ScheduleLoader(Context context, DataListener<LiteScheduleItem> listener, boolean force, int page, int filter) {
        super(context, CacheManager.getScheduleItems(filter), listener, force, page, "list/schedule" + filter("Day", filter), LiteScheduleItem::fromJson);
        filters = CacheManager.getScheduleFilters();
        allPages = true;
    }

    /**
     * A page (from 0) of this device's favourites.
     */
    public ScheduleLoader(Context context, DataSource<LiteScheduleItem> source, DataListener<LiteScheduleItem> listener, int page) {
        super(context, source, listener, false, page, favorites(context, "schedule"), LiteScheduleItem::fromJson);
    }

    /**
     * The first page of this device's favourites; without force a cached one is kept.
     */
    public ScheduleLoader(Context context, DataSource<LiteScheduleItem> source, DataListener<LiteScheduleItem> listener, boolean force) {
        super(context, source, listener, force, 0, favorites(context, "schedule"), LiteScheduleItem::fromJson);
    }
}
