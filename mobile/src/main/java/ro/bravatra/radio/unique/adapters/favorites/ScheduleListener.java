/*
 * Binds each favourite show row of the play-all list. The title and the dj field fill the two
 * texts. A tap on the row opens ScheduleDetailsActivity with the show's id and -1 as the second
 * id. The play button selects the show's id through the tab listener, while 0 belongs to the
 * play-all row.
 */
package ro.bravatra.radio.unique.adapters.favorites;

import android.content.Context;

import kit.radio.core.common.utils.AppUtils;
import lib.radio.shared.app.listeners.TabSelectionListener;
import ro.bravatra.radio.shared.model.radio.lite.LiteScheduleItem;
import ro.bravatra.radio.unique.activities.details.ScheduleDetailsActivity;
import ro.bravatra.radio.unique.ui.holders.ListItem;

/**
 * The favourite shows: show and host; a row opens the show's details, its play button plays it.
 */
public class ScheduleListener extends PlayAllAdapter<LiteScheduleItem> {

    public ScheduleListener(Context context, TabSelectionListener listener) {
        super(listener);
    }

    @Override
    protected void bind(ListItem row, LiteScheduleItem item, int position) {
        row.bind(item.title, item.dj);
        row.itemView.setOnClickListener(v -> AppUtils.startDetailsActivity(v.getContext(), ScheduleDetailsActivity.class, item.id, -1));
        bindPlay(row, item.id);
    }
}
