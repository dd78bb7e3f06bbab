/*
 * Runs when the Default button of the audio focus level dialog is pressed. It writes the fixed
 * default level, moves the dialog's slider to it, updates the summary and closes the dialog.
 */
package ro.bravatra.radio.unique.fragments.preference;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.preference.Preference;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import core.app.shared.base.utils.PreferenceUtils;
import kit.radio.core.common.helpers.Logger;
import ro.bravatra.radio.impuls.R;

/**
 * Audio focus level, Default: stores the default level and shows it on the bar and in the summary.
 */
class AudioLevelDefaultCallback implements MaterialDialog.SingleButtonCallback {

    private final SettingsPreferenceFragment fragment;
    private final Preference preference;

    AudioLevelDefaultCallback(SettingsPreferenceFragment fragment, Preference preference) {
        this.fragment = fragment;
        this.preference = preference;
    }

    @Override
    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        try {
            Context context = fragment.getContext();
            // With no context, nothing is stored or shown, but the dialog still closes.
            if (context != null) {
                // The level AppSettings.getAudioLevel reads when none is stored.
                int level = 30;
                PreferenceUtils.putInt(context, "audio_focus_level", level);
                // If the dialog has no custom view, the slider step is skipped; the level and
                // summary are still set.
                View view = dialog.getCustomView();
                if (view != null) {
                    ((SeekBar) view.findViewById(R.id.seekBar)).setProgress(level);
                }
                // The summary takes the level as a string, so "30" is put into the resource's
                // format.
                preference.setSummary(String.format(context.getString(R.string.settings_category_audio_level_subtitle), String.valueOf(level)));
            }
            // The dialog is dismissed in every case that does not throw.
            dialog.dismiss();
        } catch (Throwable e) {
            Logger.error("AudioLevelDefaultCallback", "onClick", e);
        }
    }
}
