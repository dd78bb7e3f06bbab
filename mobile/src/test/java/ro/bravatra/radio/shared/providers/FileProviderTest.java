/*
 * Checks that FileProvider, once registered under the app's authority, gives LOG_URI the type
 * text/plain and streams the log text, whose last line is the error written by Logger.error.
 */
package ro.bravatra.radio.shared.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import kit.radio.core.common.helpers.Logger;

@RunWith(RobolectricTestRunner.class)
public class FileProviderTest {

    @Test
    public void theLogUriServesTheAppsLoggedErrorsAsText() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The error is logged before the provider exists, so the test expects it already in the
        // log that the URI reads: tag, method, then the exception's toString.
        Logger.error("Screen", "onCreate", new IllegalStateException("broken"));
        // Registers FileProvider with the resolver under this authority so that getType and
        // openInputStream on LOG_URI reach it.
        Robolectric.setupContentProvider(FileProvider.class, "ro.bravatra.radio.impuls");
        assertEquals("text/plain", context.getContentResolver().getType(FileProvider.LOG_URI));
        try (InputStream in = context.getContentResolver().openInputStream(FileProvider.LOG_URI)) {
            // endsWith rather than equals, because earlier log lines may come before the one
            // written above.
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).endsWith("Screen onCreate: java.lang.IllegalStateException: broken\n"));
        }
    }
}
