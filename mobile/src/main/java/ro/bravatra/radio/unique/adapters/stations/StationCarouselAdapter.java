package ro.bravatra.radio.unique.adapters.stations;

import kit.radio.core.common.listeners.OnItemClickListener;
import ro.bravatra.radio.impuls.R;

/**
 * The network's stations as the cards of the setup screen's carousel (a station picture and its
 * name); a tap picks the station by its position.
 */
public class StationCarouselAdapter extends StationListAdapter {

    public StationCarouselAdapter(OnItemClickListener listener) {
        super(listener);
    }

    @Override
    protected int itemLayout() {
        return R.layout.welcome_carousel_item;
    }
}
