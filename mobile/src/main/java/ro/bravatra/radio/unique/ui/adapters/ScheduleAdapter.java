package ro.bravatra.radio.unique.ui.adapters;

import android.content.Context;

import kit.radio.core.common.utils.AppUtils;
import lib.radio.base.common.listeners.ItemListener;
import lib.radio.base.common.listeners.PositionListener;
import ro.bravatra.radio.shared.model.radio.lite.LiteScheduleItem;
import ro.bravatra.radio.unique.ui.holders.ListItem;

/**
 * The schedule: show and host, the show on air marked; a row opens the show's details.
 */
public class ScheduleAdapter extends ListRowAdapter<LiteScheduleItem> {

    private final Context context;
    private final ItemListener<LiteScheduleItem> listener;
    private final PositionListener positionListener;

    public ScheduleAdapter(Context context, ItemListener<LiteScheduleItem> listener, PositionListener positionListener) {
        this.context = context;
        this.listener = listener;
        this.positionListener = positionListener;
    }

    @Override
    protected void bind(ListItem row, LiteScheduleItem item, int position) {
        row.bind((item.selected ? "\u25CF " : "") + item.title, item.dj);
        row.itemView.setOnClickListener(v -> AppUtils.startDetailsActivity(v.getContext(),
                "ro.bravatra.radio.unique.activities.details.ScheduleDetailsActivity", item.id, -1));
    }
}
