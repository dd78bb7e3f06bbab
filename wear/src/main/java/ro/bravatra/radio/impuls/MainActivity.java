/*
 * Wear activity that shows a two-page pager and, on request, asks paired phones to open the app. A
 * discovery click runs showNodes, which queries reachable nodes for one capability and passes them
 * to showDiscoveredNodes. That method sends an "OPEN" message to each node on a worker thread and
 * reports each result through showConfirmation or showError, which vibrate and launch the system
 * confirmation screen. setupViews wires the pager, its two fragments and the page indicators, and
 * setIndicator keeps the indicator images in step with the selected page. onCreate attaches
 * ambient mode with a callback that only delegates to the base class.
 */
package ro.bravatra.radio.impuls;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import androidx.wear.activity.ConfirmationActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.wear.ambient.AmbientModeSupport;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.CapabilityClient;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MainActivity extends FragmentActivity implements AmbientModeSupport.AmbientCallbackProvider {

    private static final String TAG = "MainActivity";

    /**
     * Assigned in setupViews and later used by showConfirmation to return to the first page.
     */
    private ViewPager mPager;
    private ImageView mFirstIndicator;
    private ImageView mSecondIndicator;

    @Override
    protected void onCreate(Bundle savedInstance) {
        // Every step, including super.onCreate, runs in one try, so a failure in any step is
        // logged and the remaining steps are skipped.
        try {
            super.onCreate(savedInstance);
            //---
            LogUtils.logDebug(TAG, "onCreate");
            //---
            setContentView(R.layout.activity_main);
            //---
            AmbientModeSupport.attach(this);
            //---
            setupViews();
        } catch (Throwable th) {
            LogUtils.logError(TAG, "onCreate", th);
        }
    }

    /**
     * Public with a single View parameter, the signature a layout onClick attribute requires; it
     * only starts node discovery.
     */
    public void onCapabilityDiscoveryButtonClicked(View view) {
        try {
            LogUtils.logDebug(TAG, "onCapabilityDiscoveryButtonClicked");
            //---
            showNodes();
        } catch (Throwable th) {
            LogUtils.logError(TAG, "onCapabilityDiscoveryButtonClicked", th);
        }
    }

    private void showNodes() {
        try {
            LogUtils.logDebug(TAG, "showNodes");
            //---
            Task<Map<String, CapabilityInfo>> getAllCapabilitiesTask =
                    Wearable.getCapabilityClient(this)
                            .getAllCapabilities(CapabilityClient.FILTER_REACHABLE);
            //---
            getAllCapabilitiesTask.addOnSuccessListener((capabilityInfoMap) -> {
                // A success listener without an executor runs on the main thread, so the node set
                // is built there. An empty capability map skips the lookup and reports no nodes.
                Set<Node> nodes = new HashSet<>();
                if (capabilityInfoMap.isEmpty()) {
                    showDiscoveredNodes(nodes);
                    return;
                }
                // Only nodes advertising this exact capability name are kept; if the entry is
                // missing, the set stays empty.
                CapabilityInfo capabilityInfo = capabilityInfoMap.get("ro_bravatra_radio_impuls_wearapp_capability");
                if (capabilityInfo != null) {
                    nodes.addAll(capabilityInfo.getNodes());
                }
                //---
                showDiscoveredNodes(nodes);
            });
        } catch (Throwable th) {
            LogUtils.logError(TAG, "showNodes", th);
        }
    }

    private void showDiscoveredNodes(Set<Node> nodes) {
        try {
            LogUtils.logDebug(TAG, "showDiscoveredNodes");
            //---
            List<String> nodesList = new ArrayList<>();
            for (Node node : nodes) {
                nodesList.add(node.getDisplayName());
            }
            // With no nodes, nothing is sent, and the user sees no confirmation or error screen,
            // only a debug log.
            if (nodesList.isEmpty()) {
                LogUtils.logDebug(TAG, "showDiscoveredNodes no nodes found");
            } else {
                LogUtils.logDebug(TAG, "showDiscoveredNodes nodes found: " + TextUtils.join(",", nodesList));
                //---
                final byte[] payload = "OPEN".getBytes();
                // Sending runs on a new thread because Tasks.await blocks. Awaiting each task
                // makes the messages go out one node at a time.
                new Thread(() -> {
                    for (Node node : nodes) {
                        try {
                            Task<Integer> sendMessageTask = Wearable.getMessageClient(getApplication())
                                    .sendMessage(node.getId(), "/ro_bravatra_radio_impuls_wearapp", payload);
                            //---
                            sendMessageTask.addOnCompleteListener((task) -> {
                                // This listener has no executor, so the confirmation or error
                                // screen is launched from the main thread even though the send
                                // started on the worker thread.
                                if (task.isSuccessful()) {
                                    showConfirmation(node.getDisplayName());
                                } else {
                                    showError(node.getDisplayName());
                                    LogUtils.logDebug(TAG, "Message failed.");
                                }
                            });
                            //---
                            Tasks.await(sendMessageTask);
                        } catch (Throwable th) {
                            // Tasks.await throws when a send fails, and the loop then moves on to
                            // the next node; the failure screen still comes from the completion
                            // listener.
                            th.printStackTrace();
                        }
                    }
                }).start();
            }
        } catch (Throwable th) {
            LogUtils.logError(TAG, "showDiscoveredNodes", th);
        }
    }

    private void setupViews() {
        try {
            LogUtils.logDebug(TAG, "setupViews");
            //---
            mPager = findViewById(R.id.pager);
            mFirstIndicator = findViewById(R.id.indicator_0);
            mSecondIndicator = findViewById(R.id.indicator_1);
            //---
            PagerAdapter pagerAdapter = new PagerAdapter(getSupportFragmentManager());
            Fragment splashPage = new FragmentSplash();
            Fragment openPage = new FragmentOpen();
            // The order of adding sets the page order: splash is page 0 and the open page is page
            // 1, matching the two cases in setIndicator.
            pagerAdapter.addFragment(splashPage);
            pagerAdapter.addFragment(openPage);
            //---
            setIndicator(0);
            // The listener and the initial setIndicator(0) are both in place before the adapter is
            // set, so the indicators show page 0 from the start.
            mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    setIndicator(position);
                }

                @Override
                public void onPageScrolled(int position, float offset, int offsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            //---
            mPager.setAdapter(pagerAdapter);
        } catch (Throwable th) {
            LogUtils.logError(TAG, "setupViews", th);
        }
    }

    /**
     * Fills the indicator for the selected page and empties the other; any index other than 0 or 1
     * leaves both images unchanged.
     */
    private void setIndicator(int index) {
        try {
            LogUtils.logDebug(TAG, "setIndicator");
            //---
            switch (index) {
                case 0:
                    mFirstIndicator.setImageResource(R.drawable.full_10);
                    mSecondIndicator.setImageResource(R.drawable.empty_10);
                    break;
                case 1:
                    mFirstIndicator.setImageResource(R.drawable.empty_10);
                    mSecondIndicator.setImageResource(R.drawable.full_10);
                    break;
            }
        } catch (Throwable th) {
            LogUtils.logError(TAG, "setIndicator", th);
        }
    }

    public void showConfirmation(String phoneName) {
        try {
            LogUtils.logDebug(TAG, "showConfirmation");
            //---
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (v != null) {
                // The single-argument form takes a duration in milliseconds, here 250.
                v.vibrate(250);
            }
            //---
            Intent intent = new Intent(this, ConfirmationActivity.class);
            // The confirmation shows the open-on-phone animation and the localized text, followed
            // by a space and the phone's display name.
            intent.putExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE,
                    ConfirmationActivity.OPEN_ON_PHONE_ANIMATION);
            intent.putExtra(ConfirmationActivity.EXTRA_MESSAGE, getString(R.string.continue_on_phone) + " " + phoneName);
            // After launching the confirmation, the pager returns to the splash page; showError
            // leaves the current page as it is.
            startActivity(intent, null);
            //---
            mPager.setCurrentItem(0);
        } catch (Throwable th) {
            LogUtils.logError(TAG, "showConfirmation", th);
        }
    }

    public void showError(String phoneName) {
        try {
            LogUtils.logDebug(TAG, "showError");
            //---
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (v != null) {
                v.vibrate(250);
            }
            //---
            Intent intent = new Intent(this, ConfirmationActivity.class);
            intent.putExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE,
                    ConfirmationActivity.FAILURE_ANIMATION);
            intent.putExtra(ConfirmationActivity.EXTRA_MESSAGE, getString(R.string.error) + " " + phoneName);
            startActivity(intent, null);
        } catch (Throwable th) {
            LogUtils.logError(TAG, "showError", th);
        }
    }

    @Override
    public AmbientModeSupport.AmbientCallback getAmbientCallback() {
        // Creates a new callback object on each call; it holds no state, and its overrides only
        // forward to the base class.
        return new MyAmbientCallback();
    }

    private static class MyAmbientCallback extends AmbientModeSupport.AmbientCallback {
        @Override
        public void onEnterAmbient(Bundle ambientDetails) {
            super.onEnterAmbient(ambientDetails);
        }

        @Override
        public void onUpdateAmbient() {
            super.onUpdateAmbient();
        }

        @Override
        public void onExitAmbient() {
            super.onExitAmbient();
        }
    }

    /**
     * Serves fragments from a list in the order they were added; getItem expects a position below
     * getCount.
     */
    public static class PagerAdapter extends FragmentPagerAdapter {
        List<Fragment> mFragments;

        public PagerAdapter(FragmentManager fm) {
            super(fm);
            mFragments = new ArrayList<>();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        public void addFragment(Fragment fragment) {
            mFragments.add(fragment);
            // Notifies the pager after each addition so its page count stays in step with the
            // list.
            notifyDataSetChanged();
        }
    }

}
