package ro.bravatra.radio.unique.utils;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.p.a;

import java.io.InputStream;

import kit.app.api.base.http.PlaybackState;

public class CustomGlideModule extends a {
    @Override
    public void a(Context ctx, Glide glide, Registry registry) {
        // Route Glide's URL loading through the shared HTTP client
        i.v httpClient = PlaybackState.getHttpClient(ctx);
        // Every loader this factory builds fetches through this one client, so image requests
        // reuse its connections and settings.
        OkHttpUrlLoader.Factory factory = new OkHttpUrlLoader.Factory(httpClient);
        glide.h().q(com.bumptech.glide.load.o.g_2.class, InputStream.class, factory);
    }
}
