/*
 * Shows one image full-screen on a black background. The image address comes from the saved state
 * when the fragment is recreated, and from the arguments otherwise. onSaveInstanceState writes the
 * address back under the same "url" key, so a recreated fragment loads the same image. The image
 * view starts hidden and is handed to ActivityUtils.loadImage together with the root view, the
 * black colour, the address and a placeholder drawable.
 */
package ro.bravatra.radio.unique.fragments.radio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kit.radio.core.common.helpers.Logger;

import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.shared.extensions.image.TouchImageView;
import ro.bravatra.radio.unique.fragments.base.BaseCompatFragment;
import ro.bravatra.radio.unique.utils.ActivityUtils;

public class ImageGalleryFragment extends BaseCompatFragment {
    private String imageUrl;
    private TouchImageView imageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedBundle) {
        try {
            //Read Bundle Data
            if (savedBundle == null) {
                Bundle bundle = getArguments();
                if (bundle == null) {
                    // With no arguments and no saved state, the address is set to an empty string
                    // rather than null.
                    imageUrl = "";
                } else {
                    imageUrl = bundle.getString("url");
                }
            } else {
                imageUrl = savedBundle.getString("url");
            }

            View rootView = inflater.inflate(R.layout.image_gallery_fragment, group, false);

            final View viewFragment = rootView.findViewById(R.id.RootViewFragment);

            viewFragment.setBackgroundColor(getResources().getColor(R.color.black));

            imageView = rootView.findViewById(R.id.imageContent);
            // The view starts hidden, and this class never makes it visible again; it is left to
            // loadImage.
            imageView.setVisibility(View.GONE);

            ActivityUtils.loadImage(viewFragment, R.color.black, getContext(), imageView, 0, 0, imageUrl, R.drawable.radio_large, false);
            return rootView;
        } catch (Throwable e) {
            Logger.error("ImageGalleryFragment", "onCreateView", e);
            // On any failure the error is logged, showErrorLoading runs, and the method falls
            // through to return null.
            showErrorLoading();
        }
        return null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            super.onSaveInstanceState(outState);
            outState.putString("url", imageUrl);
        } catch (Throwable e) {
            Logger.error("ImageGalleryFragment", "onSaveInstanceState", e);
        }
    }
}
