package com.dalnobex.bengda.detail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.dalnobex.bengda.AppTestBase;
import com.dalnobex.bengda.entity.BengDaInfo;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

/** Posts, pictures and popups for the tests of posting, post details, comments and the gallery. */
public abstract class DetailTestBase extends AppTestBase {

    /** A real picture file of the given size, as a camera or the media store would leave it. */
    public static File picture(File file, int width, int height, Bitmap.CompressFormat format) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(width % 256, height % 256, 90));
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(format, 90, out);
        out.close();
        return file;
    }

    public static byte[] fetch(String url) throws Exception {
        return readAll(new URL(url).openStream());
    }

    /** Puts a picture on the media stand-in, as earlier uploads did; returns its URL. */
    public static String upload(File file) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getMediaUrl() + "upload?dir=seed&name="
                + file.getName()).openConnection();
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        out.write(Files.readAllBytes(file.toPath()));
        out.close();
        String reply = new String(readAll(connection.getInputStream()), "UTF-8");
        return reply.substring(reply.indexOf("http"), reply.lastIndexOf('"')).replace("\\/", "/");
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** One picture of a post or comment in the server's form. */
    public static String pic(String url, int width, int height) {
        return "{\"url\":\"" + url + "\",\"width\":" + width + ",\"height\":" + height + "}";
    }

    /** A comment of user 900 on post postId: id postId*100+n, a reply when parent (its n) is not 0. */
    public static String comment(int postId, int n, int parent, String text, String... pics) {
        return "{\"id\":" + (postId * 100 + n) + ",\"postid\":" + postId + ",\"uid\":900,\"content\":\"" + text
                + "\",\"parent_commid\":" + (parent == 0 ? 0 : postId * 100 + parent) + ",\"pics\":["
                + join(pics) + "]}";
    }

    /** Seeds post postId "帖子postId" by uid in its own area (id postId), with pictures and comments. */
    public static void seedPost(int uid, int postId, String[] pics, String... comments) {
        server.loadSeed("{\"users\":[{\"uid\":900,\"nickname\":\"楼主\"}],\"areas\":[{\"id\":" + postId + ",\"uid\":"
                + uid + ",\"name\":\"专区" + postId + "\",\"desc\":\"d\"}],\"posts\":[{\"id\":" + postId + ",\"uid\":"
                + uid + ",\"prefecture_id\":" + postId + ",\"title\":\"帖子" + postId
                + "\",\"content\":\"正文\",\"tags\":\"展览 周末\",\"like_num\":3,\"pics\":[" + join(pics)
                + "]}],\"comments\":[" + join(comments) + "]}");
    }

    private static String join(String[] items) {
        StringBuilder sb = new StringBuilder();
        for (String item : items) {
            sb.append(sb.length() == 0 ? "" : ",").append(item);
        }
        return sb.toString();
    }

    /**
     * Opens the post detail as a list row does (BaseActivity.goBengDaInfo), with window focus (which
     * sizes BaseActivity's status-bar placeholder), and waits for the post.
     */
    public static BdDetatilActivity openPost(int postId) {
        BengDaInfo info = new BengDaInfo();
        info.setId(postId);
        info.setType(2);
        info.setTitle("列表里的标题");
        final BdDetatilActivity detail = Robolectric.buildActivity(BdDetatilActivity.class,
                new Intent().putExtra(BdDetatilActivity.BD_INFO, info)).setup().windowFocusChanged(true).get();
        waitFor("the post and its comments", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.bengDaInfo.getNickname() != null
                        && (detail.adapter.getCount() > 0 || detail.listView.getFooterViewsCount() == 0);
            }
        });
        return detail;
    }

    /** The view with this id in the newest window (popups included) that holds one. */
    public static View windowView(int id) {
        List<View> views = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = views.size() - 1; i >= 0; i--) {
            View view = views.get(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        throw new AssertionError("no window shows " + id);
    }
}
