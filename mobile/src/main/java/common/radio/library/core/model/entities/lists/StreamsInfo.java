package common.radio.library.core.model.entities.lists;

/**
 * How many streams the selected station has and the label that the menu shows for them.
 */
public class StreamsInfo {

    public int count;
    public String label = "";
}
