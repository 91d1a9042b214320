/*
 * Adapter for the pictures attached to a comment being written. Each entry is either the add tile,
 * marked by id -1, or a local picture shown by its path. getView inflates a fresh view on every
 * call and ignores convertView, so rows keep no state between calls.
 */
package com.dalnobex.bengda.detail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dalnobex.bengda.BaseActivity;
import com.dalnobex.bengda.R;
import com.dalnobex.bengda.entity.ImagePath;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 回复图片的适配器
 *
 */
public class CommentImageAdapter extends BaseAdapter {
    
    BaseActivity baseActivity;
    
    List<ImagePath> lists;
    
    ImageLoader imageLoader;

    DisplayImageOptions options;
    
    /**
     * lists is held by reference, so changes made to it elsewhere show after notifyDataSetChanged.
     */
    public CommentImageAdapter (BaseActivity baseActivity, List<ImagePath> lists) {
        super();
        this.baseActivity = baseActivity;
        this.lists = lists;
        
        imageLoader = ImageLoader.getInstance();
        options = baseActivity.application.imageOption();;
    }

    @Override
    public int getCount() {
        // lists must not be null.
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(baseActivity).inflate(R.layout.item_comment_image_layout, null);
        ImagePath imagePath = lists.get(position);
        View addImageLayout = view.findViewById(R.id.addImageLayout);
        View imageLayout = view.findViewById(R.id.imageLayout);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
        // id -1 is the add tile, not a picture; CommentUtil skips the same id when counting and
        // sending.
        if (imagePath.getId() == -1) {
            // 添加按钮
            addImageLayout.setVisibility(View.VISIBLE);
            imageLayout.setVisibility(View.GONE);
        } else {
            addImageLayout.setVisibility(View.GONE);
            imageLayout.setVisibility(View.VISIBLE);
            imageLoader.displayImage("file://" + imagePath.getUrl(), imageView, options);
        }
        return view;
    }
    
}
