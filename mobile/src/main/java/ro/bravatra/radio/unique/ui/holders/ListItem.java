/*
 * Holds the views of one list row, looked up once by id so adapters can fill and wire them without
 * searching the layout again; create inflates the row for its parent, and bind sets both texts.
 */
package ro.bravatra.radio.unique.ui.holders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ro.bravatra.radio.impuls.R;

/**
 * One row of a list screen (R.layout.list_row): image, title, subtitle and an optional play button.
 */
public class ListItem extends RecyclerView.ViewHolder {

    public final ImageView image;
    public final TextView title;
    public final TextView subtitle;
    public final View play;

    public ListItem(View view) {
        super(view);
        image = view.findViewById(R.id.rowImage);
        title = view.findViewById(R.id.rowTitle);
        subtitle = view.findViewById(R.id.rowSubtitle);
        play = view.findViewById(R.id.rowPlay);
    }

    public static ListItem create(ViewGroup parent) {
        // Passing the parent with false for attaching gives the row the parent's layout params
        // while leaving the adding of the row to the list.
        return new ListItem(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row, parent, false));
    }

    /**
     * Shows the texts; an empty subtitle is hidden.
     */
    public void bind(String titleText, String subtitleText) {
        title.setText(titleText);
        subtitle.setText(subtitleText);
        // A null or empty subtitle collapses with GONE, so bind(title, "") leaves only the title
        // taking space in the row.
        subtitle.setVisibility(subtitleText == null || subtitleText.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
