/*
 * Shows a ListAdapter in a bottom menu whose content BottomBaseMenu takes from getView. The
 * adapter and the row listener can each be set before or after the view is inflated. getView wraps
 * the caller's listener so that every row click ends in dismiss, with or without a listener.
 */
package com.dalnobex.bengda.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dalnobex.bengda.R;

/**
 * Bottom menu listing the adapter's rows above a cancel button. A row click is passed on and then
 * the menu dismisses itself.
 */
public class ScreenMenu extends BottomBaseMenu {

    /**
     * Kept so that getView can apply an adapter that was set before the list existed.
     */
    private ListAdapter adapter;
    private AdapterView.OnItemClickListener onItemClickListener;
    private ListView listView;

    public ScreenMenu(Context context) {
        super(context);
    }

    /**
     * Until getView has run, listView is null and the adapter is only stored; after that it is
     * also handed to the list.
     */
    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        if (listView != null) {
            listView.setAdapter(adapter);
        }
    }

    /**
     * The listener is read at click time, so one set after inflation still takes effect. Returns
     * this for chaining.
     */
    public ScreenMenu setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        return this;
    }

    @Override
    protected View getView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_screen_menu, null);
        // The view is inflated without a parent, so its layout params are set here: full width,
        // and height wrapping the content.
        view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        listView = (ListView) view.findViewById(R.id.screenMenuList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(parent, view, position, id);
                }
                // Dismissal follows the caller's listener, so the listener runs while the menu is
                // still open.
                dismiss();
            }
        });
        view.findViewById(R.id.screenMenuCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    /**
     * Uses the same in and out animation resources as SelectPicMenu.
     */
    @Override
    protected int getInAnimation() {
        return R.anim.roll_out;
    }

    @Override
    protected int getOutAnimation() {
        return R.anim.top_out;
    }
}
