/*
 * Builds the details page for one news article. onCreate inflates the news layout, loadData starts
 * a NewsLoadTask for the current detailsId, and loadDetails checks the loaded NewsItem and fills
 * the page. The subtitle combines the article's own subtitle with its formatted publish date.
 */
package ro.bravatra.radio.unique.activities.details;

import android.os.Bundle;

import lib.radio.core.common.data.cache.CacheClearer;
import kit.radio.core.common.helpers.Logger;
import kit.radio.core.common.model.details.items.NewsItem;
import common.radio.library.core.tasks.lists.NewsLoadTask;
import kit.radio.core.common.utils.AppUtils;

import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.unique.ui.base.BaseDetailsActivity;

public class NewsDetailsActivity extends BaseDetailsActivity {

    @Override
    protected void clearDetailsData(long itemId) {
        try {
            // Only the news cache entry for itemId is cleared, and errors are logged, not
            // rethrown.
            CacheClearer.clearNewsCache(getApplicationContext(), itemId);
        } catch (Throwable e) {
            Logger.error("NewsDetailsActivity", "clearDetailsData", e);
        }
    }

    @Override
    protected void loadData(boolean fromCache) {
        new NewsLoadTask(getApplicationContext(), sectionType, detailsId, fromCache).execute();
    }

    @Override
    protected void loadDetails(Object item) {
        NewsItem currentNews = (NewsItem) item;

        try {
            // Null or non-positive ids show the error state. A closing or blocked activity shows
            // nothing.
            if (currentNews == null || currentNews.id <= 0) {
                showError();
                return;
            }

            if (isFinishing() || AppUtils.isBlocked(this)) {
                return;
            }

            String name = currentNews.title;

            setPageTitle(name);
            // 2 is the item type code of a news article
            trackItemView(name, 2, detailsId);
            trackAnalytics(currentNews, currentNews.author, getString(R.string.analytics_location_stire), name);

            // The formatted publish date is the base subtitle. When the article has its own
            // non-empty subtitle, that goes first, so a subtitle of "Sport" gives "Sport | "
            // followed by the date.
            String subtitle = AppUtils.formatDate(getApplicationContext(), currentNews.publishDate, "dd MMMM, yyyy", "MMMM dd, yyyy");
            if (currentNews.subtitle != null && !currentNews.subtitle.isEmpty()) {
                subtitle = currentNews.subtitle + " | " + subtitle;
            }

            // Unlike the DJ page, the article's author goes to analytics and its tag is passed on
            // here.
            bindDetails(name, currentNews.imageUrl, currentNews.description, subtitle,
                    currentNews.audioUrl, currentNews.getLink(), R.string.analytics_location_stire,
                    currentNews.tag, name, "", false);

            showContent();
        } catch (Throwable e) {
            Logger.error("NewsDetailsActivity", "loadDetails", e);
            showError();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_details_news);
            initDetailsView();
        } catch (Throwable e) {
            Logger.error("NewsDetailsActivity", "onCreate", e);
            showError();
        }
    }
}
