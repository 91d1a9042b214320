/*
 * Calls CommentHttpManager and FavoriteHttpManager directly after a phone login and a seeded post,
 * and reads each callback's entity through Reply.get(). A getS() of 1 marks success, and the other
 * codes are checked where the server refuses a request.
 */
package com.dalnobex.bengda.http;

import com.dalnobex.bengda.AppTestBase;
import com.dalnobex.bengda.entity.AddCommentData;
import com.dalnobex.bengda.entity.BaseEntity;
import com.dalnobex.bengda.entity.CommentData;
import com.dalnobex.bengda.entity.CommentInfo;
import com.dalnobex.bengda.entity.FavoriteData;
import com.dalnobex.bengda.entity.FavouriteInfo;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CommentAndFavoriteManagersTest extends AppTestBase {

    @Test
    public void commentsAreAddedAndListedWithReplies() {
        startMain();
        loginByPhone("13930000501");
        seedPost(900, 3501, new String[0]);
        Reply<AddCommentData> added = new Reply<>();
        // The content is passed as JSON text, and the & checks that it survives the round trip.
        // The last argument is the parent: 0 here, and the new commid for the reply below.
        CommentHttpManager.getInstance().addComment(3501, "{\"content\":\"第一 & 好\",\"pics\":[]}", 0, 0, added);
        int commid = added.get().commid;
        assertEquals(1, added.get().getS());
        assertTrue(commid > 0);
        Reply<AddCommentData> reply = new Reply<>();
        CommentHttpManager.getInstance().addComment(3501, "{\"content\":\"回复\",\"pics\":[]}", 0, commid, reply);
        assertEquals(1, reply.get().getS());

        Reply<CommentData> page = new Reply<>();
        // Page 1 of size 10 holds a single top-level comment, so the reply must be nested under
        // getChilds() rather than listed beside it.
        CommentHttpManager.getInstance().getComment(3501, 1, 10, page);
        CommentInfo comment = page.get().getD().getData().get(0);
        assertEquals(1, page.get().getD().getData().size());
        assertEquals(commid, comment.getId());
        assertEquals("第一 & 好", comment.getContent().getContent());
        assertEquals("回复", comment.getChilds().get(0).getContent().getContent());
    }

    @Test
    public void favouritesAreListedAddedAndDeleted() {
        startMain();
        loginByPhone("13930000502");
        seedPost(900, 3502, new String[0]);
        FavoriteHttpManager favorites = FavoriteHttpManager.getInstance();
        Reply<BaseEntity> add = new Reply<>();
        favorites.addFavorite(3502, add);
        assertEquals(1, add.get().getS());
        Reply<BaseEntity> again = new Reply<>();
        // Adding the same post a second time is refused with status -4.
        favorites.addFavorite(3502, again);
        assertEquals(-4, again.get().getS());

        Reply<FavoriteData> list = new Reply<>();
        favorites.getFavorite(list);
        // The listed favourite carries the post's fields as strings: the id as "3502", and pics as
        // the JSON text "[]" for a post seeded without pictures.
        FavouriteInfo info = list.get().data.get(0);
        assertEquals("3502", info.id);
        assertEquals("正文 & 更多", info.content);
        assertEquals("专区3502", info.prefecture_name);
        assertEquals("[]", info.pics);

        Reply<BaseEntity> delete = new Reply<>();
        // Deleting the favourite and then adding it again succeeds. deleteAllFavorite then leaves
        // the list empty.
        favorites.deleteFavorite(3502, delete);
        assertEquals(1, delete.get().getS());
        Reply<BaseEntity> addAgain = new Reply<>();
        favorites.addFavorite(3502, addAgain);
        assertEquals(1, addAgain.get().getS());
        Reply<BaseEntity> clear = new Reply<>();
        favorites.deleteAllFavorite(clear);
        assertEquals(1, clear.get().getS());
        Reply<FavoriteData> empty = new Reply<>();
        favorites.getFavorite(empty);
        assertEquals(0, empty.get().data.size());
    }
}
