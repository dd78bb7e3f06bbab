/*
 * Shows a full-screen pager of images made of one "url" value followed by a "urls" list, and keeps
 * the current image and its index in preferences. onCreate reads the two values from the intent
 * extras on a first launch, or from saved state when recreated. It then resets the stored pair to
 * url and index 0 and sets the layout. onStart rebuilds the list and pager each time the screen
 * becomes visible. Every page selection writes both preference keys through saveGalleryPosition,
 * and onSaveInstanceState carries url and urls across recreation.
 */
package ro.bravatra.radio.unique.activities.radio;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import kit.radio.core.common.helpers.Logger;
import core.app.shared.base.utils.PreferenceUtils;
import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.unique.base.activities.BaseActivity;
import ro.bravatra.radio.unique.ui.adapters.ImagePagerAdapter;

public class ImageGalleryActivity extends BaseActivity
{
    /**
     * Size of the list built by the last setupGallery call, used to bound the restored page index.
     */
    private int pageCount = 0;
    private String url = "";
    private ArrayList<String> urls = null;
    private ArrayList<String> images = null;

    /**
     * position must be a valid index into images. The URL and the index are written together so
     * the two keys stay in step.
     */
    private void saveGalleryPosition (int position)
    {
        PreferenceUtils.putString(getApplicationContext(), "_imageGallery", images.get(position));
        PreferenceUtils.putInt (getApplicationContext(), "_imageGalleryNo", position);
    }

    public void setupGallery ()
    {
        try
        {
            int i;

            // Rebuilt on every call with url first and urls after it, so url "a" and urls
            // ["b","c"] give ["a","b","c"] and pageCount 3.
            images = new ArrayList();

            // A null or empty url adds nothing, so the urls list then starts at index 0.
            if (url != null && !url.isEmpty())
            {
                images.add(url);
            }

            if ((urls != null) && (urls.size() > 0))
            {
                for (i=0;i<urls.size();i++)
                {
                    images.add(urls.get(i));
                }
            }

            // With no images the pager stays as it is and no preference is written.
            if (images.size() > 0)
            {
                ImagePagerAdapter p_pagerAdapter = null;
                p_pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager(), images);

                pageCount = images.size();
                ViewPager mPager = findViewById(R.id.galleryPager);
                mPager.setVisibility(View.VISIBLE);
                mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
                {
                    @Override
                    public void onPageScrolled(int i, float v, int i1) {}
                    @Override
                    public void onPageSelected(int i) {saveGalleryPosition(i);}
                    @Override
                    public void onPageScrollStateChanged(int i) {}
                });
                mPager.setAdapter(p_pagerAdapter);

                // Restore the last viewed page, falling back to the first one if out of range
                int page = PreferenceUtils.getInt(getApplicationContext(), "_imageGalleryNo", 0);
                // A stored index of 5 with 3 images gives page 0, while an index in range from an
                // earlier onStart is kept.
                if (page > pageCount-1)
                    page = 0;

                mPager.setCurrentItem(page, false);
                // Writes the restored pair directly, so the keys hold a matching url and index
                // even if no page-change callback fires.
                saveGalleryPosition (page);
            }
        }
        catch (Throwable e)
        {
            // Errors are logged and swallowed, so onStart still completes without a working pager.
            Logger.error("ImageGalleryActivity", "createTabs",e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        try
        {
            super.onCreate(savedInstanceState);

            // A fresh launch reads the intent extras, while a recreated activity reads the values
            // stored by onSaveInstanceState.
            if (savedInstanceState == null)
            {
                Bundle extras = getIntent().getExtras();
                if(extras == null)
                {
                    url = "";
                    urls = null;
                }
                else
                {
                    url = extras.getString("url");
                    urls = extras.getStringArrayList("urls");
                }
            }
            else
            {
                urls = savedInstanceState.getStringArrayList("urls");
                url = savedInstanceState.getString("url");
            }

            // Android requires requestWindowFeature to run before setContentView adds content, and
            // throws otherwise.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            setContentView(R.layout.activity_fullscreen_image);

            // Resets the stored pair on every create, so the restore in setupGallery starts at
            // page 0. The url written here may be null if the extras lacked it.
            PreferenceUtils.putString  (getApplicationContext(), "_imageGallery", url);
            PreferenceUtils.putInt  (getApplicationContext(), "_imageGalleryNo", 0);
        }
        catch (Throwable e)
        {
            Logger.error("ImageGalleryActivity", "onCreate",e);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        try
        {
            super.onRestoreInstanceState(savedInstanceState);

            // Intent extras take precedence over saved state here, and saved values are used only
            // when the intent carries no extras. This runs after onStart, so the values take
            // effect at the next setupGallery call.
            Bundle extras = getIntent().getExtras();
            if(extras == null)
            {
                url = savedInstanceState.getString("url");
                urls = savedInstanceState.getStringArrayList("urls");
            }
            else
            {
                url = extras.getString("url");
                urls = extras.getStringArrayList("urls");
            }
        }
        catch (Throwable e)
        {
            Logger.error("ImageGalleryActivity", "onRestoreInstanceState",e);
        }
    }

    @Override
    public void onSaveInstanceState (@NonNull Bundle outState)
    {
        try
        {
            super.onSaveInstanceState(outState);
            outState.putString("url", url);
            // A null urls list is stored as null and read back as null.
            outState.putStringArrayList("urls", urls);
        }
        catch (Throwable e)
        {
            Logger.error("ImageGalleryActivity", "onSaveInstanceState",e);
        }
    }

    @Override
    protected void onStart()
    {
        try
        {
            super.onStart();
            // Runs on every start, so the gallery is rebuilt from url and urls each time.
            setupGallery();
        }
        catch (Throwable e)
        {
            Logger.error("ImageGalleryActivity", "onStart",e);
        }
    }
}
