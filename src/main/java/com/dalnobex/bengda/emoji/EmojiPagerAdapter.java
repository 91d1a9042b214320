/*
 * Feeds an emoji grid with text emoji, big emoji from local files, or custom emoji from URLs. The
 * setter most recently called with a non-null array sets the mode that getCount, getItem and
 * getView read; before any call the mode is the text one with no items. Views are recycled through
 * two holder types checked by tag class, and each holder keeps the item it displays.
 */
package com.dalnobex.bengda.emoji;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.dalnobex.bengda.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.shendou.emojicon.EmojiconTextView;
import com.shendou.emojicon.emoji.Emojicon;

public class EmojiPagerAdapter extends BaseAdapter {
    private static final String TAG = "EmojiPagerAdapter";
    private DisplayImageOptions mOptions;
    private ImageLoader mLoader;

    private GridView mRoot;

    private static final int TYPE_NOMAL = 0;

    private static final int TYPE_BIG = 1;

    private static final int TYPE_CUSTOM = 2;

    private int mEmojiType;

    private LayoutInflater mInflater;

    private Emojicon[] mNomals;

    private String[] mBigs;

    private String[] mCustoms;

    public EmojiPagerAdapter(Context context, GridView root) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mLoader = ImageLoader.getInstance();
        // Images are cached in memory and decoded as ALPHA_8, one byte per pixel.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.bitmapConfig(Bitmap.Config.ALPHA_8);
        mOptions = builder.build();
        mRoot = root;
    }

    /**
     * A null array is ignored, leaving the previous mode and data in place; the same holds for the
     * other two setters.
     */
    public void setNomalEmoji(Emojicon[] emojicons) {
        if (emojicons != null) {
            mEmojiType = TYPE_NOMAL;
            mNomals = emojicons;
            notifyDataSetChanged();
        }
    }

    public void setBigEmoji(String[] emojicons) {
        if (emojicons != null) {
            mEmojiType = TYPE_BIG;
            mBigs = emojicons;
            notifyDataSetChanged();
        }
    }
    
    public void setCustomEmoji(String[] emojicons) {
    	 if (emojicons != null) {
             mEmojiType = TYPE_CUSTOM;
             mCustoms = emojicons;
             notifyDataSetChanged();
         }
	}

    /**
     * 作为判断当前项是否为空白项的标准
     */
    @Override
    public boolean isEnabled(int position) {
        // Null array entries act as blank cells: they are reported as disabled, so the grid does
        // not treat them as clickable.
        return getItem(position) != null;
    }

    @Override
    public int getCount() {
        // Counts only the current mode's array; a missing array counts as zero.
        int res = 0;
        switch (mEmojiType) {
            case TYPE_NOMAL:
                res = mNomals == null ? 0 : mNomals.length;
                break;
            case TYPE_BIG:
                res = mBigs == null ? 0 : mBigs.length;
                break;
            case TYPE_CUSTOM:
                res = mCustoms == null ? 0 : mCustoms.length;
            	break;
            default:
                break;
        }
        return res;
    }

    @Override
    public Object getItem(int position) {
        Object res = null;
        switch (mEmojiType) {
            case TYPE_NOMAL:
                // Indexes the current mode's array directly, so position must lie within getCount.
                res = mNomals[position];
                break;
            case TYPE_BIG:
                res = mBigs[position];
                break;
            case TYPE_CUSTOM:
            	res = mCustoms[position];
            	break;
            default:
                break;
        }
        return res;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (mEmojiType) {
            case TYPE_NOMAL: {
                NomalHolder holder = null;
                // A recycled view is reused only if its tag is a NomalHolder; a view left from big
                // or custom mode is replaced by a fresh inflation.
                if (convertView != null && convertView.getTag() instanceof NomalHolder) {
                    holder = (NomalHolder) convertView.getTag();
                } else {
                    convertView = mInflater.inflate(R.layout.item_nomal_emoji, mRoot, false);
                    // The inflated params are rewrapped as AbsListView.LayoutParams, the params
                    // type carried by a grid's children.
                    AbsListView.LayoutParams params = new AbsListView.LayoutParams(convertView.getLayoutParams());
                    convertView.setLayoutParams(params);

                    holder = new NomalHolder();
                    holder.mNomalView = (EmojiconTextView) convertView;
                    convertView.setTag(holder);
                }
                Emojicon emojicon = (Emojicon)getItem(position);
                holder.mNomalView.setText(emojicon.getEmoji());
                holder.mEmojicon =  emojicon;
                break;
            }
            case TYPE_BIG: {
                BigHolder holder = null;
                if (convertView != null && convertView.getTag() instanceof BigHolder) {
                    holder = (BigHolder) convertView.getTag();
                } else {
                    convertView = mInflater.inflate(R.layout.item_big_emoji, mRoot, false);
                    AbsListView.LayoutParams params = new AbsListView.LayoutParams(convertView.getLayoutParams());
                    convertView.setLayoutParams(params);

                    holder = new BigHolder();
                    holder.mBigView = (ImageView) convertView;
                    convertView.setTag(holder);
                }
                String uri = "file://" + (String) getItem(position);

                mLoader.displayImage(uri, holder.mBigView, mOptions);
                holder.mPath = (String) getItem(position);
                break;
            }
            case TYPE_CUSTOM:{

                BigHolder holder = null;
                // Custom mode reuses the big-emoji layout and holder, so views from either mode
                // recycle into the other.
                if (convertView != null && convertView.getTag() instanceof BigHolder) {
                    holder = (BigHolder) convertView.getTag();
                } else {
                    convertView = mInflater.inflate(R.layout.item_big_emoji, mRoot, false);
                    AbsListView.LayoutParams params = new AbsListView.LayoutParams(convertView.getLayoutParams());
                    convertView.setLayoutParams(params);

                    holder = new BigHolder();
                    holder.mBigView = (ImageView) convertView;
                    convertView.setTag(holder);
                }
                String url = (String) getItem(position);
                // The literal entry add_emoji shows a bundled add tile instead of loading an
                // image; other entries go to the loader unchanged as URLs.
                if (url.equals("add_emoji")) {
                    holder.mBigView.setImageResource(R.drawable.add_cus_emoji_panel);
                } else {
                    mLoader.displayImage(url, holder.mBigView, mOptions);
                }
                holder.mPath = (String) getItem(position);
                break;
            }
            default:
                break;
        }
        return convertView;
    }

    /**
     * Holder for text emoji cells; keeps the bound Emojicon so whoever holds the view can read it
     * from the tag.
     */
    public static class NomalHolder {
        public EmojiconTextView mNomalView;

        public Emojicon mEmojicon;
    }

    public static class BigHolder {
        public ImageView mBigView;

        public String mPath;
    }

}
