/*
 * Fills each news row through ListRowAdapter.bind and makes a tap open NewsDetailsActivity for
 * that item.
 */
package ro.bravatra.radio.unique.ui.adapters;

import kit.radio.core.common.utils.AppUtils;
import lib.radio.app.core.listeners.FilterableList;
import ro.bravatra.radio.shared.model.radio.lite.LiteNewsItem;
import ro.bravatra.radio.unique.activities.details.NewsDetailsActivity;
import ro.bravatra.radio.unique.ui.holders.ListItem;

/**
 * The news: title and summary; a row opens the article.
 */
public class NewsAdapter extends ListRowAdapter<LiteNewsItem> {

    private final FilterableList<LiteNewsItem> list;

    public NewsAdapter(FilterableList<LiteNewsItem> list) {
        this.list = list;
    }

    @Override
    protected void bind(ListItem row, LiteNewsItem item, int position) {
        row.bind(item.title, item.summary);
        // getSelectedId is read when the row is tapped, not when it is bound, so the selection at
        // tap time is what is passed.
        row.itemView.setOnClickListener(v -> AppUtils.startDetailsActivity(v.getContext(), NewsDetailsActivity.class, item.id, list.getSelectedId()));
    }
}
