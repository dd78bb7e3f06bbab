package ro.bravatra.radio.unique.adapters.home.news;

import kit.radio.core.common.utils.AppUtils;
import lib.radio.core.common.ui.ItemAdapter;
import ro.bravatra.radio.shared.model.radio.lite.LiteNewsItem;
import ro.bravatra.radio.unique.activities.details.NewsDetailsActivity;
import ro.bravatra.radio.unique.ui.holders.ListItem;

/**
 * The Hot news strip on the home screen: title and summary; a row opens the article.
 */
public class HotNewsAdapter extends ItemAdapter<LiteNewsItem> {

    @Override
    protected void bind(ListItem row, LiteNewsItem item, int position) {
        row.bind(item.title, item.summary);
        row.itemView.setOnClickListener(v -> AppUtils.startDetailsActivity(v.getContext(), NewsDetailsActivity.class, item.id, -1));
    }
}
