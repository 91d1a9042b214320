/*
 * Holds the views of one post row and binds a BengDaInfo post to them. The constructor looks up
 * every view once and puts the three image slots, their parent layouts and their gif markers into
 * three lists indexed 0 to 2, which ImageProvider later fills. setData writes the author, text,
 * counts, relative time and tags. When isDetail is 1 it also wires follow and like buttons; these
 * call the HTTP managers and, on success, update both the BengDaInfo object and the views. Tapping
 * the avatar in either mode opens the author's info through the activity.
 */
package com.dalnobex.bengda.provider;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnobex.bengda.BaseActivity;
import com.dalnobex.bengda.R;
import com.dalnobex.bengda.config.BdConfig;
import com.dalnobex.bengda.entity.BaseEntity;
import com.dalnobex.bengda.entity.BengDaInfo;
import com.dalnobex.bengda.http.BengDaHttpManage;
import com.dalnobex.bengda.http.UserHttpManager;
import com.dalnobex.bengda.http.httpinterface.AbstractHttpRepsonse;
import com.dalnobex.bengda.login.UserHelper;
import com.dalnobex.bengda.send.TagTextBorder;
import com.dalnobex.bengda.tools.ComputingTime;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BengDaViewHolder extends RecyclerView.ViewHolder {

    TextView timeText;
    ImageView userHead;
    TextView userName;
    TextView contentText;
    View imageSpace1;
    View imageSpace2;
    LinearLayout imageParentLayout;
    TextView titleText;
    TextView areaText;
    LinearLayout tagLayout;
    TextView parseNumText;
    TextView favNumText;
    TextView commNumText;
    LinearLayout parseLayout;
    TextView attentionBtn;

    TextView areaOwText;

    View convertView;
    List<ImageView> listImageViews;
    List<View> listImageParent;
    List<View> listGifText;
    ImageLoader imageLoader;
    DisplayImageOptions options;
    BaseActivity activity;
    int isDetail;// 1  详情  0  列表

    public BengDaViewHolder(View itemView, BaseActivity activity, int isDetail) {
        super(itemView);
        this.activity = activity;
        this.isDetail = isDetail;
        imageLoader = ImageLoader.getInstance();
        options = activity.application.imageOption();
        convertView = itemView;
        // Tagging the item view with this holder lets code that only has the row view get the
        // holder back.
        convertView.setTag(this);
        timeText = (TextView) convertView.findViewById(R.id.timeText);
        userHead = (ImageView) convertView.findViewById(R.id.userHead);
        userName = (TextView) convertView.findViewById(R.id.userName);
        contentText = (TextView) convertView.findViewById(R.id.contentText);
        imageSpace1 = convertView.findViewById(R.id.imageSpace1);
        imageSpace2 = convertView.findViewById(R.id.imageSpace2);
        imageParentLayout = (LinearLayout) convertView.findViewById(R.id.imageParentLayout);
        titleText = (TextView) convertView.findViewById(R.id.titleText);
        areaText = (TextView) convertView.findViewById(R.id.areaText);
        tagLayout = (LinearLayout) convertView.findViewById(R.id.tagLayout);
        parseNumText = (TextView) convertView.findViewById(R.id.parseNumText);
        favNumText = (TextView) convertView.findViewById(R.id.favNumText);
        commNumText = (TextView) convertView.findViewById(R.id.commNumText);
        parseLayout = (LinearLayout) convertView.findViewById(R.id.parseLayout);
        attentionBtn = (TextView) convertView.findViewById(R.id.attentionBtn);
        areaOwText = (TextView) convertView.findViewById(R.id.areaOwText);

        // The three image lists run in parallel: index i in listImageViews, listImageParent and
        // listGifText is the same slot. ImageProvider.adapterView reads all three with one index,
        // so the order of adds must match across the lists.
        listImageViews = new ArrayList<>();
        listImageViews.add((ImageView) convertView.findViewById(R.id.contentImage1));
        listImageViews.add((ImageView) convertView.findViewById(R.id.contentImage2));
        listImageViews.add((ImageView) convertView.findViewById(R.id.contentImage3));

        listImageParent = new ArrayList<>();
        listImageParent.add(convertView.findViewById(R.id.itemImageLayout1));
        listImageParent.add(convertView.findViewById(R.id.itemImageLayout2));
        listImageParent.add(convertView.findViewById(R.id.itemImageLayout3));

        listGifText = new ArrayList<>();
        listGifText.add(convertView.findViewById(R.id.gif1));
        listGifText.add(convertView.findViewById(R.id.gif2));
        listGifText.add(convertView.findViewById(R.id.gif3));

    }

    /**
     * activity, options and isDetail are read from this instance, while the views written are
     * those of the holder argument.
     */
    public void setData(final BengDaViewHolder holder, final BengDaInfo bengDaInfo) {
        // The like listener's success callback reads this tag to get the holder from the clicked
        // view.
        holder.parseLayout.setTag(holder);
        if (TextUtils.isEmpty(bengDaInfo.getAvatar())) {
            holder.userHead.setImageResource(R.mipmap.ic_launcher);
        } else {
            holder.imageLoader.displayImage(bengDaInfo.getAvatar(), holder.userHead, options);
        }
        // The badge shows only when showAreaOwId is set (non-zero) and equals the post author's
        // uid. A value of 0 always hides it.
        if (bengDaInfo.getShowAreaOwId() != 0 && bengDaInfo.getShowAreaOwId() == bengDaInfo.getUid()) {
            holder.areaOwText.setVisibility(View.VISIBLE);
        } else {
            holder.areaOwText.setVisibility(View.GONE);
        }
        holder.userName.setText(bengDaInfo.getNickname());
        holder.contentText.setText(bengDaInfo.getContent());
        holder.titleText.setText(bengDaInfo.getTitle());
        holder.areaText.setText("来自圈子 " + bengDaInfo.getPrefecture_name());
        // Appending "" turns the number into a String, because TextView.setText(int) would treat
        // an int as a string resource id.
        holder.parseNumText.setText(bengDaInfo.getLike_num() + "");
        holder.favNumText.setText(bengDaInfo.getFavorite_num() + "");
        holder.commNumText.setText(bengDaInfo.getComm_num() + "");
        // The time is multiplied by 1000L to get milliseconds. The long literal makes the product
        // long, so a seconds value such as 1500000000 does not overflow int.
        holder.timeText.setText(ComputingTime.calculateInvalidTime(bengDaInfo.getTime() * 1000L));

        // A recycled holder still has the previous post's tag views, so they are cleared before
        // adding. getTags() must return a non-null array; an empty array leaves the row with no
        // tags.
        holder.tagLayout.removeAllViews();
        for (int j = 0; j < bengDaInfo.getTags().length; j++) {
            View view = activity.getLayoutView(R.layout.item_tag_info);
            TextView tag = (TextView) view.findViewById(R.id.tagText);
            tag.setText(bengDaInfo.getTags()[j]);
            // The tag's colour is chosen from its position j, so the same tags in a different
            // order get different colours.
            TagTextBorder.initTagColor(activity, tag, j);
            holder.tagLayout.addView(view);
        }
        if (isDetail == 1) {//评论详情
            // On the user's own post the follow button is hidden and tags and circle are shown. On
            // anyone else's post it is the reverse.
            if (bengDaInfo.getUid() == BdConfig.getUserId()) {//本人
                holder.attentionBtn.setVisibility(View.GONE);
                holder.tagLayout.setVisibility(View.VISIBLE);
                holder.areaText.setVisibility(View.VISIBLE);
            } else {
                holder.tagLayout.setVisibility(View.GONE);
                holder.areaText.setVisibility(View.GONE);
                holder.attentionBtn.setVisibility(View.VISIBLE);
            }
            if (bengDaInfo.getIs_follow() == 1) {
                holder.attentionBtn.setText("已关注");
            } else {
                holder.attentionBtn.setText("关注");
            }
            // The tag holds the action for the next tap: true means follow (not followed yet) and
            // false means unfollow. The listener reads it at click time, so it sees each toggle
            // made by earlier successful calls.
            holder.attentionBtn.setTag(bengDaInfo.getIs_follow() == 0);
            holder.attentionBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UserHelper.isLogin(activity, true)) {
                        final boolean isAttention = (boolean) v.getTag();
                        UserHttpManager.getInstance().setAttention(isAttention, bengDaInfo.getUid(), new AbstractHttpRepsonse() {
                            @Override
                            public void onSucces(Object object, boolean cache) {
                                BaseEntity baseEntity = (BaseEntity) object;
                                // Only s == 1 counts as success. Any other value shows err_str and
                                // leaves the follow state and views unchanged.
                                if (baseEntity.getS() != 1) {
                                    activity.showMsg(baseEntity.getErr_str());
                                } else {
                                    // Flag, tag and label change together, so the next tap sends
                                    // the opposite request.
                                    if (isAttention) {
                                        bengDaInfo.setIs_follow(1);
                                        holder.attentionBtn.setTag(false);
                                        holder.attentionBtn.setText("已关注");
                                    } else {
                                        bengDaInfo.setIs_follow(0);
                                        holder.attentionBtn.setText("关注");
                                        holder.attentionBtn.setTag(true);
                                    }
                                }
                            }
                        });

                    }
                }
            });

            holder.parseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (UserHelper.isLogin(activity, true)) {
                        // Each successful like adds 1 to the local count. No unlike request is
                        // sent here, and a tap that fails leaves the count as it was.
                        BengDaHttpManage.getInstance().postLike(bengDaInfo.getId(), new AbstractHttpRepsonse() {

                            @Override
                            public void onSucces(Object object, boolean cache) {
                                BaseEntity baseEntity = (BaseEntity) object;
                                if (baseEntity.getS() != 1) {
                                    activity.showMsg(baseEntity.getErr_str());
                                } else {
                                    activity.showMsg("点赞成功");
                                    bengDaInfo.setLike_num(bengDaInfo.getLike_num() + 1);
                                    // This holder comes from the tag set on parseLayout at the
                                    // start of setData.
                                    BengDaViewHolder holder = (BengDaViewHolder) v.getTag();
                                    holder.parseNumText.setText("" + bengDaInfo.getLike_num());
                                }
                            }
                        });
                    }
                }
            });
        } else {// 列表
            // In list mode the follow button is always hidden and tags and circle are always
            // shown, whoever wrote the post.
            holder.attentionBtn.setVisibility(View.GONE);
            holder.tagLayout.setVisibility(View.VISIBLE);
            holder.areaText.setVisibility(View.VISIBLE);
        }
        // The avatar listener is set in both modes and uses the uid of the post bound last.
        holder.userHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.goUserInfo(bengDaInfo.getUid());
            }
        });
    }
}
