/*
 * Runs uploads against the mock media server. DefaultMediaClient stores a file under a folder and
 * returns its URL. UploadFile uploads the local pictures in a list, rewrites each one's URL and
 * isHttp flag, and reports the first entry's URL to its listener. Online entries and the add tile
 * are left unchanged. A missing file reports failure, and a list with nothing local reports at
 * once.
 */
package com.dalnobex.bengda.tools;

import com.alibaba.media.MediaFile;
import com.alibaba.media.Result;
import com.alibaba.media.client.impl.DefaultMediaClient;
import com.dalnobex.bengda.AppTestBase;
import com.dalnobex.bengda.entity.ImagePath;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class UploadFileTest extends AppTestBase {

    /** Records what the upload tells its listener. */
    private static class Outcome implements UploadFile.OnUploadFileListener {
        /**
         * Both fields are volatile, so a write from whichever thread runs the callback is seen by
         * the polling in await.
         */
        volatile String url;
        volatile boolean failed;

        @Override
        public void onUploadComplete(String result) {
            url = result;
        }

        @Override
        public void onUploadFailed() {
            failed = true;
        }

        /**
         * Blocks until either callback has fired; waitFor gives up otherwise.
         */
        void await() {
            waitFor("the upload", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return url != null || failed;
                }
            });
        }
    }

    /**
     * isHttp 1 marks a picture already online and 0 a local file; id -1 with an empty URL marks
     * the add tile.
     */
    private static ImagePath image(String url, int isHttp, int id) {
        ImagePath imagePath = new ImagePath();
        imagePath.setUrl(url);
        imagePath.setIsHttp(isHttp);
        imagePath.setId(id);
        return imagePath;
    }

    @Test
    public void mediaClientAndUploadFileStoreTheFiles() throws Exception {
        File cover = picture("c.png", 60, 40);
        byte[] bytes = Files.readAllBytes(cover.toPath());
        // The folder "area" and the name "c.png" give the URL media URL + "area/c.png".
        Result<MediaFile> result = new DefaultMediaClient().upload("area", "c.png", cover);
        assertTrue(result.isSuccess());
        assertEquals(server.getMediaUrl() + "area/c.png", result.getData().getUrl());
        assertArrayEquals(bytes, fetch(result.getData().getUrl()));

        // A post's list: two local pictures, one already online and the "add" tile.
        File first = picture("p1.png", 40, 30), second = picture("p2.png", 30, 40);
        String online = server.getMediaUrl() + "seed/pic3.png";
        List<ImagePath> images = new ArrayList<>(Arrays.asList(image(first.getPath(), 0, 0),
                image(online, 1, 0), image(second.getPath(), 0, 0), image("", 0, -1)));
        UploadFile upload = new UploadFile(images);
        Outcome outcome = new Outcome();
        upload.setOnUploadFileListener(outcome);
        upload.excute(1);
        outcome.await();
        // The listener gets the first entry's URL after it has been rewritten to the uploaded one.
        assertEquals(images.get(0).getUrl(), outcome.url);
        assertTrue(outcome.url.startsWith(server.getMediaUrl() + "post/"));
        assertTrue(outcome.url.endsWith(".png"));
        assertArrayEquals(Files.readAllBytes(first.toPath()), fetch(outcome.url));
        assertArrayEquals(Files.readAllBytes(second.toPath()), fetch(images.get(2).getUrl()));
        // An uploaded entry is switched to online.
        assertEquals(1, images.get(2).getIsHttp());
        // The online entry and the add tile are not touched.
        assertEquals(online, images.get(1).getUrl());
        assertEquals("", images.get(3).getUrl());
    }

    @Test
    public void missingFileFailsAndOnlineListNeedsNoUpload() {
        Outcome missing = new Outcome();
        // The file does not exist, so the upload reports failure.
        UploadFile upload = new UploadFile(new File(RuntimeEnvironment.getApplication().getFilesDir(), "none.png").getPath());
        upload.setOnUploadFileListener(missing);
        upload.excute(2);
        missing.await();
        assertTrue(missing.failed);

        Outcome online = new Outcome();
        String url = server.getMediaUrl() + "seed/pic3.png";
        upload = new UploadFile(Arrays.asList(image(url, 1, 0), image("", 0, -1)));
        upload.setOnUploadFileListener(online);
        // The check follows with no await, so the listener must have been called before excute
        // returned.
        upload.excute(4);
        // Told at once, without a request.
        assertEquals(url, online.url);
    }
}
