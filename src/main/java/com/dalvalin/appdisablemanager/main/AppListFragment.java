/*
 * Shows one tab of the app list; the "type" argument picks user or system apps and defaults to
 * user apps ("downloads"). It shares the AppStateManager singleton and is registered as its
 * refresh listener only between onResume and onPause. Each refresh posts a NotifyRefreshRunnable
 * to the list container, so the adapter rebuilds on the UI thread. Filter mode and search query
 * are passed on to the state manager, and tapping a row opens the system app-details screen for
 * that package.
 */
package com.dalvalin.appdisablemanager.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import com.dalvalin.appdisablemanager.DebugLog;
import com.dalvalin.appdisablemanager.R;

public class AppListFragment extends Fragment
  implements AdapterView.OnItemClickListener, DataRefreshListener
{
  AppListAdapter adapter;
  AppStateManager appState;
  View progressView;
  ListView listView;
  TextView emptyText;
  View listContainer;

  public void refresh()
  {
    // View.post queues the rebuild on the UI thread, whichever thread calls refresh.
    this.listContainer.post(new NotifyRefreshRunnable(this));
  }

  public void setFilterMode(int filterMode)
  {
    this.appState.setFilterMode(filterMode);
  }

  public void setSearchQuery(String query)
  {
    this.appState.setSearchQuery(query);
    // A non-null query switches the empty-list message to the search variant; null restores the
    // plain one.
    if (query != null)
      this.emptyText.setText(R.string.the_app_you_find_not_exists);
    else
      this.emptyText.setText(R.string.empty_apps_data);
  }

  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // Arguments must be set, or getString fails; MainTabActivity gives each tab a bundle holding
    // "type".
    Bundle args = getArguments();
    String filter = args.getString("type");
    if (filter == null) {
      filter = "downloads";
    }
    View rootView = inflater.inflate(R.layout.app_list_fragment, container, false);
    this.emptyText = ((TextView)rootView.findViewById(R.id.empty_list_text));
    this.appState = AppStateManager.getInstance(getActivity());
    // The adapter fills itself at once from the state's current visible entries, which are empty
    // before the first load.
    this.adapter = new AppListAdapter(this.appState, false, filter);

    this.progressView = rootView.findViewById(R.id.progress_view);
    // The progress view stays until a refresh arrives or onResume finds data already there.
    this.progressView.setVisibility(View.VISIBLE);

    this.listContainer = rootView.findViewById(R.id.app_list_container);

    View emptyView = this.listContainer.findViewById(R.id.empty_list_text);
    ListView listView = (ListView)this.listContainer.findViewById(R.id.app_list);
    if (emptyView != null) {
      listView.setEmptyView(emptyView);
    }

    listView.setOnItemClickListener(this);
    listView.setSaveEnabled(true);
    listView.setItemsCanFocus(true);
    listView.setTextFilterEnabled(true);
    this.listView = listView;
    this.listView.setAdapter(this.adapter);
    return rootView;
  }

  public void onDestroy()
  {
    super.onDestroy();
    // The manager is a singleton, so this clears the cached entries and unregisters the package
    // receiver for every fragment that shares it.
    this.appState.onDestroy();
  }

  public void onItemClick(AdapterView adapter, View convertView, int position, long id)
  {
    AppEntry appEntry = this.adapter.getEntry(position);

    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, 
      Uri.fromParts("package", appEntry.info.packageName, null));
    // Pins the intent to the activity that resolves it for this package URI.
    intent.setComponent(intent.resolveActivity(getActivity().getPackageManager()));
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(intent);
  }

  public void onPause()
  {
    DebugLog.debug("AppListFragment"
      , "pause ");
    super.onPause();
    // Unregistering here stops refreshes reaching a paused fragment; the manager's own onPause
    // only logs.
    this.appState.removeListener(this);
    this.appState.onPause();
  }

  public void onResume()
  {
    DebugLog.debug("AppListFragment"
      , "resume ");
    super.onResume();
    this.appState.addListener(this);
    this.appState.onResume();
    // The manager queues a load only on its first resume, so a fragment resuming later may get no
    // refresh; existing rows or a finished load hide the progress view at once.
    if (this.adapter.getCount() > 0 || this.appState.loaded) {
      this.listContainer.setVisibility(View.VISIBLE);
      this.progressView.setVisibility(View.GONE);
    }
  }
}
