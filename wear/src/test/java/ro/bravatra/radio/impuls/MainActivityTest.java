/*
 * Drives MainActivity under Robolectric while ShadowWearable hands it Mockito mocks for the
 * capability and message clients. The tests cover the two-page pager with its dot indicators and
 * the open-on-phone click. That click looks up reachable nodes with the right capability, sends
 * each an OPEN message and starts a ConfirmationActivity for success or failure. Answers arrive
 * asynchronously, so the tests idle the main looper and poll for started activities.
 */
package ro.bravatra.radio.impuls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;
import androidx.wear.activity.ConfirmationActivity;

import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.CapabilityClient;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.Node;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWearable.class)
public class MainActivityTest {

    /**
     * Only nodes listed under this capability name may receive the message; the second map entry
     * in the success test checks that filtering.
     */
    private static final String CAPABILITY = "ro_bravatra_radio_impuls_wearapp_capability";

    private MainActivity activity;
    private ViewPager pager;

    @Before
    public void setUp() {
        // The static fields are set before the activity is built, so any client lookup, at
        // creation or later, gets these mocks; each test replaces them, so stubbing does not carry
        // over.
        ShadowWearable.capabilityClient = mock(CapabilityClient.class);
        ShadowWearable.messageClient = mock(MessageClient.class);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        pager = activity.findViewById(R.id.pager);
    }

    @Test
    public void pagerShowsSplashThenOpenPageAndIndicatorsFollow() {
        // The pager has two pages and starts on the first; the full drawable marks the current
        // page and the empty one the other.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertIndicators(R.drawable.full_10, R.drawable.empty_10);
        assertTrue(activity.findViewById(R.id.open_on_phone) != null);

        pager.setCurrentItem(1);
        assertIndicators(R.drawable.empty_10, R.drawable.full_10);
    }

    @Test
    public void openOnPhoneSendsOpenToCapableNodesConfirmsAndReturnsToFirstPage() throws Exception {
        Node phone = node("phone-1", "Pixel");
        Node other = node("tablet-2", "Tablet");
        Map<String, CapabilityInfo> capabilities = new HashMap<>();
        capabilities.put(CAPABILITY, capability(phone));
        capabilities.put("another_capability", capability(other));
        // Only the FILTER_REACHABLE query is stubbed, so this map reaches the activity only if it
        // asks for reachable nodes.
        when(ShadowWearable.capabilityClient.getAllCapabilities(CapabilityClient.FILTER_REACHABLE))
                .thenReturn(Tasks.forResult(capabilities));
        when(ShadowWearable.messageClient.sendMessage(anyString(), anyString(), any()))
                .thenReturn(Tasks.forResult(1));
        pager.setCurrentItem(1);

        Intent confirmation = clickOpenAndAwaitConfirmation();

        // The message goes to the node's id on this path with the bytes of OPEN; Mockito compares
        // the byte array by content.
        verify(ShadowWearable.messageClient).sendMessage("phone-1", "/ro_bravatra_radio_impuls_wearapp", "OPEN".getBytes());
        verify(ShadowWearable.messageClient, never()).sendMessage(org.mockito.ArgumentMatchers.eq("tablet-2"), anyString(), any());
        assertEquals(ConfirmationActivity.class.getName(), confirmation.getComponent().getClassName());
        assertEquals(ConfirmationActivity.OPEN_ON_PHONE_ANIMATION,
                confirmation.getIntExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE, -1));
        // The text is the continue_on_phone string, one space, then the display name of the node
        // that got the message, here "Pixel".
        assertEquals(activity.getString(R.string.continue_on_phone) + " Pixel",
                confirmation.getStringExtra(ConfirmationActivity.EXTRA_MESSAGE));
        // A successful send returns the pager to page 0, while the failure test below shows it
        // stays on page 1.
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void openOnPhoneShowsTheErrorWhenTheMessageFails() throws Exception {
        Map<String, CapabilityInfo> capabilities = new HashMap<>();
        capabilities.put(CAPABILITY, capability(node("phone-1", "Pixel")));
        when(ShadowWearable.capabilityClient.getAllCapabilities(CapabilityClient.FILTER_REACHABLE))
                .thenReturn(Tasks.forResult(capabilities));
        when(ShadowWearable.messageClient.sendMessage(anyString(), anyString(), any()))
                .thenReturn(Tasks.forException(new IllegalStateException("not connected")));
        pager.setCurrentItem(1);

        Intent error = clickOpenAndAwaitConfirmation();

        // A failed send task still starts a confirmation, with the failure animation and the error
        // string followed by the node name.
        assertEquals(ConfirmationActivity.FAILURE_ANIMATION, error.getIntExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE, -1));
        assertEquals(activity.getString(R.string.error) + " Pixel", error.getStringExtra(ConfirmationActivity.EXTRA_MESSAGE));
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void openOnPhoneWithoutCapableNodesSendsNothing() throws Exception {
        when(ShadowWearable.capabilityClient.getAllCapabilities(CapabilityClient.FILTER_REACHABLE))
                .thenReturn(Tasks.forResult(new HashMap<>()));

        activity.findViewById(R.id.open_on_phone).performClick();
        // the answer's listener runs on the main looper; with no node it starts no send
        shadowOf(Looper.getMainLooper()).idle();

        verify(ShadowWearable.messageClient, never()).sendMessage(anyString(), anyString(), any());
        // With no capable node, no confirmation activity is started either.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * The send finishes off the main thread, so the loop alternates idling the main looper with 20
     * ms sleeps, for up to 100 rounds or about 2 seconds, and returns the first activity started.
     */
    private Intent clickOpenAndAwaitConfirmation() throws InterruptedException {
        activity.findViewById(R.id.open_on_phone).performClick();
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no confirmation was shown");
    }

    private void assertIndicators(int first, int second) {
        ImageView indicator0 = activity.findViewById(R.id.indicator_0);
        ImageView indicator1 = activity.findViewById(R.id.indicator_1);
        // Compares the resource id each drawable was loaded from, which Robolectric's drawable
        // shadow records.
        assertEquals(first, shadowOf(indicator0.getDrawable()).getCreatedFromResId());
        assertEquals(second, shadowOf(indicator1.getDrawable()).getCreatedFromResId());
    }

    /**
     * Only id and display name are stubbed; any other getter on these nodes returns Mockito's
     * default.
     */
    private static Node node(String id, String name) {
        Node node = mock(Node.class);
        when(node.getId()).thenReturn(id);
        when(node.getDisplayName()).thenReturn(name);
        return node;
    }

    /**
     * The nodes go into a HashSet, so the activity cannot rely on their order.
     */
    private static CapabilityInfo capability(Node... nodes) {
        CapabilityInfo info = mock(CapabilityInfo.class);
        when(info.getNodes()).thenReturn(new HashSet<>(Arrays.asList(nodes)));
        return info;
    }
}
