package ro.bravatra.radio.unique.activities.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.stubs.content.ContentServer;

/** The list screens, opened from the drawer as the app opens them, on the content stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ContentServer server;
    private MainActivity activity;

    @Before
    public void freshStart() {
        TestHost.freshProcess();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** A later start (setup done) through the Splash to the drawer. */
    private MainActivity openDrawer(File data) {
        server = TestHost.startServer(data);
        TestHost.setupDone();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Intent[] main = new Intent[1];
        TestHost.await(() -> (main[0] = shadowOf(splash).getNextStartedActivity()) != null);
        activity = Robolectric.buildActivity(MainActivity.class, main[0]).setup().get();
        return activity;
    }

    private RecyclerView section() {
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return shown.getView().findViewById(R.id.playlist);
    }

    private RecyclerView openSection(int id, int rows) {
        activity.onMenuItemSelected(id, "");
        TestHost.await(() -> section().getAdapter() != null && section().getAdapter().getItemCount() >= rows
                && section().getVisibility() == View.VISIBLE);
        RecyclerView list = section();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static String rowTitle(RecyclerView list, int position) {
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        return ((TextView) row.itemView.findViewById(R.id.rowTitle)).getText().toString();
    }

    @Test
    public void eachListOpensFromTheDrawerWithItsFirstPage() {
        openDrawer(TestHost.SAMPLE_DATA);
        assertEquals("Andrei Popescu", rowTitle(openSection(30, 3), 0));
        assertEquals("Smiley - Vals", rowTitle(openSection(20, 20), 0));
        assertEquals(20, section().getAdapter().getItemCount());
        assertTrue(rowTitle(openSection(40, 9), 0).endsWith("Matinal Impuls"));
        assertEquals("Invitat: Irina Rimes", rowTitle(openSection(50, 4), 0));
        assertEquals("Concert aniversar în Piața Mare", rowTitle(openSection(60, 3), 0));
        assertEquals("Impuls Dance", rowTitle(openSection(80, 3), 0));
        assertEquals("Live în studio: Andra", rowTitle(openSection(150, 3), 0));
    }
}
