/*
 * Main screen with two action-bar tabs paged by a ViewPager, each an AppListFragment: user apps
 * ("downloads") and system apps ("system"). Search intents and the view-mode menu item reach only
 * the fragment on the current page, found by the tag its pager gives it, and that fragment passes
 * them on to the shared AppStateManager. The menu also offers help, a store rating page and a
 * publisher search.
 */
package com.dalvalin.appdisablemanager.main;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import com.dalvalin.appdisablemanager.DisableManager;
import com.dalvalin.appdisablemanager.R;

public class MainTabActivity extends ActionBarActivity implements ActionBar.TabListener 
{
  /**
   * Toggled by the view-mode menu item; onPrepareOptionsMenu also uses it to choose that item's
   * title.
   */
  int viewMode = AppStateManager.MODE_ALL;
  ViewPager viewPager;
  ActionBar actionBar;
  TabPagerAdapter pagerAdapter;
  MenuItem searchItem;

  private void handleIntent(Intent intent) {
    // Only search actions carry a query; any other intent is ignored.
    if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
      setSearchQuery(intent.getStringExtra(SearchManager.QUERY));
    }
  }

  public void setFilterMode(int mode) {
    AppListFragment fragment = (AppListFragment)getFragmentForPosition(this.viewPager.getCurrentItem());

    if (fragment != null)
      fragment.setFilterMode(mode);
  }

  public void setSearchQuery(String query) {
    AppListFragment fragment = (AppListFragment)getFragmentForPosition(this.viewPager.getCurrentItem());
    if (fragment != null) {
      fragment.setSearchQuery(query);
    }
  }

  /**
   * Builds the tag that FragmentPagerAdapter gives its pages, for example "android:switcher:7:1"
   * for pager id 7 and item id 1; returns null when no fragment holds that tag.
   */
  public Fragment getFragmentForPosition(int position)
  {
    return getSupportFragmentManager().findFragmentByTag("android:switcher:" + this.viewPager.getId() + ":" + this.pagerAdapter.getItemId(position));
  }

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.tabs_layout);
    this.actionBar = getSupportActionBar();
    this.actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
    this.viewPager = (ViewPager)findViewById(R.id.pager);
    this.pagerAdapter = new TabPagerAdapter(this, this.actionBar, this.viewPager);
    this.viewPager.setAdapter(this.pagerAdapter);
    // AppListFragment reads the "type" value to choose its filter.
    Bundle args = new Bundle();
    args.putString("type", "downloads");
    ActionBar.Tab tab = this.actionBar.newTab();
    tab.setText(R.string.download_tab_name);
    tab.setTabListener(this);
    this.pagerAdapter.addTab(tab, AppListFragment.class, args);
    // A fresh bundle keeps the first tab's "downloads" argument apart from this tab's "system".
    args = new Bundle();
    args.putString("type", "system");
    tab = this.actionBar.newTab();
    tab.setText(R.string.system_tab_name);
    tab.setTabListener(this);
    this.pagerAdapter.addTab(tab, AppListFragment.class, args);
  }

  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.main_actionbar, menu);
    this.searchItem = menu.findItem(R.id.action_search);
    SearchView searchView = (SearchView)MenuItemCompat.getActionView(this.searchItem);
    // Shown expanded; the searchable info ties submitted queries to this activity's component.
    searchView.setIconifiedByDefault(false);
    searchView.setSearchableInfo(((SearchManager)getSystemService(Context.SEARCH_SERVICE)).getSearchableInfo(getComponentName()));
    MenuItemCompat.setOnActionExpandListener(this.searchItem, new SearchCollapseListener(this));
    return true;
  }

  protected void onNewIntent(Intent intent)
  {
    // setIntent keeps getIntent current before the query is handled.
    setIntent(intent);
    handleIntent(intent);
  }

  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean handled = true;
    switch (item.getItemId()) {
    case R.id.action_help:
      DisableManager.getInstance(this).showHelp(this);
      break;
    case R.id.action_rate:
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dalvalin.appdisablemanager"));
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(intent);
      break;
    case R.id.action_more:
      intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:examplepublisher"));
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(intent);
      break;
    case R.id.action_view_mode:
      // The filter is sent before viewMode changes; if the current page has no fragment, the mode
      // still flips.
      if (this.viewMode == AppStateManager.MODE_ALL) {
        setFilterMode(AppStateManager.MODE_DISABLED);
        this.viewMode = AppStateManager.MODE_DISABLED;
      }
      else {
        setFilterMode(AppStateManager.MODE_ALL);
        this.viewMode = AppStateManager.MODE_ALL;
      }
      break;
    default:
      // Other item ids go to the superclass, and its result is returned.
      handled = super.onOptionsItemSelected(item);
    }
    return handled;
  }

  public void onPause()
  {
    super.onPause();
  }

  public boolean onPrepareOptionsMenu(Menu menu)
  {
    super.onPrepareOptionsMenu(menu);
    // The title follows viewMode, so the item reflects the current toggle state.
    MenuItem item = menu.findItem(R.id.action_view_mode);
    if (this.viewMode == AppStateManager.MODE_ALL)
      item.setTitle(R.string.view_system_apps);
    else {
      item.setTitle(R.string.view_download_apps);
    }

    return true;
  }

  public void onResume()
  {
    super.onResume();
  }

  protected void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
  }

  public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft)
  {
  }

  public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft)
  {
    // Selecting a tab moves the pager to the page at the same position.
    this.viewPager.setCurrentItem(tab.getPosition());
  }

  public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft)
  {
  }
}
