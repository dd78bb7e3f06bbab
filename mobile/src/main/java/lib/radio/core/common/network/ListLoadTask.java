package lib.radio.core.common.network;

import android.content.Context;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import common.radio.app.core.helpers.DeviceInfo;
import kit.radio.core.common.helpers.Logger;
import lib.radio.app.core.data.source.DataSource;
import lib.radio.app.core.model.entities.items.FilterItem;
import lib.radio.core.common.utils.BroadcastUtils;
import ro.bravatra.radio.shared.listeners.DataListener;
import ro.bravatra.radio.shared.listeners.ResultListener;

/**
 * The base of the list loads: one page of a server list (list/&lt;name&gt;, or favorites/&lt;name&gt;
 * for this device) goes into the list's DataSource (page 0 replaces it, a later page is appended,
 * the last page is marked; a list whose screen doesn't page reads all its pages as page 0) and
 * the items it brought go to the listener. Pages count from 0 here and from 1 on the server.
 * Without force, a first page already cached is handed over without a call, as not changed. On a
 * failure the listener gets the cached list, not changed, so the screen stops waiting; a
 * ResultListener gets onError first. A load without listener (a push update) sends its
 * update broadcast.
 */
public abstract class ListLoadTask<T> extends LoadTask<ArrayList<T>> {

    public static final int PAGE_SIZE = 20;

    protected final DataSource<T> source;
    protected final DataListener<T> listener;
    protected final boolean force;
    protected final int page;
    private final String path;
    private final Parser<T> parser;
    /** The list's filter choices (list/<name>_filters), loaded with a first page; null for none. */
    protected DataSource<FilterItem> filters;
    /** The broadcast that a load without listener sends when done; null for none. */
    protected String updateAction;
    /** The list's screen doesn't page: the load reads every page up to the last as its page 0. */
    protected boolean allPages;
    private boolean changed = true;

    /**
     * path is the list's path with its filters, without the paging: "list/podcasts?CategoryID=2".
     */
    protected ListLoadTask(Context context, DataSource<T> source, DataListener<T> listener, boolean force, int page, String path, Parser<T> parser) {
        super(context);
        this.source = source;
        this.listener = listener;
        this.force = force;
        this.page = Math.max(page, 0);
        this.path = path;
        this.parser = parser;
    }

    /**
     * "?Field=value" for a filter id above 0; "" (no filter) otherwise.
     */
    protected static String filter(String field, long value) {
        return value > 0 ? "?" + field + "=" + value : "";
    }

    /**
     * The favourites of this device in list name: "favorites/<name>?DeviceID=…".
     */
    protected static String favorites(Context context, String name) {
        return "favorites/" + name + "?DeviceID=" + Uri.encode(new DeviceInfo().getDeviceId(context));
    }

    @Override
    protected ArrayList<T> load() throws Exception {
        if (!force && page == 0 && source != null && !source.getItems().isEmpty()) {
            changed = false;
            return source.getItems();
        }
        ArrayList<T> items = new ArrayList<>();
        boolean lastPage;
        int next = page + 1;
        do {
            JSONObject answer = ContentApi.getObject(context, path + (path.contains("?") ? "&" : "?")
                    + "page=" + next++ + "&size=" + PAGE_SIZE);
            readAnswer(answer);
            items.addAll(parseAll(answer.optJSONArray("Items"), parser));
            lastPage = answer.optBoolean("LastPage", true);
        } while (allPages && !lastPage);
        if (source != null) {
            source.addPage(page, items, lastPage);
        }
        if (filters != null && page == 0 && (force || filters.getItems().isEmpty())) {
            String name = path.substring(path.indexOf('/') + 1).split("\\?")[0];
            JSONObject filterAnswer = ContentApi.getObject(context, "list/" + name + "_filters?size=100");
            filters.setItems(parseAll(filterAnswer.optJSONArray("Items"), FilterItem::fromJson));
        }
        return items;
    }

    /**
     * What a list's answer brings besides its items (on the loading thread); nothing here.
     */
    protected void readAnswer(JSONObject answer) {
    }

    /**
     * Reads one item of a list from its JSON.
     */
    public interface Parser<E> {
        E parse(JSONObject json);
    }

    public static <E> ArrayList<E> parseAll(JSONArray array, Parser<E> parser) {
        ArrayList<E> items = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            E item = parser.parse(array.optJSONObject(i));
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    @Override
    protected void onResult(ArrayList<T> items) {
        try {
            if (listener != null) {
                listener.onDataLoaded(items, changed);
            } else if (updateAction != null) {
                BroadcastUtils.sendBroadcast(context, updateAction);
            }
        } catch (Throwable e) {
            Logger.error(getClass().getSimpleName(), "onResult", e);
        }
    }

    @Override
    protected void onFailure(Throwable error, boolean offline) {
        try {
            Logger.error(getClass().getSimpleName(), offline ? "load offline" : "load", error);
            if (listener instanceof ResultListener) {
                ((ResultListener<T>) listener).onError(error, false);
            }
            if (listener != null) {
                listener.onDataLoaded(source != null ? source.getItems() : new ArrayList<T>(), false);
            }
        } catch (Throwable e) {
            Logger.error(getClass().getSimpleName(), "onFailure", e);
        }
    }
}
