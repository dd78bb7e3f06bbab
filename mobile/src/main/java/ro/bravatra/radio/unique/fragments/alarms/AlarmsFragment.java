/*
 * Lists the stored alarms, with items taken from CacheManager's alarm source and rendered by
 * AlarmsAdapter, which reports item actions to this fragment. Paging, refresh and resume all hand
 * the same current list from the data source to the base class, so nothing is fetched here.
 * Editing stores the chosen alarm id under "_currentAlarmEdit" and opens the add-alarm screen,
 * which reads that id back. A one-time ads notice dialog is also kept here and is dismissed on
 * pause.
 */
package ro.bravatra.radio.unique.fragments.alarms;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lib.radio.core.common.data.cache.CacheManager;
import kit.radio.core.common.utils.AppUtils;
import core.app.shared.base.listeners.ItemActionListener;
import shared.radio.app.core.model.alarm.Alarm;
import kit.radio.core.common.helpers.Logger;
import core.app.shared.base.utils.PreferenceUtils;
import com.afollestad.materialdialogs.MaterialDialog;

import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.unique.activities.base.DrawerActivity;
import ro.bravatra.radio.unique.adapters.alarms.AlarmsAdapter;
import ro.bravatra.radio.unique.fragments.base.BaseListFragment;

public class AlarmsFragment extends BaseListFragment<Alarm> implements ItemActionListener {

    /**
     * The dialog is held so it can be dismissed on pause or before a new one is shown, keeping at
     * most one notice open.
     */
    private MaterialDialog adsDialog;
    public final static int DEFAULT_POSITION = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        try{
            View root = inflater.inflate(R.layout.fragment_list_with_toolbar, container, false);

            // These texts are set before setUpBaseWithIds so they are in place whenever the base
            // class shows its empty state; blank texts would make showEmpty use a generic title.
            emptyTitleText = getString(R.string.empty_alarms_list_title);
            emptyDescriptionText = getString(R.string.empty_alarms_list_description);
            setUpBaseWithIds(DrawerActivity.SCREEN_ALARMS, R.string.drawer_alarms, false, root,
                    CacheManager.getAlarmsSource(), new AlarmsAdapter(getContext(), this));

            return root;
        }catch (Throwable e){
            Logger.error(AlarmsFragment.class.getSimpleName(), "onCreateView", e);
            showErrorLoading();
            return null;
        }

    }

    @Override
    public void onPause() {
        try {
            super.onPause();

            // The notice does not stay open while the screen is paused.
            if(adsDialog!=null){
                adsDialog.dismiss();
            }

        }catch (Throwable e){
            Logger.error(AlarmsFragment.class.getSimpleName(), "onPause", e);
        }
    }

    @Override
    protected void refreshOnResume() {
        try {
            // This republishes the current list from the data source; the list is null when no
            // source is set.
            onResult(getInstanceList());
        } catch (Throwable e) {
            Logger.error(AlarmsFragment.class.getSimpleName(), "checkOnResume", e);
        }
    }

    public void showAdsMessageDialog(){
        try {
            // The notice is shown once: the flag is written false right after a successful show,
            // so later calls return here.
            if(!PreferenceUtils.getBoolean(getContext(), "SavedOneTimeVariables_alarmAdsMessage"))
                return;

            if(activity==null || activity.isFinishing() || AppUtils.isActivityDestroyed(activity))
                return;

            if(adsDialog!=null)
                adsDialog.dismiss();

            MaterialDialog.Builder builder = AppUtils.createDialogBuilder(activity);
            builder.title(getString(R.string.ads_alarm_title));
            builder.content(R.string.ads_alarm_text, true);
            builder.positiveText(R.string.dialog_button_ok);
            builder.onPositive((dialog, action) -> {

            });
            builder.cancelable(false);
            adsDialog = builder.show();
            PreferenceUtils.putBoolean(getContext(), "SavedOneTimeVariables_alarmAdsMessage", false);

        } catch (Throwable e) {
            Logger.error(AlarmsFragment.class.getSimpleName(), "showAdsMessageDialog", e);
        }
    }

    public void showEdit(int id){
        try{
            // An id above 0 puts AddAlarmFragment into edit mode when it reads this value.
            PreferenceUtils.putInt(getContext(), "_currentAlarmEdit", id);
            ((DrawerActivity)activity).openSection(DrawerActivity.SCREEN_ADD_ALARM, false);
        }catch (Throwable e){
            Logger.error(AlarmsFragment.class.getSimpleName(), "showEdit", e);
        }

    }

    @Override
    protected void loadPage(int page) {
        // The page number is ignored; every page delivers the whole alarm list from the data
        // source.
        if(dataListener !=null)
            dataListener.onDataLoaded(getInstanceList(), false);
    }

    @Override
    protected void loadItems(boolean forceRefresh) {

        // forceRefresh has no effect; the same current list is delivered either way.
        if(dataListener !=null)
            dataListener.onDataLoaded(getInstanceList(), false);

    }
}
