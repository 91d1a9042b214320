/*
 * Binds a list of AreaInfo to rows of item_center_hot: a cover image loaded with rounded display
 * options, the name, the description and three counts, each with a text prefix. The adapter keeps
 * the caller's list by reference, so the owner adds to it and then calls notifyDataSetChanged.
 * getItem returns null and getItemId returns 0, so click handlers read rows from their own list by
 * position. getView reuses recycled rows through a ViewHolder stored as the view's tag.
 */
package com.dalnobex.bengda.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnobex.bengda.BaseActivity;
import com.dalnobex.bengda.R;
import com.dalnobex.bengda.send.AreaInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CenterHotAdapter extends BaseAdapter {
    BaseActivity baseActivity;
    List<AreaInfo> lists;
    ImageLoader imageLoader;
    DisplayImageOptions options;

    public CenterHotAdapter(BaseActivity baseActivity, List<AreaInfo> lists) {
        this.baseActivity = baseActivity;
        this.lists = lists;

        imageLoader = ImageLoader.getInstance();
        // Built once with the argument 10 and shared by every row's image load.
        options = baseActivity.application.roundImageOptions(10);
    }

    @Override
    public int getCount() {
        // Reads the shared list's size at each call, so rows added by the owner appear after
        // notifyDataSetChanged. The list must not be null.
        return lists.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    class ViewHolder {
        ImageView hotImage;
        TextView titleText;
        TextView descText;
        TextView numText;
        TextView personNumText;
        TextView hotNumText;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        AreaInfo areaInfo = lists.get(position);
        // A new row looks up its six views once and keeps them in the tag. A recycled row reads
        // them back, so the tag must remain a ViewHolder.
        if (convertView == null) {
            convertView = baseActivity.getLayoutView(R.layout.item_center_hot);
            holder = new ViewHolder();
            holder.hotImage = (ImageView)convertView.findViewById(R.id.hotImage);
            holder.titleText = (TextView)convertView.findViewById(R.id.titleText);
            holder.descText = (TextView)convertView.findViewById(R.id.descText);
            holder.numText = (TextView)convertView.findViewById(R.id.numText);
            holder.personNumText = (TextView)convertView.findViewById(R.id.personNumText);
            holder.hotNumText = (TextView)convertView.findViewById(R.id.hotNumText);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // Every field is set again on each call, so a recycled row never keeps the previous area's
        // values.
        imageLoader.displayImage(areaInfo.getCover(), holder.hotImage, options);
        holder.titleText.setText(areaInfo.getName());
        holder.descText.setText(areaInfo.getDesc());
        holder.numText.setText("帖子：" + areaInfo.getPost_num());
        holder.personNumText.setText("成员：" + areaInfo.getMember_num());
        holder.hotNumText.setText("热度：" + areaInfo.getHot_index());

        return convertView;
    }
}
