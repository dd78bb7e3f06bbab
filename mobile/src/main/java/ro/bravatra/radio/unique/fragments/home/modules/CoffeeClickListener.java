/*
 * On a click of the coffee image, logs a contact analytics event with the coffee title and opens
 * the buy-a-coffee web page through ActivityUtils.openWebPage, using the same string as the page
 * title.
 */
package ro.bravatra.radio.unique.fragments.home.modules;

import android.content.Context;
import android.view.View;

import kit.radio.core.common.helpers.Logger;
import lib.radio.common.core.helpers.Analytics;
import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.unique.utils.ActivityUtils;

/**
 * The socials strip's coffee image: opens the station's buy-a-coffee page, as the minimal player's
 * menu entry does.
 */
class CoffeeClickListener implements View.OnClickListener {

    private final SocialsFragment fragment;
    private final Context context;

    /**
     * The context supplies the strings and the fragment supplies the activity that opens the page;
     * getActivity returns null once the fragment is detached.
     */
    CoffeeClickListener(SocialsFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        try {
            // This title string is both the analytics label and the title of the opened page.
            String title = context.getString(R.string.drawer_coffee);
            Analytics.logEvent(context.getString(R.string.analytics_category_contact_quick), "Coffee", title);
            ActivityUtils.openWebPage(fragment.getActivity(), "https://www.buymeacoffee.com/exampleuser", title);
        } catch (Throwable e) {
            Logger.error("CoffeeClickListener", "onClick", e);
        }
    }
}
