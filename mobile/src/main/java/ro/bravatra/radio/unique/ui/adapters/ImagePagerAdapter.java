/*
 * Builds the gallery's pages from a list of image URLs: getItem makes a new ImageGalleryFragment
 * for the position, and getCount is the list's size.
 */
package ro.bravatra.radio.unique.ui.adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import ro.bravatra.radio.unique.fragments.radio.ImageGalleryFragment;

/**
 * The gallery's pages: one ImageGalleryFragment per image URL (argument "url").
 */
public class ImagePagerAdapter extends FragmentStatePagerAdapter {

    private final ArrayList<String> images;

    public ImagePagerAdapter(FragmentManager fragmentManager, ArrayList<String> images) {
        // With this behaviour only the page on screen is resumed; neighbouring pages are created
        // but held at the started state.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        // A null list becomes empty, so getCount returns 0 and no page is built.
        this.images = images != null ? images : new ArrayList<>();
    }

    @Override
    public Fragment getItem(int position) {
        ImageGalleryFragment fragment = new ImageGalleryFragment();
        Bundle arguments = new Bundle();
        arguments.putString("url", images.get(position));
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public int getCount() {
        return images.size();
    }
}
