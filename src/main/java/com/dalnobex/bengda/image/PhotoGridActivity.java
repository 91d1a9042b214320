/*
 * Lists every image path the MediaStore reports, newest first, in a grid of square cells. allPaths
 * keeps the full list, showPaths the images on screen and selectPaths the ticked images in tap
 * order. The adapter reads showPaths and selectPaths on each getView. Thumbnails are decoded per
 * cell by LocalImageThread and kept in the application's LruCache keyed by path, so a decoded path
 * is served from the cache until evicted. PhotoalbumActivity receives a copy of allPaths and sends
 * back the list to show.
 */
package com.dalnobex.bengda.image;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnobex.bengda.BaseActivity;
import com.dalnobex.bengda.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid of the device's images, newest first. In multi mode (EXTRA_MULTI) up to EXTRA_MAX_NUM
 * images are ticked and the confirm button returns result code 2 with "paths"; in single mode a
 * tap returns result code 2 with "path". The album button opens PhotoalbumActivity, whose choice
 * replaces the images shown.
 */
public class PhotoGridActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_MULTI = "isMulti";
    public static final String EXTRA_MAX_NUM = "maxNum";
    public static final int RESULT_SELECT = 2;
    /**
     * This is the only request started here, so onActivityResult checks it to ignore other
     * results.
     */
    private static final int REQUEST_ALBUM = 1;
    private static final int NUM_COLUMNS = 4;

    private boolean isMulti;
    private int maxNum;
    /**
     * Edge of a cell in pixels, also used as the minimum decode size of thumbnails. Example: 1080
     * / 4 = 270.
     */
    private int itemSize;
    /** 设备上的全部图片 */
    private ArrayList<String> allPaths = new ArrayList<>();
    /** 当前显示的图片 */
    private ArrayList<String> showPaths = new ArrayList<>();
    /**
     * Kept in tap order, so "paths" returns images in the order they were ticked. remove(Object)
     * matches by equals, so a second tap on a path unticks it.
     */
    private ArrayList<String> selectPaths = new ArrayList<>();
    private LruCache<String, Bitmap> cache;
    private TextView titleText;
    private Button confirmBtn;
    private PhotoGridAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_photo_grid;
    }

    @Override
    protected void initialize() {
        isMulti = getIntent().getBooleanExtra(EXTRA_MULTI, false);
        // maxNum defaults to 1 when the extra is missing.
        maxNum = getIntent().getIntExtra(EXTRA_MAX_NUM, 1);
        itemSize = getScreenWidth() / NUM_COLUMNS;
        // The cache is shared with the application, so decoded thumbnails outlive this screen.
        cache = application.map;
        // Only the DATA column is requested, so getString(0) is the file path. DATE_ADDED DESC
        // puts the newest first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // query may return null. The grid then stays empty and the empty view is shown.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Null paths are skipped, so later equals and File calls never get null.
                if (path != null) {
                    allPaths.add(path);
                }
            }
            cursor.close();
        }
        // showPaths starts as a separate copy, so clearing it for an album leaves allPaths whole.
        showPaths.addAll(allPaths);
    }

    @Override
    protected void initView() {
        titleText = (TextView) findViewById(R.id.photoGridTitle);
        confirmBtn = (Button) findViewById(R.id.photoGridConfirm);
        findViewById(R.id.photoGridBack).setOnClickListener(this);
        findViewById(R.id.photoGridAlbum).setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        // The button shows only in multi mode, but its text is still set, so the label is correct
        // whenever it is shown.
        confirmBtn.setVisibility(isMulti ? View.VISIBLE : View.GONE);
        // Sets the label to 确定(0/N) before any tap.
        updateConfirm();
        GridView gridView = (GridView) findViewById(R.id.photoGrid);
        gridView.setNumColumns(NUM_COLUMNS);
        gridView.setEmptyView(findViewById(R.id.photoGridEmpty));
        adapter = new PhotoGridAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = showPaths.get(position);
                if (!isMulti) {
                    Intent intent = new Intent();
                    intent.putExtra("path", path);
                    setResult(RESULT_SELECT, intent);
                    finish();
                } else if (selectPaths.remove(path)) {
                    updateConfirm();
                    adapter.notifyDataSetChanged();
                } else if (selectPaths.size() >= maxNum) {
                    showMsg("最多只能选择" + maxNum + "张图片");
                } else {
                    selectPaths.add(path);
                    updateConfirm();
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void updateConfirm() {
        confirmBtn.setText("确定(" + selectPaths.size() + "/" + maxNum + ")");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photoGridBack:
                finish();
                break;
            case R.id.photoGridAlbum:
                Intent albumIntent = new Intent(that, PhotoalbumActivity.class);
                Bundle bundle = new Bundle();
                // The album screen gets the full device list, not the folder currently shown.
                bundle.putStringArrayList("paths", new ArrayList<>(allPaths));
                albumIntent.putExtras(bundle);
                startActivityForResult(albumIntent, REQUEST_ALBUM);
                break;
            case R.id.photoGridConfirm:
                // An empty selection keeps the screen open and sets no result.
                if (selectPaths.isEmpty()) {
                    showMsg("请至少选择一张图片");
                } else {
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("paths", selectPaths);
                    setResult(RESULT_SELECT, intent);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESCODE_STRING_CLOSE (the album was closed without a choice) keeps the grid as it is.
        if (requestCode == REQUEST_ALBUM && resultCode == PhotoalbumActivity.RESCODE_STRING && data != null) {
            ArrayList<String> paths = data.getStringArrayListExtra("paths");
            if (paths != null) {
                // selectPaths is not cleared, so images ticked in another album stay ticked and
                // still count toward maxNum.
                showPaths.clear();
                showPaths.addAll(paths);
                // The title is "所有图片" when the album sent back as many paths as the device has, or
                // none. Otherwise it is the folder of the first path: /sdcard/DCIM/Camera/a.jpg
                // gives Camera.
                titleText.setText(paths.size() == allPaths.size() || paths.isEmpty() ? "所有图片"
                        : new File(paths.get(0)).getParentFile().getName());
                adapter.notifyDataSetChanged();
            }
        }
    }

    private LocalImageThread.ILocalImageAsyncTask asyncTaskListener = new LocalImageThread.ILocalImageAsyncTask() {
        @Override
        public void UIUpdate(String path, Bitmap bitmap, ImageView imageView) {
            // The bitmap is cached even when the cell has moved on, so scrolling back to this
            // image shows it at once.
            cache.put(path, bitmap);
            // The cell may have been reused for another image while this one was decoding.
            if (path.equals(imageView.getTag())) {
                imageView.setImageBitmap(bitmap);
            }
        }
    };

    class PhotoGridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return showPaths.size();
        }

        @Override
        public Object getItem(int position) {
            return showPaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A cell is inflated only when the grid offers no recycled view. Its size is set
                // square at itemSize with AbsListView.LayoutParams, the type a GridView child
                // needs.
                convertView = LayoutInflater.from(that).inflate(R.layout.item_photo_grid, parent, false);
                convertView.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
            }
            String path = showPaths.get(position);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.photoGridImage);
            View checkView = convertView.findViewById(R.id.photoGridCheck);
            // The tick is reset every time, because a recycled cell may still show the tick of an
            // earlier image.
            checkView.setVisibility(selectPaths.contains(path) ? View.VISIBLE : View.GONE);
            // The tag records which path the cell now expects; the listener compares against it
            // before setting a bitmap.
            imageView.setTag(path);
            Bitmap bitmap = cache.get(path);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                // The image is cleared so a recycled cell does not show the previous picture while
                // the new one decodes.
                imageView.setImageDrawable(null);
                // Each uncached cell starts its own thread. The thread decodes the image sampled
                // down but no smaller than the cell.
                LocalImageThread thread = new LocalImageThread(path, itemSize, itemSize, imageView);
                thread.setIlocalImageAsyncTask(asyncTaskListener);
                thread.start();
            }
            return convertView;
        }
    }
}
