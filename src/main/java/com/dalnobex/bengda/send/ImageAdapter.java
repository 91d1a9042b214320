package com.dalnobex.bengda.send;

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

public class ImageAdapter extends BaseAdapter {
    BaseActivity baseActivity;
    List<ImagePath> lists;
    ImageLoader imageLoader;
    DisplayImageOptions options;

    public ImageAdapter(BaseActivity baseActivity, List<ImagePath> lists) {
        this.baseActivity = baseActivity;
        this.lists=lists;
        imageLoader = ImageLoader.getInstance();
        options = baseActivity.application.imageOption();
    }

    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public ImagePath getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the entry's own id, so the add-button entry reports -1.
        return lists.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImagePath imagePath = lists.get(position);
        View imageView = baseActivity.getLayoutView(R.layout.item_add_image);
        ImageView displayImage = (ImageView) imageView.findViewById(R.id.imageView);
        View addBtnLayout = imageView.findViewById(R.id.addBtnLayout);
        if(imagePath.getId() != -1){
            addBtnLayout.setVisibility(View.GONE);
            displayImage.setVisibility(View.VISIBLE);
            if (imagePath.getIsHttp() == 0) {
                imageLoader.displayImage("file://" + imagePath.getUrl(), displayImage, options);
            } else {
                imageLoader.displayImage(imagePath.getUrl(), displayImage, options);
            }
        }else{
            addBtnLayout.setVisibility(View.VISIBLE);
            displayImage.setVisibility(View.GONE);
        }
        return imageView;
    }
}
