/*
 * Hosts the app's sections in a side drawer. getScreenClass maps numeric screen ids to fragment
 * classes, and openScreen checks the id against that map, closes the drawer, records the id in
 * currentScreen and then calls the base player activity. currentScreen is the shared state:
 * onCreateOptionsMenu picks toolbar items from it, and onBackPressed restores it from the shown
 * fragment's tag after popping the back stack. initViews must run after the layout is set, because
 * it looks up the drawer, the opener and both containers by id.
 */
package ro.bravatra.radio.unique.activities.base;

import android.view.Menu;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import base.radio.app.core.navigation.Navigation;
import base.radio.app.core.navigation.SelectionHelper;
import kit.radio.core.common.helpers.Logger;
import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.unique.base.activities.BasePlayerActivity;
import ro.bravatra.radio.unique.fragments.alarms.AddAlarmFragment;
import ro.bravatra.radio.unique.fragments.alarms.AlarmsFragment;
import ro.bravatra.radio.unique.fragments.contact.ContactFragment;
import ro.bravatra.radio.unique.fragments.favorites.FavoritesFragment;
import ro.bravatra.radio.unique.fragments.lists.DjsFragment;
import ro.bravatra.radio.unique.fragments.lists.MenuFragment;
import ro.bravatra.radio.unique.fragments.lists.MessagesFragment;
import ro.bravatra.radio.unique.fragments.lists.NewslistFragment;
import ro.bravatra.radio.unique.fragments.lists.PodcastsFragment;
import ro.bravatra.radio.unique.fragments.lists.RadiosFragment;
import ro.bravatra.radio.unique.fragments.lists.ScheduleFragment;
import ro.bravatra.radio.unique.fragments.lists.TracksFragment;
import ro.bravatra.radio.unique.fragments.lists.VideosFragment;
import ro.bravatra.radio.unique.fragments.main.MainFragment;
import ro.bravatra.radio.unique.fragments.main.MainMinimalFragment;
import ro.bravatra.radio.unique.fragments.preference.ViewSettingsFragment;

/**
 * The drawer shell: the menu (MenuFragment) in R.id.menuContainer, and the sections in
 * R.id.fragment_container, opened by screen id; an unknown id shows nothing.
 */
public class DrawerActivity extends BasePlayerActivity {

    /**
     * Only the screen ids this class branches on itself are named here; the other ids in
     * getScreenClass are plain numbers.
     */
    public static final int SCREEN_HOME = 10;
    public static final int SCREEN_ALARMS = 180;
    public static final int SCREEN_STREAMS = 110;
    public static final int SCREEN_ADD_ALARM = 300;

    protected DrawerLayout drawerLayout;
    /**
     * 0 matches no screen id, so it marks that no section has been opened yet; initViews opens
     * home only in that case.
     */
    protected int currentScreen = 0;

    /** The section's fragment class for a screen id, or null for an unknown id. */
    public static Class<? extends Fragment> getScreenClass(int id, boolean minimal) {
        switch (id) {
            case SCREEN_HOME:
                // Home has two variants, picked by the minimal flag; openScreen passes true when
                // Navigation's mode is MODE_MINIMAL.
                return minimal ? MainMinimalFragment.class : MainFragment.class;
            case 20:
                return TracksFragment.class;
            case 30:
                return DjsFragment.class;
            case 40:
                return ScheduleFragment.class;
            case 50:
                return PodcastsFragment.class;
            case 60:
                return NewslistFragment.class;
            case 70:
                return FavoritesFragment.class;
            case 80:
                return RadiosFragment.class;
            case 90:
                return ContactFragment.class;
            case 150:
                return VideosFragment.class;
            case SCREEN_ALARMS:
                return AlarmsFragment.class;
            case 190:
                return MessagesFragment.class;
            case SCREEN_ADD_ALARM:
                return AddAlarmFragment.class;
            case 980:
                return ViewSettingsFragment.class;
        }
        // Ids 100 and 110 are not mapped, so they never open as sections; onMenuItemSelected sends
        // them to the selectors instead.
        return null;
    }

    /** After setContentView: the drawer and its opener, its menu, the play bar and the home section. */
    public void initViews() {
        try {
            drawerLayout = findViewById(R.id.drawerLayout);
            View opener = findViewById(R.id.menuOpener);
            // The opener is optional in the layout, so a missing one is skipped instead of
            // failing.
            if (opener != null) {
                opener.setOnClickListener(v -> openMenu());
            }
            loadMenu();
            setupPlaybar();
            // A re-created screen keeps the section it shows.
            Fragment shown = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (shown != null && shown.getTag() != null) {
                // The tag is parsed as the screen id, so currentScreen follows the restored
                // section and home is not opened over it; a tag that is not a number throws into
                // the catch below.
                currentScreen = Integer.parseInt(shown.getTag());
            } else if (currentScreen == 0) {
                // Home is opened without a back stack entry, so back from home finds the stack
                // empty and reaches exitApp.
                openScreen(SCREEN_HOME, false);
            }
        } catch (Throwable e) {
            Logger.error("DrawerActivity", "initViews", e);
        }
    }

    public void setupViews() {
        initViews();
    }

    /** Puts the drawer menu in its container. */
    public void loadMenu() {
        try {
            // Returns when the layout has no menu container or a menu fragment is already there,
            // as after re-creation, so the menu is never added twice.
            if (findViewById(R.id.menuContainer) == null
                    || getSupportFragmentManager().findFragmentById(R.id.menuContainer) != null) {
                return;
            }
            // commitAllowingStateLoss lets the menu load even after the activity's state was
            // saved, but the transaction is then not kept in that saved state.
            getSupportFragmentManager().beginTransaction().replace(R.id.menuContainer, new MenuFragment()).commitAllowingStateLoss();
        } catch (Throwable e) {
            Logger.error("DrawerActivity", "loadMenu", e);
        }
    }

    public int getCurrentScreen() {
        return currentScreen;
    }

    /**
     * Shows the section of the screen id; addToBackStack keeps the one before it for back.
     */
    public void openScreen(int id, boolean addToBackStack) {
        try {
            // An unknown id returns before anything changes, so the drawer, currentScreen and the
            // options menu stay as they were.
            if (getScreenClass(id, Navigation.getMode(getApplicationContext()) == Navigation.MODE_MINIMAL) == null) {
                return;
            }
            closeMenu();
            // currentScreen is set before invalidateOptionsMenu because onCreateOptionsMenu reads
            // it to choose the toolbar items.
            currentScreen = id;
            invalidateOptionsMenu();
            // The alarm form goes on the back stack however it was opened, so back returns to the alarms list.
            super.openScreen(id, addToBackStack || id == SCREEN_ADD_ALARM);
        } catch (Throwable e) {
            Logger.error("DrawerActivity", "openScreen", e);
        }
    }

    public void openSection(int id, boolean addToBackStack) {
        openScreen(id, addToBackStack);
    }

    public void showSection(int id, boolean addToBackStack) {
        openScreen(id, addToBackStack);
    }

    /** A drawer row: 100 and 110 open the station and stream selectors, every other id its section. */
    public void onMenuItemSelected(int id, String title) {
        try {
            closeMenu();
            // Both selector ids close the drawer first, like any other row; a section row always
            // goes on the back stack, so back returns to the section it was opened from.
            if (id == 100 || id == SCREEN_STREAMS) {
                SelectionHelper.openSelector(this, id);
            } else {
                openScreen(id, true);
            }
        } catch (Throwable e) {
            Logger.error("DrawerActivity", "onMenuItemSelected", e);
        }
    }

    public void openMenu() {
        if (drawerLayout != null) {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    public void closeMenu() {
        // The drawer is closed only when it is open, so openScreen can call this on every switch.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    public boolean isMenuOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    @Override
    public void onStateChanged(int state) {
    }

    /** The alarms section adds the "add alarm" item; the list sections their search, filter and refresh items. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // Screens not listed here, such as home, add no items in this method.
            if (currentScreen == SCREEN_ALARMS) {
                getMenuInflater().inflate(R.menu.menu_alarms, menu);
            } else if (currentScreen == 20) {
                getMenuInflater().inflate(R.menu.menu_tracks, menu);
                getMenuInflater().inflate(R.menu.menu_refresh, menu);
            } else if (currentScreen == 30 || currentScreen == 40 || currentScreen == 50 || currentScreen == 60 || currentScreen == 150) {
                // The filtered lists: the filter spinner and refresh.
                getMenuInflater().inflate(R.menu.menu_filter, menu);
                getMenuInflater().inflate(R.menu.menu_refresh, menu);
            } else if (currentScreen == 80 || currentScreen == 190) {
                getMenuInflater().inflate(R.menu.menu_refresh, menu);
            }
        } catch (Throwable e) {
            Logger.error("DrawerActivity", "onCreateOptionsMenu", e);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /** Back closes the drawer, then steps back through the sections, then leaves from home. */
    @Override
    public void onBackPressed() {
        try {
            if (isMenuOpen()) {
                closeMenu();
                return;
            }
            // When askSectionParts returns true, the section takes the press and nothing else
            // happens.
            if (askSectionParts()) {
                return;
            }
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                removeSectionParts();
                // The pop is immediate, so the fragment read next is the one now shown; without a
                // tag, currentScreen falls back to home.
                getSupportFragmentManager().popBackStackImmediate();
                Fragment shown = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                currentScreen = shown != null && shown.getTag() != null ? Integer.parseInt(shown.getTag()) : SCREEN_HOME;
                invalidateOptionsMenu();
                return;
            }
            // With no back stack left, any section but home is replaced by home; only a press on
            // home calls exitApp, so leaving from elsewhere takes two presses.
            if (currentScreen != SCREEN_HOME) {
                openScreen(SCREEN_HOME, false);
                return;
            }
            exitApp();
        } catch (Throwable e) {
            Logger.error("DrawerActivity", "onBackPressed", e);
        }
    }
}
