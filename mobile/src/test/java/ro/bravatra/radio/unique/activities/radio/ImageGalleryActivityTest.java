package ro.bravatra.radio.unique.activities.radio;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

import core.app.shared.base.utils.PreferenceUtils;
import ro.bravatra.radio.impuls.R;

/** The gallery pages through its images and comes back to the page shown. */
@RunWith(RobolectricTestRunner.class)
public class ImageGalleryActivityTest {

    @Test
    public void pagesThroughTheUrlsAndRemembersThePage() {
        Intent intent = new Intent().putExtra("url", "http://127.0.0.1:1/a.png")
                .putStringArrayListExtra("urls", new ArrayList<>(Arrays.asList("http://127.0.0.1:1/b.png", "http://127.0.0.1:1/c.png")));
        ActivityController<ImageGalleryActivity> controller = Robolectric.buildActivity(ImageGalleryActivity.class, intent).setup();
        ViewPager pager = controller.get().findViewById(R.id.galleryPager);
        assertEquals(3, pager.getAdapter().getCount());

        pager.setCurrentItem(2, false);
        assertEquals(2, PreferenceUtils.getInt(controller.get(), "_imageGalleryNo", 0));
        assertEquals("http://127.0.0.1:1/c.png", PreferenceUtils.getString(controller.get(), "_imageGallery", null));

        controller.stop().start();
        assertEquals(2, ((ViewPager) controller.get().findViewById(R.id.galleryPager)).getCurrentItem());
    }
}
