/*
 * Robolectric tests of the comment window opened from the post detail screen. The first test walks
 * a whole comment: an empty send, text with an emoji, picking pictures through the album screen, a
 * refused upload, a successful post and then a reply from a comment's overlay. It checks both the
 * screen's list and what the server stored. The second drives the emoji panel: page dots follow
 * the pager, a tapped emoji goes in at the cursor and the backspace cell removes it. A standalone
 * tab strip keeps its shop tab apart from ordinary tabs as tabs are inserted and removed.
 */
package com.dalnobex.bengda.detail;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.dalnobex.bengda.AppTestBase;
import com.dalnobex.bengda.R;
import com.dalnobex.bengda.emoji.EmojiView;
import com.dalnobex.bengda.emoji.HorizontalScrollTitle;
import com.dalnobex.bengda.emoji.PagerPointer;
import com.dalnobex.bengda.entity.CommentInfo;
import com.dalnobex.bengda.image.PhotoGridActivity;
import com.shendou.emojicon.emoji.People;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CommentTest extends AppTestBase {

    /** Lets CommentWindow's 400 ms panel delay pass. */
    private static void panelDelay() {
        // 450 ms leaves a 50 ms margin over the delay, so the panel has been shown before the test
        // reads its visibility.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450));
    }

    /** An empty comment is refused; text with emoji and three pictures, then a reply, are posted. */
    @Test
    public void commentWithPicturesAndReply() throws Exception {
        loginByPhone("13920000201");
        seedPost(900, 301, new String[0], comment(301, 1, 0, "沙发"), comment(301, 2, 0, "板凳"));
        final BdDetatilActivity detail = openPost(301);
        assertEquals(2, detail.lists.size());

        detail.commentBtn.performClick();
        assertEquals(View.VISIBLE, windowView(R.id.iv_more_menu).getVisibility());
        // With nothing typed the send does nothing at all: no toast and no new row.
        windowView(R.id.btn_send_msg).performClick();
        settle(500);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(2, detail.lists.size());

        EditText input = (EditText) windowView(R.id.et_input);
        // The text ends in an emoji written as a surrogate pair, which the stored content must
        // keep intact.
        input.setText("好看\uD83D\uDE00");
        windowView(R.id.iv_more_menu).performClick();
        panelDelay();
        GridView pictures = (GridView) windowView(R.id.gridView);
        assertEquals(View.VISIBLE, pictures.getVisibility());
        mediaStore();
        // Item 0 of the picture grid is the add tile, which offers the album.
        pictures.performItemClick(null, 0, 0);
        windowView(R.id.selectPicAlbum).performClick();
        Intent album = shadowOf(detail).getNextStartedActivity();
        // The album is asked for at most three pictures.
        assertEquals(3, album.getIntExtra(PhotoGridActivity.EXTRA_MAX_NUM, 0));
        ArrayList<String> paths = new ArrayList<>();
        for (int n = 1; n <= 3; n++) {
            paths.add(picture("pic" + n + ".png", 20 * n, 10 * n).getPath());
        }
        // The album result hands back three files sized 20x10, 40x20 and 60x30.
        shadowOf(detail).receiveResult(album, PhotoGridActivity.RESULT_SELECT, new Intent().putStringArrayListExtra("paths", paths));
        assertEquals(3, pictures.getAdapter().getCount());
        // With three pictures chosen the add tile is gone from the path list, so no fourth can be
        // asked for.
        assertTrue(detail.commentUtil.commentWindow.getPathList().indexOf(detail.commentUtil.commentWindow.addImagePath) < 0);

        // An upload the media host refuses is told and posts nothing; the next send goes out.
        System.setProperty("bengda.media.url", server.getBaseUrl() + "nomedia/");
        windowView(R.id.btn_send_msg).performClick();
        waitForToast("图片上传失败");
        assertEquals(2, detail.lists.size());
        // The media host is set back before the retry; the same text and pictures go out, since
        // the refused send posted nothing.
        System.setProperty("bengda.media.url", server.getMediaUrl());
        windowView(R.id.btn_send_msg).performClick();
        waitFor("the comment", size(detail.lists, 3));
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        // The new comment is floor 3 and comes first, newest on top.
        CommentInfo mine = detail.lists.get(0);
        assertEquals("好看\uD83D\uDE00", mine.getContent().getContent());
        assertEquals(3, mine.getFloor());
        assertEquals(3, mine.getContent().getPics().size());
        String url = mine.getContent().getPics().get(1).getUrl();
        assertTrue(url, url.startsWith(server.getMediaUrl() + "comment/"));
        // The bytes fetched back from the media host equal the local file, and the width 40 is
        // that of the second picture, 20 times 2.
        assertArrayEquals(Files.readAllBytes(new File(paths.get(1)).toPath()), fetch(url));
        assertEquals(40, mine.getContent().getPics().get(1).getWidth());
        // A successful send clears the input and leaves the grid with only the add tile.
        assertEquals("", text(input));
        assertEquals(1, pictures.getAdapter().getCount());

        // Reply from the overlay of the second-floor comment.
        detail.listView.performItemClick(null, 2, 0);
        // Position 2 of the list, behind the header, is lists.get(1). The overlay's row 0 is that
        // comment itself, and tapping it starts a reply to it.
        final CommentInfo parent = detail.lists.get(1);
        ((ListView) detail.commentDetailLayout.getChildAt(0)).performItemClick(null, 0, 0);
        // A reply offers no picture menu, so that button is hidden.
        assertEquals(View.GONE, windowView(R.id.iv_more_menu).getVisibility());
        input.setText("同意");
        windowView(R.id.btn_send_msg).performClick();
        waitFor("the reply", size(parent.getChilds(), 1));
        assertEquals("同意", parent.getChilds().get(0).getContent().getContent());
        // The overlay now holds the comment and its one reply.
        assertEquals(2, ((ListView) detail.commentDetailLayout.getChildAt(0)).getAdapter().getCount());
        String stored = apiReply("?c=comment&a=getPost&postid=301");
        // The server row carries a parent comment id, so the reply is stored under its comment and
        // not as a new floor.
        assertTrue(stored, stored.contains("\"parent_commid\":30102") && stored.contains("同意"));
    }

    /** The emoji panel of the comment window: pages, page dots and tabs; a tap inserts, backspace deletes. */
    @Test
    public void emojiPanel() {
        loginByPhone("13920000202");
        seedPost(900, 302, new String[0]);
        BdDetatilActivity detail = openPost(302);
        detail.commentBtn.performClick();
        EditText input = (EditText) windowView(R.id.et_input);
        windowView(R.id.iv_emoji).performClick();
        panelDelay();
        EmojiView emojiView = (EmojiView) windowView(R.id.emojiView);
        assertEquals(View.VISIBLE, emojiView.getVisibility());
        // The emoji panel and the picture grid share the space; showing one hides the other.
        assertEquals(View.GONE, windowView(R.id.gridView).getVisibility());

        ViewPager pager = (ViewPager) emojiView.getChildAt(0);
        PagerPointer dots = (PagerPointer) emojiView.getChildAt(1);
        // Four pages of built-in emoji, one dot for each, and a single tab.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, dots.getChildCount());
        assertEquals(1, ((HorizontalScrollTitle) emojiView.getChildAt(2)).getPanelCount());
        // The dot drawables follow the page: selected on the current page, unselected on the
        // others.
        assertEquals(R.drawable.point_selected, dot(dots, 0));
        pager.setCurrentItem(1);
        panelDelay();
        assertEquals(R.drawable.point_un_select, dot(dots, 0));
        assertEquals(R.drawable.point_selected, dot(dots, 1));

        GridView page = null;
        // The page is found by its first item rather than by child index.
        for (int i = 0; i < pager.getChildCount(); i++) {
            GridView grid = (GridView) pager.getChildAt(i);
            if (grid.getAdapter().getItem(0) == People.DATA[20]) {
                page = grid;
            }
        }
        input.setText("好赞");
        // The cursor sits between the two characters, so the emoji must go in there and not be
        // appended.
        input.setSelection(1);
        page.performItemClick(null, 0, 0);
        assertEquals("好" + People.DATA[20].getEmoji() + "赞", text(input));
        // Cell 20 comes after the page's twenty emoji and acts as backspace, removing the inserted
        // emoji as a whole.
        page.performItemClick(null, 20, 0);
        assertEquals("好赞", text(input));

        // A shop tab (tag -1) stays one when a tab is put in or taken out before it.
        final StringBuilder told = new StringBuilder();
        // A fresh tab strip keeps the tab bookkeeping apart from the panel checked above.
        HorizontalScrollTitle tabs = new HorizontalScrollTitle(detail);
        tabs.setPanelSelectListener(new HorizontalScrollTitle.PanelSelectListener() {
            @Override
            public void onShopSelect(View shop) {
                told.append("shop ");
            }

            @Override
            public void onPanelSelect(View panel, int postion) {
                told.append(postion).append(' ');
            }
        });
        View shop = new View(detail);
        tabs.addPanel(new View(detail));
        tabs.addShopPanel(shop);
        // Inserting at index 0 pushes the shop tab to index 2; it must still report a shop
        // selection rather than a panel position.
        tabs.addPanel(new View(detail), 0);
        shop.performClick();
        // After the removal the shop is back at index 1, and the panel left at 0 reports position
        // 0, giving shop, shop, 0.
        tabs.removePanel(0);
        shop.performClick();
        tabs.getPanel(0).performClick();
        assertEquals("shop shop 0 ", told.toString());
    }

    /**
     * Resource id that the dot's current drawable was created from.
     */
    private static int dot(PagerPointer dots, int index) {
        return shadowOf(((ImageView) dots.getChildAt(index)).getDrawable()).getCreatedFromResId();
    }
}
