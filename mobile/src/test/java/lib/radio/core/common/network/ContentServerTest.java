package lib.radio.core.common.network;


import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import core.app.shared.base.utils.PreferenceUtils;
import ro.bravatra.radio.stubs.content.ContentServer;

/**
 * Base of the tests that run the load tasks against the content stand-in, started on the sample
 * data for each test, with the app pointed at it.
 */
public abstract class ContentServerTest {

    protected Context context;
    protected ContentServer server;

    @Before
    public void startServer() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = new ContentServer(new File("../stubs/content-data"));
        server.start(0);
        PreferenceUtils.putString(context, ContentApi.PREF_SERVER_URL, server.getBaseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
