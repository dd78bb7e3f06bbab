/*
 * Shows the station's message list and lets the user post a message to it. Loads go through
 * LoadMessagesTask, which reports to the base class's dataListener. Results arrive in onResult or
 * onLoadedMore, and each then scrolls to the top once per visible period, guarded by
 * scrolledOnResume. A send tap passes through gates in order: a ban check, a one-time warning
 * dialog, then a name and location dialog, and only then sendMessage. sendMessage posts the text
 * with device id, name and location, and forces a reload whether or not the post succeeds.
 */
package ro.bravatra.radio.unique.fragments.lists;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdListener;

import java.util.ArrayList;

import lib.radio.core.common.data.cache.CacheClearer;
import lib.radio.core.common.data.cache.CacheManager;
import kit.radio.core.common.utils.AppUtils;
import lib.radio.app.core.helpers.UserDetails;
import lib.radio.app.core.listeners.MessageListener;
import lib.radio.app.core.model.entities.users.BanStatus;
import lib.radio.app.core.tasks.load.LoadMessagesTask;
import common.radio.app.core.tasks.messages.SendMessageTask;
import common.radio.app.core.helpers.DeviceInfo;
import kit.radio.core.common.helpers.Logger;
import core.app.shared.base.utils.PreferenceUtils;

import org.json.JSONObject;

import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.shared.listeners.ResultCallback;
import ro.bravatra.radio.shared.model.radio.lite.LiteMessage;
import ro.bravatra.radio.unique.fragments.base.BaseListFragment;
import ro.bravatra.radio.unique.services.FirebaseMessagingService;
import ro.bravatra.radio.unique.ui.adapters.MessagesAdapter;
import ro.bravatra.radio.unique.utils.ActivityUtils;

public class MessagesFragment extends BaseListFragment<LiteMessage> implements MessageListener {

    public final static int DEFAULT_VALUE = 0;

    /**
     * Holds the name and location dialog built by showDetailsDialog, so that a new one can replace
     * the old one and onPause can dismiss it; the field is not cleared after dismissal.
     */
    private MaterialDialog sendDialog;

    /**
     * Text field bound in onCreateView; sendMessage reads and then clears it, so it must be bound
     * before any send is attempted.
     */
    private AppCompatEditText messageBox;
    /**
     * Becomes true once refreshOnResume has scrolled to the top; onStop and each send reset it, so
     * the next result, such as the reload after a post, scrolls again.
     */
    private boolean scrolledOnResume = false;

    @Override
    protected IntentFilter createIntentFilter() {
        // Starts from the base class's actions and adds the config-finished and messages-list
        // actions that onReceiveBroadcast handles.
        IntentFilter intentFilter = super.createIntentFilter();
        intentFilter.addAction("ro.bravatra.radio.impuls.config.update.finish");
        intentFilter.addAction("ro.bravatra.radio.impuls.fragment.update.messages.list");
        return intentFilter;
    }


    @Override
    protected void onReceiveBroadcast(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        try {
            String action = intent.getAction();
            // Broadcasts without an action are dropped here, since switching on a null string
            // would throw.
            if ((action == null) || (action.isEmpty())) {
                return;
            }
            // The base handler is not called, so only these two actions have an effect in this
            // fragment. A config update forces a fresh load, while a list update redraws from the
            // list already held in memory.
            switch (action) {
                case "ro.bravatra.radio.impuls.config.update.finish":
                    loadItems(true);
                    break;
                case "ro.bravatra.radio.impuls.fragment.update.messages.list":
                    onResult(getInstanceList());
                    break;
            }
        } catch (Throwable tr) {
            Logger.error("MessagesFragment", "onReceiveBroadcast", tr);
        }
    }

    // Scrolls the list back to the top once after new data arrives.
    @Override
    protected void refreshOnResume() {
        try {
            // Runs only once between stops and only when the list view exists; the flag is set
            // even when the layout manager is null, so the scroll is not retried on every result.
            if ((!scrolledOnResume) && (recyclerView != null)) {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager != null) {
                    layoutManager.scrollToPosition(0);
                }
                scrolledOnResume = true;
            }
        } catch (Throwable tr) {
            Logger.error("MessagesFragment", "checkOnResume", tr);
        }
    }

    @Override
    protected void loadPage(int page) {
        // Unlike loadItems, this passes the page number to the task instead of a force flag.
        new LoadMessagesTask(getContext(), getDataSource(), dataListener, page).execute();
    }


    @Override
    protected void loadItems(boolean force) {
        // The force flag goes straight to the task; onReceiveBroadcast passes true after a config
        // update.
        new LoadMessagesTask(getContext(), getDataSource(), dataListener, force).execute();
    }


    @Override
    protected void onLoadedMore(ArrayList<LiteMessage> instanceList, ArrayList<LiteMessage> loadedList) {
        try {
            // The base handling of the loaded page runs first, then the one-time scroll to the
            // top.
            super.onLoadedMore(instanceList, loadedList);
            refreshOnResume();
        } catch (Throwable tr) {
            Logger.error("MessagesFragment", "onLoadedMore list", tr);
        }
    }


    @Override
    public void onResult(ArrayList<LiteMessage> list) {
        try {
            // The base class applies the list first, so the scroll acts on the updated contents.
            super.onResult(list);
            refreshOnResume();
        } catch (Throwable tr) {
            Logger.error("MessagesFragment", "onResult list", tr);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {
            super.onCreateView(inflater, container, savedInstanceState);
            View view = inflater.inflate(R.layout.messages_fragment_list, container, false);
            // Binds the shared messages cache source and a new MessagesAdapter to this view; the
            // numeric and boolean options are read by the base class.
            setUpBaseWithOptions(190, R.string.drawer_messages, true, view, CacheManager.getMessagesSource(), new MessagesAdapter(), true, true, true, false, true);
            // The dialog methods return early until this flag is set, so no dialog opens before
            // the view has been built.
            viewReady = true;
            messageBox = view.findViewById(R.id.messageBox);
            // The click listener is attached after messageBox is bound, because sendMessage reads
            // that field.
            view.findViewById(R.id.sendMessage).setOnClickListener(this::onSendClick);
            return view;
        } catch (Throwable tr) {
            // On any failure the base error view is shown and null is returned, so the fragment
            // has no view of its own.
            Logger.error("MessagesFragment", "onCreateView", tr);
            showErrorLoading();
        }

        return null;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        try {
            super.onPause();
            // Only the details dialog is kept in a field, so it is the only one dismissed here.
            if (sendDialog != null) {
                sendDialog.dismiss();
            }
        } catch (Throwable tr) {
            Logger.error("MessagesFragment", "onPause", tr);
        }
    }

    @Override
    public void onStop() {
        try {
            super.onStop();
            // Clearing the flag lets the first result after the fragment returns scroll the list
            // to the top again.
            scrolledOnResume = false;
        } catch (Throwable tr) {
            Logger.error("MessagesFragment", "onStop", tr);
        }
    }

    /**
     * The gates are checked in order and the first one that applies stops the chain. A ban shows
     * its reason. A pending warning shows the warning, whose OK leads on to the details dialog. A
     * missing name or location opens the details dialog. Otherwise the message is sent at once.
     * For example, a saved name with an empty location opens the details dialog, filled in with
     * both stored values.
     */
    public void onSendClick(View view) {
        BanStatus banStatus = CacheClearer.getBanStatus().getValue();
        if (banStatus != null && (banStatus.banned)) {
            showBannedMessage();
            return;
        }
        // This preference stays true while the one-time warning is still due; onWarningConfirmed
        // writes false, so later taps skip this step.
        if (PreferenceUtils.getBoolean(getContext(), "SavedOneTimeVariables_messages_warning_message")) {
            showWarningMessage();
            return;
        }

        boolean detailsCompleted = false;
        // If reading the details fails, detailsCompleted stays false and the user is sent to the
        // dialog instead of posting.
        try {
            String name = UserDetails.getName(getContext());
            String location = UserDetails.getLocation(getContext());
            if (name != null && location != null && (!name.isEmpty()) && (!location.isEmpty())) {
                detailsCompleted = true;
            }
        } catch (Throwable tr) {
            Logger.error("MessagesFragment", "detailsCompleted", tr);
        }

        if (!detailsCompleted) {
            showDetailsDialog();
        } else {
            sendMessage();
        }
    }


    /**
     * Shows the one-time warning, whose OK continues in onWarningConfirmed. The view must be
     * ready. A ready ad is shown first and this method runs again when the ad closes. Nothing is
     * shown if the activity is missing, is finishing or already shows a dialog.
     */
    private void showWarningMessage() {

        try {

            if (!viewReady) {
                return;
            }

            if (navigationHost != null && navigationHost.isAdReady(getContext())) {
                navigationHost.showAd(getContext(), new AdListener() {
                    @Override
                    public void onAdClosed() {
                        // The close callback sets this preference to false before re-entering; the
                        // re-entry checks isAdReady again before it reaches the dialog.
                        PreferenceUtils.putBoolean(getContext(), "isGoogleAdAudioRunning", false);
                        showWarningMessage();
                    }
                });
                return;
            }

            Activity activity = getActivity();
            if ((activity == null) || (activity.isFinishing()) || (AppUtils.isDialogShowing(activity))) {
                return;
            }

            MaterialDialog.Builder builder = AppUtils.createDialogBuilder(activity);
            builder.positiveText(R.string.dialog_button_ok);
            builder.content(R.string.message_senddetails_Warn, false);
            builder.onPositive(this::onWarningConfirmed);
            builder.showListener(ActivityUtils.getDialogCallback());
            builder.show();

        } catch (Throwable tr) {
            Logger.error("MessagesFragment", "showWarningMessage", tr);
        }

    }


    /**
     * Uses the same readiness, ad and activity checks as showWarningMessage. It has no positive
     * handler, so OK only closes the dialog and the message is never sent.
     */
    private void showBannedMessage() {

        try {

            if (!viewReady) {
                return;
            }

            if (navigationHost != null && navigationHost.isAdReady(getContext())) {
                navigationHost.showAd(getContext(), new AdListener() {
                    @Override
                    public void onAdClosed() {
                        PreferenceUtils.putBoolean(getContext(), "isGoogleAdAudioRunning", false);
                        showBannedMessage();
                    }
                });
                return;
            }

            Activity activity = getActivity();
            if ((activity == null) || (activity.isFinishing()) || (AppUtils.isDialogShowing(activity))) {
                return;
            }


            // The ban status is read again when the dialog is built, after any ad; a null status
            // fills the text with an empty reason.
            BanStatus banStatus = CacheClearer.getBanStatus().getValue();


            MaterialDialog.Builder builder = AppUtils.createDialogBuilder(activity);
            builder.positiveText(R.string.dialog_button_ok);
            builder.content(String.format(getString(R.string.banned_text), (banStatus != null ? banStatus.reason : "")));
            builder.showListener(ActivityUtils.getDialogCallback());
            builder.show();

        } catch (Throwable tr) {
            Logger.error("MessagesFragment", "showBannedMessage", tr);
        }

    }

    /**
     * Builds the name and location dialog after the same readiness, ad and activity checks;
     * onSendClick reaches it when details are missing, and onWarningConfirmed reaches it after the
     * warning.
     */
    private void showDetailsDialog() {

        try {

            if (!viewReady) {
                return;
            }

            if (navigationHost != null && (navigationHost.isAdReady(getContext()))) {
                navigationHost.showAd(getContext(), new AdListener() {
                    @Override
                    public void onAdClosed() {
                        PreferenceUtils.putBoolean(getContext(), "isGoogleAdAudioRunning", false);
                        showDetailsDialog();
                    }
                });
                return;
            }

            Activity activity = getActivity();
            if ((activity == null) || (activity.isFinishing()) || (AppUtils.isDialogShowing(activity))) {
                return;
            }

            // Any earlier details dialog is closed before the new one takes its place in
            // sendDialog.
            if (sendDialog != null) {
                sendDialog.dismiss();
            }

            MaterialDialog.Builder builder = AppUtils.createDialogBuilder(activity);
            builder.title(R.string.drawer_message_send);
            // With autoDismiss off, a failed check in onDetailsConfirmed can keep the dialog open;
            // the cancel and confirm handlers close it themselves, and cancelable false blocks
            // back presses and outside taps.
            builder.autoDismiss(false);
            builder.cancelable(false);
            builder.customView(R.layout.dialog_send_message, true);
            builder.positiveText(R.string.dialog_button_send);

            MaterialDialog.Builder negativeBuilder = builder.negativeText(R.string.dialog_button_cancel);
            // Cancel only closes the dialog, while Send goes through validation in
            // onDetailsConfirmed.
            negativeBuilder.onNegative((d, w) -> d.dismiss());
            negativeBuilder.onPositive(this::onDetailsConfirmed);

            sendDialog = negativeBuilder.build();

            View view = sendDialog.getCustomView();
            // Without its custom view the dialog is built but never shown.
            if (view == null) {
                return;
            }
            TextInputEditText txtLocation = view.findViewById(R.id.txtLocation);
            TextInputEditText txtName = view.findViewById(R.id.txtName);

            // The fields are filled from the stored details, so the user only has to supply what
            // is missing.
            txtName.setText(UserDetails.getName(getContext()));
            txtLocation.setText(UserDetails.getLocation(getContext()));

            sendDialog.show();

        } catch (Throwable tr) {
            Logger.error("MessagesFragment", "showDetailsDialog", tr);
        }
    }


    /**
     * Trims each field and writes the trimmed text back into it. A visible field that ends up
     * empty gets an error and focus, and the method returns with the dialog still open. The name
     * is saved before the location is checked, so a valid name is kept even when the location
     * fails. Example: a name of three spaces trims to empty, so the name error shows and nothing
     * is sent.
     */
    public void onDetailsConfirmed(MaterialDialog dialog, DialogAction whichAction) {

        View view = dialog.getCustomView();
        // Without the custom view nothing is validated or sent, and the dialog is simply dismissed
        // below.
        if (view != null) {
            TextInputEditText txtName = view.findViewById(R.id.txtName);
            TextInputEditText txtLocation = view.findViewById(R.id.txtLocation);

            Editable editableName = txtName.getText();
            if (editableName != null) {
                String name = editableName.toString().trim();
                txtName.setText(name);
                // The empty check applies only to a visible field; a hidden field is saved even
                // when empty.
                if (txtName.getVisibility() == View.VISIBLE && name.length() == 0) {
                    txtName.setError(getString(R.string.message_details_name_required));
                    txtName.requestFocus();
                    return;
                } else {
                    PreferenceUtils.putString(getContext(), "messages_name", name);
                }
            }


            Editable editableLocation = txtLocation.getText();
            if (editableLocation != null) {
                String location = editableLocation.toString().trim();
                txtLocation.setText(location);
                if (txtLocation.getVisibility() == View.VISIBLE && location.length() == 0) {
                    txtLocation.setError(getString(R.string.message_details_location_required));
                    txtLocation.requestFocus();
                    return;
                } else {
                    PreferenceUtils.putString(getContext(), "messages_location", location);
                }
            }

            sendMessage();
        }

        // Reached after a send or when there is no custom view; failed checks return before this
        // point.
        dialog.dismiss();

    }


    public void onWarningConfirmed(MaterialDialog dialog, DialogAction whichAction) {
        // Writing false turns off the warning gate in onSendClick for all later taps.
        PreferenceUtils.putBoolean(getContext(), "SavedOneTimeVariables_messages_warning_message", Boolean.FALSE);
        // The warning still counts as the dialog on the screen until it is dismissed.
        dialog.dismiss();
        showDetailsDialog();
    }


    /**
     * Does nothing when the box is empty; text made only of spaces still counts as a message,
     * because no trim is applied.
     */
    private void sendMessage() {

        try {
            String message = messageBox.getText().toString();

            if (message.isEmpty()) {
                return;
            }

            // Resetting the flag lets the forced reload after the post scroll the list to the top.
            scrolledOnResume = false;
            messageBox.setText("");

            Activity activity = getActivity();
            if (activity != null) {
                AppUtils.showLoading(activity, null);
            }

            JSONObject values = new JSONObject();
            values.put("DeviceID", new DeviceInfo().getDeviceId(getContext()));
            values.put("Operation", "message");
            values.put("Message", message);
            values.put("Name", UserDetails.getName(getContext()));
            values.put("Location", UserDetails.getLocation(getContext()));

            new SendMessageTask(getContext(), new ResultCallback() {
                @Override
                public void onResult(Object details, boolean fromCache) {
                    Boolean sendStatus = (Boolean) details;
                    String logLine = "SendOperationTask onResult fromCache=" + fromCache + " details=" + sendStatus;

                    // Whatever the status, the list is reloaded with force so that it reflects the
                    // server after the post.
                    new LoadMessagesTask(getContext(), getDataSource(), dataListener, true).execute();

                    // A false status calls registerGcm with true and shows the error toast.
                    if (!sendStatus) {
                        FirebaseMessagingService.registerGcm(getContext(), true);
                        ActivityUtils.showToast(activity, getString(R.string.details_options_like_selected_toast_error));
                    }
                }

                @Override
                public void onError(Throwable tr, boolean fromCache) {
                    // An error gets the same handling as a false status: re-registration, a forced
                    // reload and the error toast.
                    FirebaseMessagingService.registerGcm(getContext(), true);
                    new LoadMessagesTask(getContext(), getDataSource(), dataListener, true).execute();
                    ActivityUtils.showToast(activity, getString(R.string.details_options_like_selected_toast_error));
                }
            }, values).execute();

        } catch (Throwable tr) {
            // A failure while building the request only logs the error and shows a toast; if it
            // happens after the box was cleared, the typed text is already gone.
            Logger.error("MessagesFragment", "showDetailsDialog operation", tr);
            ActivityUtils.showToast(getActivity(), getString(R.string.details_options_like_selected_toast_error));
        }

    }


}
