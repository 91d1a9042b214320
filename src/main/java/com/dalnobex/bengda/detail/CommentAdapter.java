/*
 * Binds the activity's comment list to list rows, reusing each row's CommentHolder through the
 * view tag, and builds the rich text for a comment whose nickname opens that user's profile when
 * tapped. The list is shared with the activity, which calls notifyDataSetChanged after changing
 * it.
 */
package com.dalnobex.bengda.detail;

import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalnobex.bengda.BaseActivity;
import com.dalnobex.bengda.entity.CommentInfo;
import com.dalnobex.bengda.tools.ComputingTime;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CommentAdapter extends BaseAdapter {


    List<CommentInfo> lists;
    BaseActivity baseActivity;


    ImageLoader imageLoader;
    DisplayImageOptions options;

    public CommentAdapter(BaseActivity baseActivity, List<CommentInfo> lists) {
        this.baseActivity = baseActivity;
        this.lists = lists;

        imageLoader = ImageLoader.getInstance();
        options = baseActivity.application.imageOption();
    }

    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public Object getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row id is the comment's id rather than its position.
        return lists.get(position).getId();
    }


    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        CommentHolder holder = null;
        // New rows create a holder and store it as the tag; recycled rows take it back, so a
        // holder is created only for new rows.
        if (convertView == null) {
            holder = new CommentHolder(baseActivity);
            convertView = holder.mContentView;
            convertView.setTag(holder);
        } else {
            holder = (CommentHolder) convertView.getTag();
        }
        final CommentInfo comment = lists.get(position);
        holder.initData(comment);
        return convertView;
    }

    public static SpannableString formatCommentContent(final CommentInfo comment, final BaseActivity context) {
        String content = "";

        final String nickName = comment.getNickname();
        // The time is scaled by 1000 as a long, so large values do not overflow int before being
        // passed to ComputingTime.
        content = content + nickName + "：" + comment.getContent().getContent() + "   " + ComputingTime.calculateInvalidTime(comment.getTime() * 1000L);

        SpannableString spannableString = new SpannableString(content);
        // The span covers the nickname plus the full-width colon: a 3-character name gives range 0
        // to 4.
        spannableString.setSpan(new BdClickableSpan(context, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.goUserInfo(comment.getUid());
            }
        }), 0, nickName.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;


    }


}
