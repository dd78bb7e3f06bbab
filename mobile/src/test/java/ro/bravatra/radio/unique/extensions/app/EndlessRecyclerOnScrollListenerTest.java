/*
 * Checks the endless-scroll listener's paging with a mocked layout that reports 20 items, 5 of
 * them on screen from position 14, so every scroll ends near the end of the list. Three scrolls
 * while a load is running ask for page 1 only once. After hideLoad, and after a second page
 * flagged as the last arrives, one more scroll asks for nothing.
 */
package ro.bravatra.radio.unique.extensions.app;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lib.radio.app.core.data.source.DataSource;

@RunWith(RobolectricTestRunner.class)
public class EndlessRecyclerOnScrollListenerTest {

    @Test
    public void scrollingToTheEndAsksForTheNextPageUntilTheLastPageArrived() {
        LinearLayoutManager layout = mock(LinearLayoutManager.class);
        when(layout.getItemCount()).thenReturn(20);
        when(layout.findFirstVisibleItemPosition()).thenReturn(14);
        RecyclerView list = mock(RecyclerView.class);
        when(list.getChildCount()).thenReturn(5);

        DataSource<String> source = new DataSource<>();
        source.addPage(0, new ArrayList<>(Arrays.asList("a")), false);
        List<Integer> asked = new ArrayList<>();
        // onLoadMore only records the page number it is asked for, so the list holds every request
        // in order.
        EndlessRecyclerOnScrollListener<String> listener = new EndlessRecyclerOnScrollListener<String>(layout, source, null, 3) {
            @Override
            public void onLoadMore(int currentPage) {
                asked.add(currentPage);
            }
        };

        // With positions 14 to 18 visible out of 20, one item lies past the screen, which is
        // within the 3 given as the last constructor argument.
        listener.onScrolled(list, 0, 10);
        listener.onScrolled(list, 0, 10);
        listener.onScrolled(list, 0, 10);
        listener.hideLoad();
        // The true flag marks page 1 as the last page, so the scroll that follows asks for no
        // further page.
        source.addPage(1, new ArrayList<>(Arrays.asList("b")), true);
        listener.onScrolled(list, 0, 10);

        assertEquals(Arrays.asList(1), asked);
    }
}
