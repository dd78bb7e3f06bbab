package ro.bravatra.radio.unique.ui.adapters;

import ro.bravatra.radio.shared.model.radio.lite.LiteMessage;
import ro.bravatra.radio.unique.ui.holders.ListItem;

/**
 * The messages to the studio: the text, with the sender's name under it.
 */
public class MessagesAdapter extends ListRowAdapter<LiteMessage> {

    @Override
    protected void bind(ListItem row, LiteMessage item, int position) {
        row.bind(item.message, item.name);
    }
}
