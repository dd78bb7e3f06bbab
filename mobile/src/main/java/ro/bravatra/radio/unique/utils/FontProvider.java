/*
 * Hands out one shared instance that caches typefaces by asset file name, so each font file is
 * read from the assets only once; a null or empty name means main.otf.
 */
package ro.bravatra.radio.unique.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

import kit.radio.core.common.helpers.Logger;

/**
 * Typefaces from the app's assets, loaded once per file name.
 */
public class FontProvider {

    private static final String DEFAULT_FONT = "main.otf";
    private static FontProvider instance;
    private final Map<String, Typeface> cache = new HashMap<>();

    public static synchronized FontProvider getInstance() {
        if (instance == null) {
            instance = new FontProvider();
        }
        return instance;
    }

    /**
     * Synchronized on the single instance, so two concurrent callers cannot both load and store
     * the same name.
     */
    public synchronized Typeface getTypeface(Context context, String assetFile) {
        try {
            String name = assetFile == null || assetFile.isEmpty() ? DEFAULT_FONT : assetFile;
            Typeface typeface = cache.get(name);
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getAssets(), name);
                cache.put(name, typeface);
            }
            return typeface;
        } catch (Throwable e) {
            Logger.error("FontProvider", "getTypeface", e);
        }
        // Any failure, such as a missing asset, yields Typeface.DEFAULT and caches nothing, so the
        // next call tries to load the file again.
        return Typeface.DEFAULT;
    }
}
