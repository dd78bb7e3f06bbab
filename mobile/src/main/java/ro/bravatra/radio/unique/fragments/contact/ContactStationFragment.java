/*
 * Contact page for one station: it shows the streams, address, phone numbers and email of the
 * current StationDetails and opens map, phone or email actions on tap. Details come from the
 * station-details cache. When that cache is empty, onViewCreated starts a StationsLoader; its
 * callback fills the cache and selectExternalStation matches the current Station id against the
 * details, makes the match current and renders it. The config-finished and station-list broadcasts
 * run the same load. Taps on the address, phone and email first show the navigationHost ad when it
 * is ready and continue in onAdClosed. onResume renders again whenever the cache has a current
 * entry.
 */
package ro.bravatra.radio.unique.fragments.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.material.tabs.TabLayout;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;

import lib.radio.core.common.data.cache.CacheManager;
import lib.radio.common.base.model.entities.details.StationDetails;
import lib.radio.common.base.model.entities.email.EmailTemplate;
import lib.radio.common.base.model.entities.stations.Station;
import kit.radio.core.common.utils.AppUtils;
import lib.radio.common.base.tasks.loaders.StationsLoader;
import lib.radio.common.base.utils.CommonUtils;
import kit.radio.core.common.helpers.Logger;
import core.app.shared.base.utils.PreferenceUtils;

import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.shared.listeners.DataListener;
import ro.bravatra.radio.unique.extensions.app.RSTextView;
import ro.bravatra.radio.unique.fragments.base.BaseCompatFragment;

public class ContactStationFragment extends BaseCompatFragment {

    /**
     * Index of the parent screen's tab whose text is set to the station name.
     */
    public final static int FIRST_TAB = 0;

    private void selectExternalStation() {
        try {
            // Details are matched to the current Station by id, and the first match wins; with no
            // match, the current details stay as they were and nothing is drawn.
            Station station = CacheManager.getStationsCache().getCurrent();
            if (station != null) {
                int id = station.id;
                ArrayList<StationDetails> stations = CacheManager.getStationDetailsCache().getAll();
                if (stations != null && stations.size() > 0) {
                    for (StationDetails details : stations) {
                        if (details.id == id) {
                            CacheManager.getStationDetailsCache().setCurrent(details);
                            showStationDetails(details);
                            break;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            Logger.error("ContactStationFragment", "externalSwitchStationFinish", e);
        }
    }

    private void onAddressClicked(RSTextView addressSummary, StationDetails details, View view) {
        // When an ad is ready, the action waits for onAdClosed; otherwise it runs at once. The
        // email and phone handlers follow the same pattern.
        if (navigationHost != null && navigationHost.isReady(getContext())) {
            navigationHost.show(getContext(), new AdListener() {
                @Override
                public void onAdClosed() {
                    // Clears this preference once the ad closes, before continuing with the
                    // action.
                    PreferenceUtils.putBoolean(getContext(), "isGoogleAdAudioRunning", false);
                    // The analytics label is the address text as displayed.
                    CommonUtils.trackEvent(getString(R.string.analytics_category_contact_quick), "Adresa", addressSummary.getText().toString());
                    // Opens the details url, not the address text.
                    AppUtils.openIntent(getContext(), new Intent(Intent.ACTION_VIEW, Uri.parse(details.url)));
                }
            });
        } else {
            CommonUtils.trackEvent(getString(R.string.analytics_category_contact_quick), "Adresa", addressSummary.getText().toString());
            AppUtils.openIntent(getContext(), new Intent(Intent.ACTION_VIEW, Uri.parse(details.url)));
        }
    }

    private void onEmailClicked(StationDetails details, View view) {
        if (navigationHost != null && navigationHost.isReady(getContext())) {
            navigationHost.show(getContext(), new AdListener() {

                @Override
                public void onAdClosed() {
                    PreferenceUtils.putBoolean(getContext(), "isGoogleAdAudioRunning", false);
                    sendEmail(details.email);
                }
            });
        } else {
            sendEmail(details.email);
        }
    }

    private void showStationDetails(StationDetails station) {
        if (station == null)
            return;

        try {
            View view = getView();
            if (view == null)
                return;

            Activity activity = getActivity();
            if (activity == null)
                return;

            // The tab bar belongs to the parent ContactFragment's layout, so it is looked up on
            // the activity rather than in this view.
            TabLayout tabLayout = activity.findViewById(R.id.tab_layout);

            TabLayout.Tab tab = tabLayout.getTabAt(FIRST_TAB);
            if (tab != null)
                tab.setText(station.name);

            LinearLayout streamLayer = view.findViewById(R.id.streamLayer);
            // Hidden by default and shown only when the current details list more than one stream.
            streamLayer.setVisibility(View.GONE);
            // The streams come from the cached current details; both callers here pass that same
            // object as station.
            StationDetails details = CacheManager.getStationDetailsCache().getCurrent();
            if (details != null) {
                int streamsCount = details.streams.size();
                if (streamsCount > 1) {
                    streamLayer.setVisibility(View.VISIBLE);
                    RSTextView streamSummary = view.findViewById(R.id.streamSummary);
                    streamSummary.setText("");
                    // Appends each name on its own line, so streams A and B show as "A\nB".
                    for (int i = 0; i < streamsCount; i++)
                        streamSummary.setText(String.format("%s%s%s", streamSummary.getText(), i == 0 ? "" : "\n", details.streams.get(i).name));
                }
            }

            // A null or empty address hides the whole address block.
            boolean hasAddress = station.address == null ? false : !station.address.isEmpty();

            LinearLayout addressLayer = view.findViewById(R.id.addressLayer);
            if (!hasAddress) {
                addressLayer.setVisibility(View.GONE);
            } else {
                addressLayer.setVisibility(View.VISIBLE);
                RSTextView addressSummary = view.findViewById(R.id.addressSummary);
                addressSummary.setText(station.address);
                // The click action is attached only when a url exists; otherwise the address shows
                // but does nothing on tap.
                if (!station.url.isEmpty())
                    addressLayer.setOnClickListener(v -> onAddressClicked(addressSummary, station, v));
            }

            LinearLayout phoneLayer = view.findViewById(R.id.phoneLayer);
            String phones = "";
            boolean hasPhones = false;
            // The numbers are joined by a newline, and either one shows alone if the other is null
            // or empty, for example an empty phone1 and a phone2 of "x" show "x".
            if (station.phone1 != null)
                if (!station.phone1.isEmpty()) {
                    phones = !station.phone1.isEmpty() ? station.phone1 : "";
                    hasPhones = true;
                }
            if (station.phone2 != null) {
                if (!station.phone2.isEmpty()) {
                    if (!phones.isEmpty())
                        phones += "\n" + station.phone2;
                    else
                        phones = station.phone2;
                    hasPhones = true;
                }
            }

            if (hasPhones) {
                phoneLayer.setVisibility(View.VISIBLE);
                RSTextView phoneSummary = view.findViewById(R.id.phoneSummary);
                phoneSummary.setText(phones);
                // The dialog lists the same numbers as selectable items.
                phoneLayer.setOnClickListener(v -> showPhoneDialog(station));
            } else {
                phoneLayer.setVisibility(View.GONE);
            }

            boolean hasEmail = !station.email.isEmpty();
            LinearLayout emailLayer = view.findViewById(R.id.emailLayer);
            if (!hasEmail) {
                emailLayer.setVisibility(View.GONE);
            } else {
                emailLayer.setVisibility(View.VISIBLE);
                RSTextView emailSummary = view.findViewById(R.id.emailSummary);
                emailSummary.setText(station.email);
                emailLayer.setOnClickListener(v -> onEmailClicked(station, v));
            }
        } catch (Throwable e) {
            Logger.error("ContactStationFragment", "onCreateView", e);
        }

        // Runs after the try, so the page fades in even if rendering failed partway.
        showDetailsWithFade();
    }

    private void sendEmail(String email) {
        try {
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            // EXTRA_EMAIL takes an array, here holding the single station address.
            intent.setType("vnd.android.cursor.item/email");
            intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});
            // The subject comes from the cached email template; without one, no subject is set and
            // analytics records the label "Subiect".
            EmailTemplate emailTemplate = CacheManager.getEmailCache().getCurrent();
            if (emailTemplate != null) {
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, emailTemplate.subject);
                CommonUtils.trackEvent(getString(R.string.analytics_category_contact_quick), "Email", emailTemplate.subject);
            } else {
                CommonUtils.trackEvent(getString(R.string.analytics_category_contact_quick), "Email", "Subiect");
            }
            // Wraps the send intent in a titled app chooser.
            intent = Intent.createChooser(intent, getString(R.string.settings_category_app_email_choose));
            AppUtils.openIntent(getContext(), intent);
        } catch (Throwable e) {
            Logger.error("ContactStationFragment", "showEmail", e);
        }
    }

    private void showPhoneDialog(final StationDetails station) {
        try {
            Activity activity = getActivity();
            if (activity == null)
                return;

            ArrayList<String> items = new ArrayList<>();
            if (navigationHost != null && navigationHost.isReady(getContext())) {
                // After the ad closes, the method calls itself again; that second pass shows the
                // dialog only if the host no longer reports an ad ready.
                navigationHost.show(getContext(), new AdListener() {
                    @Override
                    public void onAdClosed() {
                        PreferenceUtils.putBoolean(getContext(), "isGoogleAdAudioRunning", false);
                        showPhoneDialog(station);
                    }
                });
            } else {
                if (station != null) {
                    if (!station.phone1.isEmpty())
                        items.add("Tel: " + station.phone1);
                    if (!station.phone2.isEmpty())
                        items.add("Tel: " + station.phone2);

                    // Checked after the items are built, so no dialog opens over a finishing
                    // activity or another dialog.
                    if (activity.isFinishing() || AppUtils.isDialogShowing(activity))
                        return;

                    MaterialDialog.Builder builder = AppUtils.createDialogBuilder(activity);
                    builder.items(items);
                    builder.itemsCallback(new PhoneDialogListener(this, items, activity, station));
                    MaterialDialog.Builder cancelBuilder = builder.negativeText(R.string.dialog_button_cancel);
                    // A shared listener instance handles the cancel button.
                    cancelBuilder.onNegative(DialogCancelListener.INSTANCE);
                    cancelBuilder.cancelable(true);
                    cancelBuilder.show();
                }
            }
        } catch (Throwable e) {
            Logger.error("ContactStationFragment", "showQuickInfo", e);
        }
    }

    @Override
    protected IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ro.bravatra.radio.impuls.config.update.finish");
        filter.addAction("ro.bravatra.radio.impuls.fragment.update.stations.list");
        return filter;
    }

    @Override
    protected void onReceiveBroadcast(Context context, Intent intent) {
        if (intent == null)
            return;

        try {
            String action = intent.getAction();
            if (action == null)
                return;

            if (action.isEmpty())
                return;

            // The base class handles the broadcast first, then the station details are reloaded.
            super.onReceiveBroadcast(context, intent);
            switch (action) {
                case "ro.bravatra.radio.impuls.fragment.update.stations.list":
                case "ro.bravatra.radio.impuls.config.update.finish":
                    // The callback replaces all cached details, then reselects and renders the
                    // entry that matches the current Station.
                    new StationsLoader(getContext(), CacheManager.getStationDetailsCache(), new DataListener<StationDetails>() {
                        @Override
                        public void onDataLoaded(ArrayList<StationDetails> stations, boolean changed) {
                            CacheManager.getStationDetailsCache().setAll(stations);
                            selectExternalStation();
                        }
                    }).execute();
                    break;
                default:
                    break;
            }
        } catch (Throwable e) {
            Logger.error("ContactStationFragment", "onReceiveBroadcast", e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            View parent = inflater.inflate(R.layout.contact_station_fragment, container, false);

            // This page configures itself through AppUtils.getDisplayConfig, unlike the parent,
            // which calls setDisplayConfig.
            initialized = true;

            displayConfig = AppUtils.getDisplayConfig(90);
            setUpBase(parent);

            return parent;
        } catch (Throwable e) {
            Logger.error("ContactStationFragment", "onCreateView", e);
            showErrorLoading();
        }
        return null;
    }

    @Override
    public void onResume() {
        try {
            super.onResume();

            StationDetails station = CacheManager.getStationDetailsCache().getCurrent();

            ArrayList<StationDetails> stations = CacheManager.getStationDetailsCache().getAll();
            // Nothing is drawn while the cache is empty or has no current entry; the loader
            // started in onViewCreated covers the first load.
            if (stations == null || stations.size() <= 0 || station == null)
                return;

            showStationDetails(CacheManager.getStationDetailsCache().getCurrent());
        } catch (Throwable e) {
            Logger.error("ContactStationFragment", "onResume", e);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            super.onViewCreated(view, savedInstanceState);

            ArrayList<StationDetails> stations = CacheManager.getStationDetailsCache().getAll();
            // With an empty cache, rendering happens only in the loader callback, so this method
            // returns after starting it.
            if (stations == null || stations.size() <= 0) {
                // Run asynchronous data loader
                new StationsLoader(getContext(), CacheManager.getStationDetailsCache(), new DataListener<StationDetails>() {
                    @Override
                    public void onDataLoaded(ArrayList<StationDetails> stations, boolean changed) {
                        CacheManager.getStationDetailsCache().setAll(stations);
                        selectExternalStation();
                    }
                }).execute();
                return;
            }

            // When the cache is filled but has no current entry, one is picked from the current
            // Station.
            if (CacheManager.getStationDetailsCache().getCurrent() == null)
                selectExternalStation();
        } catch (Throwable e) {
            Logger.error("ContactStationFragment", "onViewCreated", e);
        }
    }

}
