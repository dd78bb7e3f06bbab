/*
 * Builds the app's settings screen from the general_settings XML and keeps it in step with stored
 * preferences. onCreatePreferences first writes the XML defaults, then inflates the hierarchy. It
 * then fills each section's titles and summaries, attaches click and change listeners, and
 * registers the fragment as a shared-preference listener. Later changes arrive in
 * onSharedPreferenceChanged, which rebuilds summaries, keeps the buffer maximum at or above the
 * minimum, and raises two flags. onBackPressed acts on those flags and clears them, and onDestroy
 * unregisters the listener. Each section sits in its own try/catch that only logs, so a failure in
 * one section does not stop the sections after it.
 */
package ro.bravatra.radio.unique.fragments.preference;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.text.DecimalFormat;

import common.radio.app.base.listeners.BackPressListener;
import lib.radio.core.common.data.cache.CacheClearer;
import kit.radio.core.common.utils.AppUtils;
import lib.radio.core.common.utils.BroadcastUtils;
import lib.radio.shared.app.model.config.settings.AppConfig;
import radio.core.app.base.storage.CacheDatabase;
import lib.radio.common.core.helpers.Analytics;
import kit.radio.core.common.helpers.Logger;
import core.app.shared.base.utils.PreferenceUtils;
import app.radio.shared.core.utils.AppVersionInfo;
import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.unique.App;
import ro.bravatra.radio.unique.extensions.app.RSTextView;
import ro.bravatra.radio.unique.extensions.preferences.category.BlueColoredPreference;
import ro.bravatra.radio.unique.extensions.preferences.preference.BlueColoredSimplePreference;
import ro.bravatra.radio.unique.extensions.preferences.preference.BlueColoredSwitch;
import ro.bravatra.radio.unique.services.FirebaseMessagingService;

/**
 * Acts as the preference screen and as its own change listener, and receives back presses through
 * BackPressListener so that pending changes are applied only when the user leaves.
 */
public class SettingsPreferenceFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener, BackPressListener{

    public static final int NONE = 0;

    /**
     * These five list preferences are looked up once in initGeneral and read again in
     * onSharedPreferenceChanged. Each one stays null if the XML lacks its key.
     */
    private ListPreference languageCodePreference;
    private ListPreference wifiBufferBeforePreference;
    private ListPreference dataBufferBeforePreference;
    private ListPreference bufferMinSizePreference;
    private ListPreference bufferMaxSizePreference;

    /**
     * When the ignore switch is checked, the stop switch and the level entry are disabled. That
     * rule is applied both at setup and on every change of the ignore switch.
     */
    private BlueColoredSwitch audioFocusIgnoreSwitch;
    private BlueColoredSimplePreference audioFocusLevelPreference;
    private BlueColoredSwitch audioFocusStopSwitch;

    /**
     * Both flags are set only by onSharedPreferenceChanged and are acted on and reset only by
     * onBackPressed.
     */
    private boolean languageChanged = false;
    private boolean playerResetNeeded = false;

    //使用这个方法，您可以加载一个 XML 资源作为首选项的层次结构
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Defaults are written before inflating, with readAgain false so they are applied only
        // once, and the widgets therefore show stored values. The listener is registered last,
        // after initGeneral has assigned the fields it reads.
        try {
            Context context = getContext();
            //从 XML 设置首选项的默认值（已读取过则不再重复）
            PreferenceManager.setDefaultValues(context, R.xml.general_settings, false);
            // Load the preferences from an XML resource
            setPreferencesFromResource(R.xml.general_settings, rootKey);
            //初始化通知部分 。
            initNotifications();
            //初始化alert  部分
            initAlarms();
            //初始化 初始化mesaje 部分
            initMessages();
            //初始化general part  部分
            initGeneral();
            //设置应用程序信息
            setAboutApplication();
            //设置应用程序解决问题部分
            setAboutSupport();
            //注册在任何首选项更改时调用的回调，以便在管理器中轻松跟踪更改。
            PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(this);
        }catch (Throwable ex){
            // The init methods catch their own errors, so only a failure in writing defaults or
            // inflating reaches this catch. In that case the change listener is never registered.
            Logger.error("SettingsPreferenceFragment", "onCreatePreferences", ex);
        }
    }

    /**
     * 初始化通知部分
     */
    private void initNotifications(){
        try {
            // The summary is built from four values in a fixed order: start hour, start minute,
            // end hour, end minute. That order must match the placeholders in
            // notifications_activity_limit.
            Preference init_notifications = findPreference("limit_notifications");
            if(init_notifications != null){
                //为该首选项设置一个点击侦听器。
                init_notifications.setOnPreferenceClickListener(new NotificationLimitClickListener(SettingsPreferenceFragment.this, init_notifications));
                //设置首选项的摘要。摘要是在标题下的一些附加文本。
                init_notifications.setSummary(String.format(this.getString(R.string.notifications_activity_limit), AppUtils.getNotificationsStartHour(getContext()), AppUtils.getNotificationsStartMinute(getContext()), AppUtils.getNotificationsEndHour(getContext()), AppUtils.getNotificationsEndMinute(getContext())));
            }
        }catch (Throwable ex){
            Logger.error("SettingsPreferenceFragment", "initNotifications", ex);
        }
    }

    /**
     * 初始化alert    部分
     */
    private void initAlarms(){
        try {
            // The click listener receives the preference itself together with the fragment. The
            // summary shows the snooze minutes that are currently stored.
            Preference init_alarms = findPreference("alarm_snooze_minutes");
            if(init_alarms != null){
                init_alarms.setOnPreferenceClickListener(new AlarmSnoozeClickListener(SettingsPreferenceFragment.this, init_alarms));
                init_alarms.setSummary(String.format(this.getString(R.string.settings_category_alarms_snooze_subtitle), AppUtils.getSnoozeMinutes(getContext())));
            }
        }catch (Throwable ex){
            Logger.error("SettingsPreferenceFragment", "initAlarms", ex);
        }
    }

    /**
     * 初始化mesaje 部分
     */
    private void initMessages(){
        try{
            // The bare XML title is read before any suffix is added. That bare title is what the
            // change listener receives. For example, a title "Location" with stored value "Home"
            // shows "Location (Home)", and an empty or null value leaves just "Location".
            EditTextPreference init_messages = findPreference("messages_location");
            if(init_messages != null){
                String title = init_messages.getTitle().toString();
                String suffix = AppUtils.getMessagesLocation(getContext());

                if((suffix != null) && !suffix.isEmpty()){
                    init_messages.setTitle(title + " (" + suffix + ")");
                }else{
                    init_messages.setTitle(title);
                }

                init_messages.setOnPreferenceChangeListener(new MessagesLocationChangeListener(title));
            }

            // The same variable and the same listener class are reused for the name entry, which
            // follows the same title-plus-suffix rule.
            init_messages = findPreference("messages_name");
            if(init_messages != null){
                String title = init_messages.getTitle().toString();
                String suffix = AppUtils.getMessagesName(getContext());
                if((suffix != null) && !suffix.isEmpty()){
                    init_messages.setTitle(title + " (" + suffix + ")");
                }else{
                    init_messages.setTitle(title);
                }

                init_messages.setOnPreferenceChangeListener(new MessagesLocationChangeListener(title));
            }
        }catch (Throwable ex){
            Logger.error("SettingsPreferenceFragment", "initMesaje", ex);
        }
    }

    /**
     * 初始化general part部分
     */
    private void initGeneral() {
        try {
            // The battery optimization entry is shown and clickable only on Android M (API 23) and
            // later. On older versions it is hidden.
            BlueColoredSimplePreference init_general = findPreference("battery_optimization");
            if (init_general != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    init_general.setVisible(true);
                    init_general.setOnPreferenceClickListener(new BatteryOptimizationClickListener(this));
                } else {
                    init_general.setVisible(false);
                }
            }

            audioFocusIgnoreSwitch = findPreference("audio_focus_ignore");
            audioFocusStopSwitch = findPreference("audio_focus_stop");
            audioFocusLevelPreference = findPreference("audio_focus_level");
            if (audioFocusLevelPreference != null) {
                audioFocusLevelPreference.setSummary(String.format(this.getString(R.string.settings_category_audio_level_subtitle), String.valueOf(AppUtils.getAudioLevel(getContext()))));
                // Returning false leaves the click to the default handling. The dialog itself is
                // opened by displayAudioLevel.
                audioFocusLevelPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        SettingsPreferenceFragment.this.displayAudioLevel(preference);
                        return false;
                    }
                });
            }

            // This initial enabled state must match the audio_focus_ignore branch in
            // onSharedPreferenceChanged. If only one of them is changed, the screen shows one
            // state on open and another after toggling.
            if (audioFocusIgnoreSwitch != null) {
                if (audioFocusIgnoreSwitch.isChecked()) {
                    if (audioFocusStopSwitch != null) {
                        audioFocusStopSwitch.setEnabled(false);
                    }

                    if (audioFocusLevelPreference != null) {
                        audioFocusLevelPreference.setEnabled(false);
                    }
                } else {
                    if (audioFocusStopSwitch != null) {
                        audioFocusStopSwitch.setEnabled(true);
                    }

                    if (audioFocusLevelPreference != null) {
                        audioFocusLevelPreference.setEnabled(true);
                    }
                }
            }

            languageCodePreference = findPreference("language_code");
            if (languageCodePreference != null) {
                // getEntry is null when the stored value matches none of the entry values. In that
                // case the summary falls back to the plain subtitle with no language name.
                if (languageCodePreference.getEntry() == null) {
                    languageCodePreference.setSummary(this.getString(R.string.settings_category_limba_subtitle));
                } else {
                    languageCodePreference.setSummary(this.getString(R.string.settings_category_limba_subtitle) + " (" + languageCodePreference.getEntry().toString() + ")");
                }
            }

            wifiBufferBeforePreference = findPreference("wifi_buffer_before");
            if (wifiBufferBeforePreference != null) {
                // With no matching entry, the raw stored string is parsed, using "10" as the
                // default here. The data, min and max entries below use defaults of 5, 5 and 15. A
                // stored value that is not an integer throws, and the catch then skips every later
                // preference in this method.
                if (wifiBufferBeforePreference.getEntry() == null) {
                    wifiBufferBeforePreference.setSummary(String.format(this.getString(R.string.settings_category_buffer_before_subtitle_wifi), String.valueOf(Integer.parseInt(PreferenceUtils.getString(getContext(), "wifi_buffer_before", String.valueOf(10))))));
                } else {
                    wifiBufferBeforePreference.setSummary(String.format(this.getString(R.string.settings_category_buffer_before_subtitle_wifi), wifiBufferBeforePreference.getEntry().toString()));
                }
            }

            dataBufferBeforePreference = findPreference("data_buffer_before");
            if (dataBufferBeforePreference != null) {
                if (dataBufferBeforePreference.getEntry() == null) {
                    dataBufferBeforePreference.setSummary(String.format(this.getString(R.string.settings_category_buffer_before_subtitle_data), String.valueOf(Integer.parseInt(PreferenceUtils.getString(getContext(), "data_buffer_before", String.valueOf(5))))));
                } else {
                    dataBufferBeforePreference.setSummary(String.format(this.getString(R.string.settings_category_buffer_before_subtitle_data), dataBufferBeforePreference.getEntry().toString()));
                }
            }

            bufferMinSizePreference = findPreference("buffer_min_size");
            if (bufferMinSizePreference != null) {
                if (bufferMinSizePreference.getEntry() == null) {
                    bufferMinSizePreference.setSummary(String.format(this.getString(R.string.settings_category_buffer_min_size_subtitle), String.valueOf(Integer.parseInt(PreferenceUtils.getString(getContext(), "buffer_min_size", String.valueOf(5))))));
                } else {
                    bufferMinSizePreference.setSummary(String.format(this.getString(R.string.settings_category_buffer_min_size_subtitle), bufferMinSizePreference.getEntry().toString()));
                }
            }

            bufferMaxSizePreference = findPreference("buffer_max_size");
            if (bufferMaxSizePreference != null) {
                if (bufferMaxSizePreference.getEntry() == null) {
                    bufferMaxSizePreference.setSummary(String.format(this.getString(R.string.settings_category_buffer_max_size_subtitle), String.valueOf(Integer.parseInt(PreferenceUtils.getString(getContext(), "buffer_max_size", String.valueOf(15))))));
                } else {
                    bufferMaxSizePreference.setSummary(String.format(this.getString(R.string.settings_category_buffer_max_size_subtitle), bufferMaxSizePreference.getEntry().toString()));
                }
            }

            EditTextPreference edittextPreference = findPreference("device_name");
            if (edittextPreference != null) {
                // The summary shows the stored name, or "Unknown" when none is stored. The change
                // listener is a single shared instance, not one per fragment.
                String device_name = PreferenceUtils.getString(getContext(), "device_name", "Unknown");
                edittextPreference.setSummary(device_name);
                //为此首选项设置一个更改侦听器，只要首选项的值基于用户操作改变。
                edittextPreference.setOnPreferenceChangeListener(DeviceNameChangeListener.INSTANCE);
            }
        } catch (Throwable ex) {
            Logger.error("SettingsPreferenceFragment", "initGeneral", ex);
        }

    }

    /**
     * 设置“关于应用”部分：邮箱、缓存大小、非官方说明、版本和作者信息
     */
    private void setAboutApplication(){
        // aboutApp is fetched first because the unofficial step needs it as the parent from which
        // to remove a child entry.
        BlueColoredPreference aboutApp = null;
        try{
            aboutApp = findPreference("aboutApp");
            try {
                Preference app_email = findPreference("app_email");
                if(app_email != null){
                    //为此首选项设置点击侦听器。
                    app_email.setOnPreferenceClickListener(new AppEmailClickListener(this));
                }
            }catch (Throwable ex){
                Logger.error("SettingsPreferenceFragment", "setAboutApplication  email", ex);
            }

            //获取缓存大小
            long cacheSize = 0;
            try{
                Preference app_size = findPreference("app_size");
                if(app_size != null){
                    // When the stored flag equals 1, the summary shows the delete_cache_tobe text,
                    // no size is computed and no clear listener is attached. The default -1
                    // applies when the flag was never written.
                    long deleteCache = PreferenceUtils.getLong(getContext(), CacheDatabase.PREF_CLEAR, (long)-1);
                    if(deleteCache == 1){
                        app_size.setSummary(R.string.delete_cache_tobe);
                    }else{
                        try{
                            Activity activity = getActivity();
                            if(activity != null){
                                long cacheDir = 0;
                                // Only the direct entries of the cache directory are summed;
                                // subdirectories are not walked. The size reported by
                                // CacheDatabase is added to that sum.
                                File[] files = activity.getCacheDir().listFiles();
                                if(files != null){
                                    for(File f :  files){
                                        cacheDir += f.length();
                                    }
                                }
                                cacheSize = cacheDir + CacheDatabase.getInstance(activity.getApplicationContext()).getCacheSize();
                            }
                        }catch (Throwable ex){
                            Logger.error("SettingsPreferenceFragment", "getSizeCached", ex);
                        }
                        // If computing the size fails or the activity is null, cacheSize stays 0
                        // and the summary reads "0".
                        app_size.setSummary(formatFileSize(cacheSize));
                        //为此首选项设置侦听器，只要点击该首选项。
                        app_size.setOnPreferenceClickListener(new ClearCacheClickListener(SettingsPreferenceFragment.this, app_size));
                    }
                }
            }catch (Throwable ex){
                Logger.error("SettingsPreferenceFragment", "setAboutApplication  size", ex);
            }

            //非官方应用说明，没有标题时移除该项
            try{
                // The unofficial entry takes its title and summary from the cached config. It is
                // removed when that title is null or empty, and left as defined in the XML when
                // there is no config at all.
                AppConfig config = CacheClearer.getInstance().getConfig();
                if(config != null){
                    Preference app_unofficial = findPreference("aboutApp_unofficial");
                    if(app_unofficial != null){
                        if((config.unofficialTitle != null) && !config.unofficialTitle.isEmpty()){
                            app_unofficial.setSummary(config.unofficialSummary);
                            app_unofficial.setTitle(config.unofficialTitle);
                        }else{
                            if(aboutApp != null){
                                aboutApp.removePreference(app_unofficial);
                            }
                        }
                    }
                }
            }catch (Throwable ex){
                Logger.error("SettingsPreferenceFragment", "setABoutApplication unofficial", ex);
            }

            //设置应用的版本
            try{
                Preference app_version = findPreference("aboutApp_version");
                if (app_version != null){
                    app_version.setOnPreferenceClickListener(new AppVersionClickListener(SettingsPreferenceFragment.this));
                    AppVersionInfo vInfo = new AppVersionInfo();
                    //设置应用的版本
                    app_version.setSummary(vInfo.getVersionName(getContext()) + " (build: " + vInfo.getVersionCode(getContext()) + ")");
                }
            }catch (Throwable ex){
                Logger.error("SettingsPreferenceFragment", "setABoutApplication version", ex);
            }

            try{
                Preference app_created = findPreference("aboutApp_created");
                if(app_created != null){
                    app_created.setOnPreferenceClickListener(new AppCreatedClickListener(this));
                }
            }catch (Throwable ex){
                Logger.error("SettingsPreferenceFragment", "setABoutApplication created", ex);
            }
        }catch (Throwable ex){
            Logger.error("SettingsPreferenceFragment", "setABoutApplication", ex);
        }

    }

    /**
     * 应用程序解决问题 部分
     */
    private void setAboutSupport(){
        try{
            // The config is read once here. The share click listener captures it and reads
            // shareMessage when it is clicked.
            AppConfig aboutInfo = CacheClearer.getInstance().getConfig();

            //应用程序解决问题部分-分享好友
            try {
                Preference support_share = findPreference("support_share");
                if(support_share != null){
                    // The share entry is visible only when the cached config has a non-empty
                    // share message.
                    boolean shared = aboutInfo != null && (aboutInfo.shareMessage != null) && !aboutInfo.shareMessage.isEmpty();
                    if(!shared){
                        support_share.setVisible(false);
                    }else{
                        support_share.setVisible(true);
                        support_share.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                            @Override
                            public boolean onPreferenceClick(Preference preference) {
                                // Each click logs an analytics event, then sends a plain-text SEND
                                // intent through a chooser. The text is the config's share message
                                // followed by a store link. Returning false leaves the default
                                // click handling in place.
                                Analytics.logEvent(getString(R.string.analytics_category_about), getString(R.string.analytics_name_support), getString(R.string.analytics_name_share));

                                Intent shareIntent = new Intent("android.intent.action.SEND");
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra("android.intent.extra.TEXT", aboutInfo.shareMessage + " https://play.google.com/store/apps/details?id=ro.bravatra.radio.impuls");
                                startActivity(Intent.createChooser(shareIntent, getString(R.string.dialog_button_distribuie)), null);
                                return false;
                            }
                        });
                    }
                }
            }catch (Throwable ex){
                Logger.error("SettingsPreferenceFragment", "setAboutSupport share", ex);
            }

            //应用程序解决问题部分-消息
            try {
                // Each remaining support entry gets its own try block, so a failure while wiring
                // one entry does not keep the later ones from getting their listeners.
                Preference support_message = findPreference("support_message");
                if(support_message != null){
                    support_message.setOnPreferenceClickListener(new SupportMessageClickListener(SettingsPreferenceFragment.this));
                }
            }catch (Throwable ex){
                Logger.error("SettingsPreferenceFragment", "setAboutSupport play store rate", ex);
            }

            //解决问题部分-用户反馈
            try {
                Preference support_feedback = findPreference("support_feedback");
                if(support_feedback != null){
                    support_feedback.setOnPreferenceClickListener(new SupportFeedbackClickListener(this));
                }
            }catch (Throwable ex){
                Logger.error("SettingsPreferenceFragment", "setAboutSupport feedback", ex);
            }

            //解决问题部分-报告问题
            try {
                Preference support_report = findPreference("support_report");
                if(support_report != null){
                    support_report.setOnPreferenceClickListener(new SupportReportClickListener(this));
                }
            }catch (Throwable ex){
                Logger.error("SettingsPreferenceFragment", "setAboutSupport  report", ex);
            }

            //解决问题部分-评论
            try {
                Preference support_rate = findPreference("support_rate");
                if(support_rate != null){
                    support_rate.setOnPreferenceClickListener(new SupportRateClickListener(SettingsPreferenceFragment.this));
                }
            }catch (Throwable ex){
                Logger.error("SettingsPreferenceFragment", "setAboutSupport rate", ex);
            }

            //解决问题部分 - 隐私政策
            try {
                Preference privacy_policy = findPreference("privacy_policy");
                if(privacy_policy != null){
                    privacy_policy.setOnPreferenceClickListener(new PrivacyPolicyClickListener(this));
                }
            }catch (Throwable ex) {
                Logger.error("SettingsPreferenceFragment", "setAboutSupport privacy_policy", ex);
            }

            //解决问题部分 - 服务条款
            try {
                Preference terms_service = findPreference("terms_service");
                if(terms_service != null){
                    terms_service.setOnPreferenceClickListener(new TermsServiceClickListener(SettingsPreferenceFragment.this));
                }
            }catch (Throwable ex){
                Logger.error("SettingsPreferenceFragment", "setAboutSupport terms_service", ex);
            }
        }catch (Throwable ex){
            Logger.error("SettingsPreferenceFragment", "setAboutSupport", ex);
        }

    }

    /**
     * 返回格式化后的文件大小
     */
    public String formatFileSize(long size) {
        // Zero or negative sizes return "0" with no unit.
        if (size <= 0)
            return "0";
        try {
            final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
            // This is the unit index, floor(log base 1024 of size). For example, 1536 bytes gives
            // 1.06, which truncates to 1, and 1536 / 1024 = 1.5 is shown as "1.5 KB". Sizes of
            // 1024^5 bytes or more index past the units array, so the exception is logged and "0"
            // is returned.
            int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
            StringBuilder sb = new StringBuilder();
            // The pattern keeps at most one decimal and groups thousands. For example, 1234.56
            // formats as "1,234.6".
            DecimalFormat df = new DecimalFormat("#,##0.#");
            double result = size / Math.pow(1024, digitGroups);
            sb.append(df.format(result)).append(" ").append(units[digitGroups]);
            return sb.toString();
        }catch (Throwable ex){
            Logger.error("SettingsPreferenceFragment", "getFileSize", ex);
        }
        return "0";
    }

    @Override
    public void onDestroy() {
        // The listener registered in onCreatePreferences is removed here. If the fragment is
        // already detached, the context is null and no unregistering happens.
        super.onDestroy();
        try{
            Context context = getContext();
            if (context != null)
                PreferenceManager.getDefaultSharedPreferences(context).unregisterOnSharedPreferenceChangeListener(this);
            languageCodePreference = null;
        }catch (Throwable ex){
            Logger.error("SettingsPreferenceFragment", "onDestroy", ex);
        }

    }

    /**
     * 首选项更改时更新摘要，并记录返回时需要重置播放器或重新注册语言。
     *
     * @param sharedPreferences 已更改的首选项
     * @param key               首选项的名称
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String  key) {
        // Each key is checked in its own if, and each reads a field set by initGeneral. A missing
        // field throws, and the catch skips the rest of this call.
        try{
            if(key.equals("wifi_buffer_before")){
                // By the time this callback runs, the list preference already holds the new value,
                // so getValue returns the user's choice.
                String buffer_before = wifiBufferBeforePreference.getValue();
                wifiBufferBeforePreference.setSummary(String.format(this.getString(R.string.settings_category_buffer_before_subtitle_wifi), buffer_before));
                playerResetNeeded = true;
            }

            if(key.equals("data_buffer_before")){
                String buffer_before = dataBufferBeforePreference.getValue();
                dataBufferBeforePreference.setSummary(String.format(this.getString(R.string.settings_category_buffer_before_subtitle_data), buffer_before));
                playerResetNeeded = true;
            }

            if(key.equals("buffer_min_size")){
                String buffer_min_size = bufferMinSizePreference.getValue();
                bufferMinSizePreference.setSummary(String.format(this.getString(R.string.settings_category_buffer_min_size_subtitle), buffer_min_size));
                // A minimum above the maximum raises the maximum to it, through the branch below.
                if(Integer.parseInt(buffer_min_size) > Integer.parseInt(bufferMaxSizePreference.getValue()))
                    bufferMaxSizePreference.setValue(buffer_min_size);
                playerResetNeeded = true;
            }

            // For example, choosing a maximum of 5 while the minimum is 10 resets the maximum to
            // 10, stores it, and shows 10 in the summary. The setValue call triggers this method
            // again with this key, but then the minimum equals the maximum, so no further reset
            // happens.
            if(key.equals("buffer_max_size")){
                int buffer_max_size = Integer.parseInt(bufferMaxSizePreference.getValue());
                int min_value = Integer.parseInt(bufferMinSizePreference.getValue());
                if(min_value > buffer_max_size){
                    bufferMaxSizePreference.setValue(bufferMinSizePreference.getValue());
                    PreferenceUtils.putString(this.getContext(), "buffer_max_size",bufferMinSizePreference.getValue());
                    buffer_max_size = min_value;
                }

                bufferMaxSizePreference.setSummary(String.format(this.getString(R.string.settings_category_buffer_max_size_subtitle), String.valueOf(buffer_max_size)));
                playerResetNeeded = true;
            }

            // This mirrors the initial enabling done in initGeneral. Toggling the switch also
            // marks the player for reset.
            if(key.equals("audio_focus_ignore")){
                if(audioFocusIgnoreSwitch != null){
                    if(audioFocusIgnoreSwitch.isChecked()){
                        if(audioFocusStopSwitch != null){
                            audioFocusStopSwitch.setEnabled(false);
                        }

                        if(audioFocusLevelPreference != null){
                            audioFocusLevelPreference.setEnabled(false);
                        }
                    }else{
                        if(audioFocusStopSwitch != null){
                            audioFocusStopSwitch.setEnabled(true);
                        }

                        if(audioFocusLevelPreference != null){
                            audioFocusLevelPreference.setEnabled(true);
                        }
                    }
                }
                playerResetNeeded = true;
            }

            if(key.equals("language_code")){
                // The code is also written through PreferenceUtils, and the summary is rebuilt
                // from the selected entry's label.
                String keycode = languageCodePreference.getValue();
                PreferenceUtils.putString(getContext(), "language_code", keycode);
                languageCodePreference.setSummary(this.getString(R.string.settings_category_limba_subtitle) + " (" + languageCodePreference.getEntry().toString() + ")");
                languageChanged = true;
            }

            // Both a language change and an analytics change offer a restart dialog, shown only
            // while the activity is alive. Yes runs LanguageChangeRestartCallback and Later just
            // dismisses. Both keys set languageChanged, so an analytics change also triggers
            // re-registration when the user leaves.
            if(key.equals("language_code") || key.equals("analytics_enable")){
                final Activity activity = getActivity();
                if((activity != null) && !activity.isFinishing() && !AppUtils.isActivityDestroyed(activity)){
                    AppUtils.createBuilder(activity).content(R.string.lang_change_msj, true).positiveText(R.string.dialog_button_yes).negativeText(R.string.dialog_button_later)
                            .onPositive(new LanguageChangeRestartCallback(SettingsPreferenceFragment.this)).title("Radio Sounds").onNegative((dialog, which) -> dialog.dismiss()).cancelable(true).show();
                }
                languageChanged = true;
            }
        }catch (Throwable ex){
            Logger.error("SettingsPreferenceFragment", "onSharedPreferenceChanged", ex);
        }

    }

    @Override
    public boolean onBackPressed() {
        try{
            // A language change re-registers messaging with true and applies the language to the
            // application context. This is done before any player reset is sent.
            if(languageChanged){
                FirebaseMessagingService.registerGcm(getContext(), true);
                App.applyLanguage(getContext().getApplicationContext());
            }

            if(playerResetNeeded){
                BroadcastUtils.sendServiceCommand(getContext(), "ro.bravatra.radio.impuls.SERVICE_RESET_PLAYER", null);
            }
            // Applied once: a later back sends nothing again.
            languageChanged = false;
            playerResetNeeded = false;
        }catch (Throwable ex){
            Logger.error("SettingsPreferenceFragment", "onBackPressed", ex);
        }

        // The method returns false in every path, after the pending work has run.
        return false;
    }

    /**
     * 显示对话框更改音频级别
     * @param preference 音频级别首选项
     */
    private void displayAudioLevel(Preference preference){
        try{
            final Activity activity = getActivity();
            // The dialog is built only while the activity is alive. Save and Default receive the
            // preference, and Cancel only dismisses.
            if(activity != null && !activity.isFinishing() && !AppUtils.isActivityDestroyed(activity)){
                MaterialDialog.Builder builder = AppUtils.createBuilder(activity);
                builder.title(R.string.settings_category_audio_level_title);
                builder.customView(R.layout.dialog_audio_levels, false);
                builder.positiveText(R.string.dialog_button_save).onPositive(new AudioLevelSaveCallback(SettingsPreferenceFragment.this, preference));
                builder.negativeText(R.string.dialog_button_cancel).onNegative((dialog, which) -> dialog.dismiss());
                builder.neutralText(R.string.dialog_button_default).onNeutral(new AudioLevelDefaultCallback(SettingsPreferenceFragment.this, preference));
                builder.cancelable(true);
                // The custom view is available only after show(), so the seek bar is configured on
                // the displayed dialog.
                View dialogView = builder.show().getCustomView();
                if(dialogView != null){
                    final RSTextView valueView = dialogView.findViewById(R.id.seekBarValue);
                    final AppCompatSeekBar seekBar = dialogView.findViewById(R.id.seekBar);
                    // The bar runs from 0 to 100 and starts at the stored level. For example, a
                    // stored level of 70 shows "70%". The seek bar listener then updates that
                    // label as the bar moves.
                    seekBar.setMax(100);
                    seekBar.setProgress(AppUtils.getAudioLevel(getContext()));
                    seekBar.setOnSeekBarChangeListener(new AudioLevelSeekBarListener(SettingsPreferenceFragment.this, valueView));
                    valueView.setText(String.valueOf(seekBar.getProgress()) + "%");
                }
            }
        }catch (Throwable ex){
            Logger.error("SettingsPreferenceFragment", "displayAudioLevel", ex);
        }

    }
}
