/*
 * Main screen that lists disabled launcher activities in a grid, backed by the shared
 * ActivityState. On resume it registers as a StateListener and resumes loading. Each notification
 * is posted to the UI thread through AppListUpdater. The search text from ACTION_SEARCH intents
 * and the sort mode from Preferences are kept in query and viewMode. Tapping an entry opens
 * InterActivity to start it. On first start, a progress dialog holds back loading until
 * AppStateManager reports through TutorialDismissListener.
 */
package com.dalvalin.appdisablemanager.launcher;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.dalvalin.appdisablemanager.DisableManager;
import com.dalvalin.appdisablemanager.Preferences;
import com.dalvalin.appdisablemanager.R;
import com.dalvalin.appdisablemanager.main.AppStateManager;
import com.dalvalin.appdisablemanager.main.DataRefreshListener;
import com.dalvalin.appdisablemanager.main.MainTabActivity;

public class LauncherActivity extends ActionBarActivity implements AdapterView.OnItemClickListener,
        StateListener, AdapterView.OnItemLongClickListener {

    ActivityState state;
    AppListAdapter adapter;
    /**
     * Set only on first start, together with tutorial and dialog; TutorialDismissListener reads
     * these fields back.
     */
    DataRefreshListener tutorialListener;
    AppStateManager tutorial;

    MenuItem searchItem;
    /**
     * Non-null while the first-start progress dialog is up; onResume skips state.resume until
     * TutorialDismissListener sets it to null.
     */
    DialogFragment dialog;
    boolean searchActive = false;
    // 1 sorts the list by label
    int viewMode = 0;

    /**
     * Current search text; null means no search. SearchExpandListener resets it when the search
     * view collapses.
     */
    String query = null;

    View progressView;
    View contentView;
    GridView gridView;
    TextView emptyView;

    /**
     * ACTION_SEARCH stores the query and shows the no-match empty text; any other action shows the
     * plain empty text. emptyView must already be found, so onCreate calls this after its view
     * lookups.
     */
    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SEARCH.equals(action)) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            setQuery(query);
            emptyView.setText(R.string.emptyTextWithQuery);
        } else {
            emptyView.setText(R.string.applist_emptytext);
        }
    }

    /**
     * A null keyword leaves the current query and list unchanged.
     */
    private void setQuery(String keyword) {
        if (keyword != null) {
            this.query = keyword;
            onStateChanged();
        }
    }

    @Override
    public void onStateChanged() {
        // ActivityState can call this from its loader thread, so the list update is posted to the
        // UI thread.
        this.runOnUiThread(new AppListUpdater(this));
    }

    void showOptionsDialog() {
        DialogFragment dialog = ConfirmDialogFragment.newInstance();
        dialog.show(getSupportFragmentManager(), "dialog");
    }

    public void openRateApp() {
        final Intent rateIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=com.example.appdisablemanager2"));
        rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(rateIntent);
    }

    public void doNothing() {

    }

    /**
     * The dialog is made not cancelable, so only TutorialDismissListener dismisses it.
     */
    DialogFragment createProgressDialog() {
        DialogFragment dialog = InfoDialogFragment.newInstance();
        dialog.show(getSupportFragmentManager(), "dialog");
        dialog.setCancelable(false);
        return dialog;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.launcher);

        state = ActivityState.getInstance(getApplicationContext());
        adapter = new AppListAdapter(state, false);

        progressView = this.findViewById(R.id.progress_container);
        progressView.setVisibility(View.VISIBLE);

        contentView = this.findViewById(R.id.content);

        emptyView = (TextView) contentView.findViewById(R.id.empty);
        GridView gridView = ((GridView) contentView.findViewById(R.id.gridViewApps));

        if (emptyView != null) {
            gridView.setEmptyView(emptyView);
        }

        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);
        gridView.setSaveEnabled(true);
        gridView.setTextFilterEnabled(true);
        this.gridView = gridView;

        this.gridView.setAdapter(adapter);

        final Intent intent = new Intent(this, CheckService.class);
        // id 1 asks CheckService to re-disable every activity recorded as launched each time this
        // screen is created.
        intent.putExtra("id", 1);
        startService(intent);

        handleIntent(getIntent());

        String PREFS_NAME = "launcher";

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // on first start, wait for the app state to load before showing the list
        if (settings.getBoolean("first", true)) {
            tutorial = AppStateManager.getInstance(this);
            dialog = createProgressDialog();
            tutorialListener = new TutorialDismissListener(this);

            tutorial.onResume();
            tutorial.addListener(tutorialListener);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("first", false);
            editor.commit();
        }

        // Restores the saved sort mode; the view-mode menu item toggles and saves it.
        viewMode = Preferences.getSort(this);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_launcher1, menu);

        searchItem = menu.findItem(R.id.menuAppSearch);
        SearchView view = (SearchView) MenuItemCompat.getActionView(searchItem);
        view.setIconifiedByDefault(false);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Ties the search field to this activity's searchable configuration, so submitted text
        // arrives as an ACTION_SEARCH intent.
        view.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        MenuItemCompat.setOnActionExpandListener(searchItem, new SearchExpandListener(this));

        return true;
    }


    @Override
    public void onItemClick(AdapterView av, View view, int pos, long id) {
        // The tag holds the ViewHolder from ViewHolder.obtain; its entry is the one bound in
        // getView.
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        Intent in = new Intent(this, InterActivity.class);
        in.putExtra("pkg", viewHolder.entry.info.packageName);
        in.putExtra("class", viewHolder.entry.info.className);
        in.putExtra("label", viewHolder.entry.label);
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(in);
    }


    @Override
    public boolean onItemLongClick(AdapterView av, View view, int pos, long id) {
        showOptionsDialog();
        return true;
    }


    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {

            case R.id.menuAppMarket:
                Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://search?q=pub:exampledev"));
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(marketIntent);
                return true;

            case R.id.menuRateApp:
                final Intent rateIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.example.appdisablemanager"));
                rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(rateIntent);
                return true;

            case R.id.menuMainSetting:
                Intent settingsIntent = new Intent();
                settingsIntent.setClass(this, MainTabActivity.class);
                startActivity(settingsIntent);
                return true;

            // Toggles viewMode between 0 and 1, saves it, then refreshes the list;
            // onPrepareOptionsMenu titles this item with the other mode.
            case R.id.menuViewMode:
                if (viewMode == 1) {

                    viewMode = 0;
                    Preferences.setSort(getApplicationContext(), viewMode);
                } else {

                    viewMode = 1;
                    Preferences.setSort(getApplicationContext(), viewMode);
                }
                onStateChanged();
                return true;

            case R.id.menuShowHelp:
                DisableManager.getInstance(this).showHelp(this);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // The callback is removed first, so pause can detach ActivityState from DisableManager
        // when no other screen is registered.
        state.removeCallback(this);
        state.pause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem menuItem = menu.findItem(R.id.menuViewMode);
        if (viewMode == 1) {
            menuItem.setTitle(R.string.applist_sort_order_default);
        } else {
            menuItem.setTitle(R.string.applist_sort_order_label);
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // addCallback notifies at once if data is already loaded. Loading resumes only when no
        // first-start dialog is pending.
        state.addCallback(this);
        if (dialog == null) {
            state.resume();
        }

        if (state.isReady()) {
            contentView.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
        }
    }


}
