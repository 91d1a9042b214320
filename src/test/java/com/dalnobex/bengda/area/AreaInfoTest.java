package com.dalnobex.bengda.area;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.AbsListView;

import com.dalnobex.bengda.AppTestBase;
import com.dalnobex.bengda.R;
import com.dalnobex.bengda.entity.UserInfo;
import com.dalnobex.bengda.image.PhotoGridActivity;
import com.dalnobex.bengda.send.AreaInfo;
import com.dalnobex.bengda.send.EditBengDaAcitivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AreaInfoTest extends AppTestBase {

    /** Opens the area screen the way goAreaInfo does, with the AreaInfo a list row holds. */
    public static AreaInfoActivity openArea(int id, String name) {
        AreaInfo areaInfo = new AreaInfo();
        areaInfo.setId(id);
        areaInfo.setName(name);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AreaInfoActivity.class);
        intent.putExtra(AreaInfoActivity.AREA_INFO, areaInfo);
        return Robolectric.buildActivity(AreaInfoActivity.class, intent).setup().get();
    }

    /** Drags the list to its last row and lets go, as a user does to load more. */
    public static void scrollToEnd(AbsListView list) {
        scrollState(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        for (int i = 0; i < 50 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            list.scrollListBy(list.getHeight());
        }
        scrollState(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static void scrollState(AbsListView list, int state) {
        ReflectionHelpers.callInstanceMethod(AbsListView.class, list, "reportScrollStateChange",
                ReflectionHelpers.ClassParameter.from(int.class, state));
    }

    @Test
    public void ownerSeesPagedPostsJoinsQuitsChangesCoverAndPosts() throws Exception {
        startMain();
        UserInfo me = loginByPhone("13930000001");
        StringBuilder posts = new StringBuilder();
        for (int i = 1; i <= 12; i++) {
            posts.append(i == 1 ? "" : ",").append("{\"id\":").append(100 + i).append(",\"uid\":").append(me.getUid())
                    .append(",\"prefecture_id\":11,\"title\":\"帖子").append(i).append("\",\"content\":\"内容\",\"ago\":")
                    .append(100 - i).append("}");
        }
        server.loadSeed("{\"areas\":[{\"id\":11,\"uid\":" + me.getUid() + ",\"name\":\"画画\",\"desc\":\"一起画\","
                + "\"cover\":\"{media}seed/cover1.png\"}],\"posts\":[" + posts + "]}");

        final AreaInfoActivity activity = openArea(11, "画画");
        waitFor("the first page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.lists.size() == 10;
            }
        });
        assertEquals("帖子12", activity.lists.get(0).getTitle());
        assertEquals("成员 1  帖子 12", activity.viewNumText.getText().toString());
        assertEquals("已加入", activity.joinBtn.getText().toString());
        // The blurred background is loaded 500 ms after the header.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        waitFor("the blurred cover", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The background shows the blurred copy, not the bitmap the loader gave it.
                Object blurred = ReflectionHelpers.getField(activity.blurImageView, "mBlurBtp");
                return blurred != null && activity.blurImageView.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) activity.blurImageView.getDrawable()).getBitmap() == blurred;
            }
        });
        assertNotNull(activity.blurImageView.getColorFilter());

        scrollToEnd(activity.listView);
        waitFor("the second page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.lists.size() == 12;
            }
        });
        assertEquals("帖子1", activity.lists.get(11).getTitle());

        activity.joinBtn.performClick();
        waitFor("the quit", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "加入".equals(activity.joinBtn.getText().toString());
            }
        });
        activity.joinBtn.performClick();
        waitFor("the join", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "已加入".equals(activity.joinBtn.getText().toString());
            }
        });

        // The owner taps the header, picks "album" and the album answers with a picture.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES",
                Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.headView.performClick();
        activity.selectPicMenu.getLayoutView().findViewById(R.id.selectPicAlbum).performClick();
        Intent album = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PhotoGridActivity.class.getName(), album.getComponent().getClassName());
        File picture = new File(activity.getFilesDir(), "cover.png");
        byte[] bytes = Files.readAllBytes(new File("stubs/server/media/seed/cover2.png").toPath());
        Files.write(picture.toPath(), bytes);
        shadowOf(activity).receiveResult(album, 2, new Intent().putExtra("path", picture.getAbsolutePath()));
        waitFor("the new cover", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.areaInfo.getCover().startsWith(server.getMediaUrl() + "area/");
            }
        });
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(bytes, fetch(activity.areaInfo.getCover()));

        activity.findViewById(R.id.editBtn).performClick();
        assertEquals(EditBengDaAcitivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    public static byte[] fetch(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
