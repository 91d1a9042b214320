/*
 * Renders the followed-users list that AttentionActivity owns. Each row shows the avatar, the
 * nickname and a follow-state button. Tapping a row opens UserInfoActivity for that user, and
 * tapping the button passes the row position to the OnAttentionClickListener given to the
 * constructor. Rows are recycled through an AttentionViewHolder stored as a tag on both the row
 * and its button, so one shared button listener can find which row was tapped.
 */
package com.dalnobex.bengda.attention;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalnobex.bengda.BaseActivity;
import com.dalnobex.bengda.R;
import com.dalnobex.bengda.entity.AttentionMemberInfo;
import com.dalnobex.bengda.user.UserInfoActivity;
import com.dalnobex.bengda.view.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 我的关注适配器
 */

public class AttentionAdapter extends BaseAdapter {

    private static final String TAG = "AttentionAdapter";

    private BaseActivity mBaseActivity;

    /**
     * The caller's list is kept as given, not copied, so changes the activity makes appear after
     * notifyDataSetChanged.
     */
    private ArrayList<AttentionMemberInfo> mDataList;

    private OnAttentionClickListener mOnAttentionClickListener;

    ImageLoader imageLoader;

    private ArrayList<AttentionMemberInfo> getData() {
        return mDataList;
    }

    public AttentionAdapter(@NonNull BaseActivity activity, @NonNull ArrayList<AttentionMemberInfo> list, @NonNull OnAttentionClickListener listener) {
        mBaseActivity = activity;
        imageLoader = ImageLoader.getInstance();
        this.mDataList = list;
        this.mOnAttentionClickListener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int i) {
        return mDataList == null ? null : mDataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the row id.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        Log.d(TAG, "getView: at" + i);
        AttentionViewHolder mViewHolder;
        // A new row is inflated, its views are looked up once, and the holder is stored on both
        // the row and its button so later binds and clicks can find it.
        if (view == null) {
            view = mBaseActivity.getLayoutView(R.layout.item_user_attention);
            mViewHolder = new AttentionViewHolder();
            mViewHolder.rivHead = (RoundImageView) view.findViewById(R.id.item_user_attention_riv_head);
            mViewHolder.tvUserName = (TextView) view.findViewById(R.id.item_user_attention_tv_user_name);
            mViewHolder.tvFocus = (TextView) view.findViewById(R.id.item_user_attention_tv_focus);
            mViewHolder.tvFocus.setTag(mViewHolder);
            // One listener serves every button; it reads the row position from the holder at click
            // time, not from a captured value.
            mViewHolder.tvFocus.setOnClickListener(mAttentionClickListener);
            view.setTag(mViewHolder);
        } else {
            mViewHolder = (AttentionViewHolder) view.getTag();
        }
        // Rebinding updates the holder's position, so a recycled button reports the row it now
        // shows, not the one it first showed.
        mViewHolder.setData(i, mDataList.get(i));

        // Replaced on every bind so that it captures the current position i.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mBaseActivity, UserInfoActivity.class);
                // The user id is passed under the key "extraUid".
                intent.putExtra("extraUid", mDataList.get(i).uid);
                mBaseActivity.startActivity(intent);
            }
        });
        return view;
    }

    /**
     * 我的关注 数据适配类
     */
    class AttentionViewHolder {
        private RoundImageView rivHead;

        private TextView tvUserName;

        private TextView tvFocus;

        private AttentionMemberInfo data;

        /**
         * Stays -1 until setData binds the holder to a row.
         */
        private int position = -1;


        public void setData(int i, AttentionMemberInfo data) {
            position = i;
            this.data = data;
            // An empty address shows the options' empty-address image, which replaces a recycled
            // row's avatar.
            imageLoader.displayImage(data.avatar, rivHead, mBaseActivity.application.headOptions());
            tvUserName.setText(data.nickname);
            // Only FOLLOW_STATE_TRUE shows the followed style; any other value shows the "+ 关注"
            // style.
            if (data.is_follow == AttentionMemberInfo.FOLLOW_STATE_TRUE) {
                tvFocus.setText("已关注");
                tvFocus.setTextColor(mBaseActivity.getResources().getColor(R.color.attention_bt_attentioned_text));
                tvFocus.setBackgroundResource(R.drawable.selector_user_attention_btn_bg_attention);
            } else {
                tvFocus.setText("+ 关注");
                tvFocus.setTextColor(mBaseActivity.getResources().getColor(R.color.red_border));
                tvFocus.setBackgroundResource(R.drawable.selector_user_attention_btn_bg);
            }
        }

        public Object getData() {
            return data;
        }
    }

    /**
     * 点击关注  按钮的监听  并转交
     */
    private View.OnClickListener mAttentionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // If the cast or the forwarded call throws, the error is printed and the click is
            // dropped.
            try {
                AttentionViewHolder mViewHolder = (AttentionViewHolder) view.getTag();
                // Passes the position, not the user; AttentionActivity maps it to a uid through
                // its own list.
                mOnAttentionClickListener.onClick(mViewHolder.position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 关注 点击点击监听   转交事件使用
     */
    public interface OnAttentionClickListener {
        /**
         * 点击关注按钮
         *
         * @param position 点击的数据下标
         */
        void onClick(int position);
    }


}
