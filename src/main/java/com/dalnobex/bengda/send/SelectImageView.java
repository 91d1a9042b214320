/*
 * Manages a grid of up to maxNum picked images, with a placeholder entry (id -1) that opens the
 * picture menu when tapped. initialize builds the shared pathList, the adapter over it and the two
 * menus. initView adds the placeholder and wires taps: the placeholder opens picMenu, a real image
 * opens ImageGalleryActivity, and a long press opens the delete menu. Images arrive through
 * onActivityResult, either as a batch from the photo grid or as a camera shot routed through
 * PhoneConfirmActivity. addImagePath keeps the placeholder last and drops it once the list is
 * full, and changes to pathList are followed by notifyDataSetChanged.
 */
package com.dalnobex.bengda.send;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dalnobex.bengda.BaseFragment;
import com.dalnobex.bengda.R;
import com.dalnobex.bengda.entity.ImagePath;
import com.dalnobex.bengda.image.ImageGalleryActivity;
import com.dalnobex.bengda.image.PhoneConfirmActivity;
import com.dalnobex.bengda.image.PhotoGridActivity;
import com.dalnobex.bengda.tools.BitmapCondense;
import com.dalnobex.bengda.view.ScreenMenu;
import com.dalnobex.bengda.view.SelectAdapter;
import com.dalnobex.bengda.view.SelectPicMenu;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SelectImageView extends BaseFragment{
    public static final String TAG = SelectImageView.class.getSimpleName();
    /** 最多能选择的图片数量 */
    int maxNum = 5;
    /** 显示图片列表的GridView */
    GridView gridImages;
    /** 图片列表显示的视图的适配器 */
    ImageAdapter adapter;
    /** 显示图片列表时的列数 */
    int numColumns = 4;
    /** 需要显示在图片列表上的图片列表数据 */
    List<ImagePath> pathList;
    /** 点击图片列表上的“添加图片”时，显示的对话框菜单 */
    SelectPicMenu picMenu;
    /** 长按图片列表的元素时显示的对话框，其表示删除所选的图片 */
    ScreenMenu deleteMenu;
    /** 表示长按所选的图片在图片列表的位置 */
    int deletePosition;
    /** 显示图片列表视图时，用来表示 添加图片 的数据对象 */
    ImagePath addImagePath = new ImagePath();

    public void setMaxNum(int maxNum){
        this.maxNum = maxNum;
    }
    //加载布局
    @Override
    public int getLayoutId() {
        return R.layout.fragment_select_image;
    }

    @Override
    protected void initialize() {
        pathList = new ArrayList<>();
        // The id -1 is the marker the click handlers and the gallery filter use to tell this
        // placeholder from real images.
        addImagePath.setId(-1);
        // The adapter holds the same pathList instance, so changing the list and then calling
        // notifyDataSetChanged is how the grid refreshes.
        adapter=new ImageAdapter(baseActivity,pathList);
        deleteMenu = new ScreenMenu(baseActivity);
        deleteMenu.setAdapter(new SelectAdapter(baseActivity,new String[]{"删除"},true));
        deleteMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Row 0 is the menu's only entry, the delete option.
                        if (position==0){
                            // deletePosition was stored by the long-press handler before this menu
                            // was shown.
                            pathList.remove(deletePosition);
                            // Deleting frees a slot, so the placeholder is appended again if it
                            // had been dropped when the list was full; the indexOf check prevents
                            // a second copy.
                            if (pathList.size() < maxNum && pathList.indexOf(addImagePath)==-1)
                                pathList.add(addImagePath);
                            adapter.notifyDataSetChanged();
                        }
                    }
                })
                .create();
        picMenu = new SelectPicMenu(baseActivity);
        picMenu.setIsOperate(true);
        picMenu.create();
        picMenu.setOnSelectMenuClickListener(new SelectPicMenu.OnSelectMenuClickListener() {
            @Override
            public int onClick() {
                // pathList still counts the placeholder, so one is added back to count only real
                // images: with maxNum 5 and two images plus the placeholder, 5 - 3 + 1 = 3 more
                // can be chosen. The number is returned to SelectPicMenu through this listener.
                int selectImageNum = maxNum - pathList.size() + 1;
                if (selectImageNum == 0) {
                    baseActivity.showMsg("亲，最多只能选择" + maxNum + "张图片哦，删除几张再来点我吧");
                }
                return selectImageNum;
            }
        });
    }
    @Override
    protected void initView() {
        gridImages = (GridView) findViewById(R.id.gridImages);
        gridImages.setNumColumns(numColumns);
        // The placeholder goes in only while there is room; pathList must already exist, and
        // initialize creates it.
        if (pathList.size() < maxNum) pathList.add(addImagePath);
        gridImages.setAdapter(adapter);
        gridImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Tapping the placeholder opens the add menu; any other entry opens the gallery.
                if (adapter.getItem(position).getId() == -1) {
                    picMenu.show();
                } else {
                    // The gallery receives only real image URLs, with the placeholder filtered
                    // out; because the placeholder is kept last, the grid position also indexes
                    // this list.
                    ArrayList<String> imageList = new ArrayList<>();
                    for (ImagePath imagePath: pathList){
                        if (imagePath.getId()!=-1)
                            imageList.add(imagePath.getUrl());
                    }
                    Intent intent = new Intent(baseActivity, ImageGalleryActivity.class);
                    intent.putStringArrayListExtra("images", imageList);
                    intent.putExtra("EXTRA_POSITION", position);
                    baseActivity.startActivity(intent);
                }
            }
        });
        gridImages.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The placeholder cannot be deleted. Returning true consumes every long press so
                // it does not also trigger the click handler.
                if (adapter.getItem(position).getId() != -1) {
                    deletePosition = position;
                    deleteMenu.show();
                }
                return true;
            }
        });
    }

    /**
     * Inserting at the placeholder's index shifts the placeholder one place right, keeping it
     * last; without a placeholder the image goes to the front. Example with maxNum 5: four images
     * plus the placeholder is size 5, adding a fifth gives size 6, so the placeholder is removed
     * and the add menu can no longer be reached.
     */
    private void addImagePath(ImagePath imagePath){
        if (pathList.indexOf(addImagePath) != -1){
            pathList.add(pathList.indexOf(addImagePath), imagePath);
        } else {
            pathList.add(0, imagePath);
        }
        if (pathList.size() > maxNum) pathList.remove(addImagePath);
    }
    /**
     * 判断是否为gif图片
     */
    public static boolean isGifFile(File file) {
        // Checks that the file starts with the bytes G, I, F, 8 and ends with ';', the GIF trailer
        // byte; read returns -1 past the end of the stream, so a file that is too short fails the
        // comparison.
        boolean isGif = true;
        try {
            FileInputStream is = new FileInputStream(file);
            int byte1 = is.read();
            int byte2 = is.read();
            int byte3 = is.read();
            int byte4 = is.read();
            // available() gives the bytes left after the four already read, so skipping one fewer
            // leaves the stream on the last byte.
            is.skip(is.available()-1);
            int byte5 = is.read();
            is.close();
            if(byte1 == 'G' && byte2 == 'I' && byte3 == 'F' && byte4 == '8' && byte5 ==';'){
                return isGif;
            }else{
                return false;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e){
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
        // Any exception while opening or reading is printed and the file counts as not a GIF.
        return false;
    }
    /**  获取图片列表
     */
    public List<ImagePath> getPathList(){
        // Returns the live list, which still holds the id -1 placeholder while fewer than maxNum
        // images are present, so callers must skip that entry.
        return pathList;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This branch tests only the result code, so a photo-grid result is accepted under any
        // request code; paths are added in the order received and the grid refreshes once after
        // the loop.
        if (resultCode == PhotoGridActivity.RESULT_SELECT && null != data) {
            for (String path:data.getStringArrayListExtra("paths")){
                // Index 0 of the returned array is stored as the width and index 1 as the height.
                int[] size = BitmapCondense.computOriginalSize(path);
                ImagePath xyImagePath = new ImagePath();
                if (isGifFile(new File(path))) {
                    xyImagePath.setIsGif(1);
                }
                xyImagePath.setWidth(size[0]);
                xyImagePath.setHeight(size[1]);
                xyImagePath.setUrl(path);
                addImagePath(xyImagePath);
            }
            adapter.notifyDataSetChanged();
        }else if(SelectPicMenu.REQUEST_CAMERA == requestCode&&  Activity.RESULT_OK == resultCode){
            Intent intent = new Intent(baseActivity, PhoneConfirmActivity.class);
            intent.putExtra("path", picMenu.getFileImageName());
            baseActivity.startActivityForResult(intent, 10);
        }else if (resultCode==PhoneConfirmActivity.RESULT_CONFIRM&&null!=data){
            String imgPath = data.getStringExtra("path");
            // An empty or missing path is ignored, so no blank entry reaches the grid; camera
            // images do not get the GIF check.
            if (!TextUtils.isEmpty(imgPath)) {
                ImagePath xyImagePath = new ImagePath();
                xyImagePath.setUrl(imgPath);
                int[] size = BitmapCondense.computOriginalSize(imgPath);
                debugError("宽 = " + size[0] + " 高 = " + size[1]);
                xyImagePath.setWidth(size[0]);
                xyImagePath.setHeight(size[1]);
                addImagePath(xyImagePath);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
