package ro.bravatra.radio.unique.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import kit.radio.core.common.helpers.Logger;
import kit.radio.core.common.utils.AppUtils;
import lib.radio.core.common.utils.BroadcastUtils;
import ro.bravatra.radio.impuls.R;

/**
 * UI actions of the screens: short messages and the checks and store links for the social apps.
 */
public final class ActivityUtils {

    private ActivityUtils() {
    }

    public static void showToast(Context context, String message) {
        try {
            if (context != null && message != null) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        } catch (Throwable e) {
            Logger.error("ActivityUtils", "showToast", e);
        }
    }

    public static void showMessage(Context context, String message) {
        showToast(context, message);
    }

    public static void showSuccessMessage(Context context, String message) {
        showToast(context, message);
    }

    public static void showErrorMessage(Context context, String message) {
        showToast(context, message);
    }

    // Takes an item off this device's favourites on the content server; the callback gets the Boolean answer.
    public static void removeFavoriteTrack(android.app.Activity activity, Context context, int trackId, ro.bravatra.radio.shared.listeners.ResultCallback callback) {
        removeFavorite(context, "tracks", trackId, callback);
    }

    public static void removeFavoriteShow(android.app.Activity activity, Context context, int showId, ro.bravatra.radio.shared.listeners.ResultCallback callback) {
        removeFavorite(context, "schedule", showId, callback);
    }

    private static void removeFavorite(Context context, final String list, final int id, final ro.bravatra.radio.shared.listeners.ResultCallback callback) {
        try {
            new lib.radio.core.common.network.LoadTask<Boolean>(context) {
                @Override
                protected Boolean load() throws Exception {
                    org.json.JSONObject body = new org.json.JSONObject();
                    body.put("DeviceID", new common.radio.app.core.helpers.DeviceInfo().getDeviceId(this.context));
                    body.put("ID", id);
                    return lib.radio.core.common.network.ContentApi.post(this.context, "favorites/" + list + "/remove", body).optBoolean("Result");
                }

                @Override
                protected void onResult(Boolean result) {
                    if (callback != null) {
                        callback.onSuccess(result, false);
                    }
                }

                @Override
                protected void onFailure(Throwable error, boolean offline) {
                    if (callback != null) {
                        callback.onError(error, false);
                    }
                }
            }.execute();
        } catch (Throwable e) {
            Logger.error("ActivityUtils", "removeFavorite", e);
        }
    }

    /** The device's battery-optimisation settings screen, or null where there is none. */
    public static android.content.ComponentName getPowerOptionsComponent(Context context) {
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                return new Intent(android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS).resolveActivity(context.getPackageManager());
            }
        } catch (Throwable e) {
            Logger.error("ActivityUtils", "getPowerOptionsComponent", e);
        }
        return null;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public static boolean isFacebookInstalled(Context context) {
        return isPackageInstalled(context, "com.facebook.katana");
    }

    public static boolean isInstagramInstalled(Context context) {
        return isPackageInstalled(context, "com.instagram.android");
    }

    public static boolean isYoutubeInstalled(Context context) {
        return isPackageInstalled(context, "com.google.android.youtube");
    }

    public static boolean isWhatsAppInstalled(Context context) {
        return isPackageInstalled(context, "com.whatsapp");
    }

    public static boolean isTwitterInstalled(Context context) {
        return isPackageInstalled(context, "com.twitter.android");
    }

    public static void openStore(Context context, String packageName) {
        try {
            Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            if (!AppUtils.startActivity(context, market)) {
                AppUtils.startActivity(context, new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            }
        } catch (Throwable e) {
            Logger.error("ActivityUtils", "openStore", e);
        }
    }

    /** The screens that show app data reload it: the same broadcast as a finished config update. */
    public static void refreshAppData(Activity activity) {
        try {
            BroadcastUtils.sendBroadcast(activity, "ro.bravatra.radio.impuls.config.update.finish");
        } catch (Throwable e) {
            Logger.error("ActivityUtils", "refreshAppData", e);
        }
    }

    /** An email to the app's support address, in the user's mail app. */
    public static void contactSupport(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(R.string.support_email)));
            intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " " + context.getString(R.string.app_name_version));
            AppUtils.startActivity(context, Intent.createChooser(intent, context.getString(R.string.settings_category_app_email_choose)));
        } catch (Throwable e) {
            Logger.error("ActivityUtils", "contactSupport", e);
        }
    }

    // A message from a service or receiver, where no screen is at hand: its title and text.
    public static void showDialog(Context context, String title, String text, boolean cancelable, boolean finish) {
        try {
            showToast(context, title + "\n" + text);
        } catch (Throwable e) {
            Logger.error("ActivityUtils", "showDialog", e);
        }
    }

    /**
     * Opens a web page in the app's browser screen.
     */
    public static void openWebPage(Activity activity, String url, String title) {
        try {
            Intent intent = new Intent(activity, ro.bravatra.radio.unique.activities.radio.WebViewActivity.class);
            intent.putExtra("URL", url);
            intent.putExtra("Titlu", title);
            AppUtils.startActivity(activity, intent);
        } catch (Throwable e) {
            Logger.error("ActivityUtils", "openWebPage", e);
        }
    }

    public static void openLink(Activity activity, String url, String title) {
        openWebPage(activity, url, title);
    }

    public static void openUrl(Activity activity, String url, String title) {
        openWebPage(activity, url, title);
    }
}
