/*
 * Builds a ListView that shows one top-level comment followed by its replies, using
 * CommentListAdapter. Replies are marked isChild 1 so CommentHolder draws them as compact lines.
 * Any tap, whether on a row or on a reply line, reports the top-level comment to the listener
 * rather than the tapped reply.
 */
package com.dalnobex.bengda.detail;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalnobex.bengda.BaseActivity;
import com.dalnobex.bengda.entity.CommentInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论区域
 */

public class CommentView {

    BaseActivity baseActivity;

    CommentListAdapter adapter;

    List<CommentInfo> lists;

    OnShowCommInputListener onShowCommInputListener;

    public CommentView(BaseActivity baseActivity, OnShowCommInputListener onShowCommInputListener) {
        super();
        this.baseActivity = baseActivity;
        this.onShowCommInputListener = onShowCommInputListener;

    }

    /**
     * With childs null nothing is added, not even the parent, so the list is empty; an empty
     * childs list gives the parent alone.
     */
    private void initLists(CommentInfo commInfo) {

        if (commInfo.getChilds() != null) {
            lists.add(commInfo);
            for (CommentInfo c : commInfo.getChilds()) {
                // This changes the reply objects themselves, so they stay marked as children after
                // the call.
                c.setIsChild(1);
                lists.add(c);
            }
        }
    }

    public View getView(final CommentInfo commInfo) {
        // Each call builds a new list, adapter and ListView; the fields keep only those from the
        // latest call.
        lists = new ArrayList<CommentInfo>();
        adapter = new CommentListAdapter(baseActivity, lists);
        initLists(commInfo);
        ListView listView = new ListView(baseActivity);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setDividerHeight(0);
        listView.setAdapter(adapter);
        
        adapter.setOnShowCommInputListener(new OnShowCommInputListener() {
            
            @Override
            public void onShow(CommentInfo c) {
                if (onShowCommInputListener != null) {
                    // Passes commInfo, not c, so the listener always gets the top-level comment.
                    onShowCommInputListener.onShow(commInfo);
                }
            }
        });
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (onShowCommInputListener != null) {
                    onShowCommInputListener.onShow(commInfo);
                }
            }
        });
        return listView;
    }

    public interface OnShowCommInputListener {
        public void onShow(CommentInfo commInfo);

    }
}
