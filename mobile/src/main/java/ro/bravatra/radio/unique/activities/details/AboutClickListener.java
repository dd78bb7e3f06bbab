/*
 * Builds the text of the track's about dialog from the artist's about text and the album name, and
 * shows it with an OK button.
 */
package ro.bravatra.radio.unique.activities.details;

import android.view.View;

import common.radio.app.core.model.items.details.TrackDetails;
import kit.radio.core.common.helpers.Logger;
import kit.radio.core.common.utils.AppUtils;
import ro.bravatra.radio.impuls.R;

/**
 * The track's about entry: a dialog with the artist's about text and the album (nrAboutItems of
 * them are there).
 */
class AboutClickListener implements View.OnClickListener {

    private final TrackDetailsActivity activity;
    private final int nrAboutItems;
    private final TrackDetails details;

    AboutClickListener(TrackDetailsActivity activity, int nrAboutItems, TrackDetails details) {
        this.activity = activity;
        this.nrAboutItems = nrAboutItems;
        this.details = details;
    }

    @Override
    public void onClick(View view) {
        try {
            StringBuilder text = new StringBuilder();
            // A null artist, or about text that is null or empty, adds nothing.
            if (details.artist != null && details.artist.about != null && !details.artist.about.isEmpty()) {
                text.append(details.artist.about);
            }
            if (details.album != null && !details.album.isEmpty()) {
                // The blank-line separator is added only when about text came first: about "Bio"
                // and album "Hits" give "Bio", a blank line, then the album label, ": " and
                // "Hits", while the album alone starts with the label.
                text.append(text.length() > 0 ? "\n\n" : "").append(activity.getString(R.string.label_album)).append(": ").append(details.album);
            }
            // With neither part present the dialog still opens, with empty content.
            AppUtils.createDialogBuilder(activity).title(R.string.label_about).content(text).positiveText(R.string.dialog_button_ok).show();
        } catch (Throwable e) {
            Logger.error("AboutClickListener", "onClick", e);
        }
    }
}
