/*
 * An ArrayAdapter that lets the base class build and bind each row, then gives the row's
 * android.R.id.text1 TextView the primary colour.
 */
package com.selvetra.ixreto.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selvetra.ixreto.R;
import com.selvetra.ixreto.util.ColorUtil;

import java.util.List;

public class SelectClockInRangeAdapter<T> extends ArrayAdapter {

    public SelectClockInRangeAdapter(Context context, int resource) {
        super(context, resource);
    }

    public SelectClockInRangeAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }

    public SelectClockInRangeAdapter(Context context, int resource, Object[] objects) {
        super(context, resource, objects);
    }

    public SelectClockInRangeAdapter(Context context, int resource, int textViewResourceId, Object[] objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public SelectClockInRangeAdapter(Context context, int resource, List objects) {
        super(context, resource, objects);
    }

    public SelectClockInRangeAdapter(Context context, int resource, int textViewResourceId, List objects) {
        super(context, resource, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base adapter reuses convertView when it can and fills in the item text, so only the
        // colour is changed here.
        View view = super.getView(position, convertView, parent);
        String item = (String) getItem(position);

        // The row layout must contain a TextView with id android.R.id.text1; otherwise
        // findViewById returns null and the next call throws a NullPointerException.
        TextView title = view.findViewById(android.R.id.text1);
        title.setTextColor(ColorUtil.getColorById(getContext(), R.color.colorPrimary));

        return view;
    }
}
