/*
 * Shows each area as its name, its cover image loaded with rounded options, and a check box. The
 * check box drawable depends on selectIndex, which the activity sets and then follows with
 * notifyDataSetChanged. Row views are reused through a ViewHolder kept in the view tag.
 */
package com.dalnobex.bengda.send;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnobex.bengda.BaseActivity;
import com.dalnobex.bengda.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SelectAreaAdapter extends BaseAdapter {
    BaseActivity baseActivity;
    List<AreaInfo> lists;
    ImageLoader imageLoader;
    DisplayImageOptions options;
    /**
     * -1 matches no position, so no row is marked until setSelectIndex is called.
     */
    int selectIndex = -1;

    public SelectAreaAdapter(BaseActivity baseActivity, List<AreaInfo> lists) {
        this.baseActivity = baseActivity;
        this.lists = lists;
        imageLoader = ImageLoader.getInstance();
        options = baseActivity.application.roundImageOptions(5);
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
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
        // Every row reports id 0, so item ids do not tell areas apart; callers use the position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when there is no recycled view; otherwise its looked-up
        // children come back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = baseActivity.getLayoutView(R.layout.item_select_area_layout);
            holder.areaImage = (ImageView) convertView.findViewById(R.id.areaImage);
            holder.areaText = (TextView) convertView.findViewById(R.id.areaText);
            holder.selectBox = (TextView) convertView.findViewById(R.id.selectBox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AreaInfo areaInfo = lists.get(position);
        holder.areaText.setText(areaInfo.getName());
        imageLoader.displayImage(areaInfo.getCover(), holder.areaImage, options);
        // Both branches set the background, because a recycled view may still show the mark of the
        // row it held before.
        if (selectIndex == position) {
            holder.selectBox.setBackgroundResource(R.drawable.select_tag_check_bg_true);
        } else {
            holder.selectBox.setBackgroundResource(R.drawable.select_tag_check_bg);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView areaImage;
        TextView areaText, selectBox;
    }
}
