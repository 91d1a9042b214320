/*
 * Renders TagInfo rows for SelectTagActivity, showing each tag's name and a checked or unchecked
 * box background. It reads the list passed to its constructor directly, so the activity's changes
 * appear after notifyDataSetChanged.
 */
package com.dalnobex.bengda.send;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalnobex.bengda.BaseActivity;
import com.dalnobex.bengda.R;

import java.util.List;

public class SelectTagAdapter extends BaseAdapter{

    BaseActivity baseActivity;
    List<TagInfo> lists;

    public SelectTagAdapter(BaseActivity baseActivity, List<TagInfo> lists){
        this.baseActivity = baseActivity;
        this.lists = lists;
    }

    @Override
    public int getCount(){
        return lists.size();
    }

    @Override
    public Object getItem(int position){
        return lists.get(position);
    }

    @Override
    public long getItemId(int position){
        // Every row reports id 0; the activity's click handler works from the position instead.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        ViewHolder holder;
        // Recycled rows reuse the ViewHolder stored in the view's tag, which avoids inflating the
        // layout and looking up the views again.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = baseActivity.getLayoutView(R.layout.item_select_tag);
            holder.tagText = (TextView) convertView.findViewById(R.id.tagText);
            holder.selectBox = (TextView) convertView.findViewById(R.id.selectBox);
            convertView.setTag(holder);
        } else{
            holder = (ViewHolder) convertView.getTag();

        }
        TagInfo tagInfo = lists.get(position);
        holder.tagText.setText(tagInfo.getName());
        // Only an isCheck of exactly 1 shows the checked background; any other value shows
        // unchecked.
        if(tagInfo.getIsCheck() == 1){
            holder.selectBox.setBackgroundResource(R.drawable.select_tag_check_bg_true);
        } else{
            holder.selectBox.setBackgroundResource(R.drawable.select_tag_check_bg);
        }
        return convertView;
    }

    class ViewHolder{
        TextView tagText;
        TextView selectBox;
    }
}
