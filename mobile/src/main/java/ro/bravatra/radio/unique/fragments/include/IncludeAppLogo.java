/*
 * Fragment that only inflates the app logo layout into its container without attaching it. If
 * inflation throws, the error is logged and the fragment returns a null view.
 */
package ro.bravatra.radio.unique.fragments.include;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import kit.radio.core.common.helpers.Logger;

import ro.bravatra.radio.impuls.R;

public class IncludeAppLogo extends Fragment {

    // lifecycle methods
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = null;

        try {
            root = inflater.inflate(R.layout.include_app_logo_rs, container, false);
        } catch (Throwable ex) {
            Logger.error("IncludeAppLogo", "onCreateView", ex);
        }

        return root;
    }

}
