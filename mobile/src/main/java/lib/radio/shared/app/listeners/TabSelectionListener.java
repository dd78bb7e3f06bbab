package lib.radio.shared.app.listeners;

/**
 * A favourites tab told that one of its items was chosen to play: 0 plays the whole tab.
 */
public interface TabSelectionListener {

    void onTabSelected(int id);
}
