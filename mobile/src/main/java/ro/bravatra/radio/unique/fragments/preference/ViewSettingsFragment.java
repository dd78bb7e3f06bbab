/*
 * Hosts the settings screen. It inflates the preference_fragment layout, sets the navigation bar
 * title to drawer_settings, and then places a new SettingsPreferenceFragment into R.id.content.
 */
package ro.bravatra.radio.unique.fragments.preference;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import radio.core.app.base.models.screen.ScreenModel;
import kit.radio.core.common.helpers.Logger;
import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.unique.fragments.base.BaseCompatFragment;

public class ViewSettingsFragment extends BaseCompatFragment<ScreenModel>{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try{
            // If inflation fails, the error view is shown and null is returned.
            return inflater.inflate(R.layout.preference_fragment, container, false);
        }catch (Throwable ex){
            Logger.error("ViewSettingsFragment", "onCreateView", ex);
            showErrorLoading();
        }
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try{
            super.onViewCreated(view, savedInstanceState);

            setupNavBarWithTitleRes(false,R.string.drawer_settings,false,true,true);

            // replace puts a new settings instance in place of whatever R.id.content holds, so a
            // re-created view does not stack copies. This uses the activity's fragment manager.
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.content, new SettingsPreferenceFragment()).commit();
        }catch (Throwable ex){
            Logger.error("ViewSettingsFragment", "onViewCreated", ex);
        }

    }
}
