/*
 * Builds the details page for one DJ. onCreate inflates the DJ layout and sets up the shared
 * details views, and loadData starts a DjLoadTask for the current sectionType and detailsId.
 * loadDetails takes a loaded DjItem, checks it, and then sets the title, tracking, main details
 * and related list before revealing the content. Every step logs its own errors instead of
 * throwing them.
 */
package ro.bravatra.radio.unique.activities.details;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import lib.radio.core.common.data.cache.CacheClearer;
import kit.radio.core.common.helpers.Logger;
import kit.radio.core.common.model.details.items.DjItem;
import kit.radio.core.common.tasks.details.DjLoadTask;
import kit.radio.core.common.utils.AppUtils;

import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.unique.lists.adapters.RelatedAdapter;
import ro.bravatra.radio.unique.ui.base.BaseDetailsActivity;

public class DjDetailsActivity extends BaseDetailsActivity {

    @Override
    protected void clearDetailsData(long itemId) {
        try {
            // Only the DJ cache entry for itemId is removed. A failure is logged and swallowed, so
            // callers never see it.
            CacheClearer.clearDjCache(getApplicationContext(), itemId);
        } catch (Throwable e) {
            Logger.error("DjDetailsActivity", "clearDetailsData", e);
        }
    }

    @Override
    protected void loadData(boolean fromCache) {
        new DjLoadTask(getApplicationContext(), sectionType, detailsId, fromCache).execute();
    }

    @Override
    protected String getSectionName() {
        return "Dj";
    }

    @Override
    protected void loadDetails(Object item) {
        DjItem currentDj = (DjItem) item;

        try {
            // A missing item, or an id of zero or less, counts as a failed load and shows the
            // error state.
            if (currentDj == null || currentDj.id <= 0) {
                showError();
                return;
            }

            // When the activity is closing or AppUtils reports it as blocked, the method stops
            // quietly and shows neither content nor error.
            if (isFinishing() || AppUtils.isBlocked(this)) {
                return;
            }

            String name = currentDj.title;

            setPageTitle(name);
            // 1 is the item type code of a DJ
            trackItemView(name, 1, detailsId);
            trackAnalytics(currentDj, "", getString(R.string.analytics_location_dj), name);
            // A DJ has no subtitle or tag, so those arguments are empty or null, and the last flag
            // is always false here.
            bindDetails(name, currentDj.imageUrl, currentDj.description, "",
                    currentDj.audioUrl, currentDj.getLink(), R.string.analytics_location_dj, null,
                    name, "", false);
            // setRelatedData catches its own errors, so a broken related list never keeps
            // showContent from running.
            setRelatedData(currentDj);

            showContent();
        } catch (Throwable e) {
            Logger.error("DjDetailsActivity", "loadDetails", e);
            showError();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_details_dj);
            initDetailsView();
        } catch (Throwable e) {
            Logger.error("DjDetailsActivity", "onCreate", e);
            showError();
        }
    }

    private void setRelatedData(DjItem djItem) {
        try {
            // The section and the list are hidden first, so an item with no related entries leaves
            // nothing stale on screen. They become visible again only once an adapter is set.
            View layoutRelated = findViewById(R.id.layoutRelated);
            if (layoutRelated != null) {
                layoutRelated.setVisibility(View.GONE);
            }

            RecyclerView listRelatedItems = findViewById(R.id.relatedList);
            if (listRelatedItems == null) {
                return;
            }

            listRelatedItems.setVisibility(View.GONE);

            if (djItem.relatedItems == null || djItem.relatedItems.size() <= 0) {
                return;
            }

            listRelatedItems.setItemAnimator(new DefaultItemAnimator());
            listRelatedItems.setHasFixedSize(false);
            // Nested scrolling is off so the list moves with the surrounding page instead of
            // scrolling by itself.
            listRelatedItems.setNestedScrollingEnabled(false);
            listRelatedItems.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

            final RelatedAdapter relatedAdapter = new RelatedAdapter(djItem.relatedItems, false);

            listRelatedItems.setAdapter(relatedAdapter);
            listRelatedItems.setVisibility(View.VISIBLE);

            if (layoutRelated != null) {
                layoutRelated.setVisibility(View.VISIBLE);
            }
        } catch (Throwable e) {
            Logger.error("DjDetailsActivity", "setRelatedData", e);
        }
    }
}
