/*
 * Binds a list of CommentInfo replies to a ListView, drawing each row through
 * UserMessageRecyclerAdapter.UserMessageViewHolder. Taps on a row's head image or body are passed
 * by position to the one OnUserMessageClickListener set through setOnUserMessageClickListener.
 * When no listener is set, the taps are ignored.
 */
package com.dalnobex.bengda.message;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalnobex.bengda.BaseActivity;
import com.dalnobex.bengda.R;
import com.dalnobex.bengda.entity.CommentInfo;
import com.dalnobex.bengda.entity.ImagePath;

import java.util.ArrayList;

public class UserMessageAdapter extends BaseAdapter {
    public static final String TAG = "UserMessageAdapter";
    /**
     * The constructor keeps the caller's list itself, so rows the owner adds show up after
     * notifyDataSetChanged.
     */
    private ArrayList<CommentInfo> mDataList;
    private BaseActivity mBaseActivity;
    private OnUserMessageClickListener messageClickListener;

    public UserMessageAdapter(BaseActivity mBaseActivity, ArrayList<CommentInfo> mDataList) {
        this.mBaseActivity = mBaseActivity;
        this.mDataList = mDataList;
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList == null ? null : mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View contentView, ViewGroup parent) {
        UserMessageRecyclerAdapter.UserMessageViewHolder holder;
        // A new row wraps a freshly inflated item_user_message layout in a holder. A recycled row
        // must carry its holder as the view tag, which the cast relies on.
        if (contentView == null) {
            holder = new UserMessageRecyclerAdapter.UserMessageViewHolder(mBaseActivity, mBaseActivity.getLayoutView(R.layout.item_user_message));
            contentView = holder.getContentView();
        } else
            holder = (UserMessageRecyclerAdapter.UserMessageViewHolder) contentView.getTag();
        // listeners are set on every bind so that recycled rows report their current position
        holder.rivHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (messageClickListener != null) {
                    messageClickListener.onUserHeadClick(position);
                }
            }
        });
        holder.getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (messageClickListener != null) {
                    messageClickListener.onContentClick(position);
                }
            }
        });
        // Binding the data last overwrites whatever a recycled row showed before with this
        // position's entry.
        holder.setData(mDataList.get(position));
        return contentView;
    }

    public void setOnUserMessageClickListener(OnUserMessageClickListener listener) {
        messageClickListener = listener;
    }

    /**
     * getView fires only onUserHeadClick and onContentClick. Positions are indices into the
     * adapter's list.
     */
    public interface OnUserMessageClickListener {
        void onUserHeadClick(int position);

        void onMessageReplyForClick(int position);

        void onImageClick(int position, ImagePath imagePath);

        void onContentClick(int position);
    }
}
