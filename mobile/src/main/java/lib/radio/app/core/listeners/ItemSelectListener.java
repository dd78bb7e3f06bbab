/*
 * A callback that receives the item picked for playing, typed only as Object.
 */
package lib.radio.app.core.listeners;

public interface ItemSelectListener {

    void onItemPlaySelected(Object item);
}
