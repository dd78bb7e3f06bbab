/*
 * A callback that receives the list position of the item to open.
 */
package lib.radio.app.core.listeners;

public interface ItemOpener {

    void openItem(int position);
}
