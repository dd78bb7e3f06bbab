package lib.radio.shared.app.listeners;

/**
 * A screen told that a video of its list was tapped.
 */
public interface VideoClickListener<T> {

    void onVideoClicked(T video);
}
