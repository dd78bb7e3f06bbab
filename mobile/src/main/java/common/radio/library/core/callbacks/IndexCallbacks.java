/*
 * A single callback that takes an int position.
 */
package common.radio.library.core.callbacks;

public interface IndexCallbacks {

    void onIndexChanged(int position);
}
