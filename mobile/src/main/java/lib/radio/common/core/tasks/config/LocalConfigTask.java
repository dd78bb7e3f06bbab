package lib.radio.common.core.tasks.config;

import android.content.Context;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

import app.radio.shared.core.tasks.config.ConfigLoadTask;
import kit.radio.core.common.helpers.Logger;
import lib.radio.core.common.data.cache.CacheClearer;
import lib.radio.core.common.network.LoadTask;
import lib.radio.core.common.utils.BroadcastUtils;

/**
 * Puts the config that the app ships (assets/config.json, the server's form) into the caches when
 * none was downloaded (or always, with force), then switches the player to the selected station
 * and sends `…config.update.finish`, as the minimal config's callers do.
 */
public class LocalConfigTask extends LoadTask<Boolean> {

    private final boolean force;

    public LocalConfigTask(Context context, boolean force) {
        super(context);
        this.force = force;
    }

    @Override
    protected Boolean load() throws Exception {
        if (!force && CacheClearer.getHomeCache().get() != null) {
            return false;
        }
        try (InputStream in = context.getAssets().open("config.json"); Scanner scanner = new Scanner(in, "UTF-8")) {
            ConfigLoadTask.saveConfig(new JSONObject(scanner.useDelimiter("\\A").next()));
        }
        return true;
    }

    @Override
    protected void onResult(Boolean loaded) {
        finish();
    }

    @Override
    protected void onFailure(Throwable error, boolean offline) {
        Logger.error("LocalConfigTask", "load", error);
        finish();
    }

    private void finish() {
        BroadcastUtils.sendServiceCommand(context, "ro.bravatra.radio.impuls.SERVICE_SWITCH_STATION", null);
        BroadcastUtils.sendBroadcast(context, ConfigLoadTask.ACTION_FINISH);
    }
}
