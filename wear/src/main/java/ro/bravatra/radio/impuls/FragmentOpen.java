/*
 * Fragment for the second pager page. It inflates fragment_open without attaching it to the
 * container, because the pager attaches it. If inflation throws, it logs the error and returns
 * null, leaving the page without a view.
 */
package ro.bravatra.radio.impuls;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class FragmentOpen extends Fragment {

    private static final String TAG = "FragmentOpen";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = null;
        try {
            LogUtils.logDebug(TAG, "onCreateView");
            //---
            content = inflater.inflate(R.layout.fragment_open, container, false);
        } catch (Throwable th) {
            LogUtils.logError(TAG, "onCreateView", th);
        }
        //---
        return content;
    }

}
