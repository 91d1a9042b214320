// Stand-in for the media SDK's client. Only the two plain uploads work: they POST the bytes to
// <media base>upload?dir=<dir>&name=<name>, the media base being the system property
// bengda.media.url, and read the stored file's URL from the {"url":...} reply. Calls block, so
// run them off the main thread. Every other call fails with "not supported by the stand-in".
package com.alibaba.media.client.impl;

import com.alibaba.media.MediaDir;
import com.alibaba.media.MediaFile;
import com.alibaba.media.MultiScanResult;
import com.alibaba.media.Result;
import com.alibaba.media.client.MediaClient;
import com.alibaba.media.common.PagedList;
import com.alibaba.media.manage.FileResource;
import com.alibaba.media.manage.GlobalFileResource;
import com.alibaba.media.manage.MediaEncodeRequest;
import com.alibaba.media.manage.MediaEncodeTask;
import com.alibaba.media.manage.PornFeedback;
import com.alibaba.media.manage.SnapshotRequest;
import com.alibaba.media.upload.MultipartCancelRequest;
import com.alibaba.media.upload.MultipartCompleteRequest;
import com.alibaba.media.upload.MultipartCompleteResponse;
import com.alibaba.media.upload.MultipartInitRequest;
import com.alibaba.media.upload.MultipartInitResponse;
import com.alibaba.media.upload.MultipartUploadRequest;
import com.alibaba.media.upload.MultipartUploadResponse;
import com.alibaba.media.upload.UploadRequest;
import com.alibaba.media.upload.UploadResponse;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class DefaultMediaClient implements MediaClient {

    private static final int TIMEOUT_MS = 30 * 1000;

    public DefaultMediaClient() {
    }

    @Override
    public Result<MediaFile> upload(String dirPath, String fileName, File file) {
        try {
            InputStream in = new FileInputStream(file);
            try {
                return upload(dirPath, fileName, in, file.length());
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return Result.failure(e.toString());
        }
    }

    @Override
    public Result<MediaFile> upload(String dirPath, String fileName, InputStream inputStream, long size) {
        HttpURLConnection connection = null;
        try {
            String base = System.getProperty("bengda.media.url", "http://media.app.example/");
            URL url = new URL(base + "upload?dir=" + URLEncoder.encode(dirPath, "UTF-8")
                    + "&name=" + URLEncoder.encode(fileName, "UTF-8"));
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setFixedLengthStreamingMode(size);
            OutputStream out = connection.getOutputStream();
            try {
                copy(inputStream, out);
            } finally {
                out.close();
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                return Result.failure("upload failed: HTTP " + code);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = connection.getInputStream();
            try {
                copy(in, body);
            } finally {
                in.close();
            }
            MediaFile mediaFile = new MediaFile();
            mediaFile.setUrl(new JSONObject(body.toString("UTF-8")).getString("url"));
            return Result.success(mediaFile);
        } catch (Exception e) {
            return Result.failure("upload failed: " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    private static <T> Result<T> unsupported() {
        return Result.failure("not supported by the stand-in");
    }

    @Override
    public void setTraceOn(boolean on) {
    }

    @Override
    public Result<UploadResponse> upload(UploadRequest request) {
        return unsupported();
    }

    @Override
    public Result<MultipartInitResponse> multipartInit(MultipartInitRequest request) {
        return unsupported();
    }

    @Override
    public Result<MultipartUploadResponse> multipartUpload(MultipartUploadRequest request) {
        return unsupported();
    }

    @Override
    public Result<MultipartCompleteResponse> multipartComplete(MultipartCompleteRequest request) {
        return unsupported();
    }

    @Override
    public Result<Void> multipartCancel(MultipartCancelRequest request) {
        return unsupported();
    }

    /**
     * Fails instead of asking the service whether the directory exists, as the SDK client does, so
     * callers never get a true or false from it.
     */
    @Override
    public Result<Boolean> existsDir(String dirPath) {
        return unsupported();
    }

    @Override
    public Result<Boolean> existsFile(String dirPath, String fileName) {
        return unsupported();
    }

    /**
     * Removes nothing and reports failure, where the SDK client deletes the stored file on the
     * service.
     */
    @Override
    public Result<Void> deleteFile(String dirPath, String fileName) {
        return unsupported();
    }

    @Override
    public Result<Void> deleteDir(String dirPath) {
        return unsupported();
    }

    @Override
    public Result<Void> createDir(String dirPath) {
        return unsupported();
    }

    @Override
    public Result<PagedList<MediaDir>> listDirs(String dirPath, int pageNo, int pageSize) {
        return unsupported();
    }

    /**
     * Lists nothing and reports failure. Files stored through this client are known only by the
     * URL each upload returns, while the SDK client pages through the directory on the service.
     */
    @Override
    public Result<PagedList<MediaFile>> listFiles(String dirPath, int pageNo, int pageSize) {
        return unsupported();
    }

    @Override
    public Result<Void> feedBack(PornFeedback... feedbacks) {
        return unsupported();
    }

    @Override
    public Result<Void> fetch(String dirPath, GlobalFileResource file) {
        return unsupported();
    }

    @Override
    public Result<Void> asyncFetch(String dirPath, GlobalFileResource file) {
        return unsupported();
    }

    @Override
    public Result<MultiScanResult> scanAdvertising(FileResource... files) {
        return unsupported();
    }

    @Override
    public Result<MultiScanResult> scanAdvertising(GlobalFileResource... files) {
        return unsupported();
    }

    @Override
    public Result<MultiScanResult> scanPorn(FileResource... files) {
        return unsupported();
    }

    @Override
    public Result<MultiScanResult> scanPorn(GlobalFileResource... files) {
        return unsupported();
    }

    @Override
    public Result<String> snapshot(SnapshotRequest snapshotRequest) {
        return unsupported();
    }

    @Override
    public Result<Void> getSnapshotResult(String taskId) {
        return unsupported();
    }

    @Override
    public Result<MediaFile> getFile(String dirPath, String fileName) {
        return unsupported();
    }

    /**
     * Makes no signed URL, where the SDK client builds one for the stored file. Only the plain URL
     * from an upload is available here.
     */
    @Override
    public Result<String> generateSignedUrl(String dirPath, String fileName, String format, Long expires) {
        return unsupported();
    }

    @Override
    public Result<String> mediaEncode(MediaEncodeRequest mediaEncodeRequest) {
        return unsupported();
    }

    @Override
    public Result<MediaEncodeTask> getMediaEncodeResult(String taskId) {
        return unsupported();
    }
}
