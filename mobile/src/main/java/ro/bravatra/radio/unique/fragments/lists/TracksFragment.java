/*
 * Shows the playlist of tracks and lets the user search it by title or by a time of day. Search
 * state is held in three query strings plus a mode saved to preferences. The touch, key and dialog
 * handlers fill the strings, and searchBy saves the mode and calls loadItems. loadItems runs
 * TracksLoader when both title and hour are empty, and TracksSearchLoader otherwise. A search bar
 * holds a title field and a time field; the options menu opens it, and touching a field's trailing
 * icon closes it. Closing clears the queries and returns to the normal list. Broadcasts and
 * onDataChanged refresh the list only while the mode reads -1, so search results are left as they
 * are.
 */
package ro.bravatra.radio.unique.fragments.lists;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Calendar;

import lib.radio.core.common.data.cache.CacheManager;
import kit.radio.core.common.utils.AppUtils;
import lib.radio.base.common.listeners.PositionListener;
import lib.radio.core.common.network.loaders.TracksLoader;
import lib.radio.base.common.tasks.loaders.TracksSearchLoader;
import lib.radio.common.core.helpers.Analytics;
import kit.radio.core.common.helpers.Logger;
import core.app.shared.base.utils.PreferenceUtils;

import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.shared.model.radio.lite.RadioTrackLite;
import ro.bravatra.radio.unique.ui.adapters.TracksAdapter;
import ro.bravatra.radio.unique.fragments.base.BaseListFragment;

/**
 * Track list with a normal mode and two search modes. searchBy stores -1, 110 or 100, and the code
 * compares getSearchMode against these values. onCreateView resets the mode to -1.
 */
public class TracksFragment extends BaseListFragment<RadioTrackLite> implements PositionListener {

    /**
     * The title field: Enter starts a title search, and its trailing icon clears the text or
     * closes the bar.
     */
    private AppCompatEditText searchTitleInput;
    /**
     * Shows the chosen time as HH:mm. Touching it opens the picker, and touching its trailing icon
     * closes the bar.
     */
    private AppCompatTextView searchTimeView;
    /**
     * The container shown with either search field and hidden when a search closes.
     */
    private View searchLayout;

    /**
     * Kept so an earlier picker can be dismissed before a new one opens, and again in onPause.
     */
    private MaterialDialog timeDialog;

    /**
     * Empty strings mean no search. hourQuery and minuteQuery are always set together from the
     * picker. The Enter handler can set titleQuery to null, and loadItems treats null like empty.
     */
    private String titleQuery = "", hourQuery = "", minuteQuery = "";

    public static final int DEFAULT_PAGE = 0;

    // METHODS FOR HANDLING SEARCH ACTIONS AND TIME DIALOG ----------------------------------------

    private void saveSearchMode(int mode) {
        // Saves the mode under "_currentFragmentTracks"; getSearchMode reads the mode back through
        // AppUtils.
        PreferenceUtils.putInt(getContext(), "_currentFragmentTracks", mode);
    }

    private void displayTimeDialog() {
        try {
            // Hides the keyboard from the title field before the picker opens.
            AppUtils.hideKeyboard(activity, searchTitleInput);
            // Opens only while the activity is alive and AppUtils reports no dialog showing, so
            // pickers do not stack.
            if (activity != null && !activity.isFinishing() && !AppUtils.isDialogShowing(activity)) {
                if (timeDialog != null) timeDialog.dismiss();
                final MaterialDialog.Builder builder = AppUtils.createDialogBuilder(activity);
                builder.customView(R.layout.dialog_timepicker, false);
                final MaterialDialog.Builder buttonsBuilder = builder.negativeText(R.string.dialog_button_cancel);
                buttonsBuilder.positiveText(R.string.dialog_button_search);
                // On Search, reads the picker's hour and minute into today's date, with seconds
                // and milliseconds zeroed, and formats the result as HH:mm.
                buttonsBuilder.onPositive((dialog, option) -> {
                    final View rootView = dialog.getCustomView();
                    if (rootView != null) {
                        final TimePicker timeControl = rootView.findViewById(R.id.timePicker);
                        final int hour = timeControl.getCurrentHour();
                        final int minute = timeControl.getCurrentMinute();

                        final Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.HOUR_OF_DAY, hour);
                        calendar.set(Calendar.MINUTE, minute);
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        final String timeDisplay = AppUtils.formatTime("HH:mm", calendar.getTime());

                        // Clearing the title makes loadItems build a time search from hourQuery.
                        titleQuery = "";
                        // Splits the formatted time at the colon. Example: a pick of 9:05 gives
                        // "09:05", so hourQuery is "09" and minuteQuery is "05".
                        hourQuery = timeDisplay.substring(0, timeDisplay.indexOf(":"));
                        minuteQuery = timeDisplay.substring(timeDisplay.indexOf(":") + 1);
                        searchTimeView.setText(timeDisplay);
                        // Saves mode 100 and reloads with the new time.
                        searchBy(false, false);
                    }
                });
                buttonsBuilder.onNegative((dialog, option) -> dialog.dismiss());
                timeDialog = buttonsBuilder.show();
                // Once shown, the picker is preset to the current hour and minute.
                final Calendar calendar = Calendar.getInstance();

                final int hour = calendar.get(Calendar.HOUR_OF_DAY);
                final int minute = calendar.get(Calendar.MINUTE);

                final View view = timeDialog.getCustomView();
                if (view != null) {
                    final TimePicker timeControl = view.findViewById(R.id.timePicker);
                    timeControl.setCurrentMinute(minute);
                    timeControl.setCurrentHour(hour);
                }
            }
        } catch (Throwable t) {
            Logger.error("TracksFragment", "displayTimeDialog", t);
        }
    }

    private int getSearchMode() {
        // The returned value is compared against -1, 110 and 100 elsewhere in this class.
        return AppUtils.getTracksFilter(getContext());
    }

    private void searchBy(boolean isTitle, boolean isClose) {
        try {
            // -1 is the normal list, 110 a search by title and 100 a search by time
            if (isClose) {
                // Clearing all three queries makes loadItems fall back to the plain TracksLoader.
                titleQuery = "";
                hourQuery = "";
                minuteQuery = "";
                saveSearchMode(-1);
            } else {
                final int mode = isTitle ? 110 : 100;
                saveSearchMode(mode);
            }
            // Every mode change reloads with isNew false.
            loadItems(false);
        } catch (Throwable t) {
            Logger.error("TracksFragment", "searchBy", t);
        }
    }

    // OVERRIDDEN BASE METHODS ---------------------------------------------------------------------

    @Override
    protected IntentFilter createIntentFilter() {
        IntentFilter intentFilter = super.createIntentFilter();
        intentFilter.addAction("ro.bravatra.radio.impuls.fragment.update.tracks.list");
        intentFilter.addAction("ro.bravatra.radio.impuls.fragment.update.images.list");
        intentFilter.addAction("ro.bravatra.radio.impuls.config.update.finish");
        return intentFilter;
    }

    @Override
    protected void onReceiveBroadcast(Context context, Intent intent) {
        if (intent == null) return;
        try {
            final String action = intent.getAction();
            if (action == null || action.isEmpty()) return;
            super.onReceiveBroadcast(context, intent);

            // All three actions are handled the same way: each marks the data as changed.
            boolean isDataChanged = false;
            switch (action) {
                case "ro.bravatra.radio.impuls.fragment.update.images.list":
                case "ro.bravatra.radio.impuls.config.update.finish":
                case "ro.bravatra.radio.impuls.fragment.update.tracks.list":
                    isDataChanged = true;
                    break;
            }
            if (isDataChanged) {
                final int searchMode = getSearchMode();
                final boolean isNormalSearch = searchMode == -1;
                // While a search is active, its results are kept and the broadcast does nothing
                // here.
                if (isNormalSearch) {
                    onResult(getInstanceList());
                }
            }
        } catch (Throwable t) {
            Logger.error("TracksFragment", "onReceiveBroadcast", t);
        }
    }

    @Override
    public void onDataChanged() {
        try {
            final int searchMode = getSearchMode();
            final boolean isNormalSearch = searchMode == -1;
            // Like the broadcast path, this refresh is skipped during a title or time search.
            if (isNormalSearch) {
                loadData(getInstanceList(), true, true, false, true);
            }
        } catch (Throwable t) {
            Logger.error("TracksFragment", "refreshDataByTimestamp", t);
        }
    }

    @Override
    protected void loadPage(int page) {
        // The page number is ignored, so every page request reruns a full loadItems.
        loadItems(false);
    }

    @Override
    protected void loadItems(boolean isNew) {
        flagV = true;
        getSearchMode();
        showProgress();
        AppUtils.hideKeyboard(activity, searchTitleInput);
        // Example: title "" with hour "09" takes the search branch; title "" with hour "" takes
        // TracksLoader.
        if ((titleQuery == null || titleQuery.isEmpty()) && (hourQuery == null || hourQuery.isEmpty())) {
            new TracksLoader(getContext(), getDataSource(), dataListener, isNew).execute();
        } else {
            // Mode 110 sends only the title, with blank hour and minute. Any other mode sends hour
            // and minute with a blank title, and the boolean is true only for the time search.
            boolean isTitleSearch = getSearchMode() == 110;
            new TracksSearchLoader(getContext(), null, dataListener,
                    isTitleSearch ? "" : hourQuery,
                    isTitleSearch ? "" : minuteQuery,
                    isTitleSearch ? titleQuery : "",
                    !isTitleSearch, isNew).execute();
        }
    }

    @Override
    public void callMethod(int tag) {
        try {
            // The tag is ignored; any callback reloads the list.
            reloadData();
        } catch (Throwable t) {
            Logger.error("TracksFragment", "callMethod", t);
        }
    }

    // ONCLICK LISTENERS FOR SEARCHING -------------------------------------------------------------

    public boolean onSearchTitleKey(View view, int keyCode, KeyEvent keyEvent) {
        final int eventAction = keyEvent.getAction();
        // Only an Enter key-down searches. Other keys return false, so the field still handles
        // them.
        if (eventAction == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
            // The typed title replaces any time search.
            titleQuery = searchTitleInput.getText() != null ? searchTitleInput.getText().toString() : null;
            hourQuery = "";
            minuteQuery = "";
            searchBy(true, false);
            return true;
        }
        return false;
    }

    public boolean onSearchTitleTouch(View view, MotionEvent event) {
        final int eventAction = event.getAction();
        if (eventAction == MotionEvent.ACTION_UP) {
            // Hit test for the right-hand compound drawable (index 2): the touch's raw X must be
            // at or past the field's right edge minus that drawable's width.
            if (event.getRawX() >= searchTitleInput.getRight() - searchTitleInput.getCompoundDrawables()[2].getBounds().width()) {
                try {
                    titleQuery = searchTitleInput.getText() != null ? searchTitleInput.getText().toString() : null;
                    // With text in the field, the icon clears it and keeps the field open and
                    // focused for new input, then refreshList runs.
                    if (titleQuery != null && !titleQuery.isEmpty()) {
                        searchTitleInput.setText("");
                        searchTitleInput.requestFocus();
                        AppUtils.showKeyboard(activity);
                        refreshList();
                    } else {
                        // With an empty field, the icon closes the bar. Normal mode only calls
                        // showDetails; otherwise searchBy resets the mode to -1 and reloads.
                        searchTitleInput.setVisibility(View.GONE);
                        searchLayout.setVisibility(View.GONE);
                        AppUtils.hideKeyboard(activity, searchTitleInput);
                        if (getSearchMode() == -1) {
                            showDetails();
                        } else {
                            searchBy(false, true);
                        }
                    }
                } catch (Throwable t) {
                    Logger.error("TracksFragment", "closeSearchByTitle", t);
                }
                // Returning true consumes the touch, so the field does not also handle it.
                return true;
            }
        }
        return false;
    }

    public boolean onSearchTimeTouch(View view, MotionEvent event) {
        final int eventAction = event.getAction();
        if (eventAction == MotionEvent.ACTION_UP) {
            // The same right-drawable hit test as the title field.
            if (event.getRawX() >= searchTimeView.getRight() - searchTimeView.getCompoundDrawables()[2].getBounds().width()) {
                try {
                    searchTimeView.setVisibility(View.GONE);
                    searchLayout.setVisibility(View.GONE);
                    if (getSearchMode() == -1) {
                        showDetails();
                    } else {
                        searchBy(false, true);
                    }
                } catch (Throwable t) {
                    Logger.error("TracksFragment", "closeSearchByTime", t);
                }
                return true;
            } else {
                // Any other touch-up on the time field opens the picker and returns false.
                displayTimeDialog();
            }
        }
        return false;
    }

    // METHODS FOR INSTANCIATING THE ADAPTER AND GETTING DATA --------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            super.onCreateView(inflater, container, savedInstanceState);
            final View view = inflater.inflate(R.layout.playlist_fragment, container, false);
            saveSearchMode(-1);
            // Registers the cached tracks source and an adapter that takes this fragment as its
            // position listener.
            setUpBaseWithIds(20, R.string.drawer_playlist, false,
                    view, CacheManager.tracksSource(), new TracksAdapter(getContext(), this));
            searchLayout = view.findViewById(R.id.searchLayout);
            // Both search fields and their container start hidden until a menu item shows them.
            searchLayout.setVisibility(View.GONE);

            searchTitleInput = view.findViewById(R.id.searchTitle);
            searchTitleInput.setVisibility(View.GONE);
            searchTitleInput.setOnKeyListener(this::onSearchTitleKey);
            searchTitleInput.setOnTouchListener(this::onSearchTitleTouch);

            searchTimeView = view.findViewById(R.id.searchTime);
            searchTimeView.setVisibility(View.GONE);
            searchTimeView.setOnTouchListener(this::onSearchTimeTouch);

            flagR = true;
            return view;
        } catch (Throwable t) {
            Logger.error("TracksFragment", "onCreateView", t);
            showErrorLoading();
            return null;
        }
    }

    // SHOW OPTIONS TO DIFFERENT PAGES -------------------------------------------------------------

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        try {
            final int id = menuItem.getItemId();

            // Title search shows only the title field, cleared and focused, with the keyboard
            // open; the search waits for Enter.
            if (id == R.id.menu_search_title) {
                Analytics.trackEvent(
                        getString(R.string.analytics_category_app),
                        getString(R.string.analytics_location_meniu_options),
                        getString(R.string.drawer_search_title));
                searchLayout.setVisibility(View.VISIBLE);
                searchTitleInput.setVisibility(View.VISIBLE);
                searchTimeView.setVisibility(View.GONE);
                searchTitleInput.setText("");
                searchTitleInput.requestFocus();
                AppUtils.showKeyboard(activity);
                return true;
            }

            // Time search shows only the time field, cleared, and opens the picker at once.
            if (id == R.id.menu_search_hour) {
                Analytics.trackEvent(
                        getString(R.string.analytics_category_app),
                        getString(R.string.analytics_location_meniu_options),
                        getString(R.string.drawer_search_time));
                searchLayout.setVisibility(View.VISIBLE);
                searchTimeView.setVisibility(View.VISIBLE);
                searchTitleInput.setVisibility(View.GONE);
                searchTimeView.setText("");
                displayTimeDialog();
                return true;
            }
        } catch (Throwable t) {
            Logger.error("TracksFragment", "onOptionsItemSelected", t);
        }
        // Other ids, and any item whose handling threw, go to the base class.
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        try {
            super.onPause();
            // Dismisses any open picker so it is not left showing while the fragment is paused.
            if (timeDialog != null) timeDialog.dismiss();
        } catch (Throwable t) {
            Logger.error("TracksFragment", "onPause", t);
        }
    }
}
