/*
 * Makes Glide fetch URL images with the OkHttp client from PlaybackState instead of its default
 * network stack.
 */
package ro.bravatra.radio.unique.utils;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

import kit.radio.core.common.helpers.PlaybackState;

/**
 * The annotation lets Glide's annotation processor discover this module when generating the app's
 * Glide setup.
 */
@GlideModule
public class CustomGlideModule extends AppGlideModule {
    @Override
    public void registerComponents(Context ctx, Glide glide, Registry registry) {
        // Route Glide's URL loading through the shared HTTP client
        okhttp3.OkHttpClient httpClient = PlaybackState.getHttpClient(ctx);
        OkHttpUrlLoader.Factory factory = new OkHttpUrlLoader.Factory(httpClient);
        // Replace, unlike append, removes the existing GlideUrl-to-InputStream loaders, so only
        // this factory serves those requests.
        glide.getRegistry().replace(GlideUrl.class, InputStream.class, factory);
    }
}
