/*
 * Fragment for the first pager page, the one the activity returns to after a successful send. It
 * inflates fragment_splash unattached; if inflation throws, it logs the error and returns null.
 */
package ro.bravatra.radio.impuls;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class FragmentSplash extends Fragment {

    private static final String TAG = "FragmentSplash";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = null;
        try {
            content = inflater.inflate(R.layout.fragment_splash, container, false);
        } catch (Throwable th) {
            LogUtils.logError(TAG, "setupViews", th);
        }
        //---
        return content;
    }

}
