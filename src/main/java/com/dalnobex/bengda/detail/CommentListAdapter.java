/*
 * Adapter turning a flat list of CommentInfo into rows drawn by CommentHolder. A new row gets a
 * holder in detail mode with the current listener, stored as the view's tag. Recycled rows fetch
 * their holder from that tag and are rebound.
 */
package com.dalnobex.bengda.detail;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalnobex.bengda.BaseActivity;
import com.dalnobex.bengda.entity.CommentInfo;

import java.util.List;

public class CommentListAdapter extends BaseAdapter {
    
    BaseActivity baseActivity;
    
    List<CommentInfo> lists;
    
    CommentView.OnShowCommInputListener onShowCommInputListener;
    
    /**
     * Copied into each holder when its row is created, so set it before the list first draws.
     */
    public void setOnShowCommInputListener(CommentView.OnShowCommInputListener onShowCommInputListener) {
        this.onShowCommInputListener = onShowCommInputListener;
    }

    public CommentListAdapter (BaseActivity baseActivity, List<CommentInfo> lists) {
        super();
        this.baseActivity = baseActivity;
        this.lists = lists;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return lists == null ? 0 : lists.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        final CommentInfo commInfo = lists.get(position);
        CommentHolder commentHolder = null;
        if (convertView == null) {
            commentHolder = new CommentHolder(baseActivity);
            // Detail mode: pictures get click listeners and the reply preview is hidden.
            commentHolder.setIsCommentDetail(1);
            commentHolder.setOnShowCommInputListener(onShowCommInputListener);
            commentHolder.initData(commInfo);
            view = commentHolder.mContentView;
            view.setTag(commentHolder);
        } else {
            view = convertView;
            commentHolder = (CommentHolder) view.getTag();
        }
        // Rebinds on every call, since a recycled view's holder still shows the comment it last
        // had.
        commentHolder.initData(commInfo);
        return view;
        
    }
}
