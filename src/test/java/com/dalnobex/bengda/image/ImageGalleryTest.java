/*
 * Uploads three small pictures, seeds a post and a comment that use them, and taps pictures in
 * BdDetatilActivity. Each tap must start ImageGalleryActivity with the right image list and
 * position. Every picture has its own width, so open() can tell from the pager's bitmaps which one
 * is showing. Local file paths are run through the same gallery.
 */
package com.dalnobex.bengda.image;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnobex.bengda.AppTestBase;
import com.dalnobex.bengda.R;
import com.dalnobex.bengda.detail.BdDetatilActivity;

import org.junit.Test;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ImageGalleryTest extends AppTestBase {

    /** Puts a picture on the media stand-in, as earlier uploads did; returns its URL. */
    private static String upload(String name, int width, int height) throws Exception {
        // The file made by picture(name, width, height) is written as the request body of the
        // upload.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getMediaUrl() + "upload?dir=seed&name="
                + name).openConnection();
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        out.write(Files.readAllBytes(picture(name, width, height).toPath()));
        out.close();
        String reply = new String(fetch(connection), "UTF-8");
        // Cuts the URL out of the JSON reply, from the first "http" to the last quote, and turns
        // escaped \/ back into /.
        return reply.substring(reply.indexOf("http"), reply.lastIndexOf('"')).replace("\\/", "/");
    }

    /** Opens the gallery as the tapped picture asked, and waits until its page shows that picture. */
    private static ImageGalleryActivity open(Intent request, final int width) {
        ImageGalleryActivity gallery = start(ImageGalleryActivity.class, request);
        final ViewPager pager = (ViewPager) gallery.findViewById(R.id.galleryPager);
        // The tapped index arrives as EXTRA_POSITION, 0 when absent, and the pager must already
        // stand on it.
        final int position = request.getIntExtra("EXTRA_POSITION", 0);
        assertEquals(position, pager.getCurrentItem());
        waitFor("picture " + position, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The pager keeps several pages as children, so each child is checked for a bitmap
                // of the wanted width.
                for (int i = 0; i < pager.getChildCount(); i++) {
                    Drawable drawable = ((ImageView) pager.getChildAt(i)).getDrawable();
                    if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap().getWidth() == width) {
                        return true;
                    }
                }
                return false;
            }
        });
        return gallery;
    }

    /** Post pictures, comment pictures and picked (local) pictures, full screen. */
    @Test
    public void galleryOfPostCommentAndPickedPictures() throws Exception {
        // Widths 40, 30 and 24 all differ, so each picture can be recognised once loaded.
        String post1 = upload("p1.png", 40, 30), post2 = upload("p2.png", 30, 60), comment1 = upload("c1.png", 24, 24);
        seedPost(900, 401, new String[]{pic(post1, 40, 30), pic(post2, 30, 60)},
                comment(401, 1, 0, "有图", pic(comment1, 24, 24), pic(post1, 40, 30)));
        BdDetatilActivity detail = openPost(401);
        ListView list = (ListView) detail.findViewById(R.id.listView);

        // Row 0 of the detail list is the post itself, and its second picture is child 1 of
        // imageParentLayout.
        ViewGroup postPictures = (ViewGroup) list.getAdapter().getView(0, null, list).findViewById(R.id.imageParentLayout);
        postPictures.getChildAt(1).findViewById(R.id.contentImage).performClick();
        Intent request = shadowOf(detail).getNextStartedActivity();
        assertEquals(Arrays.asList(post1, post2), request.getStringArrayListExtra("images"));
        // Position 1 of two shows post2 (width 30), so the indicator reads 2/2. Moving to page 0
        // gives 1/2, and tapping a page closes the gallery.
        ImageGalleryActivity gallery = open(request, 30);
        TextView indicator = (TextView) gallery.findViewById(R.id.galleryIndicator);
        assertEquals("2/2", text(indicator));
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.galleryPager);
        pager.setCurrentItem(0);
        assertEquals("1/2", text(indicator));
        pager.getChildAt(0).performClick();
        assertTrue(gallery.isFinishing());

        // A comment's pictures open from its overlay.
        list.performItemClick(null, 1, 0);
        ListView overlay = (ListView) ((ViewGroup) detail.findViewById(R.id.commentDetailLayout)).getChildAt(0);
        View row = overlay.getAdapter().getView(0, null, overlay);
        row.findViewById(R.id.item_user_message_ll_image_container).findViewById(R.id.contentImage).performClick();
        request = shadowOf(detail).getNextStartedActivity();
        // Only the comment's own pictures form the list, comment1 first, so tapping the first
        // opens at width 24.
        assertEquals(Arrays.asList(comment1, post1), request.getStringArrayListExtra("images"));
        open(request, 24);

        // Pictures picked on the phone come as plain paths.
        request = new Intent(detail, ImageGalleryActivity.class)
                .putStringArrayListExtra("images", new ArrayList<>(Arrays.asList(picture("local.png", 36, 20)
                        .getPath())));
        // A single local path gives the indicator 1/1 and a bitmap of width 36.
        assertEquals("1/1", text(open(request, 36).findViewById(R.id.galleryIndicator)));
    }
}
