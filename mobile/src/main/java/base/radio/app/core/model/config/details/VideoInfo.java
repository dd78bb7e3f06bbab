package base.radio.app.core.model.config.details;

/**
 * The video the user opened; videoId is its YouTube id.
 */
public class VideoInfo {

    public String videoId = "";
}
