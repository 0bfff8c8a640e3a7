/*
 * Keeps a view pager and the action bar's tabs in step. Each addTab call stores a TabInfo and adds
 * the action bar tab at the same index, and swiping to a page selects the tab at that position.
 * The constructor attaches this object as the pager's adapter and page-change listener. Tabs
 * should be added only through addTab, since getCount counts the stored list while onPageSelected
 * looks tabs up in the action bar by the same position.
 */
package com.dalvalin.appdisablemanager.main;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

import java.util.ArrayList;

public class TabPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
    
    private final Context context;
    private final ActionBar actionBar;
    private final ViewPager viewPager;
    private final ArrayList tabs = new ArrayList();

    public TabPagerAdapter(ActionBarActivity activity, ActionBar actionBar, ViewPager viewPager) {
        super(activity.getSupportFragmentManager());
        
        this.context = activity;
        this.actionBar = actionBar;
        this.viewPager = viewPager;
        this.viewPager.setAdapter(this);
        this.viewPager.setOnPageChangeListener(this);
    }

    public void addTab(ActionBar.Tab tab, Class clazz, Bundle args) {
        TabInfo tabInfo = new TabInfo(clazz, args);
        
        tabs.add(tabInfo);
        this.actionBar.addTab(tab);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public Fragment getItem(int position) {
        TabInfo tab = (TabInfo)tabs.get(position);
        
        // A new fragment is instantiated by class name whenever the pager asks, and the stored
        // Bundle becomes its arguments.
        return Fragment.instantiate(context, tab.fragmentClass.getName(), tab.args);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        actionBar.selectTab(actionBar.getTabAt(position));
    }
}
