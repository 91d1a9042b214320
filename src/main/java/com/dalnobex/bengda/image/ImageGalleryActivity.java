/*
 * Shows a list of image paths full-screen, one per page. initialize reads the list and the start
 * position from the intent, using an empty list when none was sent. initView builds the pager,
 * jumps to the start page without animation and updates the indicator on every page change. Each
 * page is a new ImageView loaded through Universal Image Loader with the application's options.
 * destroyItem removes that view again when the pager drops the page.
 */
package com.dalnobex.bengda.image;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnobex.bengda.BaseActivity;
import com.dalnobex.bengda.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Full-screen pager over extra "images" (remote URLs, or local paths without a scheme), opened at
 * "EXTRA_POSITION", with an "n/N" indicator. A tap on an image closes the screen.
 */
public class ImageGalleryActivity extends BaseActivity {

    private ArrayList<String> images;
    private int position;
    private TextView indicatorText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_gallery;
    }

    @Override
    protected void initialize() {
        // A missing extra becomes an empty list, so getCount and showIndicator never see null.
        images = getIntent().getStringArrayListExtra("images");
        if (images == null) {
            images = new ArrayList<>();
        }
        // Without the extra, the gallery opens at index 0, the first image.
        position = getIntent().getIntExtra("EXTRA_POSITION", 0);
    }

    @Override
    protected void initView() {
        indicatorText = (TextView) findViewById(R.id.galleryIndicator);
        ViewPager viewPager = (ViewPager) findViewById(R.id.galleryPager);
        viewPager.setAdapter(new GalleryAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
        // ViewPager clamps the requested item into range, so the indicator reads getCurrentItem
        // rather than position. For example, position 7 with 5 images opens index 4, shown as 5/5.
        // The direct call also sets the label when no page change event fires.
        viewPager.setCurrentItem(position, false);
        showIndicator(viewPager.getCurrentItem());
    }

    private void showIndicator(int index) {
        // index is zero-based, so index 0 of 3 images reads 1/3.
        indicatorText.setText((index + 1) + "/" + images.size());
    }

    class GalleryAdapter extends PagerAdapter {

        private final ImageLoader imageLoader = ImageLoader.getInstance();
        private final DisplayImageOptions options = application.imageOption();

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is its own ImageView, so an identity check is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A fresh view is made for each page and never reused. The pager keeps only nearby
            // pages, and destroyItem removes the others.
            ImageView imageView = new ImageView(that);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            String image = images.get(position);
            imageLoader.displayImage(image.contains("://") ? image : "file://" + image, imageView, options);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
