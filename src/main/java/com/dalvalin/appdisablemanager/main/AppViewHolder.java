/*
 * Caches a list row's views so the adapter can reuse rows. When given no view, from inflates a new
 * row and stores the holder as its tag; otherwise it reads the holder back from the recycled
 * view's tag, so any view passed in must have been made by from.
 */
package com.dalvalin.appdisablemanager.main;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import com.dalvalin.appdisablemanager.R;

public class AppViewHolder {
	public CheckBox mCheckBox;
	public ImageView iconView;
	public AppEntry app;
	public View rootView;
	public TextView mTextView;

	public static AppViewHolder from(LayoutInflater inflater, View pView) {
		View view = pView;
		AppViewHolder holder = null;
		if (view == null) {
			view = inflater.inflate(R.layout.app_list_entry_view_v2, null);
			holder = new AppViewHolder();
			holder.rootView = view;
			holder.mTextView = ((TextView) view.findViewById(R.id.entry_name));
			holder.iconView = ((ImageView) view.findViewById(R.id.entry_icon));
			holder.mCheckBox = ((CheckBox) view.findViewById(R.id.entry_checkbox));
			view.setTag(holder);
		} else {
			holder = (AppViewHolder) view.getTag();
		}
		return holder;
	}
}
