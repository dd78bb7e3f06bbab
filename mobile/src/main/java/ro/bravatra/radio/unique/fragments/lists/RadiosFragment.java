/*
 * Lists radio-related apps as SocialMediaItem entries. A tap opens the app when it is installed,
 * or its store page when it is not. The whole list comes from LoadRadiosTask into the shared
 * radios cache source, so paging just reloads it. A broadcast can redraw the list from memory.
 */
package ro.bravatra.radio.unique.fragments.lists;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import lib.radio.core.common.data.cache.CacheManager;
import kit.radio.core.common.utils.AppUtils;
import lib.radio.app.core.listeners.ItemOpener;
import lib.radio.app.core.model.entities.items.SocialMediaItem;
import lib.radio.app.core.tasks.load.LoadRadiosTask;
import kit.radio.core.common.helpers.Logger;

import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.unique.fragments.base.BaseFilteredFragment;
import ro.bravatra.radio.unique.ui.adapters.RadiosAdapter;
import ro.bravatra.radio.unique.utils.ActivityUtils;

public class RadiosFragment extends BaseFilteredFragment<SocialMediaItem> implements ItemOpener {

    @Override
    protected IntentFilter createIntentFilter() {
        IntentFilter intentFilter = super.createIntentFilter();
        intentFilter.addAction("ro.bravatra.radio.impuls.fragment.update.radios.list");
        return intentFilter;
    }

    @Override
    protected void onReceiveBroadcast(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        try {
            String action = intent.getAction();
            if ((action == null) || (action.isEmpty())) {
                return;
            }
            // The base handler runs first; the switch then adds the radio-list redraw from the
            // in-memory list.
            super.onReceiveBroadcast(context, intent);
            switch (action) {
                case "ro.bravatra.radio.impuls.fragment.update.radios.list":
                    onResult(getInstanceList());
                    break;
            }
        } catch (Throwable tr) {
            Logger.error("RadiosFragment", "onReceiveBroadcast", tr);
        }
    }


    @Override
    protected void loadPage(int page) {
        // The page is ignored, and any load-more triggers a non-forced reload of the whole list.
        loadItems(false);
    }


    @Override
    protected void loadItems(boolean force) {
        // The force flag is passed through; loadPage always passes false.
        new LoadRadiosTask(getContext(), getDataSource(), dataListener, force).execute();
    }


    @Override
    public void openItem(int position) {

        try {

            // The item is looked up by position in the cache source, so the position must index
            // the same list the adapter shows. An out-of-range position throws, and the outer
            // handler logs it. A null or empty list does nothing.
            ArrayList<SocialMediaItem> items = CacheManager.getRadiosSource().getItems();
            if ((items != null) && (items.size() > 0)) {
                Context context = getContext();
                SocialMediaItem instance = items.get(position);
                if (instance != null) {
                    // A package that is not installed sends the user to its store page.
                    if (!ActivityUtils.isPackageInstalled(context, instance.packageName)) {
                        ActivityUtils.openStore(context, instance.packageName);
                    } else {
                        // Opens the installed app through its launcher intent.
                        String packageName = instance.packageName;
                        try {
                            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                            // getLaunchIntentForPackage returns null for a package with no
                            // launcher activity, and then nothing opens.
                            if (launchIntent != null) {
                                AppUtils.startActivity(context, launchIntent);
                            }
                        } catch (Throwable tr) {
                            Logger.error("SocialMediaUtils", "PackageOpen", tr);
                        }
                    }
                }
            }

        } catch (Throwable tr) {
            Logger.error("RadiosFragment", "callMethod", tr);
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {
            super.onCreateView(inflater, container, savedInstanceState);
            View view = inflater.inflate(R.layout.fragment_list_with_toolbar, container, false);
            // Binds the shared radios source and an adapter that gets this fragment as its
            // ItemOpener; viewReady is set only after this setup succeeds.
            setUpBaseWithIds(80, R.string.drawer_radios, false, view, CacheManager.getRadiosSource(), new RadiosAdapter(this));
            viewReady = true;
            return view;
        } catch (Throwable tr) {
            Logger.error("RadiosFragment", "onCreateView", tr);
            showErrorLoading();
        }

        return null;
    }

}
