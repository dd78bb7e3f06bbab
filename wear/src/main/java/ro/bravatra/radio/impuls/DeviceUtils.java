/*
 * Gathers device and app facts (Android ID, a persisted device UID, OS release, device name,
 * version name and code, app label) and caches each one in an instance field. Every getter follows
 * the same lazy pattern: a null or zero field triggers the lookup, and any error is logged and
 * replaced by an empty string or zero before the field is returned. getDeviceUID builds on
 * getVersionNameUnderscore and getDeviceID, and stores its result in preferences so it survives
 * restarts. Caching is per instance, so a new DeviceUtils repeats the lookups.
 */
package ro.bravatra.radio.impuls;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;

public class DeviceUtils {

    private static final String TAG = "DeviceUtils";
    /**
     * Null means not yet looked up. An empty string marks a failed lookup and is cached too, so
     * this instance never retries it.
     */
    private String _deviceID = null;
    private String _deviceUID = null;
    private String _androidVersion = null;
    private String _deviceName = null;
    private String _versionName = null;
    private String _versionNameUnderscore = null;
    private String _label = null;
    /**
     * Zero stands for both not yet loaded and failed, so unlike the string fields, a failed
     * version-code lookup is retried on the next call.
     */
    private int _versionCode = 0;

    public DeviceUtils() {
        super();
    }

    /**
     * With a null context the ID is empty, so getDeviceUID would then produce just "android-".
     */
    private String getDeviceID(Context context) {
        if (_deviceID == null) {
            try {
                if (context != null) {
                    _deviceID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    //---
                    LogUtils.logDebug(TAG, "getDeviceID _deviceID=" + _deviceID);
                } else {
                    //---
                    LogUtils.logDebug(TAG, "getDeviceID _deviceID=NULL");
                    _deviceID = "";
                }
            } catch (Throwable th) {
                LogUtils.logError(TAG, "getDeviceID", th);
                _deviceID = "";
            }
        }
        //---
        return _deviceID;
    }

    /**
     * Looks up a stored UID under a key that embeds the version name, so each app version keeps
     * its own entry; for example, version "1.0 beta" uses the key eCoders_deviceUID_1.0_beta. If
     * the value is missing or empty, it builds "android-" plus the Android ID and saves that.
     */
    public String getDeviceUID(Context context) {
        if (_deviceUID == null) {
            try {
                String uid_pref_key = "eCoders_deviceUID_" + getVersionNameUnderscore(context);
                _deviceUID = PrefUtils.getPrefValue(context, uid_pref_key);
                if (_deviceUID == null || _deviceUID.isEmpty()) {
                    _deviceUID = "android-" + getDeviceID(context);
                    //---
                    PrefUtils.setPrefValue(context, uid_pref_key, _deviceUID);
                }
                //---
                LogUtils.logDebug(TAG, "getDeviceUID _deviceUID=" + _deviceUID);
            } catch (Throwable th) {
                LogUtils.logError(TAG, "getDeviceUID", th);
                // Any failure, including one from the preference helpers, leaves an empty UID
                // cached for this instance.
                _deviceUID = "";
            }
        }
        //---
        return _deviceUID;
    }

    public String getAndroidVersion() {
        if (_androidVersion == null) {
            try {
                _androidVersion = Build.VERSION.RELEASE;
                //---
                LogUtils.logDebug(TAG, "getAndroidVersion _androidVersion=" + _androidVersion);
            } catch (Throwable th) {
                LogUtils.logError(TAG, "getAndroidVersion", th);
                _androidVersion = "";
            }
        }
        //---
        return _androidVersion;
    }

    public String getDeviceName() {
        if (_deviceName == null) {
            try {
                String manufacturer = Build.MANUFACTURER;
                String model = Build.MODEL;
                // Avoids repeating the maker when the model already starts with it: manufacturer
                // "Acme" with model "Acme X1" gives "Acme X1", and with model "X1" also gives
                // "Acme X1".
                if (model.startsWith(manufacturer)) {
                    _deviceName = model;
                } else {
                    _deviceName = manufacturer + " " + model;
                }
                //---
                LogUtils.logDebug(TAG, "getDeviceName _deviceName=" + _deviceName);
            } catch (Throwable th) {
                LogUtils.logError(TAG, "getDeviceName", th);
                _deviceName = "";
            }
        }
        //---
        return _deviceName;
    }

    public String getVersionName(Context context) {
        if (_versionName == null) {
            try {
                if (context != null) {
                    // Flag 0 asks for no extra package details; only versionName is read.
                    PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    _versionName = pInfo.versionName;
                    //---
                    LogUtils.logDebug(TAG, "getVersionName _versionName=" + _versionName);
                } else {
                    //---
                    LogUtils.logDebug(TAG, "getVersionName _versionName=NULL");
                    _versionName = "";
                }
            } catch (Throwable th) {
                LogUtils.logError(TAG, "getVersionName", th);
                _versionName = "";
            }
        }
        //---
        return _versionName;
    }

    public String getAppLabel(Context context) {
        if (_label == null) {
            try {
                if (context != null) {
                    ApplicationInfo applicationInfo = context.getApplicationInfo();
                    int stringId = applicationInfo.labelRes;
                    // A labelRes of 0 means the label is a literal string rather than a resource.
                    // If that literal is null, toString throws and the label falls back to empty.
                    _label = stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
                    //---
                    LogUtils.logDebug(TAG, "getAppLabel label=" + _label);
                } else {
                    //---
                    LogUtils.logDebug(TAG, "getAppLabel label=NULL");
                    _label = "";
                }
            } catch (Throwable th) {
                LogUtils.logError(TAG, "getAppLabel", th);
                _label = "";
            }
        }
        //---
        return _label;
    }

    private String getVersionNameUnderscore(Context context) {
        if (_versionNameUnderscore == null) {
            try {
                if (context != null) {
                    PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    // Spaces become underscores so the value can sit inside a preference key. A
                    // null versionName throws here and ends up as an empty string.
                    _versionNameUnderscore = pInfo.versionName.replace(" ", "_");
                    //---
                    LogUtils.logDebug(TAG, "getVersionNameUnderscore _versionNameUnderscore=" + _versionNameUnderscore);
                } else {
                    //---
                    LogUtils.logDebug(TAG, "getVersionNameUnderscore _versionNameUnderscore=NULL");
                    _versionNameUnderscore = "";
                }
            } catch (Throwable th) {
                LogUtils.logError(TAG, "getVersionNameUnderscore", th);
                _versionNameUnderscore = "";
            }
        }
        //---
        return _versionNameUnderscore;
    }

    public int getVersionCode(Context context) {
        if (_versionCode == 0) {
            try {
                if (context != null) {
                    PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    _versionCode = pInfo.versionCode;
                    //---
                    LogUtils.logDebug(TAG, "getVersionCode _versionCode=" + _versionCode);
                } else {
                    //---
                    LogUtils.logDebug(TAG, "getVersionCode _versionCode=NULL");
                    _versionCode = 0;
                }
            } catch (Throwable th) {
                LogUtils.logError(TAG, "getVersionCode", th);
                _versionCode = 0;
            }
        }
        //---
        return _versionCode;
    }

}
