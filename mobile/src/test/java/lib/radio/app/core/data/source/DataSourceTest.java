package lib.radio.app.core.data.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class DataSourceTest {

    @Test
    public void laterPagesAppendFirstPageReplacesAndEachChangeMovesTheTimestamp() {
        DataSource<String> source = new DataSource<>();
        String empty = source.getTimestamp();

        source.addPage(0, new ArrayList<>(Arrays.asList("a", "b")), false);
        String first = source.getTimestamp();
        assertNotEquals(empty, first);
        assertEquals(Arrays.asList("a", "b"), source.getItems());
        assertFalse(source.isLastPage());

        source.addPage(1, new ArrayList<>(Arrays.asList("c")), true);
        assertEquals(Arrays.asList("a", "b", "c"), source.getItems());
        assertTrue(source.isLastPage());
        assertEquals(1, source.getPage());
        String second = source.getTimestamp();
        assertTrue(Long.parseLong(second) > Long.parseLong(first));

        source.addPage(0, new ArrayList<>(Arrays.asList("d")), false);
        assertEquals(Arrays.asList("d"), source.getItems());
        assertFalse(source.isLastPage());
        assertNotEquals(second, source.getTimestamp());
    }

    @Test
    public void clearForgetsItemsCurrentAndPaging() {
        DataSource<String> source = new DataSource<>();
        source.addPage(3, new ArrayList<>(Arrays.asList("a")), true);
        source.setCurrent("a");
        String before = source.getTimestamp();

        source.clear();

        assertTrue(source.getItems().isEmpty());
        assertNull(source.getCurrent());
        assertEquals(0, source.getPage());
        assertFalse(source.isLastPage());
        assertNotEquals(before, source.getTimestamp());
    }
}
