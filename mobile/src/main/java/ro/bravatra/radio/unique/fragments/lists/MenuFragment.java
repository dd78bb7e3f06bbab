/*
 * Drawer menu list that shows the cached menu items, adds a stream label to the streams entry and
 * shows a configurable header image. refreshOnResume is the single refresh path. It lays out the
 * header from config, rewrites the streams title, stores the edited items in the menu cache and
 * saves them, then pushes the list through onResult. Both the config broadcast and the menu
 * broadcast run that path and then applyDetailsVisibility(true). Selecting an item and pressing
 * the cancel button both call into the hosting DrawerActivity.
 */
package ro.bravatra.radio.unique.fragments.lists;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;


import java.util.ArrayList;

import lib.radio.core.common.data.cache.CacheClearer;
import lib.radio.core.common.data.cache.CacheManager;
import common.radio.library.core.callbacks.ItemSelectionListener;
import common.radio.library.core.model.entities.lists.MenuItem;
import common.radio.library.core.model.entities.lists.StreamsInfo;
import lib.radio.shared.app.model.config.settings.AppConfig;
import kit.radio.core.common.utils.AppUtils;
import kit.radio.core.common.helpers.Logger;

import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.unique.activities.base.DrawerActivity;
import ro.bravatra.radio.unique.adapters.lists.MenuAdapter;
import ro.bravatra.radio.unique.fragments.base.BaseListFragment;
import ro.bravatra.radio.unique.utils.ActivityUtils;
import ro.bravatra.radio.unique.utils.LayoutUtils;

/**
 * Drawer menu built from cached items. It loads nothing itself, so loadPage and loadItems
 * are empty and refreshes come from the config and menu broadcasts.
 */
public class MenuFragment extends BaseListFragment<MenuItem> implements ItemSelectionListener {
    // lifecycle methods
    @Override
    protected IntentFilter createIntentFilter() {
        IntentFilter filter = super.createIntentFilter();

        filter.addAction("ro.bravatra.radio.impuls.config.update.finish");
        filter.addAction("ro.bravatra.radio.impuls.menu.update.finish");

        return filter;
    }

    @Override
    protected void onReceiveBroadcast(Context context, Intent intent) {
        if (intent == null) return;

        try {
            String action = intent.getAction();
            if (action == null || action.isEmpty()) return;

            // The base handler runs before the menu-specific refresh.
            super.onReceiveBroadcast(context, intent);

            switch (action) {
                case "ro.bravatra.radio.impuls.menu.update.finish":
                case "ro.bravatra.radio.impuls.config.update.finish":
                    // The header, streams title and list are rebuilt from the latest cache before
                    // the details visibility is applied.
                    refreshOnResume();
                    applyDetailsVisibility(true);
                    break;
            }
        } catch (Throwable ex) {
            Logger.error("MenuFragment", "onReceiveBroadcast", ex);
        }
    }

    // internal methods
    @Override
    protected void refreshOnResume() {
        try {
            // set the header image
            loadMenuHeader();

            // load streams titles to menu
            loadStreamsTitles();

            // show items
            ArrayList<MenuItem> items = getInstanceList();
            // The list is shown after loadStreamsTitles, so the streams entry already carries its
            // suffix.
            onResult(items);
        } catch (Throwable ex) {
            Logger.error("MenuFragment", "checkOnResume", ex);
        }
    }

    @Override
    protected void loadPage(int page) {
    }

    @Override
    protected void loadItems(boolean force) {
    }

    /**
     * The host must be a DrawerActivity; the item's id and its display title, including any
     * streams suffix, are passed on.
     */
    public void onItemSelected(MenuItem item) {
        ((DrawerActivity)activity).onMenuItemSelected(item.id, item.displayTitle);
    }

    private void loadMenuHeader() {
        try {
            AppConfig config = CacheClearer.getInstance().getConfig();
            // Without a config or a view, the method returns early and the header is left as it
            // was.
            if (config == null) return;

            View root = getView();
            if (root == null) return;

            // 16:9 header
            int width = LayoutUtils.screenWidth;
            // Integer division runs first: a width of 1080 gives 1080 / 16 = 67, then 67 * 9 =
            // 603.
            int height = width / 16 * 9;

            View imageView = root.findViewById(R.id.header);
            if (imageView != null) {
                // The header is hidden first and shown only once an image load starts, so it stays
                // hidden when there is no image URL, no image view, or a finishing or destroyed
                // activity.
                imageView.setVisibility(View.GONE);

                // The height is set even when the header stays hidden.
                imageView.getLayoutParams().height = height;

                if (config.menuHeaderImage != null && !config.menuHeaderImage.isEmpty()) {
                    AppCompatImageView iv = root.findViewById(R.id.headerImage);

                    if (iv != null && !activity.isFinishing() && !AppUtils.isActivityDestroyed(activity)) {
                        ActivityUtils.loadImage(getContext(), iv, width, height, config.menuHeaderImage, R.drawable.radio_large);
                        imageView.setVisibility(View.VISIBLE);

                        // image link
                        if (config.menuHeaderLink != null && !config.menuHeaderLink.isEmpty()) {
                            // A click listener is attached only when a link is configured.
                            iv.setOnClickListener(v -> {
                                ActivityUtils.openLink(activity, config.menuHeaderLink, "");
                            });
                        }
                    }
                }
            }
        } catch (Throwable ex) {
            Logger.error("MenuFragment", "loadMenuHeader", ex);
        }
    }

    private void loadStreamsTitles() {
        try {
            ArrayList<MenuItem> items = getInstanceList();
            // A null list leaves the titles and the cache untouched.
            if (items == null) return;

            // get streams info
            String streamsText = "";

            StreamsInfo streamsInfo = CacheClearer.getStreamsInfo().getValue();

            // The suffix is added only when there is at least one stream; otherwise streamsText
            // stays empty and the title is reset to its plain form. For example, title "Live" with
            // label "2" becomes "Live (2)".
            if (streamsInfo != null && streamsInfo.count > 0) {
                streamsText = " (" + streamsInfo.label + ")";
            }

            // apply titles
            for (MenuItem item : items) {
                // Only the first streams item is changed. Building from title rather than
                // displayTitle keeps repeated refreshes from stacking the suffix.
                if (item.id == DrawerActivity.SCREEN_STREAMS) {
                    item.displayTitle = item.title + streamsText;
                    break;
                }
            }

            // save menu items
            CacheManager.getMenu().setItems(items);
            CacheManager.saveMenu(getContext(), items);

            setDataSource(CacheManager.getMenu());
        } catch (Throwable ex) {
            Logger.error("MenuFragment", "loadStreamsTitles", ex);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            // This fragment requests no options menu.
            setHasOptionsMenu(false);
        } catch (Throwable ex) {
            Logger.error("MenuFragment", "onCreate", ex);
            showErrorLoading();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = null;

        try {
            root = inflater.inflate(R.layout.menu_fragment, container, false);

            // Set before setUpBaseSimple runs.
            initialized = true;

            // This fragment is handed to the adapter as the ItemSelectionListener whose
            // onItemSelected forwards taps to the drawer.
            setUpBaseSimple(false, root, CacheManager.getMenu(), new MenuAdapter(this, getContext()));

            // set click listener
            View cancelBtn = root.findViewById(R.id.cancelBtn);
            // If the layout has no cancelBtn, the exception is caught, the error view is shown and
            // null is returned.
            cancelBtn.setOnClickListener(v -> {
                ((DrawerActivity)activity).closeMenu();
            });
        } catch (Throwable ex) {
            Logger.error("MenuFragment", "onCreateView", ex);
            showErrorLoading();
            return null;
        }

        return root;
    }
}
