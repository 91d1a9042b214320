/*
 * Binds the picture area of a post for the image item type. initData hides the picture area when
 * the post has no pictures, then branches on isDetail. List mode reuses the holder's three fixed
 * slots: it loads up to three pictures with a URL suffix that depends on the count, and sets the
 * row height from that count. Detail mode rebuilds the area as a vertical stack with one
 * full-width image per picture, each sized to its aspect ratio and opening the gallery on tap.
 * Both paths show a slot's gif marker only when that picture's isGif is 1.
 */
package com.dalnobex.bengda.provider;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalnobex.bengda.BaseActivity;
import com.dalnobex.bengda.R;
import com.dalnobex.bengda.entity.BengDaInfo;
import com.dalnobex.bengda.entity.ImagePath;
import com.dalnobex.bengda.tools.BitmapCondense;

public class ImageProvider extends BaseProvider {

    BaseActivity activity;

    public ImageProvider(BaseActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public int getType() {
        return IMAGE_TYPE;
    }

    @Override
    public void initData(BengDaViewHolder holder, View convertView, final BengDaInfo bengDaInfo) {
        // The cap applies only to the list path. For example, 5 pictures give imageCount 3, while
        // detailView still shows all 5.
        int imageCount = bengDaInfo.getPics().size();
        if (imageCount >= 3) {
            imageCount = 3;
        }
        if (imageCount == 0) {
            holder.imageParentLayout.setVisibility(View.GONE);
        } else {
            holder.imageParentLayout.setVisibility(View.VISIBLE);
        }
        if (isDetail == 1) {//评论详情
            detailView(holder, convertView, bengDaInfo);
        } else {
            adapterView(holder, convertView, bengDaInfo, imageCount);
        }

    }

    private void adapterView(BengDaViewHolder holder, View convertView, final BengDaInfo bengDaInfo, int imageCount) {
        // All three slots are hidden first, so a recycled row that showed 3 pictures and now binds
        // 1 shows only slot 0.
        for (int i = 0; i < holder.listImageParent.size(); i++) {
            holder.listImageParent.get(i).setVisibility(View.GONE);
        }

        for (int i = 0; i < imageCount; i++) {
            holder.listImageParent.get(i).setVisibility(View.VISIBLE);
            // The ImageView tag stores the last URL loaded, so a slot is reloaded only when its
            // URL changes. A null tag becomes "", so the first bind always loads.
            String imageTag = (String) holder.listImageViews.get(i).getTag();
            if (imageTag == null) {
                imageTag = "";
            }
            final ImagePath imagePath = bengDaInfo.getPics().get(i);
            if (!imageTag.equals(bengDaInfo.getPics().get(i).getUrl())) {
                String tag = "";
                // The suffix is chosen by the number of pictures: none for 1, "@300w_300h_1" for 2
                // and "@200w_200h_1" for 3. It is appended to the picture URL.
                switch (imageCount) {
                    case 1:
                        break;
                    case 2:
                        tag = "@300w_300h_1";
                        break;
                    case 3:
                        tag = "@200w_200h_1";
                        break;
                }
                imageLoader.displayImage(imagePath.getUrl() + tag, holder.listImageViews.get(i), options);
            }

            // The tag stores the URL without the suffix, matching the getUrl() comparison above.
            holder.listImageViews.get(i).setTag(imagePath.getUrl());
            if (imagePath.getIsGif() == 1) {
                holder.listGifText.get(i).setVisibility(View.VISIBLE);
            } else {
                holder.listGifText.get(i).setVisibility(View.GONE);
            }
        }
        // One picture gets a fixed 200dp height. Two or three get screenWidth2 / 2 or screenWidth3
        // / 3. With 0 pictures the height is left alone, since the area is hidden.
        switch (imageCount) {
            case 1:
                holder.imageParentLayout.getLayoutParams().height = BitmapCondense.DIPtoPX(activity, 200);
                break;
            case 2:
                holder.imageParentLayout.getLayoutParams().height = screenWidth2 / 2;
                break;
            case 3:
                holder.imageParentLayout.getLayoutParams().height = screenWidth3 / 3;
                break;
        }
    }

    private void detailView(BengDaViewHolder holder, View convertView, final BengDaInfo bengDaInfo) {
        //显示图片
        if (bengDaInfo.getPics().size() != 0) {
            // All earlier children are removed before the stack is rebuilt, so binding the same
            // holder again does not add duplicate images.
            holder.imageParentLayout.setOrientation(LinearLayout.VERTICAL);
            holder.imageParentLayout.removeAllViews();
            int height = 0;
            for (int i = 0; i < bengDaInfo.getPics().size(); i++) {
                View view = activity.getLayoutView(R.layout.bengda_image_layout);
                View parentView = view.findViewById(R.id.itemImageLayout);
                ImageView imageView = (ImageView) view.findViewById(R.id.contentImage);
                View gifView = view.findViewById(R.id.gif);
                final ImagePath imagePath = bengDaInfo.getPics().get(i);
                float picHeight = imagePath.getHeight();
                float picWidth = imagePath.getWidth();
                // The view height keeps the picture's aspect ratio at screenWidth1. For example, a
                // 600×800 picture gives a ratio of 0.75, so a screenWidth1 of 1080 gives 810 px.
                float cResult = picHeight / picWidth;
                int viewHeight = (int) (screenWidth1 * cResult);
                // The running total adds each image's 10dp top margin, matching the margin set
                // below. It becomes the container height at the end, so every stacked image fits.
                height += BitmapCondense.DIPtoPX(activity, 10) + viewHeight;
                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, viewHeight);
                ll.setMargins(0, BitmapCondense.DIPtoPX(activity, 10), 0, 0);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                parentView.setLayoutParams(ll);
                holder.imageParentLayout.addView(view);
                imageView.setTag(imagePath.getUrl());
                // The listener gets the whole picture list and the index i, so the gallery opens
                // at the tapped picture.
                imageView.setOnClickListener(new ImageClickListener(activity, bengDaInfo.getPics(), i));
                imageLoader.displayImage(imagePath.getUrl(), imageView, options);
                if (imagePath.getIsGif() == 1) {
                    gifView.setVisibility(View.VISIBLE);
                } else {
                    gifView.setVisibility(View.GONE);
                }
            }
            holder.imageParentLayout.getLayoutParams().height = height;
        }
    }
}
