/*
 * Runs when the Save button of the audio focus level dialog is pressed. It reads the slider in the
 * dialog's custom view, stores its value as the level, shows it in the summary and closes the
 * dialog.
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
 * Audio focus level, Save: stores the bar's 0-100 and shows it in the summary.
 */
class AudioLevelSaveCallback implements MaterialDialog.SingleButtonCallback {

    private final SettingsPreferenceFragment fragment;
    private final Preference preference;

    AudioLevelSaveCallback(SettingsPreferenceFragment fragment, Preference preference) {
        this.fragment = fragment;
        this.preference = preference;
    }

    @Override
    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        try {
            View view = dialog.getCustomView();
            Context context = fragment.getContext();
            // Both the view and the context are needed; if either is missing, nothing is saved and
            // the dialog just closes.
            if (view != null && context != null) {
                // The slider value is stored unchanged, so a position of 45 saves 45.
                int level = ((SeekBar) view.findViewById(R.id.seekBar)).getProgress();
                PreferenceUtils.putInt(context, "audio_focus_level", level);
                preference.setSummary(String.format(context.getString(R.string.settings_category_audio_level_subtitle), String.valueOf(level)));
            }
            // The dialog is dismissed in every case that does not throw.
            dialog.dismiss();
        } catch (Throwable e) {
            Logger.error("AudioLevelSaveCallback", "onClick", e);
        }
    }
}
