/*
 * Robolectric tests of emoji pack downloads and of the naming and parsing rules around packs. A
 * helper registers a listener and a progress bar with DownloadManage, starts a zip download into
 * the emoji folder and waits until the listener reports completion or failure. The tests read back
 * the unpacked folder, the removed zip and the values kept in the emoji preferences, and build an
 * EmojiView to see the pack appear as a panel. Failures come from a missing file and an empty
 * upload, and each is followed by a successful retry of the same pack id.
 */
package com.dalnobex.bengda.emoji.emo;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.widget.ProgressBar;

import com.dalnobex.bengda.AppTestBase;
import com.dalnobex.bengda.emoji.CustomEmojiInfo;
import com.dalnobex.bengda.emoji.EmojiView;
import com.dalnobex.bengda.emoji.HorizontalScrollTitle;
import com.dalnobex.bengda.entity.XyFaceInfo;
import com.dalnobex.bengda.file.Util;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class DownloadManageTest extends AppTestBase {

    /**
     * Pack info with just an id and a download URL.
     */
    private static XyFaceInfo face(int id, String url) {
        XyFaceInfo face = new XyFaceInfo();
        face.setId(id);
        face.setDownload_url(url);
        return face;
    }

    /** Starts the download of pack id into the emoji folder and waits for the listener's word. */
    private static String download(DownloadManage manage, XyFaceInfo face, ProgressBar bar) {
        final AtomicReference<String> told = new AtomicReference<>();
        // The listener and bar are registered before the download starts, so a quick finish cannot
        // pass unseen.
        manage.addDownloadListener(face, new DownloadManage.DownloadListener() {
            @Override
            public void onComplete() {
                told.set("complete");
            }

            @Override
            public void onFail() {
                told.set("fail");
            }
        });
        manage.addProgressBar(face, bar);
        Context context = RuntimeEnvironment.getApplication();
        // The zip lands as id.zip in the emoji folder, and the last argument names the folder it
        // unpacks into, here the id again.
        manage.addDownload(face, new File(EmojiView.getEmoDir(context), face.getId() + ".zip").getPath(), "" + face.getId());
        waitFor("the download of pack " + face.getId(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return told.get() != null;
            }
        });
        return told.get();
    }

    /** A pack zip is downloaded, unpacked, its size and state stored, and shown as a panel. */
    @Test
    public void downloadedPackBecomesAPanel() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = EmojiView.getEmoPreferences(context);
        DownloadManage manage = DownloadManage.getInstance(prefs);
        ProgressBar bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // With a maximum of 1000, a finished download must leave the bar full.
        bar.setMax(1000);

        assertEquals("complete", download(manage, face(7, server.getBaseUrl() + "emoji/7.zip"), bar));
        assertEquals(1000, bar.getProgress());
        File dir = new File(EmojiView.getEmoDir(context), "7");
        // The pack's files sit in folder 7: plane_png is the tab picture and 8_png an emoji, which
        // the name rules below tell apart.
        assertTrue(new File(dir, "plane_png").isFile() && new File(dir, "8_png").isFile());
        // The zip is removed once it is unpacked.
        assertFalse(new File(EmojiView.getEmoDir(context), "7.zip").exists());
        assertEquals(Constant.status_downed, StatusSpec.getStatus(prefs, 7));
        assertEquals("7", prefs.getString(Constant.face_dir_name + 7, null));
        // The stored size equals the folder's measured size, which must be above zero.
        assertEquals(Util.readFolderSize(dir), prefs.getLong(Constant.face_dir_name + 7 + "_size", 0));
        assertTrue(prefs.getLong(Constant.face_dir_name + 7 + "_size", 0) > 0);
        assertTrue(prefs.getBoolean(Constant.face_dir_able + 7, false));

        // A new EmojiView reads the stored pack: two tabs instead of one, and one page added to
        // the four built-in ones.
        EmojiView emojiView = new EmojiView(context, null);
        assertEquals(2, ((HorizontalScrollTitle) emojiView.getChildAt(2)).getPanelCount());
        assertEquals(4 + 1, ((ViewPager) emojiView.getChildAt(0)).getAdapter().getCount());
    }

    /** A failed download (no file, or an empty one) is told, leaves nothing behind and can be tried again. */
    @Test
    public void failedDownloadIsToldAndRetried() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = EmojiView.getEmoPreferences(context);
        DownloadManage manage = DownloadManage.getInstance(prefs);
        // none.zip does not exist on the server; the status falls back to status_down and no
        // partial zip stays.
        assertEquals("fail", download(manage, face(9, server.getBaseUrl() + "emoji/none.zip"), null));
        assertEquals(Constant.status_down, StatusSpec.getStatus(prefs, 9));
        assertFalse(new File(EmojiView.getEmoDir(context), "9.zip").exists());
        // The same id downloads after a failure, so a failure leaves nothing that blocks a retry.
        assertEquals("complete", download(manage, face(9, server.getBaseUrl() + "emoji/9.zip"), null));
        assertEquals(Constant.status_downed, StatusSpec.getStatus(prefs, 9));

        // An empty 8.zip is put on the media host, so the download gets a file with no bytes,
        // which must also be reported as a failure.
        HttpURLConnection upload = (HttpURLConnection) new URL(server.getMediaUrl() + "upload?name=8.zip").openConnection();
        upload.setDoOutput(true);
        upload.getOutputStream().close();
        fetch(upload);
        assertEquals("fail", download(manage, face(8, server.getMediaUrl() + "8.zip"), null));
        assertEquals("complete", download(manage, face(8, server.getBaseUrl() + "emoji/8.zip"), null));
    }

    /** Pack file names: numbered emoji sort by number; the tab picture is no emoji. */
    @Test
    public void emoFileNames() {
        // Emoji files are named number_type; a name without a numeric prefix, such as the tab
        // picture or a1_png, is no emoji.
        assertTrue(EmoFileName.isEmoFile("61_gif", null));
        assertFalse(EmoFileName.isEmoFile("plane_png", null));
        assertFalse(EmoFileName.isEmoFile("a1_png", null));
        // Numbers compare as numbers: 10 sorts after 9, unlike a text comparison of the names.
        assertTrue(EmoFileName.getEmoFileNum("10_png") > EmoFileName.getEmoFileNum("9_png"));
        // fileName undoes nameFile for a name with a dot.
        assertEquals("223.png", EmoFileName.fileName(EmoFileName.nameFile("223.png")));
        // The type suffix is matched regardless of case.
        assertEquals(EmoFileName.type_gif, EmoFileName.getEmoType("61_GIF"));
        assertEquals("223_gif", EmoFileName.transGif("223_png", EmoFileName.type_png));
    }

    /** Custom emoji data: the thumbnail size comes from the extra JSON, which must hold both keys. */
    @Test
    public void customEmojiInfoParsing() {
        CustomEmojiInfo info = new CustomEmojiInfo("{\"th_width\":120,\"th_height\":90}", "th", "ori", "f");
        assertEquals(120, info.mThWidth);
        assertEquals(90, info.mThHeight);
        try {
            // An extra with only th_width throws IllegalArgumentException with the data-format
            // message rather than taking a default height.
            new CustomEmojiInfo("{\"th_width\":120}", "th", "ori", "f");
            fail("accepted an extra without th_height");
        } catch (IllegalArgumentException expected) {
            assertEquals("数据格式不正确", expected.getMessage());
        }
    }
}
