/*
 * A Robolectric shadow for Equalizer that supplies three bands, each with a range of -1500 to 1500
 * millibels (-15 to +15 dB), two named presets and stored band levels. Each equalizer instance
 * keeps its own levels, starting at 0. usePreset copies a preset row into them, so preset 1 sets
 * the bands to 500, -300 and 800.
 */
package ro.bravatra.radio.unique.services;

import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

/**
 * The device's equalizer effect, whose bands Robolectric's audio-effect shadow leaves out: three
 * bands from -15 to +15 dB, two presets with their band levels, and the levels that are set.
 */
@Implements(Equalizer.class)
public class DeviceEqualizer extends ShadowEqualizer {

    private static final String[] PRESETS = {"Normal", "Rock"};
    private static final short[][] PRESET_LEVELS = {{0, 0, 0}, {500, -300, 800}};
    /**
     * The center frequencies are in milliHertz, as Equalizer reports them: 60 Hz, 910 Hz and 14
     * kHz.
     */
    private static final int[] CENTER_FREQUENCIES = {60000, 910000, 14000000};
    /**
     * Band indexes run from 0 to 2. Any other index throws ArrayIndexOutOfBoundsException here and
     * in the arrays above.
     */
    private final short[] levels = new short[3];

    @Implementation
    protected short getNumberOfBands() {
        return (short) levels.length;
    }

    @Implementation
    protected short[] getBandLevelRange() {
        return new short[]{-1500, 1500};
    }

    @Implementation
    protected int getCenterFreq(short band) {
        return CENTER_FREQUENCIES[band];
    }

    @Implementation
    protected short getBandLevel(short band) {
        return levels[band];
    }

    @Implementation
    protected void setBandLevel(short band, short level) {
        levels[band] = level;
    }

    @Implementation
    protected short getNumberOfPresets() {
        return (short) PRESETS.length;
    }

    @Implementation
    protected String getPresetName(short preset) {
        return PRESETS[preset];
    }

    @Implementation
    protected void usePreset(short preset) {
        System.arraycopy(PRESET_LEVELS[preset], 0, levels, 0, levels.length);
    }
}
