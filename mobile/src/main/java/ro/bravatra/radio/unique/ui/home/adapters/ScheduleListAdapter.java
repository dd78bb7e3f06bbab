package ro.bravatra.radio.unique.ui.home.adapters;

import android.content.Context;

import kit.radio.core.common.utils.AppUtils;
import lib.radio.core.common.ui.ItemAdapter;
import ro.bravatra.radio.shared.model.radio.lite.LiteScheduleItem;
import ro.bravatra.radio.unique.activities.details.ScheduleDetailsActivity;
import ro.bravatra.radio.unique.ui.holders.ListItem;

/**
 * The schedule strip on the home screen: show and host, the show on air marked; a show opens its
 * details.
 */
public class ScheduleListAdapter extends ItemAdapter<LiteScheduleItem> {

    public ScheduleListAdapter(Context context) {
    }

    @Override
    protected void bind(ListItem row, LiteScheduleItem item, int position) {
        row.bind((item.selected ? "\u25CF " : "") + item.title, item.dj);
        row.itemView.setOnClickListener(v -> AppUtils.startDetailsActivity(v.getContext(), ScheduleDetailsActivity.class, item.id, -1));
    }
}
