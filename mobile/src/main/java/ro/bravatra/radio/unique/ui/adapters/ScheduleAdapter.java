/*
 * Binds schedule items to list rows, with a tap that opens ScheduleDetailsActivity using the
 * item's id and -1 as the second id.
 */
package ro.bravatra.radio.unique.ui.adapters;

import android.content.Context;

import kit.radio.core.common.utils.AppUtils;
import lib.radio.base.common.listeners.ItemListener;
import lib.radio.base.common.listeners.PositionListener;
import ro.bravatra.radio.shared.model.radio.lite.LiteScheduleItem;
import ro.bravatra.radio.unique.activities.details.ScheduleDetailsActivity;
import ro.bravatra.radio.unique.ui.holders.ListItem;

/**
 * The schedule: show and host, the show on air marked; a row opens the show's details.
 */
public class ScheduleAdapter extends ListRowAdapter<LiteScheduleItem> {

    public ScheduleAdapter(Context context, ItemListener<LiteScheduleItem> listener, PositionListener positionListener) {
    }

    @Override
    protected void bind(ListItem row, LiteScheduleItem item, int position) {
        // A selected item's title gets a filled circle and a space in front; an unselected title
        // is shown as it is, and the host fills the second line.
        row.bind((item.selected ? "\u25CF " : "") + item.title, item.dj);
        row.itemView.setOnClickListener(v -> AppUtils.startDetailsActivity(v.getContext(), ScheduleDetailsActivity.class, item.id, -1));
    }
}
