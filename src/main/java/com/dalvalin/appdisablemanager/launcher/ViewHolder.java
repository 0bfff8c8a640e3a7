/*
 * Caches a grid cell's views and bound entry in the view's tag, so recycled cells skip
 * findViewById.
 */
package com.dalvalin.appdisablemanager.launcher;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvalin.appdisablemanager.R;

public class ViewHolder {

    public View rootView;
    public TextView titleView;
    public ImageView iconView;
    public AppEntry entry;

    /**
     * A null oldView inflates a new row and stores the holder as its tag. Otherwise the existing
     * tag is returned, so oldView must come from an earlier obtain call.
     */
    public static ViewHolder obtain(LayoutInflater inflater, View oldView) {

        ViewHolder holder;
        if (oldView == null) {
            // Inflated with a null parent, so the row gets no layout params from the grid.
            View view = inflater.inflate(R.layout.item_applistrow2, null);

            holder = new ViewHolder();
            holder.rootView = view;

            holder.titleView = (TextView) view.findViewById(R.id.row_title);
            holder.iconView = (ImageView) view.findViewById(R.id.icon);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) oldView.getTag();
        }
        return holder;
    }

}
