/*
 * Callback that receives an item the user chose to open.
 */
package lib.radio.base.common.listeners;

public interface OpenItemListener<T> {

    void openItem(T item);
}
