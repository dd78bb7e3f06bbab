/*
 * Hosts the add/edit alarm screen. It inflates a container layout and reads the alarm id stored
 * under "_currentAlarmEdit" to choose the edit or add toolbar title. It then places an
 * AddAlarmSettingsFragment built with that id into R.id.content. In add mode it may first offer a
 * dialog that opens the device's power options screen. The dialog's positive button records
 * whether to ask again and launches that component.
 */
package ro.bravatra.radio.unique.fragments.alarms;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import kit.radio.core.common.utils.AppUtils;
import shared.radio.app.core.model.alarm.Alarm;
import kit.radio.core.common.helpers.Logger;
import core.app.shared.base.utils.PreferenceUtils;
import com.afollestad.materialdialogs.MaterialDialog;

import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.unique.fragments.base.BaseCompatFragment;
import ro.bravatra.radio.unique.utils.ActivityUtils;

public class AddAlarmFragment extends BaseCompatFragment<Alarm> {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // If inflation fails, the error state is requested and null is returned, so no view exists
        // and onViewCreated is not called.
        try{
            return inflater.inflate(R.layout.preference_fragment, container, false);
        }catch (Throwable e){
            Logger.error(AddAlarmFragment.class.getSimpleName(), "onCreateView", e);
            showErrorLoading();
        }

        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try{
            super.onViewCreated(view, savedInstanceState);

            // This is the id stored by the alarm list before opening this screen, or -1 if none is
            // stored. Only ids above 0 mean edit mode, so 0 is treated as a new alarm.
            final int editId = PreferenceUtils.getInt(getContext(), "_currentAlarmEdit", -1);
            if(editId>0){
                // This runs after super.onViewCreated, so this title replaces the one the base
                // class set. With these flags the toolbar shows a close icon, home-up stays off
                // and a secondary-menu analytics event is sent.
                setupNavBarWithTitleRes(false, R.string.drawer_edit_alarms, false, true, true);
            }
            else {
                setupNavBarWithTitleRes(false, R.string.drawer_add_alarms, false, true, true);
                // The power dialog is only considered when adding and when the device exposes a
                // power options component.
                boolean hasPower = ActivityUtils.getPowerOptionsComponent(getContext()) != null;
                if(hasPower)
                    showPowerOptionsDialog();
            }

            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            // editId is passed on unchanged, including -1.
            fragmentManager.beginTransaction().replace(R.id.content, new AddAlarmSettingsFragment(editId)).commit();

        }catch (Throwable e){
            Logger.error(AddAlarmFragment.class.getSimpleName(), "onViewCreated", e);
        }
    }

    // Offers to open the device's power management screen, until the user opts out
    public void showPowerOptionsDialog(){
        try {
            // The dialog only proceeds while the stored flag is true; launchPowerOption writes
            // false once the user ticks the prompt checkbox.
            if(!PreferenceUtils.getBoolean(getContext(), "SavedOneTimeVariables_powerOptions"))
                return;

            ComponentName powerOptions = ActivityUtils.getPowerOptionsComponent(activity.getApplicationContext());
            if (powerOptions == null)
                return;

            // Showing a dialog on a finishing or destroyed activity is skipped.
            if(activity.isFinishing() || AppUtils.isActivityDestroyed(activity))
                return;

            MaterialDialog.Builder builder = AppUtils.createDialogBuilder(activity);
            builder.title(getString(R.string.power_title));
            builder.content(R.string.power_text, true);
            builder.positiveText(R.string.power_yes);
            builder.negativeText(R.string.power_no);
            builder.checkBoxPromptRes(R.string.power_again, false, null);
            builder.onPositive((dialog, action) -> launchPowerOption(powerOptions, dialog, action));
            builder.onNegative(new PowerOptionsNegativeListener(this));
            // The dialog is not cancelable, so it closes only through the positive or negative
            // button handlers.
            builder.cancelable(false);
            builder.show();

        }catch (Throwable e){
            Logger.error(AddAlarmFragment.class.getSimpleName(), "showPowerOptionsDialog", e);
        }
    }

    public void launchPowerOption(ComponentName component, MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction action){
        dialog.dismiss();
        // The inverse of the checkbox is stored: ticking it saves false, which makes
        // showPowerOptionsDialog return early on later visits.
        PreferenceUtils.putBoolean(getContext(), "SavedOneTimeVariables_powerOptions", !(dialog.isPromptCheckBoxChecked()));

        Intent intent = new Intent();

        // The intent carries only this flag and the component, so it launches that exact activity
        // with no action or extras.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.setComponent(component);
        activity.startActivity(intent);
    }
}
