/*
 * Follows the path from an ad load to the image gallery. AdLoadTask's run leads to a
 * GeneralAdActivity start on the application; the test builds that screen, clicks its image, and
 * builds ImageGalleryActivity from the intent the click starts. The context and server come from
 * ContentServerTest. The test then checks the pager's page count, that choosing a page stores its
 * index and image URL in preferences, and that the chosen page is still shown after a stop and
 * start.
 */
package ro.bravatra.radio.unique.activities.radio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import app.radio.shared.core.tasks.remote.AdLoadTask;
import core.app.shared.base.utils.PreferenceUtils;
import lib.radio.core.common.network.ContentServerTest;
import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.unique.activities.ads.GeneralAdActivity;

/** The gallery, opened as the app opens it (the general ad's image): it pages through its images and comes back to the page shown. */
@RunWith(RobolectricTestRunner.class)
public class ImageGalleryActivityTest extends ContentServerTest {

    @Test
    public void showsTheAdsImageThenItsGalleryAndRemembersThePage() throws Exception {
        // a pushed reload's instant general ad opens its screen
        new AdLoadTask(context, null, true).execute();
        // The ad screen is started on the application, not on an activity, so its shadow is the
        // one that records the start.
        ShadowApplication app = shadowOf((Application) context);
        // The task finishes asynchronously, so the test polls until a started activity has been
        // recorded.
        TestHost.await(() -> app.peekNextStartedActivity() != null);
        GeneralAdActivity ad = Robolectric.buildActivity(GeneralAdActivity.class, app.getNextStartedActivity()).setup().get();
        ad.findViewById(R.id.adImage).performClick();
        Intent intent = shadowOf(ad).getNextStartedActivity();
        ActivityController<ImageGalleryActivity> controller = Robolectric.buildActivity(ImageGalleryActivity.class, intent).setup();
        ViewPager pager = controller.get().findViewById(R.id.galleryPager);
        // the ad's image, then its gallery's one
        assertEquals(2, pager.getAdapter().getCount());

        // Without smooth scrolling the page change is immediate, and the preferences below can be
        // read straight away.
        pager.setCurrentItem(1, false);
        assertEquals(1, PreferenceUtils.getInt(controller.get(), "_imageGalleryNo", 0));
        assertEquals(server.getBaseUrl() + "files/images/placeholder.png", PreferenceUtils.getString(controller.get(), "_imageGallery", null));

        // The same activity goes through onStop and onStart, and the pager it holds afterwards
        // must still show page 1.
        controller.stop().start();
        assertEquals(1, ((ViewPager) controller.get().findViewById(R.id.galleryPager)).getCurrentItem());
    }
}
