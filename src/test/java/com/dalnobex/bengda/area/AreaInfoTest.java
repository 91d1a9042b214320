/*
 * One ordered scenario for AreaInfoActivity seen by the area's owner, where each step depends on
 * the state the previous one left. It seeds area 11 with twelve posts, opens it, and checks the
 * first page of ten posts newest first, the counters and the joined state. It then pages to the
 * end and checks that the delayed cover loads and is shown blurred. Next it leaves and rejoins the
 * area, replaces the cover through the album picker, checking that the uploaded file matches byte
 * for byte. Finally it checks that the edit button opens the post editor.
 */
package com.dalnobex.bengda.area;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;

import com.dalnobex.bengda.AppTestBase;
import com.dalnobex.bengda.R;
import com.dalnobex.bengda.entity.UserInfo;
import com.dalnobex.bengda.image.PhotoGridActivity;
import com.dalnobex.bengda.send.EditBengDaAcitivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class AreaInfoTest extends AppTestBase {

    @Test
    public void ownerSeesPagedPostsJoinsQuitsChangesCoverAndPosts() throws Exception {
        startMain();
        UserInfo me = loginByPhone("13930000001");
        // The area's uid is the logged-in user's uid, which makes the user its owner.
        server.loadSeed("{\"areas\":[{\"id\":11,\"uid\":" + me.getUid() + ",\"name\":\"画画\",\"desc\":\"一起画\","
                + "\"cover\":\"{media}seed/cover1.png\"}],\"posts\":[" + posts(me.getUid(), 11, 12) + "]}");

        final AreaInfoActivity activity = openArea(11, "画画");
        // Ten rows is the first page. 帖子12 first means newest first, so the second page adds 帖子2
        // and 帖子1, leaving 帖子1 at index 11.
        waitFor("the first page", size(activity.lists, 10));
        assertEquals("帖子12", activity.lists.get(0).getTitle());
        // One member (the owner) and all twelve posts.
        assertEquals("成员 1  帖子 12", text(activity.viewNumText));
        assertEquals("已加入", text(activity.joinBtn));
        // The blurred background is loaded 500 ms after the header, here while the user has
        // scrolled the header away; it shows when the header is back.
        scrollToEnd(activity.listView);
        waitFor("the second page", size(activity.lists, 12));
        assertEquals("帖子1", activity.lists.get(11).getTitle());
        // Advances the paused main looper's clock by 500 ms so the delayed background load runs.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        waitFor("the cover", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The private field is read by reflection; once it is non-null, the loader has
                // handed over its bitmap.
                return ReflectionHelpers.getField(activity.blurImageView, "mOriginalBtp") != null;
            }
        });
        settle(300);
        scrollToTop(activity.listView);
        waitFor("the blurred cover", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The background shows the blurred copy, not the bitmap the loader gave it.
                Object blurred = ReflectionHelpers.getField(activity.blurImageView, "mBlurBtp");
                // Identity (==) rather than equality proves the drawable holds the very blurred
                // bitmap, not the loader's original.
                return blurred != null && activity.blurImageView.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) activity.blurImageView.getDrawable()).getBitmap() == blurred;
            }
        });
        // The blurred background also carries a colour filter.
        assertNotNull(activity.blurImageView.getColorFilter());

        // The owner starts as a member, so the first click leaves (button shows 加入) and the second
        // rejoins.
        activity.joinBtn.performClick();
        waitForText(activity.joinBtn, "加入");
        activity.joinBtn.performClick();
        waitForText(activity.joinBtn, "已加入");

        // The owner taps the header, picks "album" and the album answers with a picture.
        mediaStore();
        activity.headView.performClick();
        activity.selectPicMenu.getLayoutView().findViewById(R.id.selectPicAlbum).performClick();
        // The started-for-result intent is kept so the reply below can be matched to it.
        Intent album = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PhotoGridActivity.class.getName(), album.getComponent().getClassName());
        File picture = picture("cover.png", 60, 40);
        // The bytes are read before the result is delivered so the uploaded copy can be compared
        // exactly.
        byte[] bytes = Files.readAllBytes(picture.toPath());
        // This picker result carries a single "path" extra.
        shadowOf(activity).receiveResult(album, PhotoGridActivity.RESULT_SELECT, new Intent().putExtra("path", picture.getAbsolutePath()));
        waitFor("the new cover", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The cover URL moves under the server's media area/ folder once the upload has
                // been accepted.
                return activity.areaInfo.getCover().startsWith(server.getMediaUrl() + "area/");
            }
        });
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // Downloading the new cover and matching the bytes shows the file was stored unchanged.
        assertArrayEquals(bytes, fetch(activity.areaInfo.getCover()));

        activity.findViewById(R.id.editBtn).performClick();
        // waitForStart yields the class name of the activity the edit button launched.
        assertEquals(EditBengDaAcitivity.class.getName(), waitForStart(activity));
    }
}
