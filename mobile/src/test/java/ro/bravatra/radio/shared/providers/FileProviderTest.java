package ro.bravatra.radio.shared.providers;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileProviderTest {

    @Test
    public void theLogUriServesTheLogFileAsText() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Files.write(new File(context.getCacheDir(), "eCoders_log.txt").toPath(), "line 1\n".getBytes(StandardCharsets.UTF_8));
        Robolectric.setupContentProvider(FileProvider.class, "ro.bravatra.radio.impuls");
        assertEquals("text/plain", context.getContentResolver().getType(FileProvider.LOG_URI));
        try (InputStream in = context.getContentResolver().openInputStream(FileProvider.LOG_URI)) {
            assertEquals("line 1\n", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
