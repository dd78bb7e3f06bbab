package ro.bravatra.radio.shared.listeners;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ListenerBridgeTest {

    @Test
    public void aLoaderCallingTheRootMethodReachesEachCallerName() {
        List<String> got = new ArrayList<>();
        DataListener<String> onLoaded = new ListCallback<String>() {
            @Override
            public void onLoaded(ArrayList<String> items, boolean changed) {
                got.add("onLoaded " + items);
            }
        };
        DataListener<String> onListLoaded = new ListCallback<String>() {
            @Override
            public void onListLoaded(ArrayList<String> items, boolean changed) {
                got.add("onListLoaded " + items);
            }
        };
        DataListener<String> onResult = (ResultListener<String>) (items, changed) -> got.add("onResult " + items);
        ArrayList<String> items = new ArrayList<>(Arrays.asList("a"));
        onLoaded.onDataLoaded(items, true);
        onListLoaded.onDataLoaded(items, true);
        onResult.onDataLoaded(items, true);

        ResultCallback onSuccess = new ResultCallback() {
            @Override
            public void onSuccess(Object result, boolean fromCache) {
                got.add("onSuccess " + result);
            }
        };
        onSuccess.onResult(Boolean.TRUE, false);

        assertEquals(Arrays.asList("onLoaded [a]", "onListLoaded [a]", "onResult [a]", "onSuccess true"), got);
    }
}
