/*
 * Seeds three posts and a search log, then tests the find tab and the search screen. It checks the
 * hot-search order, that a tapped hot tag opens the search screen and lands in the history, and
 * how results and the empty view behave. It also checks the delete button and how the history file
 * is stored: at most ten entries, newest first, and a repeated term moved to the front. Each test
 * starts with the history file removed, since its path is shared across tests.
 */
package com.dalnobex.bengda.search;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.dalnobex.bengda.AppTestBase;
import com.dalnobex.bengda.MainActivity;
import com.dalnobex.bengda.R;
import com.dalnobex.bengda.file.RootFile;
import com.dalnobex.bengda.home.FindFragment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SearchTest extends AppTestBase {

    @BeforeClass
    public static void seed() {
        // "狗" and "猫" are each searched three times. Two titles contain 猫 and two contents contain
        // 喵, which give the two-result counts checked below.
        server.loadSeed("{\"users\":[{\"uid\":1,\"nickname\":\"作者\"}],"
                + "\"areas\":[{\"id\":1,\"uid\":1,\"name\":\"宠物\",\"desc\":\"猫狗\"}],"
                + "\"posts\":[{\"uid\":1,\"prefecture_id\":1,\"title\":\"猫咪日常\",\"content\":\"喵\"},"
                + "{\"uid\":1,\"prefecture_id\":1,\"title\":\"狗狗散步\",\"content\":\"汪\"},"
                + "{\"uid\":1,\"prefecture_id\":1,\"title\":\"猫粮推荐\",\"content\":\"喵喵\"}],"
                + "\"searches\":[\"狗\",\"猫\",\"狗\",\"猫\",\"狗\",\"猫\"]}");
    }

    @Before
    public void clearHistory() {
        // The history path is fixed when FindFragment loads, so it outlives a test's files.
        new File(FindFragment.path).delete();
    }

    /** Types the text into the search box and sends it from the keyboard. */
    static void search(SearchActivity activity, String text) {
        // Searches within a second of the last one are dropped: let that second pass.
        activity.time -= 1000;
        // Sets the text, then fires the send action as the soft keyboard would.
        EditText input = (EditText) activity.findViewById(R.id.searchInput);
        input.setText(text);
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
    }

    @SuppressWarnings("unchecked")
    static List<String> history() {
        // Reads the serialized history list at the fixed path; the tests expect null when no
        // readable list is stored there.
        return (List<String>) RootFile.readObject(FindFragment.path);
    }

    @Test
    public void findTab() {
        ActivityController<MainActivity> controller = startMain();
        MainActivity main = controller.get();
        main.findViewById(R.id.main_tab_find).performClick();
        final ViewGroup hot = (ViewGroup) main.findViewById(R.id.searchHotLayout);
        ViewGroup his = (ViewGroup) main.findViewById(R.id.searchHisLayout);
        waitFor("the hot searches", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return hot.getChildCount() > 0;
            }
        });
        // The hot tags are joined with commas; only the first two are checked, 狗 then 猫.
        assertTrue(names(hot, R.id.tagText).startsWith("狗,猫"));
        // Nothing is shown here because clearHistory removed the file.
        assertEquals(0, his.getChildCount());

        // Child 1 is the 猫 tag.
        hot.getChildAt(1).performClick();
        SearchActivity search = startNext(main, SearchActivity.class);
        assertEquals("猫", search.getIntent().getStringExtra(SearchActivity.EXTRA_TAG));
        // Only the titles 猫咪日常 and 猫粮推荐 match.
        waitFor("the results", count((ListView) search.findViewById(R.id.listView), 2));
        search.finish();
        // Pausing and resuming the main screen makes the find tab reload its history, which now
        // holds 猫.
        controller.pause().resume();
        assertEquals("猫", names(his, R.id.tagText));
    }

    @Test
    public void searchScreen() {
        MainActivity main = startMain().get();
        main.findViewById(R.id.main_tab_find).performClick();
        main.findViewById(R.id.searchBtn).performClick();
        SearchActivity activity = startNext(main, SearchActivity.class);
        final ListView list = (ListView) activity.findViewById(R.id.listView);
        final View empty = activity.findViewById(R.id.emptyView);
        View delete = activity.findViewById(R.id.deleteBtn);

        search(activity, "喵");
        // The delete button appears as soon as the box has text.
        assertEquals(View.VISIBLE, delete.getVisibility());
        waitFor("two results", count(list, 2));
        assertEquals(View.GONE, empty.getVisibility());
        // No seeded post contains 鹦鹉, so the list empties and the empty view shows.
        search(activity, "鹦鹉");
        waitFor("the empty view", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return empty.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 0;
            }
        });
        delete.performClick();
        assertEquals("", text(activity.findViewById(R.id.searchInput)));
        // Clearing the box hides the button as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, delete.getVisibility());
        // Both searches were stored, the newer one first.
        assertEquals(Arrays.asList("鹦鹉", "喵"), history());
    }

    @Test
    public void historyKeepsTenNewestFirst() throws Exception {
        startMain();
        // An unreadable history file counts as no history.
        File file = new File(FindFragment.path);
        file.getParentFile().mkdirs();
        // These bytes are not a serialized object, so reading the file fails.
        Files.write(file.toPath(), "不是对象".getBytes("UTF-8"));
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // A blank search stores nothing, so the unreadable file still reads as null.
        search(activity, "  ");
        assertNull(history());
        // Eleven searches, 词0 to 词10: the list keeps ten, so 词0 falls off.
        for (int i = 0; i <= 10; i++) {
            search(activity, "词" + i);
        }
        search(activity, "词5");
        // Re-searching 词5 moves it from the middle to the front instead of adding a copy, so there
        // are still ten entries with 词5 first.
        assertEquals(Arrays.asList("词5", "词10", "词9", "词8", "词7", "词6", "词4", "词3", "词2", "词1"), history());
        // A second send within the second is dropped.
        EditText input = (EditText) activity.findViewById(R.id.searchInput);
        // There is no time shift here, so this send comes within a second of the last search.
        input.setText("词11");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals("词5", history().get(0));
    }
}
