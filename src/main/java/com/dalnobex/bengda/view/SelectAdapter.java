/*
 * Turns a string array into fixed-height TextView rows for a ListView, using each item's index as
 * its id. Rows handed back by the list are reused, and only their text changes. Size, padding,
 * text size, colour and gravity are applied once, when a row is created.
 */
package com.dalnobex.bengda.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalnobex.bengda.R;
import com.dalnobex.bengda.tools.BitmapCondense;

/**
 * One text row per string, for menus such as ScreenMenu. isCenter centres the text, otherwise it
 * starts at the left.
 */
public class SelectAdapter extends BaseAdapter {

    private Context context;
    private String[] items;
    private boolean isCenter;

    public SelectAdapter(Context context, String[] items, boolean isCenter) {
        this.context = context;
        this.items = items;
        this.isCenter = isCenter;
    }

    @Override
    public int getCount() {
        // items must not be null; an empty array gives an empty list.
        return items.length;
    }

    @Override
    public String getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so the ids follow the array's order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is taken to be a TextView made below. It keeps its styling, and only
        // setText runs again.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(context);
            textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    BitmapCondense.DIPtoPX(context, 48)));
            // isCenter is fixed at construction, so setting gravity only on creation is enough for
            // every row.
            textView.setGravity(isCenter ? Gravity.CENTER : Gravity.CENTER_VERTICAL | Gravity.LEFT);
            textView.setPadding(BitmapCondense.DIPtoPX(context, 16), 0, BitmapCondense.DIPtoPX(context, 16), 0);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            textView.setTextColor(context.getResources().getColor(R.color.views_menu_text));
        }
        textView.setText(items[position]);
        return textView;
    }
}
