package lib.radio.core.common.ui;

/**
 * Opens a video picked in a home strip.
 */
public interface OnVideoSelectedListener<T> {
    void onVideoSelected(T video);
}
