/*
 * Shared base for the home screen's list modules. Each subclass supplies a data source, a loader
 * and its headline details, and this class decides when to show cached items, when to load anew
 * and whether the module is visible at all. A config finish broadcast, or onResume once a config
 * has been downloaded, runs internalDataUpdate. That hops through AsyncTask back to the UI thread
 * and calls refreshList, which either reloads through internalDataGet or hands the cached list to
 * quickRefresh. quickRefresh fills the ItemAdapter, hides the root when nothing can show, and then
 * broadcasts fragment.data.refreshed; it does nothing until a subclass has set viewReady.
 */
package ro.bravatra.radio.unique.fragments.home.modules;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import lib.radio.app.core.data.source.DataSource;
import lib.radio.core.common.ui.ItemAdapter;
import lib.radio.core.common.utils.BroadcastUtils;
import kit.radio.core.common.helpers.Logger;
import kit.radio.core.common.utils.AppUtils;

import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.unique.extensions.app.RSTextView;
import ro.bravatra.radio.unique.fragments.base.BaseCompatFragment;

public abstract class LatestBaseFragment<T> extends BaseCompatFragment<T> {
    /**
     * The name comes from the runtime class, so in LatestPodcastsFragment this reads
     * "LatestPodcastsFragment-LatestBaseFragment". It tags log lines and is passed with every
     * data.refreshed broadcast.
     */
    protected final String latestLogTag = this.getClass().getSimpleName() + "-LatestBaseFragment";
    /**
     * Found by setUpBaseRoot under the id RootViewFragment, and null before that or when the
     * layout lacks it. Switching it between GONE and VISIBLE hides or shows the whole module.
     */
    protected View rootView;
    /**
     * Set when a refresh starts or the module's list was updated: the next refreshList loads the
     * list instead of showing the cached one.
     */
    protected boolean loadNext = false;

    // Loads the list when no cached items are available, or when loadNext is set
    public abstract void internalDataGet();

    /**
     * quickRefresh hands this value unchanged to ItemAdapter.setItems; it is -1 unless a subclass
     * overrides it.
     */
    public int getColumnCount() {
        return -1;
    }

    /**
     * Gates both internalDataUpdate and quickRefresh. When false, no refreshList is scheduled and
     * quickRefresh hides the root.
     */
    public boolean getExtraConditionToShow() {
        return true;
    }

    /**
     * Read by updateHeadlineTitle. True makes the headline layer clickable with
     * getHeadlineClickListener and shows the headlineMore icon; false makes the layer unclickable
     * and hides the icon.
     */
    public boolean isHeadlineClickable() {
        return true;
    }

    public String getHeadlineText() {
        return "";
    }

    public View.OnClickListener getHeadlineClickListener() {
        return null;
    }

    /**
     * Starts from a new filter rather than a parent's, and subclasses add their own actions to the
     * one returned here.
     */
    @Override
    protected IntentFilter createIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ro.bravatra.radio.impuls.config.update.finish");
        return intentFilter;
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
            super.onReceiveBroadcast(context, intent);
            switch (action) {
                case "ro.bravatra.radio.impuls.config.update.start":
                    loadNext = true;
                    break;
                case "ro.bravatra.radio.impuls.config.update.finish":
                    internalDataUpdate();
                    break;
                default:
                    break;
            }
        } catch (Throwable e) {
            Logger.error(latestLogTag, "onReceiveBroadcast", e);
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // A config loaded before this module existed (the Splash loads it before home opens)
            // is read as its config.update.finish would have: the cached list, or a load.
            if (AppUtils.hasDownloadedConfig(getContext())) {
                internalDataUpdate();
            }
        } catch (Throwable e) {
            Logger.error(latestLogTag, "onResume", e);
        }
    }

    @Override
    public void onDataChanged() {
        try {
            quickRefresh(getInstanceList(), false, true);
        } catch (Throwable e) {
            Logger.error(latestLogTag, "refreshDataByTimestamp", e);
        }
    }

    @Override
    public void showDetailsWithFade() {
        try {
            // applyDetailsVisibility runs before the root is shown. The null check covers a layout
            // in which setUpBaseRoot found no RootViewFragment.
            applyDetailsVisibility(true);
            if (rootView != null) {
                rootView.setVisibility(View.VISIBLE);
            }
        } catch (Throwable e) {
            Logger.error(latestLogTag, "showDetailsWithFade", e);
        }
    }

    public void internalDataUpdate() {
        try {
            if (getExtraConditionToShow()) {
                // AsyncTask.execute runs the lambda on a background executor whose only work is
                // posting refreshList back to the UI thread. refreshList therefore always runs on
                // the UI thread, after the current call has returned.
                AsyncTask.execute(() -> activity.runOnUiThread(this::refreshList));
            } else {
                final Context context = getContext();
                // A hidden module still sends the same data.refreshed broadcast that quickRefresh
                // sends after a draw, so it reports in whether or not it shows.
                BroadcastUtils.sendBroadcast(context, "ro.bravatra.radio.impuls.fragment.data.refreshed", latestLogTag);
            }
        } catch (Throwable e) {
            Logger.error(latestLogTag, "internalDataUpdate", e);
        }
    }

    public void refreshList() {
        final ArrayList<T> instanceList = getInstanceList();
        // A null or empty list means nothing is cached, so the subclass loads it, as it does after
        // a refresh started or a list update. Otherwise the cached items replace the adapter
        // contents.
        if (instanceList == null || instanceList.size() == 0 || loadNext) {
            // Cleared before internalDataGet so that one request forces one reload; later
            // refreshes go back to the cache.
            loadNext = false;
            internalDataGet();
        } else {
            quickRefresh(instanceList, false, true);
        }
    }

    public void quickRefresh(ArrayList<T> populateList, boolean updateImages, boolean overwrite) {
        try {
            // Until onCreateView sets viewReady, nothing is drawn and no broadcast is sent.
            if (!viewReady) {
                return;
            }
            // For example, a disabled section or a list of size 0 hides the root, yet the
            // broadcast below still goes out.
            if (!getExtraConditionToShow() || populateList == null || populateList.size() <= 0) {
                rootView.setVisibility(View.GONE);
            } else {
                // The headline is re-applied on every draw, so a title that reached the home cache
                // after setup shows now.
                updateHeadlineTitle(getView());
                //populate list recycler view
                RecyclerView.Adapter recyclerAdapter = recyclerView.getAdapter();
                if (recyclerAdapter instanceof ItemAdapter) {
                    ItemAdapter itemAdapter = (ItemAdapter) recyclerAdapter;
                    // With updateImages true the adapter receives the tag "image", otherwise null.
                    // overwrite is passed through: true from loads and onDataChanged, false from
                    // the subclasses' onStart and update broadcasts.
                    itemAdapter.setItems(populateList, updateImages ? "image" : null, getColumnCount(), overwrite);
                    // A non-empty list can still leave the adapter without content, and then the
                    // module is hidden just as for an empty list.
                    if (itemAdapter.hasContent()) {
                        showDetailsWithFade();
                    } else {
                        rootView.setVisibility(View.GONE);
                    }
                }
            }
            //send broadcast
            final Context context = getContext();
            // Sent after every call that got past viewReady, including ones that hid the module or
            // met an adapter other than ItemAdapter.
            BroadcastUtils.sendBroadcast(context, "ro.bravatra.radio.impuls.fragment.data.refreshed", latestLogTag);
        } catch (Throwable e) {
            Logger.error(latestLogTag, "quickRefresh", e);
        }
    }

    protected void setUpBaseRoot(View fragmentRootView, DataSource<T> dataSource) {
        try {
            // Set first, so it stays true even if a later step throws.
            rootSetUp = true;
            setUpBase(fragmentRootView);
            setDataSource(dataSource);
            rootView = fragmentRootView.findViewById(R.id.RootViewFragment);
            if (rootView != null) {
                // Hidden until quickRefresh finds adapter content and calls showDetailsWithFade,
                // so an empty module never appears.
                rootView.setVisibility(View.GONE);
            }
            updateHeadlineTitle(fragmentRootView);
        } catch (Throwable e) {
            Logger.error(latestLogTag, "setUpBaseRoot", e);
        }
    }

    /**
     * Falls back to getView() when given null and returns quietly if there is still no view. The
     * text is re-read from getHeadlineText on each call.
     */
    public void updateHeadlineTitle(View fragmentRootView) {
        try {
            if (fragmentRootView == null) {
                fragmentRootView = getView();
            }
            if (fragmentRootView == null) {
                return;
            }
            RSTextView textView = fragmentRootView.findViewById(R.id.headlineLatest);
            if (textView != null) {
                textView.setText(getHeadlineText());
            }
            LinearLayout linearLayout = fragmentRootView.findViewById(R.id.headlineLatestLayer);
            if (linearLayout != null) {
                if (!isHeadlineClickable()) {
                    linearLayout.setClickable(false);
                    linearLayout.setFocusable(false);
                } else {
                    linearLayout.setClickable(true);
                    linearLayout.setFocusable(true);
                    linearLayout.setOnClickListener(getHeadlineClickListener());
                }
            }
            AppCompatImageView imageView = fragmentRootView.findViewById(R.id.headlineMore);
            if (imageView != null) {
                if (!isHeadlineClickable()) {
                    imageView.setVisibility(View.GONE);
                } else {
                    imageView.setVisibility(View.VISIBLE);
                }
            }
        } catch (Throwable e) {
            Logger.error(latestLogTag, "updateHeadlineTitle", e);
        }
    }
}
