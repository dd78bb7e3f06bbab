package common.radio.app.core.tasks.messages;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import lib.radio.app.core.data.source.DataSource;
import lib.radio.app.core.tasks.load.LoadMessagesTask;
import lib.radio.core.common.data.cache.CacheManager;
import lib.radio.core.common.network.ContentServerTest;
import ro.bravatra.radio.shared.listeners.ResultCallback;
import ro.bravatra.radio.shared.model.radio.lite.LiteMessage;

@RunWith(RobolectricTestRunner.class)
public class SendMessageTaskTest extends ContentServerTest {

    @Test
    public void aSentMessageIsKeptAndTheMessagesShowItFirst() throws Exception {
        JSONObject values = new JSONObject().put("DeviceID", "android-test").put("Operation", "message")
                .put("Message", "Salut!").put("Name", "Ana").put("Location", "Iași");
        AtomicReference<Object> sent = new AtomicReference<>();
        new SendMessageTask(context, new ResultCallback() {
            @Override
            public void onResult(Object result, boolean fromCache) {
                sent.set(result);
            }
        }, values).execute();
        waitFor(() -> sent.get() != null);
        assertEquals(Boolean.TRUE, sent.get());

        DataSource<LiteMessage> messages = CacheManager.getMessagesSource();
        AtomicReference<ArrayList<LiteMessage>> loaded = new AtomicReference<>();
        new LoadMessagesTask(context, messages, (items, changed) -> loaded.set(items), true).execute();
        waitFor(() -> loaded.get() != null);
        assertEquals(4, loaded.get().size());
        assertEquals(4, messages.getItems().get(0).id);
    }
}
