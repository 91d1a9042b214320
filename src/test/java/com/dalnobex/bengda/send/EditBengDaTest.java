package com.dalnobex.bengda.send;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnobex.bengda.AppTestBase;
import com.dalnobex.bengda.R;
import com.dalnobex.bengda.area.AreaInfoActivity;
import com.dalnobex.bengda.entity.BengDaInfo;
import com.dalnobex.bengda.entity.UserInfo;
import com.dalnobex.bengda.entity.event.PostBdEventMessage;
import com.dalnobex.bengda.image.ImageGalleryActivity;
import com.dalnobex.bengda.image.PhoneConfirmActivity;
import com.dalnobex.bengda.image.PhotoGridActivity;
import com.dalnobex.bengda.image.PhotoalbumActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EditBengDaTest extends AppTestBase {

    private static void clickToast(Activity activity, String toast) {
        activity.findViewById(R.id.confimBtn).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private PostBdEventMessage posted;

    @Subscribe
    public void onEvent(PostBdEventMessage message) {
        posted = message;
    }

    /** From an area's post button, fill, tag, place and illustrate a post, then publish it. */
    @Test
    public void writeAndPublishPost() throws Exception {
        UserInfo me = loginByPhone("13920000001");
        server.loadSeed("{\"users\":[{\"uid\":900,\"nickname\":\"别人\"}],\"areas\":[{\"id\":101,\"uid\":" + me.getUid()
                + ",\"name\":\"写帖专区\",\"desc\":\"d\"},{\"id\":102,\"uid\":900,\"name\":\"别人的专区\",\"desc\":\"d\"}]}");
        mediaStore(picture("album/a.png", 40, 30).getPath(), picture("album/b.png", 30, 60).getPath(),
                picture("other/c.png", 20, 20).getPath());
        AreaInfoActivity areaScreen = openArea(101, "写帖专区");
        waitForReplies();
        areaScreen.findViewById(R.id.editBtn).performClick();
        EditBengDaAcitivity edit = startNext(areaScreen, EditBengDaAcitivity.class);

        clickToast(edit, "请输入标题");
        ((EditText) edit.findViewById(R.id.titleInput)).setText("周末聚会");
        clickToast(edit, "请输入内容");
        ((EditText) edit.findViewById(R.id.contentInput)).setText("一起去看展");
        clickToast(edit, "至少需要一个标签");

        // Tags: six new ones, of which the first five stay picked; the sixth is swapped in.
        edit.findViewById(R.id.selectTagLayout).performClick();
        SelectTagActivity tags = startNext(edit, SelectTagActivity.class);
        for (String name : new String[]{"动漫", "游戏", "音乐", "绘画", "摄影", "旅行"}) {
            ((EditText) tags.findViewById(R.id.tagInput)).setText(name);
            tags.findViewById(R.id.createTagBtn).performClick();
        }
        ListView tagList = (ListView) tags.findViewById(R.id.listView);
        tagList.performItemClick(null, 0, 0);
        assertEquals("最多只能选择5个标签", ShadowToast.getTextOfLatestToast());
        tagList.performItemClick(null, 5, 0);
        tagList.performItemClick(null, 0, 0);
        tags.findViewById(R.id.confimBtn).performClick();
        returnResult(edit, tags);
        assertEquals(5, ((ViewGroup) edit.findViewById(R.id.tagParentLayout)).getChildCount());
        clickToast(edit, "请选择专区");

        // Area: only the joined one is offered.
        edit.findViewById(R.id.areaLayout).performClick();
        SelectAreaActivity select = startNext(edit, SelectAreaActivity.class);
        ListView areaList = (ListView) select.findViewById(R.id.listView);
        waitFor("the one joined area", count(areaList, 1));
        areaList.performItemClick(null, 0, 0);
        select.findViewById(R.id.confimBtn).performClick();
        returnResult(edit, select);
        assertEquals("写帖专区", text(edit.findViewById(R.id.selectAreaText)));

        // Album: the grid opens the album list, the "album" folder is chosen, both its pictures picked.
        SelectImageView images = edit.selectImageView;
        GridView grid = (GridView) edit.findViewById(R.id.gridImages);
        grid.performItemClick(null, 0, 0);
        images.picMenu.getPopupWindow().getContentView().findViewById(R.id.selectPicAlbum).performClick();
        Intent gridRequest = shadowOf(edit).getNextStartedActivity();
        assertEquals(5, gridRequest.getIntExtra(PhotoGridActivity.EXTRA_MAX_NUM, 0));
        PhotoGridActivity photoGrid = start(PhotoGridActivity.class, gridRequest);
        photoGrid.findViewById(R.id.photoGridAlbum).performClick();
        PhotoalbumActivity album = startNext(photoGrid, PhotoalbumActivity.class);
        ListView albums = (ListView) album.findViewById(R.id.lvPhotoalbum);
        assertEquals(3, albums.getAdapter().getCount());
        int folder = "/album".equals(albums.getAdapter().getItem(1)) ? 1 : 2;
        albums.performItemClick(null, folder, 0);
        returnResult(photoGrid, album);
        GridView photos = (GridView) photoGrid.findViewById(R.id.photoGrid);
        assertEquals(2, photos.getAdapter().getCount());
        photos.performItemClick(null, 0, 0);
        photos.performItemClick(null, 1, 0);
        assertAtBottom(photoGrid.findViewById(R.id.photoGridConfirm));
        photoGrid.findViewById(R.id.photoGridConfirm).performClick();
        returnResult(edit, photoGrid);
        assertEquals(3, images.getPathList().size());
        assertEquals(40, images.getPathList().get(0).getWidth());
        assertEquals(30, images.getPathList().get(0).getHeight());

        // Camera: request 20, then the confirm screen hands the photo back.
        grid.performItemClick(null, 2, 0);
        images.picMenu.getPopupWindow().getContentView().findViewById(R.id.selectPicCamera).performClick();
        Intent camera = shadowOf(edit).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File photo = picture(images.picMenu.getFileImageName(), 50, 50);
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
        PhoneConfirmActivity confirm = startNext(edit, PhoneConfirmActivity.class);
        assertEquals(photo.getPath(), confirm.getIntent().getStringExtra("path"));
        assertAtBottom((View) confirm.findViewById(R.id.phoneConfirmOk).getParent());
        confirm.findViewById(R.id.phoneConfirmOk).performClick();
        returnResult(edit, confirm);
        assertEquals(photo.getPath(), images.getPathList().get(2).getUrl());

        // View the second picture in the gallery, then long-press the first away.
        grid.performItemClick(null, 1, 0);
        Intent gallery = shadowOf(edit).getNextStartedActivity();
        assertEquals(ImageGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(1, gallery.getIntExtra("EXTRA_POSITION", -1));
        assertEquals(3, gallery.getStringArrayListExtra("images").size());
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        ((ListView) images.deleteMenu.getPopupWindow().getContentView().findViewById(R.id.screenMenuList))
                .performItemClick(null, 0, 0);
        assertEquals(3, images.getPathList().size());
        File kept = new File(images.getPathList().get(0).getUrl());

        EventBus.getDefault().register(this);
        edit.findViewById(R.id.confimBtn).performClick();
        waitForFinish(edit);
        assertEquals("发帖成功", ShadowToast.getTextOfLatestToast());

        EventBus.getDefault().unregister(this);
        BengDaInfo post = posted.getBengDaInfo();
        ListView areaPosts = (ListView) areaScreen.findViewById(R.id.listView);
        View row = areaPosts.getAdapter().getView(areaPosts.getHeaderViewsCount(), null, areaPosts);
        assertEquals("周末聚会", text(row.findViewById(R.id.titleText)));
        assertArrayEquals(new String[]{"游戏", "音乐", "绘画", "摄影", "旅行"}, post.getTags());
        assertEquals(2, post.getPics().size());
        String url = post.getPics().get(0).getUrl();
        assertTrue(url, url.startsWith(server.getMediaUrl() + "post/"));
        assertEquals(url, row.findViewById(R.id.contentImage1).getTag());
        assertArrayEquals(Files.readAllBytes(kept.toPath()), fetch(url));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), fetch(post.getPics().get(1).getUrl()));
        String stored = apiReply("?c=post&a=item&postid=" + post.getId());
        assertTrue(stored, stored.contains("周末聚会") && stored.contains(url.substring(url.lastIndexOf('/') + 1)));
    }

    /** A picked file is a GIF only with the GIF8 header and the ';' trailer; tags colour by position up to 5. */
    @Test
    public void gifAndTagColourRules() throws Exception {
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        File gif = new File(files, "a.gif"), cut = new File(files, "cut.gif");
        Files.write(gif.toPath(), "GIF89a\u0001\u0000;".getBytes("ISO-8859-1"));
        Files.write(cut.toPath(), "GIF89a\u0001\u0000".getBytes("ISO-8859-1"));
        assertTrue(SelectImageView.isGifFile(gif));
        assertFalse(SelectImageView.isGifFile(cut));
        assertFalse(SelectImageView.isGifFile(picture("b.png", 4, 4)));
        assertFalse(SelectImageView.isGifFile(new File(files, "none.gif")));

        TextView tag = new TextView(RuntimeEnvironment.getApplication());
        int plain = tag.getCurrentTextColor();
        TagTextBorder.initTagColor(RuntimeEnvironment.getApplication(), tag, 4);
        assertEquals(RuntimeEnvironment.getApplication().getResources().getColor(R.color.yellow_border), tag.getCurrentTextColor());
        TextView sixth = new TextView(RuntimeEnvironment.getApplication());
        TagTextBorder.initTagColor(RuntimeEnvironment.getApplication(), sixth, 5);
        assertEquals(plain, sixth.getCurrentTextColor());
    }
}
