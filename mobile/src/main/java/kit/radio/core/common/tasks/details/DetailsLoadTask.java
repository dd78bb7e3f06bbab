package kit.radio.core.common.tasks.details;

import android.content.Context;

import org.json.JSONObject;

import app.radio.common.lib.data.holder.DataHolder;
import lib.radio.core.common.data.cache.CacheClearer;
import lib.radio.core.common.network.ContentApi;
import lib.radio.core.common.network.LoadTask;
import ro.bravatra.radio.unique.ui.base.BaseDetailsActivity;

/**
 * The base of the details loads: one item (item/&lt;list&gt;/&lt;id&gt;) of the content server, kept
 * in CacheClearer.details(kind, id) so a later load from the cache needs no call. With a listener
 * the result goes to it; without one, to the details screen that is open (BaseDetailsActivity).
 */
public abstract class DetailsLoadTask<T> extends LoadTask<T> {

    private final String kind;
    private final long id;
    private final boolean fromCache;
    private final BaseDetailsActivity.DetailsListener listener;

    protected DetailsLoadTask(Context context, BaseDetailsActivity.DetailsListener listener, String kind, long id, boolean fromCache) {
        super(context);
        this.listener = listener;
        this.kind = kind;
        this.id = id;
        this.fromCache = fromCache;
    }

    /** The server path of the item. */
    protected abstract String getPath() throws Exception;

    protected abstract T parse(JSONObject json);

    @Override
    @SuppressWarnings("unchecked")
    protected T load() throws Exception {
        DataHolder<Object> holder = CacheClearer.details(kind, id);
        if (fromCache && holder.get() != null) {
            return (T) holder.get();
        }
        T item = parse(ContentApi.getObject(context, getPath()));
        if (item != null) {
            holder.set(item);
        }
        return item;
    }

    @Override
    protected void onResult(T result) {
        if (listener != null) {
            listener.onDetailsLoaded(result);
        } else {
            BaseDetailsActivity.deliver(result);
        }
    }

    @Override
    protected void onFailure(Throwable error, boolean offline) {
        if (listener != null) {
            listener.onError(offline);
        } else {
            BaseDetailsActivity.deliverError(offline);
        }
    }
}
