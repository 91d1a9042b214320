/*
 * Base for the item renderers of a bengda list. The constructor measures the screen once and keeps
 * the shared image loader and options. getView creates or reuses a row view with its
 * BengDaViewHolder, fills the common fields, then hands the holder to the subclass's initData for
 * content of its own type. getType is the key an adapter registers the provider under, and
 * showAreaOwId and isDetail are plain settings read during getView, so callers set them before
 * asking for views.
 */
package com.dalnobex.bengda.provider;

import android.util.DisplayMetrics;
import android.view.View;

import com.dalnobex.bengda.BaseActivity;
import com.dalnobex.bengda.R;
import com.dalnobex.bengda.entity.BengDaInfo;
import com.dalnobex.bengda.tools.BitmapCondense;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 各子类实现怎么显示数据
 */
public abstract class BaseProvider {

    /**
     * Type codes that getType returns and that item types from BengDaInfo.getType are looked up
     * by.
     */
    public final static int VIDOE_TYPE = 1;
    public final static int IMAGE_TYPE = 2;
    public final static int GIF_TYPE = 4;
    public final static int TEXT_TYPE = 3;
    public final static int ERROR_TYPE = 0;
    BaseActivity activity;
    DisplayImageOptions options;
    ImageLoader imageLoader;
    int screenWidth;
    int screenWidth1;
    int screenWidth2;
    int screenWidth3;
    int isDetail;
    int showAreaOwId;

    public BaseProvider(BaseActivity activity) {
        this.activity = activity;

        DisplayMetrics metric = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics( metric );
        screenWidth = metric.widthPixels;     // 屏幕宽度（像素）
        // Three widths narrower than the screen by what DIPtoPX returns for 30, 25 and 20, kept
        // for subclasses to size content against.
        screenWidth3 = screenWidth - BitmapCondense.DIPtoPX( activity, 30 );
        screenWidth2 = screenWidth - BitmapCondense.DIPtoPX( activity, 25 );
        screenWidth1 = screenWidth - BitmapCondense.DIPtoPX( activity, 20 );
        imageLoader = ImageLoader.getInstance();
        options = activity.application.imageOption();
    }

    public void setShowAreaOwId(int showAreaOwId) {
        this.showAreaOwId = showAreaOwId;
    }


    public void setIsDetail(int isDetail) {
        this.isDetail = isDetail;
    }


    public abstract int getType();

    public View getView(int position, View convertView, BengDaInfo bengdaInfo) {
        try {
            BengDaViewHolder bengDaViewHolder;
            if (convertView == null) {
                convertView = activity.getLayoutView( R.layout.item_bengda_info );
                // 使用默认的布局来实现自己的布局
                bengDaViewHolder = new BengDaViewHolder( convertView, activity, isDetail );
                convertView = bengDaViewHolder.convertView;
                convertView.setTag( bengDaViewHolder );
                activity.debugError( "创建 list item view" );
            } else {
                // A reused view must carry a BengDaViewHolder as its tag, or the cast throws and
                // is caught below.
                bengDaViewHolder = (BengDaViewHolder) convertView.getTag();
                activity.debugError( "复用 list item view" );
            }
            // The provider's area id is written into the item before setData so the holder can
            // read it.
            bengdaInfo.setShowAreaOwId( showAreaOwId );
            bengDaViewHolder.setData( bengDaViewHolder, bengdaInfo );
            //这里就是需要不同框架需要实现的接口
            initData( bengDaViewHolder, convertView, bengdaInfo );
        } catch (Exception e) {
            e.printStackTrace();

        }
        return convertView;
    }


    public abstract void initData(BengDaViewHolder holder, View convertView, BengDaInfo bengdaInfo);
}
