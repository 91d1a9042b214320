package com.dalnobex.bengda.tools;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.media.MediaFile;
import com.alibaba.media.Result;
import com.alibaba.media.client.impl.DefaultMediaClient;
import com.dalnobex.bengda.entity.ImagePath;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Uploads the local images of a list to the media service on a worker thread. Each uploaded
 * ImagePath gets the remote URL in place and is marked as http; the "add" tile (id -1) and images
 * already on http are left alone. The listener hears on the main thread.
 */
public class UploadFile {

    public interface OnUploadFileListener {
        /**
         * @param result URL of the first image of the list, "" when it has none
         */
        void onUploadComplete(String result);

        void onUploadFailed();
    }

    private final List<ImagePath> imagePaths;
    private OnUploadFileListener onUploadFileListener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public UploadFile(List<ImagePath> imagePaths) {
        this.imagePaths = imagePaths;
    }

    public UploadFile(String localPath) {
        ImagePath imagePath = new ImagePath();
        imagePath.setUrl(localPath);
        imagePaths = new ArrayList<>();
        imagePaths.add(imagePath);
    }

    public void setOnUploadFileListener(OnUploadFileListener onUploadFileListener) {
        this.onUploadFileListener = onUploadFileListener;
    }

    /**
     * @param type 1 post pictures, 2 avatar, 3 area cover, 4 comment pictures: picks the remote
     *             folder
     */
    public void excute(int type) {
        final String dir = getDir(type);
        final List<ImagePath> images = new ArrayList<>();
        final List<ImagePath> uploads = new ArrayList<>();
        for (ImagePath imagePath : imagePaths) {
            if (imagePath.getId() == -1) continue;
            images.add(imagePath);
            if (imagePath.getIsHttp() != 1) {
                uploads.add(imagePath);
            }
        }
        if (uploads.isEmpty()) {
            if (onUploadFileListener != null) onUploadFileListener.onUploadComplete(getFirstUrl(images));
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DefaultMediaClient client = new DefaultMediaClient();
                    for (ImagePath imagePath : uploads) {
                        File file = new File(imagePath.getUrl());
                        Result<MediaFile> result = client.upload(dir, makeFileName(file.getName()), file);
                        if (result == null || !result.isSuccess() || result.getData() == null) {
                            System.out.println("upload " + file + " failed: " + (result == null ? "" : result.getMessage()));
                            notifyFailed();
                            return;
                        }
                        imagePath.setUrl(result.getData().getUrl());
                        imagePath.setIsHttp(1);
                    }
                    notifyComplete(images);
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyFailed();
                }
            }
        }).start();
    }

    private static String getDir(int type) {
        switch (type) {
            case 2:
                return "avatar";
            case 3:
                return "area";
            case 4:
                return "comment";
            default:
                return "post";
        }
    }

    /**
     * A unique name that keeps the extension of the local file (".gif" stays ".gif").
     */
    private static String makeFileName(String localName) {
        int dot = localName.lastIndexOf('.');
        String extension = dot == -1 ? "" : localName.substring(dot);
        return System.currentTimeMillis() + "_" + UUID.randomUUID().toString().replace("-", "") + extension;
    }

    private static String getFirstUrl(List<ImagePath> images) {
        return images.isEmpty() ? "" : images.get(0).getUrl();
    }

    private void notifyComplete(List<ImagePath> images) {
        final String url = getFirstUrl(images);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onUploadFileListener != null) onUploadFileListener.onUploadComplete(url);
            }
        });
    }

    private void notifyFailed() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onUploadFileListener != null) onUploadFileListener.onUploadFailed();
            }
        });
    }
}
