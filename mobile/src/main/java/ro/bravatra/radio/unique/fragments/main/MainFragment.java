/*
 * Runs the main screen, whose toolbar fades in as the content scrolls and whose pull-to-refresh
 * gesture reloads the configuration. A pull calls refreshConfig, which zeroes the completion
 * counter, broadcasts a config-update-start action and runs a ConfigLoadTask. Each "data
 * refreshed" broadcast then raises the counter, and the spinner stops only when the counter equals
 * expectedCount. onCreateView makes the toolbar background and shadow drawables transparent and
 * gives them, with the logo's layout params, to a ScrollFadeListener. onPause stops the spinner
 * whatever the count.
 */
package ro.bravatra.radio.unique.fragments.main;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.radio.shared.core.tasks.config.ConfigLoadTask;
import lib.radio.core.common.utils.BroadcastUtils;
import kit.radio.core.common.helpers.Logger;

import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.unique.fragments.base.BaseCompatFragment;

public class MainFragment extends BaseCompatFragment {



    /**
     * Assigned in onCreateView only when the layout has the swipe view of the exact
     * SwipeRefreshLayout class, so it can stay null; every use checks for null.
     */
    private SwipeRefreshLayout refreshLayout;

    public static final int INITIAL_STATE = 0;

    /**
     * Counts refresh broadcasts since the last refreshConfig; the spinner stops when this equals
     * expectedCount.
     */
    private int completedCount = 0;
    /**
     * The test below is an equality: with 8, the eighth broadcast after a pull stops the spinner,
     * and a ninth leaves it untouched.
     */
    private int expectedCount = 8;

    @Override
    protected IntentFilter createIntentFilter() {
        // Subscribes only to the data-refreshed action, the one case the switch below handles.
        IntentFilter iF = new IntentFilter();
        iF.addAction("ro.bravatra.radio.impuls.fragment.data.refreshed");
        return iF;
    }

    @Override
    protected void onReceiveBroadcast(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        try {
            final String action = intent.getAction();
            if (action == null || action.isEmpty()) {
                return;
            }
            // Base handling runs only for intents that carry a non-empty action.
            super.onReceiveBroadcast(context, intent);

            switch (action) {
                case "ro.bravatra.radio.impuls.fragment.data.refreshed": {
                    // finish SwipeRefresh
                    try {
                        // The counter rises even when refreshLayout is null, so later broadcasts
                        // keep counting.
                        completedCount = completedCount + 1;
                        if ((refreshLayout != null) && (expectedCount == completedCount)) {
                            refreshLayout.setRefreshing(false);
                        }
                    } catch (Throwable e) {
                        Logger.error("MainFragment", "isAllCompleted", e);
                    }
                    break;
                }
            }

        } catch (Throwable e) {
            Logger.error("MainFragment", "onReceiveBroadcast", e);
        }
    }

    public void refreshConfig() {
        // Reset before the start broadcast, so only completions from this refresh are counted.
        completedCount = 0;
        // notify that the config refresh started
        BroadcastUtils.sendBroadcast(getContext(), "ro.bravatra.radio.impuls.config.update.start");
        // reload the config
        ConfigLoadTask refreshTask = new ConfigLoadTask(getContext(), true);
        refreshTask.execute();
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            backNavigationEnabled = false;
            super.setDisplayConfig(10, R.string.app_name);

            // Inflate the layout for this fragment
            View rootView = inflater.inflate(R.layout.main_fragment, container, false);

            Toolbar toolbar = rootView.findViewById(R.id.toolbarUpHome);
            View shadow = rootView.findViewById(R.id.toolbarUpShadow);
            // If either view is missing, the method returns here, so no scroll listener and no
            // swipe refresh are set up and refreshLayout stays null.
            if (toolbar == null || shadow == null) {
                return rootView;
            }
            // initially make the toolbar background transparent
            Drawable toolbarBackground = toolbar.getBackground().mutate();
            // mutate() gives this drawable its own state, so setting alpha 0 does not change other
            // views that use the same background resource.
            toolbarBackground.setAlpha(0);

            Drawable toolbarShadow = shadow.getBackground().mutate();
            toolbarShadow.setAlpha(0);

            View logoFade = rootView.findViewById(R.id.logoFade);
            final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)logoFade.getLayoutParams();

            // Example: with toolbar_height 56 px and margin_10 10 px, the fade range is 56 - 2*10
            // = 36 px of scroll.
            int margin10 = getResources().getDimensionPixelSize(R.dimen.margin_10);
            // the scroll distance where we start to make the toolbar
            // gradually change from transparent to full opacity
            int colorFadeScrollRange = getResources().getDimensionPixelSize(R.dimen.toolbar_height) - margin10 * 2;
            // The logo's layout height and top margin are passed to the listener as the start and
            // end of its margin animation.
            int mLogoFadeAnimTopMarginStart = params.height;
            int mLogoFadeAnimTopMarginEnd = params.topMargin;
            // add an on scroll listener to the nested scroll view
            // and gradually adjust the toolbar background based on the current
            // scroll Y position
            ((NestedScrollView) rootView.findViewById(R.id.scrollView)).setOnScrollChangeListener(
                    new ScrollFadeListener(toolbarBackground, toolbarShadow, params, margin10, mLogoFadeAnimTopMarginEnd
                            , colorFadeScrollRange, mLogoFadeAnimTopMarginStart, logoFade));

            try {
                refreshLayout = rootView.findViewById(R.id.swiperefresh);
                // Comparing the runtime class name accepts only the exact SwipeRefreshLayout
                // class; a subclass found under this id is left unconfigured.
                if (refreshLayout != null && refreshLayout.getClass().getName().equalsIgnoreCase("androidx.swiperefreshlayout.widget.SwipeRefreshLayout")) {
                    refreshLayout.setColorSchemeResources(R.color.color_scheme_1_1,
                            R.color.color_scheme_1_2,
                            R.color.color_scheme_1_3,
                            R.color.color_scheme_1_4);

                    refreshLayout.setOnRefreshListener(this::refreshConfig);
                }
            } catch (Throwable e) {
                Logger.error("MainFragment", "setUpBase mSwipeRefresh", e);
            }

            return rootView;
        } catch (Throwable e) {
            Logger.error("MainFragment", "onCreateView", e);
            showErrorLoading();
            return null;
        }
    }

    @Override
    public void onPause() {
        try {
            super.onPause();
            // Stopping the spinner here does not reset completedCount, so broadcasts that arrive
            // later still count toward expectedCount.
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
                refreshLayout.destroyDrawingCache();
                refreshLayout.clearAnimation();
            }
        } catch (Throwable e) {
            Logger.error("MainFragment", "onPause", e);
        }
    }

}
