/*
 * Callback that runs an action for a position given as an int.
 */
package lib.radio.base.common.listeners;

public interface PositionListener {

    void callMethod(int position);
}
