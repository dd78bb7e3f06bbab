package ro.bravatra.radio.unique.activities.radio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.GooglePlayServicesUtilLight;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import core.app.shared.base.utils.PreferenceUtils;
import kit.radio.core.common.helpers.PlaybackState;
import kit.radio.core.common.utils.AppUtils;
import lib.radio.common.base.model.entities.stations.Station;
import lib.radio.core.common.data.cache.CacheClearer;
import lib.radio.core.common.data.cache.CacheManager;
import lib.radio.core.common.network.ContentApi;
import ro.bravatra.radio.stubs.content.ContentServer;
import ro.bravatra.radio.unique.App;
import ro.bravatra.radio.unique.activities.player.YoutubePlayerActivity;

/**
 * The host's part in the start tests: a process that starts fresh (the app's static state), a
 * device with Play services, the content stand-in on a data folder, and waiting for the app's
 * background loads.
 */
public final class TestHost {

    static final File SAMPLE_DATA = new File("../stubs/content-data");

    private TestHost() {
    }

    /**
     * The test device's Play services (robolectric.properties): installed unless a test removes them;
     * then the library's own check runs on this device, which has no Play services package.
     */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServices {
        static boolean installed = true;

        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return installed ? ConnectionResult.SUCCESS : GooglePlayServicesUtilLight.isGooglePlayServicesAvailable(context,
                    GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE);
        }
    }

    /** A new process: nothing loaded, no selection, no favourite state, full mode; a device on Wi-Fi with Play services. */
    static void freshProcess() {
        App.initialized = false;
        App.keepAlive = true;
        App.exitRequested = false;
        AppUtils.setLoadingState(null, true);
        AppUtils.setMinimalMode(null, false);
        CacheClearer.getHomeCache().clear();
        CacheClearer.setupData().clear();
        CacheClearer.unofficialCache().clear();
        CacheClearer.selectedStation().clear();
        CacheClearer.selectedStream().clear();
        CacheClearer.getCurrentFavorite().clear();
        CacheClearer.currentDetails().clear();
        CacheManager.networksCache().clear();
        CacheManager.getMenu().clear();
        PlaybackState.isOnline = true;
        PlaybackState.mobileDataCheckEnabled = true;
        PlayServices.installed = true;
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    static ContentServer startServer(File data) {
        ContentServer server = new ContentServer(data);
        server.start(0);
        pointAt(server.getBaseUrl());
        return server;
    }

    /** The station and stream chosen in the setup: the stand-in's first station, its first stream. */
    static void chooseFirstStation() throws Exception {
        Station station = Station.fromJson(ContentApi.getArray(context(), "stations").getJSONObject(0));
        CacheClearer.selectedStation().set(station);
        CacheClearer.selectedStream().set(station.streams.get(0));
    }

    static void pointAt(String url) {
        PreferenceUtils.putString(context(), ContentApi.PREF_SERVER_URL, url);
    }

    /** A user who went through the setup once. */
    static void setupDone() {
        Context context = context();
        for (String key : new String[]{"language", "stations", "stations_stream", "notificationSettings_restrict", "unofficial"}) {
            PreferenceUtils.putBoolean(context, "SavedOneTimeVariables_" + key, false);
        }
        PreferenceUtils.putBoolean(context, "SavedOneTimeVariables_setup_completed", true);
    }

    /** The app's start from the launcher: the Splash loads, then hands on to the main screen, whose intent this is. */
    static Intent mainFromSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Intent[] main = new Intent[1];
        await(() -> (main[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return main[0];
    }

    /** The screen that the one below starts, as on a device: the one below stops while it shows. */
    static <T extends Activity> T openOver(ActivityController<?> below, Intent intent, Class<T> type) {
        below.pause().stop();
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        shadowOf(controller.get()).setIsTaskRoot(false);
        return controller.setup().visible().get();
    }

    /** The screen on top has finished: the one below comes back; returns what it starts next. */
    static Intent backTo(ActivityController<?> below, Activity finished) {
        if (!finished.isFinishing()) {
            throw new AssertionError(finished.getClass().getSimpleName() + " did not finish");
        }
        below.restart().resume();
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(below.get()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Taps the row at this position of a list, once it is laid out. */
    static void tapRow(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** The next service command a screen sent, past the player screens' bindings to the player service. */
    static Intent nextCommand(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedService();
        while (intent != null && intent.getAction() == null) {
            intent = shadowOf(activity).getNextStartedService();
        }
        return intent;
    }

    /**
     * The system opens the YouTube player the app started, whose stand-in logs what it is asked;
     * returns that log, then "closed" if the player has closed.
     */
    static List<String> youtubePlayer(Intent started) {
        ShadowLog.clear();
        Activity player = Robolectric.buildActivity(YoutubePlayerActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> log = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("YouTubePlayer")) {
            log.add(item.msg);
        }
        if (player.isFinishing()) {
            log.add("closed");
        }
        return log;
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper, its clock stepMs a turn (0: only the work due now), until the condition
     * holds; the loads and the device's decoder run on threads of their own. Fails after 10 s.
     */
    public static void await(long stepMs, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            if (stepMs > 0) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
            } else {
                shadowOf(Looper.getMainLooper()).idle();
            }
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        throw new AssertionError("timed out");
    }

    /** Runs the main looper until the condition holds. */
    public static void await(BooleanSupplier condition) {
        await(0, condition);
    }
}
