/*
 * Base for screens that show a list over a shared loading screen. It switches between progress,
 * empty, no-internet, error and content states by toggling views looked up in setUpBase. It also
 * configures the toolbar and action bar per screen and sends an analytics event for primary or
 * secondary navigation. On resume it compares the data source's timestamp with the last one seen
 * and calls onDataChanged when it differs. Between onStart and onStop a receiver turns a
 * config-update-start broadcast into the progress state.
 */
package ro.bravatra.radio.unique.fragments.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import lib.radio.app.core.data.source.DataSource;
import kit.radio.core.common.utils.AppUtils;
import core.app.shared.base.models.config.display.DisplayConfig;
import lib.radio.common.core.helpers.Analytics;
import kit.radio.core.common.helpers.Logger;
import core.app.shared.base.utils.NavigationHost;
import kit.radio.core.common.helpers.PlaybackState;

import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.unique.activities.base.DrawerActivity;
import ro.bravatra.radio.unique.base.activities.BaseActivity;
import ro.bravatra.radio.unique.base.activities.BaseActivity2;
import ro.bravatra.radio.unique.extensions.app.RSTextView;

public abstract class BaseCompatFragment<T> extends BaseMediaBrowserFragment {

    /**
     * The per-subclass log tag, e.g. "AlarmsFragment-BaseCompatFragment", is built once in the
     * constructor.
     */
    protected final String compatLogTag;
    /**
     * Taken from a BaseActivity2 host in onViewCreated only when that host reports a navigation
     * host; otherwise it stays null.
     */
    protected NavigationHost navigationHost;
    protected RecyclerView recyclerView;
    private View errorView;
    private View loadingScreen;
    private View emptyView;
    private View progressView;
    private View progressImageView;
    private AppCompatImageView emptyImageView;
    private RSTextView emptyTitleView;
    private RSTextView emptyDescriptionView;
    /**
     * Subclasses provide these empty-state texts; blank values make showEmpty use a generic title
     * and hide the description.
     */
    protected String emptyTitleText;
    protected String emptyDescriptionText;
    /**
     * Derived from viewMode in setDisplayConfig. When it is null, onViewCreated falls back to
     * defaultTitleRes and showEmpty to a default image.
     */
    protected DisplayConfig displayConfig;
    protected boolean initialized;
    protected boolean flagR;
    /**
     * Null until the first onResume, which only records the timestamp without calling
     * onDataChanged.
     */
    protected String lastDataTimestamp;
    protected boolean detailsVisible;
    protected boolean flagV;

    /**
     * When this is null, getDataTimestamp returns "" and getInstanceList returns null.
     */
    private DataSource<T> dataSource;

    /**
     * Prevents registering configReceiver twice or unregistering it when not registered; volatile
     * makes each write visible across threads.
     */
    private volatile boolean receiversRegistered;
    /**
     * Holds whichever toolbar setupNavBar last found; setUpNavBar does nothing while it is null.
     */
    protected Toolbar toolbar ;
    /**
     * Found in onViewCreated for BaseActivity hosts, falling back to R.id.RootView when there is
     * no R.id.CoordinatorLayout.
     */
    private View coordinatorRoot = null;

    /**
     * Screen id compared with DrawerActivity.SCREEN_HOME in onViewCreated; it is set together with
     * displayConfig.
     */
    protected int viewMode = 0;
    /**
     * String resource id used as the title when displayConfig is null; 0 leaves the title empty.
     */
    protected int defaultTitleRes = 0;

    public boolean viewReady = false;
    public boolean viewCreated = false;
    protected boolean rootSetUp = false;
    /** The toolbar's close/up button goes back (the home screen turns it off). */
    protected boolean backNavigationEnabled = true;

    /**
     * Only the log tag and state flags are set here; subclasses attach views and the data source
     * later.
     */
    protected BaseCompatFragment(){
        super();

        compatLogTag = getClass().getSimpleName() + "-BaseCompatFragment";
        initialized = false;
        flagR = false;
        lastDataTimestamp = null;
        detailsVisible = false;
        flagV = false;
    }

    private void setUpNavBar(String title, boolean showClose, boolean hideHomeUp) {
        try {
            if (toolbar == null) {
                return;
            }

            // The icon is set or cleared on every call, so a later call without showClose removes
            // a close icon left by an earlier one.
            if (showClose)
                toolbar.setNavigationIcon(R.drawable.close);
            else
                toolbar.setNavigationIcon(null);

            // A fresh listener replaces any previous one on this toolbar each time.
            toolbar.setNavigationOnClickListener(new NavigationClickListener(this));
            toolbar.setTitle(title);

            // The toolbar becomes the action bar, so the getSupportActionBar call below returns
            // the bar it backs.
            if(activity!=null)
                activity.setSupportActionBar(toolbar);
            if(!hideHomeUp) {
                ActionBar ab = activity.getSupportActionBar();
                if (ab != null) {
                    ab.setDisplayShowHomeEnabled(true);
                    ab.setHomeButtonEnabled(true);
                    ab.setDisplayHomeAsUpEnabled(true);
                }
            }
        } catch (Throwable e) {
            Logger.error(compatLogTag, "setUpNavBar", e);
        }
    }

    protected String getDataTimestamp(){
        // Starting with "" means a missing data source or a thrown error yields an empty timestamp
        // rather than null.
        String result = "";
        try{

            if(getDataSource()!=null) {
                result = getDataSource().getTimestamp();
            }

        }catch (Throwable e){
            Logger.error(compatLogTag, "getDataTimestamp", e);
        }

        return result;
    }

    /**
     * The default filter is empty; onStart adds the config-update action to whatever filter this
     * returns.
     */
    protected IntentFilter createIntentFilter(){
        return new IntentFilter();
    }

    /**
     * Returns the data source's current list as is, or null when there is no source or reading it
     * throws, so callers must handle null.
     */
    protected ArrayList<T> getInstanceList(){

        try{

            if(getDataSource()!=null){
                ArrayList<T> result = getDataSource().getItems();
                if(result!=null){
                    result.size();
                }
                return result;
            }

        }catch (Throwable e){
            Logger.error(compatLogTag, "getInstanceList", e);
        }

        return null;
    }

    /**
     * Must run before onViewCreated, which reads viewMode, defaultTitleRes and displayConfig to
     * build the toolbar.
     */
    public void setDisplayConfig(int mode, int defaultTitle){
        viewMode = mode;
        defaultTitleRes = defaultTitle;
        displayConfig = AppUtils.getDisplayConfig(viewMode);
    }

    /**
     * Only the config-update-start action is handled, by switching to the progress state;
     * subclasses that add actions in createIntentFilter override this to handle them.
     */
    protected void onReceiveBroadcast(Context context, Intent intent){
        if(intent==null)
            return;

        try{

            final String action = intent.getAction();
            if (action == null || action.isEmpty()) {
                return;
            }

            switch (action) {

                case "ro.bravatra.radio.impuls.config.update.start":
                    showProgress();
                    return;
            }

        }catch (Throwable e){
            Logger.error(compatLogTag, "onReceiveBroadcast", e);
        }
    }

    protected void setDataSource(DataSource<T> dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Views are found by fixed ids; an id missing from the layout leaves its field null, and each
     * state method skips null views. The method ends in the progress state, so the screen starts
     * as loading.
     */
    protected void setUpBase(View root){

        try{

            recyclerView = root.findViewById(R.id.playlist);
            loadingScreen = root.findViewById(R.id.loadingScreen);
            emptyView = root.findViewById(R.id.loadingEmpty);
            emptyImageView = root.findViewById(R.id.loadingEmptyImage);
            errorView = root.findViewById(R.id.loadingError);
            progressView = root.findViewById(R.id.loadingProgress);
            progressImageView = root.findViewById(R.id.loadingProgressImage);
            emptyTitleView = root.findViewById(R.id.emptyTitle);
            emptyDescriptionView = root.findViewById(R.id.emptyDescription);

            showProgress();
        }catch (Throwable e){
            Logger.error(compatLogTag, "setUpBase", e);
        }
    }

    /**
     * titleRes is loaded only when it is greater than 0, since the plain text passed is empty.
     */
    protected void setupNavBarWithTitleRes(boolean hideHomeUp, int titleRes, boolean canGoto, boolean canBack, boolean showClose){
        setupNavBar(false, hideHomeUp, titleRes, canGoto, canBack, showClose, "");
    }

    /**
     * Passes 0 as titleRes, so an empty or null title leaves the toolbar title blank.
     */
    protected void setupNavBarWithTitle(boolean hideHomeUp, String title, boolean canGoto, boolean canBack, boolean showClose){
        setupNavBar(false, hideHomeUp, 0, canGoto, canBack, showClose, title);
    }

    /**
     * Does nothing before the view exists, because getView() is null then. Otherwise it finds the
     * toolbar, resolves the title, applies it through setUpNavBar and logs analytics.
     */
    protected void setupNavBar(boolean hasToolbarHome, boolean hideHomeUp, int titleRes,  boolean canGoto, boolean canBack, boolean showClose, String plainText){

        try{

            View root = getView();
            if(root==null)
                return;

            if(hasToolbarHome) {
                toolbar = root.findViewById(R.id.toolbarUpHome);
            }
            else {
                toolbar = root.findViewById(R.id.toolbarUp);

                // Only the toolbarUp variant is recolored. mutate() keeps the alpha change from
                // reaching other views that share the same background drawable state.
                if(toolbar!=null && !isMinimalPlayer) {
                    toolbar.setBackgroundColor(getResources().getColor(R.color.color_toolbar));
                    toolbar.getBackground().mutate().setAlpha(255);
                }
            }

            // An explicit plainText takes precedence over titleRes; if both are missing, the title
            // stays empty or null.
            if(plainText==null || plainText.isEmpty()) {
                if (titleRes > 0)
                    plainText = root.getContext().getString(titleRes);
            }

            // The flag is inverted here: hideHomeUp true calls setUpNavBar with false, which
            // enables home-up; false leaves it off. The home toolbar always gets an empty title.
            if(hideHomeUp) {
                setUpNavBar(plainText, showClose, false);
            }
            else{
                setUpNavBar(hasToolbarHome ? "" : plainText, showClose, true);
            }

            // canGoto takes precedence over canBack, and with neither set no event is sent. E.g.
            // AddAlarmFragment passes canGoto false and canBack true, giving a secondary-menu
            // event labeled with the title.
            if(canGoto){
                Analytics.trackEvent(getString(R.string.analytics_category_app), getString(R.string.analytics_location_meniu), plainText);
            }
            else if(canBack){
                Analytics.trackEvent(getString(R.string.analytics_category_app), getString(R.string.analytics_location_meniu_secondary), plainText);
            }

        }catch (Throwable e){
            Logger.error(compatLogTag, "setupNavBar", e);
        }

    }

    public void showDetails(){
        try{

            // detailsVisible is passed inverted as the fade flag, so while it is false, its
            // initial value, the content fades in.
            applyDetailsVisibility(!detailsVisible);

        }catch (Throwable e){
            Logger.error(compatLogTag, "showDetails", e);
        }
    }

    protected void applyDetailsVisibility(boolean fade){

        try{

            try{
                // Once the list is visible the call does nothing, so repeated calls do not restart
                // the fade. A failure in this check is logged and the method continues.
                if((recyclerView!=null && recyclerView.getVisibility()==View.VISIBLE)) {
                    return;
                }

            }catch (Throwable e){
                Logger.error(compatLogTag, "isShowDetails", e);
            }

            if(errorView!=null)
                errorView.setVisibility(View.GONE);
            if(emptyView!=null)
                emptyView.setVisibility(View.GONE);
            if(progressView!=null)
                progressView.setVisibility(View.GONE);


            // Without fade, the loading screen is hidden and both views are reset to full alpha at
            // once.
            if(!fade) {

                if (loadingScreen != null){
                    loadingScreen.setAlpha(1f);
                    loadingScreen.setVisibility(View.GONE);
                }

                if(recyclerView!=null) {
                    recyclerView.setAlpha(1f);
                    recyclerView.setVisibility(View.VISIBLE);
                }

                return;
            }

            if(recyclerView!=null) {
                recyclerView.setAlpha(0f);
                recyclerView.setVisibility(View.VISIBLE);
                // Clearing the listener stops an earlier listener on this view's animator from
                // firing at the end of this fade.
                recyclerView.animate()
                        .alpha(1f)
                        .setDuration(500L)
                        .setListener(null);
            }

            if(loadingScreen!=null) {
                // The loading screen fades out over the same 500 ms. Only at the end is it hidden,
                // its alpha restored to 1 for the next time it is shown, and the logo animation
                // stopped.
                loadingScreen.animate()
                        .alpha(0f)
                        .setDuration(500L)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if(progressView!=null)
                                    progressView.setVisibility(View.GONE);
                                loadingScreen.setVisibility(View.GONE);
                                loadingScreen.setAlpha(1f);
                                if(progressImageView!=null)
                                    progressImageView.clearAnimation();
                            }
                        });
            }

        }catch (Throwable e){
            Logger.error(compatLogTag, "showDetails", e);
        }

    }

    public void showEmptyView() {
        showEmpty();
    }

    public void setDetailsVisibility(boolean fade) {
        applyDetailsVisibility(fade);
    }

    public void showDetailsWithFade() {
        try {
            applyDetailsVisibility(true);
        } catch (Throwable e) {
            Logger.error(compatLogTag, "showDetailsWithFade", e);
        }
    }

    /**
     * Being offline takes priority, so the no-internet state is shown instead of the empty one.
     */
    public void showEmpty(){
        try{

            if(!PlaybackState.isOnline){
                showNoInternet();
                return;
            }

            if(progressView!=null)
                progressView.setVisibility(View.GONE);

            if(recyclerView!=null)
                recyclerView.setVisibility(View.GONE);
            if(progressImageView!=null)
                progressImageView.clearAnimation();
            if(errorView!=null)
                errorView.setVisibility(View.GONE);

            // The texts are reapplied on each call, which also replaces the no-internet texts set
            // by showNoInternet.
            if(emptyView!=null){
                emptyView.setAlpha(1f);
                emptyView.setVisibility(View.VISIBLE);

                if(emptyTitleView!=null){

                    if(emptyTitleText!=null && !emptyTitleText.isEmpty()){
                        emptyTitleView.setText(emptyTitleText);
                    }
                    else{
                        emptyTitleView.setText(R.string.no_data);
                    }

                }

                if(emptyDescriptionView!=null){

                    if(emptyDescriptionText!=null && !emptyDescriptionText.isEmpty()){
                        emptyDescriptionView.setVisibility(View.VISIBLE);
                        emptyDescriptionView.setText(emptyDescriptionText);
                    }
                    else{
                        emptyDescriptionView.setVisibility(View.GONE);
                    }

                }

            }

            if(emptyImageView!=null){
                // This also replaces the wifi_off image that showNoInternet may have set.
                emptyImageView.setImageResource(displayConfig!=null ? displayConfig.emptyImageRes : R.drawable.database);
            }

            if(loadingScreen!=null){
                loadingScreen.setAlpha(1f);
                loadingScreen.setVisibility(View.VISIBLE);
            }

        }catch (Throwable e){
            Logger.error(compatLogTag, "showEmpty", e);
        }
    }

    /**
     * Shows the error view inside the opaque loading screen, hides the list, empty view and
     * progress, and stops the logo animation.
     */
    public void showErrorLoading(){
        try{
            if(recyclerView!=null)
                recyclerView.setVisibility(View.GONE);
            if(loadingScreen!=null){
                loadingScreen.setAlpha(1f);
                loadingScreen.setVisibility(View.VISIBLE);
            }
            if(progressView!=null)
                progressView.setVisibility(View.GONE);
            if(progressImageView!=null)
                progressImageView.clearAnimation();
            if(errorView!=null) {
                errorView.setAlpha(1f);
                errorView.setVisibility(View.VISIBLE);
            }
            if(emptyView!=null)
                emptyView.setVisibility(View.GONE);

        }catch (Throwable e){
            Logger.error(compatLogTag, "showErrorLoading", e);
        }
    }

    /**
     * Reuses the empty view with fixed no-internet texts and a wifi_off image, hiding the list,
     * error view and progress.
     */
    protected void showNoInternet(){
        try{
            if(recyclerView!=null)
                recyclerView.setVisibility(View.GONE);
            if(loadingScreen!=null){
                loadingScreen.setAlpha(1f);
                loadingScreen.setVisibility(View.VISIBLE);
            }
            if(progressView!=null)
                progressView.setVisibility(View.GONE);
            if(progressImageView!=null)
                progressImageView.clearAnimation();
            if(errorView!=null)
                errorView.setVisibility(View.GONE);
            if(emptyView!=null) {
                emptyView.setAlpha(1f);
                emptyView.setVisibility(View.VISIBLE);

                if(emptyTitleView!=null)
                    emptyTitleView.setText(R.string.dialog_no_internet_title);
                if(emptyDescriptionView!=null)
                    emptyDescriptionView.setText(R.string.dialog_no_internet_text);
                if(emptyImageView!=null) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyImageView.setImageResource(R.drawable.wifi_off);
                }
            }

        }catch (Throwable e){
            Logger.error(compatLogTag, "showNoInternet", e);
        }
    }

    /**
     * The logo animation started here is stopped by the other states and at the end of the content
     * fade.
     */
    protected void showProgress(){
        try{
            if(errorView!=null)
                errorView.setVisibility(View.GONE);
            if(emptyView!=null)
                emptyView.setVisibility(View.GONE);
            if(recyclerView!=null)
                recyclerView.setVisibility(View.GONE);

            if(progressImageView!=null){
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.loading_logo);
                progressImageView.startAnimation(animation);
            }

            if(progressView!=null) {
                progressView.setAlpha(1f);
                progressView.setVisibility(View.VISIBLE);
            }

            if(loadingScreen!=null){
                loadingScreen.setAlpha(1f);
                loadingScreen.setVisibility(View.VISIBLE);
            }

        }catch (Throwable e){
            Logger.error(compatLogTag, "showProgress", e);
        }
    }

    protected DataSource<T> getDataSource() {
        return dataSource;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {

            super.onCreate(savedInstanceState);

            // This keeps the instance across configuration changes, so fields such as
            // lastDataTimestamp and displayConfig survive when the activity is recreated.
            setRetainInstance(true);

        } catch (Throwable e) {
            Logger.error(compatLogTag, "onCreate", e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        try{
            super.onPause();

        }catch (Throwable e){
            Logger.error(compatLogTag, "onPause", e);
        }
    }

    @Override
    public void onResume() {

        try{

            super.onResume();

            // E.g. the first resume reads "a" and only stores it. A later resume reading "b"
            // stores it and calls onDataChanged, while "A" counts as unchanged because the compare
            // ignores case. A null read after a stored value also counts as a change.
            final String timestamp = getDataTimestamp();

            if(lastDataTimestamp ==null){
                lastDataTimestamp = timestamp;
            }
            else if(!lastDataTimestamp.equalsIgnoreCase(timestamp)){

                lastDataTimestamp = timestamp;

                onDataChanged();
            }

        }catch (Throwable e){
            Logger.error(compatLogTag, "onResume", e);
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        try{

            super.onViewCreated(view, savedInstanceState);

            // navigationHost is only taken when the host activity reports having one.
            if(activity instanceof BaseActivity2) {
                BaseActivity2 homeActivity = (BaseActivity2) activity;
                if (homeActivity.hasNavigationHost) {
                    navigationHost = homeActivity.navigationHost;
                }
            }


            if((activity instanceof BaseActivity)){
                coordinatorRoot = activity.findViewById(R.id.CoordinatorLayout);
                if(coordinatorRoot==null){
                    coordinatorRoot = activity.findViewById(R.id.RootView);
                }
            }
            // The first call sets up toolbarUp. The block below sets the nav bar again, using
            // toolbarUpHome when viewMode is 10, and whichever call runs last decides the toolbar
            // field. defaultTitleRes is passed as titleRes, so it must be a string resource id or
            // 0.
            if(!initialized) {

                // With displayConfig.isPrimary true, these calls request no close icon, leave
                // home-up off and send a primary-menu event. With false, they show the close icon,
                // enable home-up and send a secondary-menu event.
                if(displayConfig!=null) {
                    setupNavBarWithTitle(!displayConfig.isPrimary, displayConfig.title, displayConfig.isPrimary, !displayConfig.isPrimary, !displayConfig.isPrimary);
                }
                else{
                    setupNavBarWithTitleRes(false, defaultTitleRes, false, true, false);
                }

                if(viewMode==DrawerActivity.SCREEN_HOME){
                    if(displayConfig!=null) {
                        // The home screen switches to toolbarUpHome with an empty title and no
                        // close icon.
                        setupNavBar(true, false, 0, displayConfig.isPrimary, !displayConfig.isPrimary, false, "");
                    }
                    else{
                        setupNavBar(true, false, 0, true, false, false, "");
                    }
                }
                else{
                    if(displayConfig!=null) {
                        setupNavBarWithTitle(!displayConfig.isPrimary, displayConfig.title, displayConfig.isPrimary, !displayConfig.isPrimary, !displayConfig.isPrimary);
                    }
                    else{
                        setupNavBarWithTitleRes(false, defaultTitleRes, false, true, false);
                    }
                }
            }

        }catch (Throwable e){
            Logger.error(compatLogTag, "onViewCreated", e);
        }

    }

    @Override
    public void onStart() {

        try{

            super.onStart();

            try{

                // The receiver is registered on the host activity. The flag stays false when there
                // is no activity, so the next onStart tries again.
                if(!receiversRegistered) {

                    IntentFilter filter = createIntentFilter();

                    // A subclass returning null still gets a filter carrying the config-update
                    // action.
                    if(filter==null)
                        filter = new IntentFilter();

                    filter.addAction("ro.bravatra.radio.impuls.config.update.start");

                    Activity activity = getActivity();
                    if(activity!=null){
                        activity.registerReceiver(configReceiver, filter);
                        receiversRegistered = true;
                    }

                }

            } catch (Throwable e) {
                Logger.error(compatLogTag, "registerReceivers", e);
            }

        }catch (Throwable e){
            Logger.error(compatLogTag, "onStart", e);
        }
    }

    @Override
    public void onStop() {

        try{

            super.onStop();

            try{

                // The flag is cleared even when there is no activity, so the next onStart
                // registers again.
                if(receiversRegistered && configReceiver!=null) {
                    Activity activity = getActivity();
                    if(activity!=null){
                        activity.unregisterReceiver(configReceiver);
                    }
                    receiversRegistered = false;
                }

            } catch (Throwable e) {
                Logger.error(compatLogTag, "unregisterReceivers", e);
            }

        }catch (Throwable e){
            Logger.error(compatLogTag, "onStop", e);
        }
    }

    /**
     * Drops null intents and empty actions before handing the intent to onReceiveBroadcast, which
     * subclasses can override.
     */
    private BroadcastReceiver configReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent == null) {
                    return;
                }

                final String action = intent.getAction();
                if (action == null || action.isEmpty()) {
                    return;
                }

                onReceiveBroadcast(context, intent);

            } catch (Throwable e) {
                Logger.error(compatLogTag, "onReceive", e);
            }
        }
    };

    /**
     * onResume calls this when the data source timestamp has changed since it was last seen; it is
     * empty here, for subclasses to override.
     */
    public void onDataChanged() {

    }

}
