package ro.bravatra.radio.unique.activities.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioEffect;

import java.util.UUID;

import core.app.shared.base.utils.PreferenceUtils;
import lib.radio.core.common.data.cache.CacheManager;
import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.stubs.content.ContentServer;
import ro.bravatra.radio.unique.fragments.mediabar.PlaybarFragment;
import ro.bravatra.radio.unique.services.DeviceEqualizer;
import ro.bravatra.radio.unique.services.DeviceSession;
import ro.bravatra.radio.unique.services.MusicService;

/** The player bar's equalizer panel on the main screen, on the equalizer of the music service's player. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceSession.Session.class, DeviceSession.Controller.class, DeviceSession.Transport.class, DeviceEqualizer.class})
public class PlayerEqualizerTest {

    private ContentServer server;
    // Bound through DeviceSession.boundService; its player owns the Equalizer that the test reads
    // back after each action.
    private ServiceController<MusicService> service;
    private ActivityController<MainActivity> controller;
    // Root view of the play bar fragment, read only after the await in setup has seen it exist.
    private View bar;

    @Before
    public void playTheStationAndOpenMain() throws Exception {
        // Static caches and flags would otherwise carry over from an earlier test in the same JVM.
        TestHost.freshProcess();
        DeviceSession.reset();
        CacheManager.tracksSource().clear();
        server = TestHost.startServer(TestHost.SAMPLE_DATA);
        Context context = TestHost.context();
        // The station and stream must be chosen before the play-on-air command, which plays the
        // selected stream.
        TestHost.chooseFirstStation();
        // the device's PCM decoder and its equalizer effect
        DeviceSession.addDecoder(0);
        // The random UUID only makes the descriptor distinct; the type field is what lists an
        // equalizer among the device's effects.
        ShadowAudioEffect.addEffect(new AudioEffect.Descriptor(AudioEffect.EFFECT_TYPE_EQUALIZER.toString(),
                UUID.randomUUID().toString(), AudioEffect.EFFECT_INSERT, "Equalizer", "device"));
        service = DeviceSession.boundService();
        // the app is open before anything plays
        controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        // playbar() returns null until the fragment is attached to playbarContainer, so the looper
        // is run until both it and its view exist.
        TestHost.await(() -> playbar() != null && playbar().getView() != null);
        bar = playbar().getView();
        // startId 1 here; the second play-on-air command in the test uses 2.
        service.withIntent(new Intent("ro.bravatra.radio.impuls.SERVICE_ACTION_CMD")
                .putExtra("service_command_name", "ro.bravatra.radio.impuls.SERVICE_PLAY_ONAIR")).startCommand(0, 1);
        MediaControllerCompat session = new MediaControllerCompat(context, service.get().getSessionToken());
        // A step of 1 ms advances the main looper's clock each turn, so delayed work posted by the
        // player can run while waiting.
        TestHost.await(1, () -> session.getPlaybackState() != null
                && session.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING);
    }

    @After
    public void stop() {
        // The activity is taken through pause, stop and destroy in lifecycle order before its
        // service goes away.
        controller.pause().stop().destroy();
        service.destroy();
        server.stop();
    }

    private PlaybarFragment playbar() {
        return (PlaybarFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.playbarContainer);
    }

    @Test
    public void theEqualizerPanelSwitchesTheEqualizerAppliesAPresetAndABandLevel() {
        Context context = TestHost.context();
        Equalizer equalizer = service.get().getEqualizer();
        Toolbar toolbar = bar.findViewById(R.id.toolbarMenu);
        toolbar.getMenu().performIdentifierAction(R.id.view_equalizer, 0);
        // Runs the work posted by the menu action so the panel is laid out before its visibility
        // and band rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, bar.findViewById(R.id.eqContent).getVisibility());
        ViewGroup bands = bar.findViewById(R.id.linearLayoutEqual);
        assertEquals(3, bands.getChildCount());

        assertTrue(toolbar.getMenu().findItem(R.id.onoffEqualizer).isVisible());
        // The switch is the menu item's action view; each click toggles the equalizer and rewrites
        // equalizer_status.
        CompoundButton onOff = (CompoundButton) toolbar.getMenu().findItem(R.id.onoffEqualizer).getActionView();
        onOff.performClick();
        assertTrue(equalizer.getEnabled());
        assertTrue(PreferenceUtils.getBoolean(context, "equalizer_status"));

        // the second device preset, "Rock"
        RadioButton rock = ((ViewGroup) ((ViewGroup) bar.findViewById(R.id.linearLayoutPresets)).getChildAt(0)).findViewById(2);
        assertEquals("Rock", rock.getText().toString());
        // The Rock preset sets band 1 to -300 and stores preset type 2.
        rock.performClick();
        assertEquals(-300, equalizer.getBandLevel((short) 1));
        assertEquals(2, PreferenceUtils.getInt(context, "equalizer_seekbar_type", -1));
        SeekBar slider = bands.getChildAt(1).findViewById(R.id.opacity_seek);
        // Slider progress is the band level plus 1500, so -300 shows as 1200.
        assertEquals(-300 + 1500, slider.getProgress());

        // the user moves the middle band to +5 dB: the custom preset holds it
        slider.setProgress(2000);
        // setProgress does not fire onStopTrackingTouch, so the listener is called directly;
        // progress 2000 minus 1500 gives level 500, shown as 5.0, and the preset type becomes 0,
        // the custom one.
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        assertEquals(500, equalizer.getBandLevel((short) 1));
        assertEquals("5.0", ((TextView) bands.getChildAt(1).findViewById(R.id.valueText)).getText().toString());
        assertEquals(500, PreferenceUtils.getInt(context, "equalizer_seekbar_equalizer1", 0));
        assertEquals(0, PreferenceUtils.getInt(context, "equalizer_seekbar_type", -1));

        onOff.performClick();
        assertFalse(equalizer.getEnabled());
        assertFalse(PreferenceUtils.getBoolean(context, "equalizer_status"));

        // switched on again, the equalizer stays on with its levels when the player is made anew
        onOff.performClick();
        // A new play-on-air command rebuilds the player; assertNotSame proves the Equalizer is a
        // new instance, which must still be on with band 1 at 500.
        service.withIntent(new Intent("ro.bravatra.radio.impuls.SERVICE_ACTION_CMD")
                .putExtra("service_command_name", "ro.bravatra.radio.impuls.SERVICE_PLAY_ONAIR")).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(equalizer, service.get().getEqualizer());
        assertTrue(service.get().getEqualizer().getEnabled());
        assertEquals(500, service.get().getEqualizer().getBandLevel((short) 1));
    }
}
