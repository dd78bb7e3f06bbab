/*
 * Serves a list dialog of phone lines. On a selection it takes the matching entry from its own
 * list, strips the label, logs the number to analytics, opens the dialer and closes the dialog.
 * The station screen and the general contact screen each have a constructor, and both keep only
 * the list and the activity.
 */
package ro.bravatra.radio.unique.fragments.contact;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;

import kit.radio.core.common.helpers.Logger;
import kit.radio.core.common.utils.AppUtils;
import lib.radio.common.core.helpers.Analytics;
import ro.bravatra.radio.impuls.R;

/**
 * The phone list of the contact screens ("Tel: number" items): the chosen number is dialled.
 */
class PhoneDialogListener implements MaterialDialog.ListCallback {

    private final ArrayList<String> items;
    private final Activity activity;

    PhoneDialogListener(ContactStationFragment fragment, ArrayList<String> items, Activity activity, Object station) {
        this.items = items;
        this.activity = activity;
    }

    PhoneDialogListener(ContactGeneralFragment fragment, ArrayList<String> items, Activity activity, Object config) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
        try {
            // The entry is read from the list by position, not from the shown text, so the list
            // must be in the dialog's order. Example: "Tel: 0211234567 " becomes "0211234567".
            String number = items.get(position).replace("Tel: ", "").trim();
            Analytics.logEvent(activity.getString(R.string.analytics_category_contact_quick), "Telefon", number);
            AppUtils.startActivity(activity, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
            dialog.dismiss();
        } catch (Throwable e) {
            Logger.error("PhoneDialogListener", "onSelection", e);
        }
    }
}
