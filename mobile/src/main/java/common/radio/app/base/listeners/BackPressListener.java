package common.radio.app.base.listeners;

/**
 * A screen part that handles the back key first; the host asks each one before it goes back.
 */
public interface BackPressListener {

    /** True when the back press was used up here. */
    boolean onBackPressed();
}
