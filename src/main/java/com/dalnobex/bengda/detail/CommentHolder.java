/*
 * Builds and fills one comment row inflated from item_user_message. The constructor looks up every
 * view once and adds three reusable picture slots and two reply preview lines, and initData then
 * binds a CommentInfo to them. A comment with isChild 1 shows only the compact child line. Other
 * comments show the head with avatar, name, text, time, floor and pictures. Both kinds end with
 * the reply preview. Because a holder is rebound to different comments, initData sets the
 * visibility of every slot it could have used before rather than relying on the previous state.
 */
package com.dalnobex.bengda.detail;

import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnobex.bengda.BaseActivity;
import com.dalnobex.bengda.R;
import com.dalnobex.bengda.entity.CommentInfo;
import com.dalnobex.bengda.entity.ImagePath;
import com.dalnobex.bengda.provider.ImageClickListener;
import com.dalnobex.bengda.tools.BitmapCondense;
import com.dalnobex.bengda.tools.ComputingTime;
import com.dalnobex.bengda.view.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论的View容器
 */
public class CommentHolder {

    RoundImageView rivHead;
    
    TextView tvUserName;
    
    TextView tvReplyContent;
    LinearLayout llImageContainer;
    
    /**
     * Header part holding avatar, name, content and pictures; hidden for child rows.
     */
    View commHeadLayout;
    
    TextView tvTime;
    
    TextView tvReplyFor;
    
    TextView tvFrom;
    
    TextView tvAreaName;
    
    TextView tvFloor;
    
    BaseActivity baseActivity;
    
    /**
     * Root view of the row; CommentListAdapter returns it and attaches this holder as its tag.
     */
    View mContentView;
    
    /**
     * Compact layout shown instead of commHeadLayout when the comment is a reply row.
     */
    View commentChildLayout;
    
    TextView commChildText;
    
    ImageView ivLike;
    
    /**
     * Holds the TEXT_SIZE preview lines built in the constructor.
     */
    LinearLayout replyMessageContainer;
    
    /**
     * Shown only when there are more replies than TEXT_SIZE, carrying the count of the ones left
     * out.
     */
    TextView moreComementText;
    
    // 显示2条回复layout
    public static final int TEXT_SIZE = 2;
    
    /**
     * Most pictures shown per comment; further entries in pics are not displayed.
     */
    public static final int IMAGE_SIZE = 3;
    
    /**
     * imageViews, imageLayoutViews and gifViews are parallel lists: index i in each refers to the
     * same picture slot, filled in the constructor.
     */
    List<ImageView> imageViews = new ArrayList<ImageView>();
    
    List<View> imageLayoutViews = new ArrayList<View>();
    
    List<View> gifViews = new ArrayList<View>();
    
    /**
     * Reply preview lines, one per index below TEXT_SIZE.
     */
    List<TextView> textViews = new ArrayList<TextView>();
    
    ImageLoader imageLoader = ImageLoader.getInstance();
    
    DisplayImageOptions options;
    
    /**
     * Width in pixels that every picture is drawn at; each height follows from that picture's own
     * aspect ratio.
     */
    int imageWidth;
    
    /**
     * Read only when the child line is tapped, so it may be set after initData.
     */
    CommentView.OnShowCommInputListener onShowCommInputListener;
    
    /**
     * 1 means detail mode: pictures get click listeners and the reply preview is hidden. Any other
     * value, including the default 0, means the opposite.
     */
    int isCommentDetail;
    
    public CommentHolder(BaseActivity baseActivity) {
        super();
        options = baseActivity.application.imageOption();
        this.baseActivity = baseActivity;
        mContentView = baseActivity.getLayoutView(R.layout.item_user_message);
        commHeadLayout = mContentView.findViewById(R.id.commHeadLayout);
        commentChildLayout = mContentView.findViewById(R.id.commentChildLayout);
        commChildText = (TextView) mContentView.findViewById(R.id.commChildText);
        rivHead = (RoundImageView) mContentView.findViewById(R.id.item_user_message_riv_head);
        tvUserName = (TextView) mContentView.findViewById(R.id.item_user_message_tv_name);
        tvReplyContent = (TextView) mContentView.findViewById(R.id.item_user_message_tv_reply_content);
        llImageContainer = (LinearLayout) mContentView.findViewById(R.id.item_user_message_ll_image_container);
        tvTime = (TextView) mContentView.findViewById(R.id.item_user_message_tv_time);
        tvReplyFor = (TextView) mContentView.findViewById(R.id.item_user_message_tv_reply_for);
        tvFrom = (TextView) mContentView.findViewById(R.id.item_user_message_tv_from);
        tvAreaName = (TextView) mContentView.findViewById(R.id.item_user_message_tv_area_name);
        tvFloor = (TextView) mContentView.findViewById(R.id.item_user_message_tv_floor);
        replyMessageContainer = (LinearLayout) mContentView.findViewById(R.id.replyMessageContainer);
        moreComementText = (TextView) mContentView.findViewById(R.id.moreComementText);
        imageWidth = baseActivity.getScreenWidth() - BitmapCondense.DIPtoPX(baseActivity, 70);
        
        // Adds IMAGE_SIZE image layouts to the container up front; initData only toggles and
        // resizes them and never adds views.
        for (int i = 0; i < IMAGE_SIZE; i++) {
            final View view = baseActivity.getLayoutView(R.layout.bengda_image_layout);
            final ImageView imageView = (ImageView) view.findViewById(R.id.contentImage);
            final View gifView = view.findViewById(R.id.gif);
            final View parentView = view.findViewById(R.id.itemImageLayout);
            gifViews.add(gifView);
            imageViews.add(imageView);
            imageLayoutViews.add(parentView);
            llImageContainer.addView(view);
        }
        
        // Reply lines are built in code and made non-focusable, because a focusable child stops a
        // ListView row from receiving item clicks.
        for (int i = 0; i < TEXT_SIZE; i++) {
            final TextView textView = new TextView(baseActivity);
            textView.setTextColor(baseActivity.getResources().getColor(R.color.text_shallow_content));
            textView.setTextSize(12);
            textView.setBackgroundColor(baseActivity.getResources().getColor(R.color.transparen));
            textView.setFocusable(false);
            final LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            mLayoutParams.setMargins(0, BitmapCondense.DIPtoPX(baseActivity, 5), 0, 0);
            textView.setLayoutParams(mLayoutParams);
            textViews.add(textView);
            replyMessageContainer.addView(textView);
        }
        
    }
    
    public void setIsCommentDetail(int isCommentDetail) {
        this.isCommentDetail = isCommentDetail;
    }
    
    public void setOnShowCommInputListener(CommentView.OnShowCommInputListener onShowCommInputListener) {
        this.onShowCommInputListener = onShowCommInputListener;
    }
    
    public void initData(final CommentInfo commInfo) {
        // CommentView marks replies with isChild 1; such rows show only the formatted line.
        if (commInfo.getIsChild() == 1) {
            commHeadLayout.setVisibility(View.GONE);
            // ------------child
            commentChildLayout.setVisibility(View.VISIBLE);
            commChildText.setVisibility(View.VISIBLE);
            commChildText.setText(CommentAdapter.formatCommentContent(commInfo, baseActivity));
            // Lets clickable spans in the formatted text react to taps.
            commChildText.setMovementMethod(LinkMovementMethod.getInstance());
            // Tapping the line passes this comment to the listener to open the reply input; with
            // no listener the tap is ignored.
            commChildText.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if (onShowCommInputListener != null) {
                        onShowCommInputListener.onShow(commInfo);
                    }
                }
            });
        } else {
            commHeadLayout.setVisibility(View.VISIBLE);
            commentChildLayout.setVisibility(View.GONE);
            // 头像
            imageLoader.displayImage(commInfo.getAvatar(), rivHead, options);
            // 用户名
            tvUserName.setText(commInfo.getNickname());
            
            // 评论内容
            tvReplyContent.setText(commInfo.getContent().getContent());
            // 时间
            tvTime.setText(ComputingTime.calculateInvalidTime(commInfo.getTime() * 1000L));
            // 地址
            tvAreaName.setVisibility(View.GONE);
            // Like the area, the from and reply-for labels stay hidden for every head row.
            tvFrom.setVisibility(View.GONE);
            tvReplyFor.setVisibility(View.GONE);
            
            // An avatar tap opens the author's profile by uid.
            rivHead.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    baseActivity.goUserInfo(commInfo.getUid());
                }
            });
            
            // Floor label; for example, floor 3 gives 第3楼.
            tvFloor.setText("第" + commInfo.getFloor() + "楼");
            
            // 图片
            
            if (commInfo.getContent().getPics() != null && commInfo.getContent().getPics().size() != 0) {
                
                // Hides all three slots first, so a recycled holder doesn't keep pictures from a
                // comment that had more of them.
                for (int i = 0; i < IMAGE_SIZE; i++) {
                    imageLayoutViews.get(i).setVisibility(View.GONE);
                }
                llImageContainer.setVisibility(View.VISIBLE);
                // Shows min(pics, 3) slots; for example, five pictures fill slots 0 to 2 and the
                // rest are not shown.
                for (int i = 0; i < Math.min(commInfo.getContent().getPics().size(), IMAGE_SIZE); i++) {
                    imageLayoutViews.get(i).setVisibility(View.VISIBLE);
                    ImagePath imagePath = commInfo.getContent().getPics().get(i);
                    // 设置图片大小
                    final float cHeightf = imagePath.getHeight();
                    final float cWidthf = imagePath.getWidth();
                    // The height keeps the picture's aspect ratio at imageWidth. For example, a
                    // 400×300 picture at imageWidth 870 gives 300 / 400 × 870 = 652.5, truncated
                    // to 652.
                    final int cHeight = (int) (cHeightf / cWidthf * imageWidth);
                    final LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(imageWidth, cHeight);
                    ll.setMargins(0, BitmapCondense.DIPtoPX(baseActivity, 10), 0, 0);
                    // FIT_XY stretches the bitmap to exactly this box, which already has the
                    // picture's ratio.
                    imageViews.get(i).setScaleType(ImageView.ScaleType.FIT_XY);
                    imageLayoutViews.get(i).setLayoutParams(ll);
                    imageLoader.displayImage(imagePath.getUrl(), imageViews.get(i), options);
                    
                    // Picture taps get a listener only in detail mode; the listener receives the
                    // whole pics list and this slot's index.
                    if (isCommentDetail == 1) {
                        imageViews.get(i).setOnClickListener(
                                new ImageClickListener(baseActivity, commInfo.getContent().getPics(), i));
                    }
                    
                    // The gif badge is set both ways because slots are reused across comments.
                    if (imagePath.getIsGif() == 1) {
                        gifViews.get(i).setVisibility(View.VISIBLE);
                    } else {
                        gifViews.get(i).setVisibility(View.GONE);
                    }
                }
            } else {
                llImageContainer.setVisibility(View.GONE);
            }
        }
        // 二级回复
        if (commInfo.getChilds() != null && commInfo.getChilds().size() != 0) {
            // In detail mode CommentView already lists every reply as its own row, so the preview
            // and the more-replies text stay hidden.
            if (isCommentDetail == 1) {
                replyMessageContainer.setVisibility(View.GONE);
                moreComementText.setVisibility(View.GONE);
            } else {
                replyMessageContainer.setVisibility(View.VISIBLE);
                for (int i = 0; i < TEXT_SIZE; i++) {
                    textViews.get(i).setVisibility(View.GONE);
                }
                final int childSize = Math.min(commInfo.getChilds().size(), TEXT_SIZE);
                
                // For example, 5 replies show 2 lines plus 更多3条回复, meaning 3 more replies.
                if (commInfo.getChilds().size() > TEXT_SIZE) {
                    moreComementText.setVisibility(View.VISIBLE);
                    moreComementText.setText("更多" + (commInfo.getChilds().size() - TEXT_SIZE) + "条回复");
                } else {
                    moreComementText.setVisibility(View.GONE);
                }
                
                for (int i = 0; i < childSize; i++) {
                    final CommentInfo childInfo = commInfo.getChilds().get(i);
                    textViews.get(i).setVisibility(View.VISIBLE);
                    textViews.get(i).setText(CommentAdapter.formatCommentContent(childInfo, baseActivity));
                    textViews.get(i).setMovementMethod(LinkMovementMethod.getInstance());
                    // The movement method makes the line focusable again.
                    textViews.get(i).setFocusable(false);
                }
            }
        } else {
            // With no replies, both preview parts are hidden so a reused row loses the previous
            // comment's replies.
            replyMessageContainer.setVisibility(View.GONE);
            moreComementText.setVisibility(View.GONE);
        }
        
    }
}
