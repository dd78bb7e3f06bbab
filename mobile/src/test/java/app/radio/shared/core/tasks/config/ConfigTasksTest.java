package app.radio.shared.core.tasks.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import lib.radio.common.core.tasks.config.MinimalConfigTask;
import lib.radio.core.common.data.cache.CacheClearer;
import lib.radio.core.common.network.ContentApi;
import lib.radio.core.common.network.ContentServerTest;
import lib.radio.shared.app.model.config.settings.AppConfig;
import ro.bravatra.radio.shared.listeners.ResultCallback;

@RunWith(RobolectricTestRunner.class)
public class ConfigTasksTest extends ContentServerTest {

    private boolean finished() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> ConfigLoadTask.ACTION_FINISH.equals(i.getAction()));
    }

    @Test
    public void loadsTheConfigIntoItsCacheAndReportsTheFinish() throws Exception {
        CacheClearer.getHomeCache().clear();

        new ConfigLoadTask(context, true).execute();
        waitFor(this::finished);

        AppConfig config = CacheClearer.getInstance().getConfig();
        assertEquals("Piese", config.tracksTitle);
        assertEquals(12, config.sections.size());
        assertEquals(10, config.sections.get(0).id);
        assertTrue(config.sections.get(0).isPrimary);
        assertEquals("0700000001", CacheClearer.contactConfig().get().phone);
    }

    @Test
    public void reportsTheOfflineErrorWhenTheServerIsDown() throws Exception {
        server.stop();
        AtomicReference<Throwable> error = new AtomicReference<>();
        AtomicReference<Object> result = new AtomicReference<>();

        new MinimalConfigTask(context, new ResultCallback() {
            @Override
            public void onResult(Object loaded, boolean fromCache) {
                result.set(loaded);
            }

            @Override
            public void onError(Throwable throwable, boolean fromCache) {
                error.set(throwable);
            }
        }).execute();
        waitFor(() -> error.get() != null || result.get() != null);

        assertNull(result.get());
        assertTrue(ContentApi.isOffline(error.get()));
    }
}
