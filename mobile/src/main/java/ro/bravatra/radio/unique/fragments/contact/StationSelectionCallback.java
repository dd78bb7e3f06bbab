package ro.bravatra.radio.unique.fragments.contact;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;

import kit.radio.core.common.helpers.Logger;
import lib.radio.common.base.model.entities.stations.Station;
import lib.radio.core.common.data.cache.CacheManager;
import lib.radio.core.common.utils.BroadcastUtils;

/**
 * The stations dialog of the general contact tab: the chosen station becomes the one the contact
 * screen shows (the player's selection stays) and the station tab shows its contact details (it
 * reloads them on the stations-list broadcast).
 */
class StationSelectionCallback implements MaterialDialog.ListCallback {

    private final ContactGeneralFragment fragment;
    private final ArrayList<Station> stations;

    StationSelectionCallback(ContactGeneralFragment fragment, ArrayList<Station> stations) {
        this.fragment = fragment;
        this.stations = stations;
    }

    @Override
    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
        try {
            Station station = stations.get(position);
            CacheManager.getStationsCache().setCurrent(station);
            dialog.dismiss();
            BroadcastUtils.sendBroadcast(fragment.getContext(), "ro.bravatra.radio.impuls.fragment.update.stations.list");
        } catch (Throwable e) {
            Logger.error("StationSelectionCallback", "onSelection", e);
        }
    }
}
