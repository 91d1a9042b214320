/*
 * Tests CreateAreaActivity's form. fill builds a fresh, fully set-up activity and types a name and
 * a description. The first test shows the rule text from the area.txt asset and refuses to create
 * an area without a picture. It then picks a picture through the grid's add cell, the popup menu
 * and an album result. It creates the area and confirms it by searching the server through
 * BengDaHttpManage. The second test refuses an empty name and a description made only of spaces
 * before any progress dialog shows.
 */
package com.dalnobex.bengda.area;

import android.content.Intent;
import android.widget.GridView;

import com.dalnobex.bengda.AppTestBase;
import com.dalnobex.bengda.R;
import com.dalnobex.bengda.entity.AreaData;
import com.dalnobex.bengda.file.ReadTextFile;
import com.dalnobex.bengda.http.BengDaHttpManage;
import com.dalnobex.bengda.image.PhotoGridActivity;
import com.dalnobex.bengda.send.AreaInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CreateAreaTest extends AppTestBase {

    private static CreateAreaActivity fill(String name, String desc) {
        // setup() runs the full start-up lifecycle, and each call makes a new activity, so no
        // input carries over between uses.
        CreateAreaActivity activity = Robolectric.buildActivity(CreateAreaActivity.class).setup().get();
        activity.titleInput.setText(name);
        activity.contentInput.setText(desc);
        return activity;
    }

    @Test
    public void createsAreaWithPickedCover() throws Exception {
        startMain();
        loginByPhone("13930000101");
        final CreateAreaActivity activity = fill("摄影", "拍照交流");
        // The rule text on screen must equal the bundled area.txt asset.
        assertEquals(ReadTextFile.readTextFile(activity.getAssets().open("area.txt")),
                text(activity.areaRuleText));
        activity.findViewById(R.id.createBtn).performClick();
        assertEquals("请选择专区图片", ShadowToast.getTextOfLatestToast());
        // The refusal keeps the form open instead of finishing.
        assertFalse(activity.isFinishing());

        // The "add" cell opens the picture menu; the album answers with one picture.
        mediaStore();
        GridView grid = (GridView) activity.findViewById(R.id.gridImages);
        // Position 0 with a null view and id 0 is enough to trigger the grid's item listener.
        grid.performItemClick(null, 0, 0);
        // The picture menu is a PopupWindow, found as the application's latest popup.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.selectPicAlbum).performClick();
        Intent album = shadowOf(activity).getNextStartedActivityForResult().intent;
        File picture = picture("area.png", 60, 40);
        byte[] bytes = Files.readAllBytes(picture.toPath());
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picture.getAbsolutePath());
        // This result carries a "paths" string list (here one path), unlike a single-path reply.
        shadowOf(activity).receiveResult(album, PhotoGridActivity.RESULT_SELECT, new Intent().putStringArrayListExtra("paths", paths));

        activity.findViewById(R.id.createBtn).performClick();
        // The activity finishing after the create click marks the request as done.
        waitForFinish(activity);
        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
        Reply<AreaData> found = new Reply<>();
        BengDaHttpManage.getInstance().searchArea("摄影", found);
        // The first hit for 摄影 is taken as the area just created.
        AreaInfo area = found.get().getD().getData().get(0);
        assertEquals("拍照交流", area.getDesc());
        // The cover URL lies under the server's media area/ folder, and its downloaded bytes must
        // equal the picked file.
        assertTrue(area.getCover().startsWith(server.getMediaUrl() + "area/"));
        assertArrayEquals(bytes, fetch(area.getCover()));
    }

    @Test
    public void missingNameOrDescriptionIsRefused() {
        startMain();
        fill("", "简介").findViewById(R.id.createBtn).performClick();
        assertEquals("请输入名称", ShadowToast.getTextOfLatestToast());
        // A description of only spaces is refused just as an empty one is.
        CreateAreaActivity activity = fill("名称", "  ");
        activity.findViewById(R.id.createBtn).performClick();
        assertEquals("请输入简介", ShadowToast.getTextOfLatestToast());
        // The dialog not showing means both refusals came before any request started.
        assertFalse(activity.progressDialog.isShowing());
    }
}
