/*
 * Lists DJs with their name on the first line and their show on the second. Items come from
 * ListRowAdapter, which calls the bind hook filled in here for each row. A tap on a row opens the
 * DJ's details screen.
 */
package ro.bravatra.radio.unique.adapters.lists;

import android.content.Context;

import common.radio.library.core.callbacks.DataCallbacks;
import common.radio.library.core.callbacks.IndexCallbacks;
import kit.radio.core.common.utils.AppUtils;
import ro.bravatra.radio.shared.model.radio.lite.LiteDjItem;
import ro.bravatra.radio.unique.activities.details.DjDetailsActivity;
import ro.bravatra.radio.unique.ui.adapters.ListRowAdapter;
import ro.bravatra.radio.unique.ui.holders.ListItem;

/**
 * The DJs: name and show; a row opens the DJ's details.
 */
public class DjsAdapter extends ListRowAdapter<LiteDjItem> {

    public DjsAdapter(Context context, DataCallbacks<LiteDjItem> callbacks, IndexCallbacks indexCallbacks) {
    }

    @Override
    protected void bind(ListItem row, LiteDjItem item, int position) {
        row.bind(item.name, item.show);
        // -1 fills the second id slot of startDetailsActivity, so no second id is passed for a DJ.
        // Favourite podcasts pass their provider id in this slot.
        row.itemView.setOnClickListener(v -> AppUtils.startDetailsActivity(v.getContext(), DjDetailsActivity.class, item.id, -1));
    }
}
