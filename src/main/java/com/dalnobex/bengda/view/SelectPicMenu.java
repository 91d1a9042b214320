/*
 * Runs the menu's choice in onClick. The menu is dismissed, and the listener reports how many
 * pictures may still be chosen. A missing permission is requested and ends the tap; otherwise the
 * camera or PhotoGridActivity is started for a result on the host activity. The camera file's path
 * is stored before launch, so the activity can read it with getFileImageName when REQUEST_CAMERA
 * comes back. The context must be an Activity, because results are delivered to it.
 */
package com.dalnobex.bengda.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalnobex.bengda.R;
import com.dalnobex.bengda.image.PhotoGridActivity;

import java.io.File;

/**
 * Bottom menu to take a photo or pick from the album. The camera result comes back to the
 * activity with request code 20 and the photo at getFileImageName(). The album (PhotoGridActivity)
 * returns result code 2 with "paths" in multi mode (setIsOperate(true)) or "path" otherwise.
 */
public class SelectPicMenu extends BottomBaseMenu implements View.OnClickListener {

    public static final int REQUEST_CAMERA = 20;
    /**
     * Request code for PhotoGridActivity; the camera uses REQUEST_CAMERA.
     */
    public static final int REQUEST_ALBUM = 21;
    /**
     * The permission answer is not handled in this class; after granting, the user taps the row
     * again.
     */
    private static final int REQUEST_PERMISSION = 22;

    public interface OnSelectMenuClickListener {
        /** @return 还能选择的图片数量，0 表示不能再选 */
        int onClick();
    }

    /**
     * Sent as PhotoGridActivity.EXTRA_MULTI; the camera path does not use it.
     */
    private boolean isOperate;
    private OnSelectMenuClickListener onSelectMenuClickListener;
    /**
     * Null until the first camera launch and overwritten by each later one, so read it when that
     * launch's result arrives.
     */
    private String fileImageName;

    public SelectPicMenu(Context context) {
        super(context);
    }

    /** true 时相册可多选 */
    public void setIsOperate(boolean isOperate) {
        this.isOperate = isOperate;
    }

    public void setOnSelectMenuClickListener(OnSelectMenuClickListener onSelectMenuClickListener) {
        this.onSelectMenuClickListener = onSelectMenuClickListener;
    }

    /** 拍照保存的文件路径 */
    public String getFileImageName() {
        return fileImageName;
    }

    @Override
    protected View getView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_select_pic_menu, null);
        view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        view.findViewById(R.id.selectPicCamera).setOnClickListener(this);
        view.findViewById(R.id.selectPicAlbum).setOnClickListener(this);
        view.findViewById(R.id.selectPicCancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // The menu is dismissed before the checks, so it closes even when a check below stops the
        // tap.
        dismiss();
        if (v.getId() == R.id.selectPicCancel) {
            return;
        }
        // Without a listener one picture may be chosen. The listener shows its own message when
        // it returns 0.
        int num = onSelectMenuClickListener == null ? 1 : onSelectMenuClickListener.onClick();
        // A count of zero or less stops both rows here, before any permission prompt.
        if (num <= 0) {
            return;
        }
        // This cast requires the menu to have been built with an Activity context.
        Activity activity = (Activity) getContext();
        if (v.getId() == R.id.selectPicCamera) {
            if (!checkPermission(activity, Manifest.permission.CAMERA)) {
                return;
            }
            // A name stamped with the current milliseconds, IMG_<millis>.jpg, in the app's
            // external Pictures folder.
            File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                    "IMG_" + System.currentTimeMillis() + ".jpg");
            fileImageName = file.getAbsolutePath();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera app receives a content URI from the FileProvider whose authority is the
            // package name plus ".fileprovider", rather than a file path. The write grant below
            // lets the camera app store the photo there.
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            activity.startActivityForResult(intent, REQUEST_CAMERA);
        } else {
            // From Android 13 (TIRAMISU), reading images needs READ_MEDIA_IMAGES; older versions
            // need READ_EXTERNAL_STORAGE.
            String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES
                    : Manifest.permission.READ_EXTERNAL_STORAGE;
            if (!checkPermission(activity, permission)) {
                return;
            }
            Intent intent = new Intent(activity, PhotoGridActivity.class);
            intent.putExtra(PhotoGridActivity.EXTRA_MULTI, isOperate);
            // The count from the listener (or 1 without one) goes on as EXTRA_MAX_NUM.
            intent.putExtra(PhotoGridActivity.EXTRA_MAX_NUM, num);
            activity.startActivityForResult(intent, REQUEST_ALBUM);
        }
    }

    /** 未授权时申请权限并提示，授权后再点一次 */
    private boolean checkPermission(Activity activity, String permission) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The request is asynchronous, so false is returned at once and the caller stops this tap.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_PERMISSION);
        Toast.makeText(activity, "请允许权限后再试", Toast.LENGTH_SHORT).show();
        return false;
    }

    @Override
    protected int getInAnimation() {
        return R.anim.roll_out;
    }

    @Override
    protected int getOutAnimation() {
        return R.anim.top_out;
    }
}
