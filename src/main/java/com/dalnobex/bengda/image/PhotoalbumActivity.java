/*
 * Groups the image paths passed in the launching Intent's "paths" extra into albums named after
 * each file's parent folder. It shows one row per album with a count and a thumbnail, and returns
 * the chosen album's paths to the caller. onCreate fills pathList (row order) and AlbumMap (album
 * name to paths) before the adapter is bound, because the adapter reads both fields. Thumbnails
 * come from the application's shared LruCache, or from a LocalImageThread whose callback stores
 * the decoded bitmap in that cache. Picking a row finishes with RESCODE_STRING and the album's
 * paths; the back button or back key finishes with RESCODE_STRING_CLOSE and no data.
 */
package com.dalnobex.bengda.image;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnobex.bengda.BaseActivity;
import com.dalnobex.bengda.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的相册
 */

public class PhotoalbumActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Result code sent with the selected album's paths under the "paths" extra.
     */
    public static final int RESCODE_STRING = 5;
    /**
     * Result code sent when the screen closes without a selection; the result Intent carries no
     * extras.
     */
    public static final int RESCODE_STRING_CLOSE = 6;

    ListView listView;
    List<String> paths;//所有图片的路径
    /**
     * Album names in display order: "所有图片" first, then folders in the order their first image
     * appears in paths.
     */
    List<String> pathList;
    /**
     * Album name to its paths; "所有图片" maps to the very list received in the Intent.
     */
    Map<String, List<String>> AlbumMap;
    PhotoalbumAdapetr adapetr;
    PhotoalbumAdapetr photoalbumAdapetr = new PhotoalbumAdapetr();
    /**
     * Shared thumbnail cache keyed by image path, taken from the application in init().
     */
    LruCache<String, Bitmap> cache ;

    @Override
    protected int getLayoutId() {
        // Returns 0 because onCreate sets the layout itself.
        return 0;
    }

    @Override
    protected void initialize() {

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate and setContentView, since window features cannot be
        // requested once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photoalbum);
        initIntent();
        // Runs after initIntent because it groups paths, and before init because the adapter reads
        // pathList and AlbumMap.
        initAlbumMap();
        init();

    }

    public void initIntent(){
        Intent intent = getIntent();
        if(intent!= null){
        Bundle bundle = intent.getExtras();
        if(bundle != null){
           paths = bundle.getStringArrayList("paths");
        }
        }
    }

    public void init(){
        listView = (ListView)findViewById(R.id.lvPhotoalbum);
        adapetr = new PhotoalbumAdapetr();
        // Assigned before setAdapter so getView never sees a null cache.
        cache = application.map;
        listView.setAdapter(adapetr);
        listView.setOnItemClickListener(this);
    }
    public void initAlbumMap(){
        // Without a "paths" extra, both collections stay null and getCount reports 0 rows.
        if(paths != null){
        AlbumMap = new HashMap<>();
        pathList = new ArrayList<>();
        pathList.add("所有图片");
        AlbumMap.put("所有图片",paths);


        for (String path:paths) {
            boolean isAdd = true;
              // Example: for "/sdcard/DCIM/Camera/a.jpg", index points at the slash before
              // "a.jpg", index2 at the slash before "Camera", and albumName becomes "/Camera" with
              // its leading slash.
              int index=path.lastIndexOf("/");
              int index2=path.lastIndexOf("/",index-1);
              String albumName =path.substring(index2,index);

            // Acts as a containsKey test. Folder names always start with "/", so they never match
            // "所有图片", and the full list is never appended to.
            for(String key:AlbumMap.keySet()){
                  if(key.equals(albumName)){
                      isAdd = false;
                      AlbumMap.get(key).add(path);
                      break;
                  }
            }
            if(isAdd){
                pathList.add(albumName);
                List<String> MapPahts = new ArrayList<>();
                MapPahts.add(path);
                AlbumMap.put(albumName,MapPahts);
            }
        }
        }
    }

    public void closeWithoutChoice(){
        Intent intent = new Intent();
        setResult(RESCODE_STRING_CLOSE, intent);
        finish();
    }


    /**@param v
     * 点击事件
     */
    public void onAction(View v) {
        switch (v.getId()) {
            case R.id.main_back:
                closeWithoutChoice();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeWithoutChoice();
        }
        return super.onKeyDown(keyCode, event);
    }


    LocalImageThread.ILocalImageAsyncTask asyncTaskListener = new LocalImageThread.ILocalImageAsyncTask() {
        @Override
        public void UIUpdate(String path, Bitmap bitmap, ImageView imageView) {
                // Each decoded thumbnail is cached even if the row has moved on, so a later
                // getView for that album is served from memory.
                cache.put(path,bitmap);
                // The row may have been reused for another album while this one was decoding.
                if (path.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                }
        }
    };

    class PhotoalbumAdapetr extends BaseAdapter{
        @Override
        public int getCount() {
            // Row count equals the number of albums, including the "所有图片" row.
            return PhotoalbumActivity.this.pathList == null ? 0 :  PhotoalbumActivity.this.pathList.size() ;
        }
        @Override
        public Object getItem(int position) {
            return   PhotoalbumActivity.this.pathList.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(PhotoalbumActivity.this).inflate(R.layout.item_photoalbumlist, null);
            }
                String path =  PhotoalbumActivity.this.pathList.get(position);
                TextView textView = (TextView) convertView.findViewById(R.id.tvPathName);
                ImageView imageView = (ImageView) convertView.findViewById(R.id.ivTypical);
                // Every album list holds at least one path, so get(0) below always has a thumbnail
                // candidate.
                int pathCount = AlbumMap.get(path).size();
                textView.setText(path + "(" + pathCount + ")");
                // Tagging the row with the path it wants lets the decode callback check whether
                // the row still wants it.
                imageView.setTag(PhotoalbumActivity.this.AlbumMap.get(path).get(0));
                    if(cache.get( PhotoalbumActivity.this.AlbumMap.get(path).get(0)) !=null){
                        imageView.setImageBitmap(cache.get( PhotoalbumActivity.this.AlbumMap.get(path).get(0)));

                    }else{
                        // Decodes the album's first image at 100 by 100 on its own thread; the
                        // callback caches it and shows it if the tag still matches.
                        LocalImageThread localImageThread = new LocalImageThread( PhotoalbumActivity.this.AlbumMap.get(path).get(0),100,100,imageView);
                        localImageThread.setIlocalImageAsyncTask(asyncTaskListener);
                        localImageThread.start();
                    }
            return convertView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        String key = pathList.get(position);

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The cast holds because each album list is either the ArrayList from the Intent or a new
        // ArrayList.
        bundle.putStringArrayList("paths",(ArrayList)AlbumMap.get(key));
        intent.putExtras(bundle);

        setResult(RESCODE_STRING, intent);
        finish();
    }
}
