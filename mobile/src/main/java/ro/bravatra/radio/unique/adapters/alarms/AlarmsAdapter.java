package ro.bravatra.radio.unique.adapters.alarms;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import core.app.shared.base.listeners.ItemActionListener;
import kit.radio.core.common.helpers.Logger;
import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.unique.ui.adapters.ListRowAdapter;
import ro.bravatra.radio.unique.ui.holders.ListItem;
import shared.radio.app.core.model.alarm.Alarm;
import shared.radio.core.common.utils.AlarmsUtils;

/**
 * The alarms: name, time and station, with a switch that sets or cancels the alarm; a row opens
 * the alarm in the form.
 */
public class AlarmsAdapter extends ListRowAdapter<Alarm> {

    private final Context context;
    private final ItemActionListener listener;

    public AlarmsAdapter(Context context, ItemActionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public ListItem onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ListItem(LayoutInflater.from(parent.getContext()).inflate(R.layout.alarm_row, parent, false));
    }

    @Override
    protected void bind(ListItem row, Alarm item, int position) {
        row.bind(item.getDisplayName(), String.format("%02d:%02d %s", item.hour, item.minute, item.stationName));
        CompoundButton toggle = row.itemView.findViewById(R.id.alarmSwitch);
        toggle.setOnCheckedChangeListener(null);
        toggle.setChecked(item.enabled);
        toggle.setOnCheckedChangeListener((button, checked) -> setEnabled(item, checked));
        row.itemView.setOnClickListener(v -> listener.showEdit(item.id));
    }

    /** Sets or cancels the alarm and saves the list; switching one on shows the ads notice once. */
    private void setEnabled(Alarm alarm, boolean enabled) {
        try {
            alarm.enabled = enabled;
            AlarmsUtils.setAlarm(context, alarm);
            AlarmsUtils.saveAlarms();
            if (enabled) {
                listener.showAdsMessageDialog();
            }
        } catch (Throwable e) {
            Logger.error("AlarmsAdapter", "setEnabled", e);
        }
    }
}
