/*
 * Binds a user's comments into a RecyclerView, where each row shows the commenter's avatar, name,
 * text, up to three pictures, the original post's title, an area name and a relative time.
 * onCreateViewHolder builds a row and its holder, and the holder creates its three picture slots
 * once. onBindViewHolder attaches the click listeners and then calls setData, which resets every
 * visibility before filling the row, so a recycled row carries nothing over. Taps on the avatar
 * and the post title go to the optional OnUserMessageClickListener with the row position, and a
 * tap anywhere else on the row opens the commented post through the activity.
 */
package com.dalnobex.bengda.message;

import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnobex.bengda.BaseActivity;
import com.dalnobex.bengda.R;
import com.dalnobex.bengda.entity.BengDaInfo;
import com.dalnobex.bengda.entity.CommentInfo;
import com.dalnobex.bengda.entity.ImagePath;
import com.dalnobex.bengda.tools.BitmapCondense;
import com.dalnobex.bengda.view.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class UserMessageRecyclerAdapter extends RecyclerView.Adapter<UserMessageRecyclerAdapter.UserMessageViewHolder> {
    public static final String TAG = "UserMessageAdapter";
    /**
     * The list is kept by reference, not copied, and getItemCount and every bind read it directly,
     * so callers that change it must notify the adapter.
     */
    private ArrayList<CommentInfo> mDataList;
    private BaseActivity mBaseActivity;
    /**
     * Stays null until setOnUserMessageClickListener is called; every handler checks for null, so
     * taps before that do nothing.
     */
    private OnUserMessageClickListener messageClickListener;

    public UserMessageRecyclerAdapter(BaseActivity baseActivity, ArrayList<CommentInfo> dataList) {
        mBaseActivity = baseActivity;
        mDataList = dataList;
    }

    public UserMessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Rows come from BaseActivity.getLayoutView rather than being inflated against parent, and
        // viewType is ignored, so every row uses one layout.
        UserMessageViewHolder holder = new UserMessageViewHolder(mBaseActivity, mBaseActivity.getLayoutView(R.layout.item_user_message));
        return holder;
    }

    public void onBindViewHolder(UserMessageViewHolder holder, final int position) {
        // Each listener captures the bound position as a final value, so a tap reports the
        // position this row had when it was last bound.
        holder.rivHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (messageClickListener != null) {
                    messageClickListener.OnUserHeadClick(position);
                }
            }
        });
        holder.tvReplyFor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (messageClickListener != null) {
                    messageClickListener.OnMessageReplyForClick(position);
                }
            }
        });
        holder.ivLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (messageClickListener != null) {
                    messageClickListener.OnLickClick(position);
                }
            }
        });
        holder.setData(mDataList.get(position));
        holder.getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The post is opened from a fresh BengDaInfo that gets only the post's id, title
                // and content from the comment.
                BengDaInfo bengDaInfo = new BengDaInfo();
                bengDaInfo.setId(mDataList.get(position).getPostid());
                bengDaInfo.setTitle(mDataList.get(position).getPost_title());
                bengDaInfo.setContent(mDataList.get(position).getPost_content());
                mBaseActivity.goBengDaInfo(bengDaInfo);
            }
        });
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getItemCount() {
        return mDataList.size();
    }

    public void setOnUserMessageClickListener(OnUserMessageClickListener messageClickListener) {
        this.messageClickListener = messageClickListener;
    }

    /**
     * Each callback receives the adapter position of the tapped row, not the CommentInfo itself.
     */
    public interface OnUserMessageClickListener {
        void OnUserHeadClick(int position);

        void OnMessageReplyForClick(int position);

        void OnLickClick(int position);
    }

    public static class UserMessageViewHolder extends RecyclerView.ViewHolder {
        /**
         * Number of picture slots built per row; pictures beyond this count are not shown.
         */
        private static final int IMAGE_SIZE = 3;
        View lineView;
        TextView tvReplyFor;
        RoundImageView rivHead;
        TextView tvUserName;
        TextView tvReplyContent;
        LinearLayout llImageContainer;
        TextView tvTime;
        TextView tvFrom;
        TextView tvAreaName;
        TextView tvFloor;
        ImageView ivLike;
        private View mContentView;
        private CommentInfo commentInfo;
        private float density;
        /**
         * Pixel width that every picture is laid out at: the screen width less what DIPtoPX
         * returns for 70, computed once per holder.
         */
        private int maxImageWidht;
        public UserMessageViewHolder(BaseActivity baseActivity, View view) {
            super(view);
            this.baseActivity = baseActivity;
            mContentView = view;
            // holder refers to this same object, so holder.x in setData and showImages is the same
            // field as this.x.
            holder = this;
            rivHead = (RoundImageView) mContentView.findViewById(R.id.item_user_message_riv_head);
            tvUserName = (TextView) mContentView.findViewById(R.id.item_user_message_tv_name);
            tvReplyContent = (TextView) mContentView.findViewById(R.id.item_user_message_tv_reply_content);
            llImageContainer = (LinearLayout) mContentView.findViewById(R.id.item_user_message_ll_image_container);
            tvTime = (TextView) mContentView.findViewById(R.id.item_user_message_tv_time);
            tvReplyFor = (TextView) mContentView.findViewById(R.id.item_user_message_tv_reply_for);
            tvFrom = (TextView) mContentView.findViewById(R.id.item_user_message_tv_from);
            tvAreaName = (TextView) mContentView.findViewById(R.id.item_user_message_tv_area_name);
            tvFloor = (TextView) mContentView.findViewById(R.id.item_user_message_tv_floor);
            ivLike = (ImageView) mContentView.findViewById(R.id.item_user_message_iv_like);
            lineView = mContentView.findViewById(R.id.lineView);
            // The row view and each clickable child carry this holder as their tag.
            mContentView.setTag(this);
            rivHead.setTag(this);
            tvReplyFor.setTag(this);
            ivLike.setTag(this);

            // The slots are built once here and reused on every bind; the lists they go into are
            // field initializers, which run before this constructor body even though they are
            // declared below it.
            for (int i = 0; i < IMAGE_SIZE; i++) {
                View imageview = baseActivity.getLayoutView(R.layout.bengda_image_layout);
                ImageView imageView = (ImageView) imageview.findViewById(R.id.contentImage);
                View gifView = imageview.findViewById(R.id.gif);

                View parentView = imageview.findViewById(R.id.itemImageLayout);
                gifViews.add(gifView);
                imageViews.add(imageView);
                imageLayoutViews.add(parentView);

                llImageContainer.addView(imageview);
            }
            DisplayMetrics metrics = new DisplayMetrics();
            baseActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            density = metrics.density;
            maxImageWidht = baseActivity.getScreenWidth() - BitmapCondense.DIPtoPX(baseActivity, 70);
        }

        UserMessageViewHolder holder;
        List<ImageView> imageViews = new ArrayList<>();
        List<View> imageLayoutViews = new ArrayList<>();
        List<View> gifViews = new ArrayList<>();
        List<TextView> textViews = new ArrayList<>();
        private BaseActivity baseActivity;

        public void setData(CommentInfo commentInfo) {
            // Stored before showImages runs, because showImages reads the picture count, sizes and
            // gif flags from this field.
            this.commentInfo = commentInfo;
            // An empty address shows the options' empty-address image, which replaces a recycled
            // row's avatar.
            ImageLoader.getInstance().displayImage(commentInfo.getAvatar(), holder.rivHead, baseActivity.application.headOptions());
            holder.tvUserName.setText(commentInfo.getNickname());
            holder.tvReplyContent.setText(commentInfo.getContent().getContent());
            holder.showImages(commentInfo.getContent().getPics());
            // Every visibility is set on each bind so a recycled row never keeps the state of the
            // item it last showed; the floor label and like icon are always hidden in this list.
            holder.tvReplyFor.setVisibility(View.VISIBLE);
            holder.tvFrom.setVisibility(View.VISIBLE);
            holder.tvAreaName.setVisibility(View.VISIBLE);
            holder.tvFloor.setVisibility(View.GONE);
            holder.ivLike.setVisibility(View.GONE);
            lineView.setVisibility(View.VISIBLE);
            holder.tvReplyFor.setText("原帖：" + commentInfo.getPost_title());
            holder.tvAreaName.setText(commentInfo.getPrefecture_name());
            // calTime treats getTime as whole seconds since the epoch.
            holder.tvTime.setText(holder.calTime(commentInfo.getTime()));
        }

        public View getContentView() {
            return mContentView;
        }

        public void showImages(List<ImagePath> imageUrls) {
            int i = 0;
            // Hide all slots first, so a row that showed three pictures before and now has one
            // shows only one.
            for (; i < IMAGE_SIZE; i++) {
                imageLayoutViews.get(i).setVisibility(View.GONE);
            }
            // With no pictures the whole container is collapsed and nothing is loaded.
            if (imageUrls == null || imageUrls.isEmpty()) {
                llImageContainer.setVisibility(View.GONE);
                return;
            }
            llImageContainer.setVisibility(View.VISIBLE);
            // Only the first IMAGE_SIZE pictures have slots.
            for (i = 0; i < Math.min(commentInfo.getContent().getPics().size(), IMAGE_SIZE); i++) {
                imageLayoutViews.get(i).setVisibility(View.VISIBLE);
                ImagePath imagePath = commentInfo.getContent().getPics().get(i);
                float height = imagePath.getHeight();
                float width = imagePath.getWidth();
                // Example: a picture 400 wide and 600 high gives a ratio of 1.5, so with
                // maxImageWidht 900 its slot becomes 900 by 1350 pixels.
                float cResult = height / width;
                // scale the image to the full available width, keeping its aspect ratio
                int imageHeight = (int) (maxImageWidht * cResult);
                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(maxImageWidht, imageHeight);
                // Each slot gets a top margin of the pixel value DIPtoPX returns for 10.
                ll.setMargins(0, BitmapCondense.DIPtoPX(baseActivity, 10), 0, 0);
                // FIT_XY stretches the loaded bitmap to exactly the computed box, which already
                // has the picture's ratio.
                imageViews.get(i).setScaleType(ImageView.ScaleType.FIT_XY);
                imageLayoutViews.get(i).setLayoutParams(ll);
                ImageLoader.getInstance().displayImage(imageUrls.get(i).getUrl(), imageViews.get(i),
                        baseActivity.application.imageOption());

                // The gif marker is set both ways because the slots are reused across rows.
                if (imagePath.getIsGif() == 1) {
                    gifViews.get(i).setVisibility(View.VISIBLE);
                } else {
                    gifViews.get(i).setVisibility(View.GONE);
                }
            }
        }
        /**
         * Turns a timestamp in seconds into a relative label using integer division: 90000 seconds
         * ago gives 1天前, 7200 gives 2小时前, exactly 3600 is not greater than 3600 and gives 60分钟前,
         * and 60 or less, including a time in the future, gives 刚刚.
         */
        private String calTime(int lastUpdateTime) {
            long updatetime = lastUpdateTime;
            long nowTime = System.currentTimeMillis();
            nowTime = nowTime / 1000;
            int time = (int) (nowTime - updatetime);
            if (time > 24 * 3600) {
                return time / 24 / 3600 + "天前";
            } else if (time > 3600) {
                return time / 3600 + "小时前";
            } else if (time > 60) {
                return time / 60 + "分钟前";
            } else {
                return "刚刚";
            }
        }

    }
}
