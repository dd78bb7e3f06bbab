/*
 * Adds an app volume slider and an equalizer panel to the full media bar. The panel has one
 * vertical slider per band and a radio list of presets that starts with a custom entry.
 * onServiceReady takes the equalizer from musicService and rebuilds the panel, and
 * showEqualizerContent reveals the panel and calls onServiceReady again. Moving a slider writes
 * the band level to the equalizer when it is enabled and stores levels and progress in
 * preferences. updateEqualizerMenu matches the toolbar items, the on/off switch and the slider
 * colours to the stored equalizer status. The switch and preset listeners receive this fragment
 * and the context.
 */
package ro.bravatra.radio.unique.fragments.mediabar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;

import app.radio.common.lib.app.AppSettings;
import kit.radio.core.common.helpers.Logger;
import core.app.shared.base.utils.PreferenceUtils;

import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.unique.extensions.app.RSRadioButton;
import ro.bravatra.radio.unique.extensions.app.RSTextView;
import ro.bravatra.radio.unique.services.MusicService;
import ro.bravatra.radio.unique.utils.LayoutUtils;

/**
 * Extends the MediaBarFullFragment and adds an equalizer with a list of presets to
 * a panel that can be opened or hidden from the toolbar menu.
 */
public class MediaBarEqualizerFragment extends MediaBarFullFragment {

    /**
     * equalizer fields.
     */
    protected final String equalizerLogTag = this.getClass().getSimpleName() + "-MediaBarEqualizerFragment";

    /**
     * The equalizer panel: hidden in bindFragmentView, and its visibility decides which toolbar
     * items updateEqualizerMenu shows.
     */
    private View equalizerContent;
    protected Equalizer equalizer = null;
    /**
     * True only while onServiceReady rebuilds the panel; setupEqualizerUi catches its own errors,
     * so the flag is reset afterwards.
     */
    protected boolean updatingEqualizer = false;
    protected boolean equalizerRequested = false;
    protected CompoundButton equalizerSwitch;
    /**
     * Zero until an equalizer has been read; updateEqualizerMenu tints band sliders only when this
     * is above zero.
     */
    protected short bandCount;
    protected int equalizerActiveColor;
    protected int inactiveTrackColor;
    protected int inactiveThumbColor;
    protected VerticalSeekBar[] bandSeekBars;
    protected RSTextView[] bandValueTexts;
    /**
     * Index 0 is the custom entry and index k+1 is equalizer preset k, so the array holds one more
     * item than the equalizer has presets.
     */
    protected RSRadioButton[] presetButtons;
    /**
     * Lowest band level the equalizer accepts, in millibels; slider progress is the level minus
     * this value, so progress 0 is the lowest level.
     */
    protected short minBandLevel;

    // ---------------------------------------
    // INIT METHODS
    // ---------------------------------------

    @Override
    public void onServiceReady() {
        try {
            // Cleared on every service connection so an equalizer from an earlier connection is
            // never reused. It is the player's own, or null (no bands are built) while none plays.
            equalizer = musicService != null ? musicService.getEqualizer() : null;
            // The flag is raised around the rebuild, while the listeners that setupEqualizerUi
            // creates are attached and the sliders are set.
            updatingEqualizer = true;
            setupEqualizerUi();
            updatingEqualizer = false;
        } catch (Throwable e) {
            Logger.error(equalizerLogTag, "onServiceConnectedCallback", e);
        }
    }

    /**
     * Initialize the view and all the UI components in the fragment.
     *
     * @param rootView the fragment root view
     */
    @Override
    public void bindFragmentView(View rootView, Context context) {
        try {
            super.bindFragmentView(rootView, context);

            // initialize the UI for the equalizer features
            equalizerContent = rootView.findViewById(R.id.eqContent);
            // Starts hidden; showEqualizerContent is what reveals it.
            equalizerContent.setVisibility(View.GONE);

            // equalizer colors
            equalizerActiveColor = getResources().getColor(R.color.color_primary_dark);
            inactiveTrackColor = getResources().getColor(R.color.eq_track_disabled);
            inactiveThumbColor = getResources().getColor(R.color.eq_thumb_disabled);

            final RSTextView appValueText = rootView.findViewById(R.id.seekBarAppValue);
            final AppCompatSeekBar appVolumeSeekBar = rootView.findViewById(R.id.seekBarAppVolume);
            // The volume is a percentage from 0 to 100, starting at the level AppSettings reports.
            appVolumeSeekBar.setMax(100);
            appVolumeSeekBar.setProgress(AppSettings.getNormalLevel(context));
            // The listener is attached after the initial setProgress, so binding the view neither
            // applies the volume nor writes the preference.
            appVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @SuppressLint("SetTextI18n")
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Runs for programmatic changes too, because fromUser is not checked; a drag
                    // applies and stores the volume at every step and once more on release.
                    int audioVolume = seekBar.getProgress();
                    appValueText.setText(audioVolume + "%");
                    if (musicService != null) {
                        musicService.setVolume(audioVolume);
                    }
                    PreferenceUtils.putInt(context, "audio_normal_level", audioVolume);
                }

                @SuppressLint("SetTextI18n")
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @SuppressLint("SetTextI18n")
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    int audioVolume = seekBar.getProgress();
                    appValueText.setText(audioVolume + "%");
                    if (musicService != null) {
                        musicService.setVolume(audioVolume);
                    }
                    PreferenceUtils.putInt(context, "audio_normal_level", audioVolume);
                }
            });

            // Set here because the listener was not attached when the initial progress was set.
            appValueText.setText(appVolumeSeekBar.getProgress() + "%");

        } catch (Throwable e) {
            Logger.error(equalizerLogTag, "bindFragmentView", e);
        }
    }

    // ---------------------------------------
    // EQUALIZER METHODS
    // ---------------------------------------

    protected void hideEqualizerContent() {
        try {
            // Before bindFragmentView the panel is null; the exception is caught and logged.
            equalizerContent.setVisibility(View.GONE);
        } catch (Throwable e) {
            Logger.error(equalizerLogTag, "hideEQContent", e);
        }
    }

    protected boolean isEqualizerContentVisible() {
        try {
            return equalizerContent.getVisibility() == View.VISIBLE;
        } catch (Throwable e) {
            Logger.error(equalizerLogTag, "isEQContentVisible", e);
            return false;
        }
    }

    protected boolean updateEqualizerMenu() {
        // toolbar comes from the parent class; this method assumes the menu holds both equalizer
        // items and an action view on the on/off item.
        Menu toolbarMenu = toolbar.getMenu();

        boolean equalizerScreen = false;
        if (equalizerContent.getVisibility() == View.VISIBLE) {
            equalizerScreen = true;
        }

        // Equalizer Menu
        toolbarMenu.findItem(R.id.view_equalizer).setVisible(!equalizerScreen);

        // The returned value is true exactly when the panel is hidden, the same condition that
        // shows the equalizer menu item.
        boolean menuVisible = !equalizerScreen;

        // OnOff Equalizer
        final MenuItem onOffItem = toolbarMenu.findItem(R.id.onoffEqualizer);

        // check if audio effects are supported
        boolean audioUiSupported = false;
        try {
            // queryEffects lists the audio effects on the device; an empty result or an exception
            // keeps the on/off item hidden.
            AudioEffect.Descriptor[] effects = AudioEffect.queryEffects();
            audioUiSupported = (effects != null) && (effects.length > 0);
        } catch (Throwable ignore) {
        }
        onOffItem.setVisible(audioUiSupported && equalizerContent.getVisibility() == View.VISIBLE);

        boolean equalizerOnNotification = PreferenceUtils.getBoolean(getContext(), "equalizer_status");
        // The switch is the on/off item's action view; each call attaches a new
        // EqualizerSwitchListener, which replaces the previous one.
        equalizerSwitch = (CompoundButton) onOffItem.getActionView();
        equalizerSwitch.setChecked(equalizerOnNotification);
        equalizerSwitch.setOnCheckedChangeListener(new EqualizerSwitchListener(this));

        // color the equalizer
        if (bandCount > 0) {
            for (short i = 0; i < bandCount; i++) {
                // With the stored status on, track and thumb get the active colour; with it off,
                // they get the inactive track and thumb colours.
                bandSeekBars[i].getProgressDrawable().setColorFilter(equalizerOnNotification ? equalizerActiveColor : inactiveTrackColor, PorterDuff.Mode.SRC_ATOP);
                bandSeekBars[i].getThumb().setColorFilter(equalizerOnNotification ? equalizerActiveColor : inactiveThumbColor, PorterDuff.Mode.SRC_ATOP);
            }
        }
        if (presetButtons != null) {
            for (RadioButton button : presetButtons) {
                // getCompoundDrawables returns left, top, right and bottom, so index 2 is the
                // right-side drawable, which gets the same status colour.
                if (button != null && button.getCompoundDrawables().length > 2) {
                    Drawable[] drawables = button.getCompoundDrawables();
                    drawables[2].setColorFilter(equalizerOnNotification ? equalizerActiveColor : inactiveTrackColor, PorterDuff.Mode.SRC_ATOP);
                }
            }
        }

        return menuVisible;
    }

    /**
     * Hook the UI equalizer sliders and preset buttons
     * to the equalizer object.
     */
    @SuppressLint("DefaultLocale")
    protected void setupEqualizerUi() {
        try {
            Context context = getContext();
            // Without a context or a view nothing is rebuilt, and the band and preset arrays from
            // the last build stay in place.
            if (context == null) {
                return;
            }
            View rootView = getView();
            if (rootView == null) {
                return;
            }
            if (equalizer != null) {
                // get the number of bands, and the band level range values
                bandCount = equalizer.getNumberOfBands();

                minBandLevel = equalizer.getBandLevelRange()[0];
                // Example: with a range of -1500 to 1500 millibels, levelRange is 3000, so each
                // slider runs from 0 to 3000 and progress 1500 means 0 mB.
                int levelRange = equalizer.getBandLevelRange()[1] - minBandLevel;

                // initialize band seek bars
                bandSeekBars = new VerticalSeekBar[bandCount];
                bandValueTexts = new RSTextView[bandCount];

                final LinearLayout linearLayout = rootView.findViewById(R.id.linearLayoutEqual);
                // Old bands are removed first, so rebuilding on every service connection replaces
                // the sliders instead of adding more.
                linearLayout.removeAllViews();
                LinearLayout.LayoutParams name_params = new LinearLayout.LayoutParams(0, LayoutUtils.equalizerBandHeight);
                name_params.weight = 1.0f;
                int bandMargin = getResources().getDimensionPixelOffset(LayoutUtils.largeLayout
                        ? R.dimen.margin_20
                        : R.dimen.margin_10);
                name_params.bottomMargin = bandMargin;

                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                for (short i = 0; i < bandCount; i++) {

                    View visualizerBand = inflater.inflate(R.layout.equalizer_band, null);

                    final RSTextView text = visualizerBand.findViewById(R.id.filterText);
                    text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.media_item_eq_text));
                    // getCenterFreq returns milliHertz, so dividing by 1000 gives Hz. Above 1000
                    // Hz the label uses whole kHz by integer division: 3600000 mHz gives 3600 Hz,
                    // shown as "3 KHz", and exactly 1000 Hz stays "1000 Hz".
                    int sliderFreq = (equalizer.getCenterFreq(i)) / 1000;
                    if (sliderFreq > 1000) {
                        text.setText(String.format("%d KHz", (sliderFreq / 1000)));
                    } else {
                        text.setText(String.format("%d Hz", sliderFreq));
                    }

                    short sliderValue = equalizer.getBandLevel(i);

                    final RSTextView valueText = visualizerBand.findViewById(R.id.valueText);
                    valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.media_item_eq_text));
                    // Millibels to decibels: a level of -300 is shown as "-3.0".
                    float value = sliderValue / 100f;
                    valueText.setText(String.format("%.01f", value));

                    VerticalSeekBar sliderSeekBar = visualizerBand.findViewById(R.id.opacity_seek);
                    sliderSeekBar.setMax(levelRange);
                    sliderSeekBar.setProgress(sliderValue - minBandLevel);
                    // The tag holds the band index as a boxed Short, which the listener reads back
                    // with a Short cast.
                    sliderSeekBar.setTag(i);
                    sliderSeekBar.setOnSeekBarChangeListener(
                            new SeekBar.OnSeekBarChangeListener() {

                                @Override
                                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                    try {
                                        short band = (Short) seekBar.getTag();
                                        final int value = progress + minBandLevel;
                                        // The label is updated even when the equalizer is
                                        // disabled, but the level reaches the equalizer only while
                                        // it is enabled.
                                        if (equalizer != null && equalizer.getEnabled()) {
                                            equalizer.setBandLevel(band, (short) value);
                                        }
                                        bandValueTexts[band]
                                                .setText(String.format("%.01f", value / 100f));

                                        // a change by the user turns the equalizer switch on
                                        if (fromUser) {
                                            // A user drag turns the switch on, which runs the
                                            // EqualizerSwitchListener attached in
                                            // updateEqualizerMenu.
                                            equalizerSwitch.setChecked(true);
                                        }
                                    } catch (Throwable e) {
                                        Logger.error(equalizerLogTag, "onProgressChanged", e);
                                    }
                                }

                                @Override
                                public void onStartTrackingTouch(SeekBar seekBar) {
                                }

                                @Override
                                public void onStopTrackingTouch(SeekBar seekBar) {
                                    try {
                                        // save the band levels
                                        for (short i = 0; i < bandCount; i++) {
                                            // On release every band, not only the moved one, is
                                            // saved both as an equalizer level and as raw
                                            // progress, and then the custom entry is selected.
                                            final int equalizerSeekBarValue = (short) (bandSeekBars[i].getProgress() + minBandLevel);
                                            PreferenceUtils.putInt(context, "equalizer_seekbar_equalizer" + i, equalizerSeekBarValue);
                                            PreferenceUtils.putInt(context, "equalizer_seekbar" + i, bandSeekBars[i].getProgress());
                                        }
                                        presetButtons[0].setChecked(true); // set the custom tab checked at tracking finish only
                                    } catch (Throwable e) {
                                        Logger.error(equalizerLogTag, "onStopTrackingTouch", e);
                                    }
                                }
                            });

                    bandSeekBars[i] = sliderSeekBar;
                    bandValueTexts[i] = valueText;

                    visualizerBand.setLayoutParams(name_params);
                    linearLayout.addView(visualizerBand);
                }

                // Set the list of presets
                short numberOfPresets = equalizer.getNumberOfPresets();
                // One extra slot for the custom entry at index 0.
                presetButtons = new RSRadioButton[numberOfPresets + 1];

                // Linear presets
                final LinearLayout linearLayoutPresets = rootView.findViewById(R.id.linearLayoutPresets);
                linearLayoutPresets.removeAllViews();
                LinearLayout.LayoutParams name_params2 = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                RadioGroup preset_layout = new RadioGroup(context);
                preset_layout.setOrientation(RadioGroup.VERTICAL);
                final RSRadioButton customPreset = (RSRadioButton) inflater.inflate(R.layout.equalizer_preset_item_list, null);
                customPreset.setLayoutParams(name_params2);
                customPreset.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.media_item_eq_text));
                // The custom entry is labelled with the app name and uses PresetSelectListener,
                // while the equalizer's own presets use PresetCheckedListener.
                customPreset.setText(getString(R.string.app_name));

                customPreset.setId(0);
                // Here the tag is an Integer 0, while the presets below get Short tags holding
                // their equalizer preset index.
                customPreset.setTag(0);
                customPreset.setOnCheckedChangeListener(new PresetSelectListener(this, context));
                preset_layout.addView(customPreset);
                presetButtons[0] = customPreset;

                // add each preset to the buttons list
                for (short i = 0; i < numberOfPresets; i++) {
                    String presetName = equalizer.getPresetName(i);
                    final RSRadioButton led = (RSRadioButton) inflater.inflate(R.layout.equalizer_preset_item_list, null);
                    led.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.media_item_eq_text));

                    led.setLayoutParams(name_params2);
                    led.setText(presetName);
                    led.setId(i + 1);
                    led.setTag(i);
                    led.setOnCheckedChangeListener(new PresetCheckedListener(this, context));

                    preset_layout.addView(led);
                    presetButtons[i + 1] = led;
                }
                linearLayoutPresets.addView(preset_layout);

                // without a stored preset type, center each band level
                int savedPreset = PreferenceUtils.getInt(context, "equalizer_seekbar_type", -1);
                if (savedPreset < 0) {
                    for (short i = 0; i < bandCount; i++) {
                        try {
                            VerticalSeekBar seekBar = bandSeekBars[i];
                            // Centre progress by integer division: max 3000 gives 1500, which with
                            // a minimum of -1500 sets the band to 0 mB.
                            int progressCenter = seekBar.getMax() / 2;
                            seekBar.setProgress(progressCenter);

                            PreferenceUtils.putInt(context, "equalizer_seekbar" + i, progressCenter);

                            int value = (short) (progressCenter + minBandLevel);
                            short band = i;
                            if (equalizer != null && equalizer.getEnabled()) {
                                equalizer.setBandLevel(band, (short) value);
                            }

                            PreferenceUtils.putInt(context, "equalizer_seekbar_equalizer" + i, value);
                        } catch (Throwable ignore) {
                        }
                    }
                    // Storing 0 (custom) means later builds keep the saved levels instead of
                    // centring them again.
                    PreferenceUtils.putInt(context, "equalizer_seekbar_type", 0);
                }

                // Preset selector
                if (savedPreset != -1) {
                    presetButtons[savedPreset].setChecked(true);
                }
            }
        } catch (Throwable e) {
            Logger.error(equalizerLogTag, "setupEqualizerFxAndUI", e);
        }
    }

    protected void showEqualizerContent() {
        try {
            // The panel is made visible before the rebuild, so setupEqualizerUi fills a panel that
            // is already showing.
            equalizerContent.setVisibility(View.VISIBLE);
            // the panel works on the equalizer of the player that plays now (each item has its own)
            onServiceReady();
        } catch (Throwable e) {
            Logger.error(equalizerLogTag, "showEQContent", e);
        }
    }
}
