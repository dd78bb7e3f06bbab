package lib.radio.common.core.listeners;

/**
 * A stream of the selected station was picked, by its position in the station's streams; with
 * noDirect true nothing is picked and the choice only ends.
 */
public interface OnItemSelectedListener {

    void setUpStream(int position, boolean noDirect);
}
