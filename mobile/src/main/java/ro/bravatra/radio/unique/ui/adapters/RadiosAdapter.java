package ro.bravatra.radio.unique.ui.adapters;

import lib.radio.app.core.listeners.ItemOpener;
import lib.radio.app.core.model.entities.items.SocialMediaItem;
import ro.bravatra.radio.unique.ui.holders.ListItem;

/**
 * The sister stations' apps: name and description; a row opens the app (or its store page).
 */
public class RadiosAdapter extends ListRowAdapter<SocialMediaItem> {

    private final ItemOpener opener;

    public RadiosAdapter(ItemOpener opener) {
        this.opener = opener;
    }

    @Override
    protected void bind(ListItem row, SocialMediaItem item, int position) {
        row.bind(item.name, item.description);
        row.itemView.setOnClickListener(v -> opener.openItem(row.getAdapterPosition()));
    }
}
