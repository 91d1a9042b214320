/*
 * Tests area search. SearchAreaActivity shows a grid of recommended areas with join buttons and a
 * row of history tags. SearchAreaListActivity runs a search when the keyboard's search action
 * fires and records the term in a history file at AREA_PATH. search() resets the throttle before
 * each term. The @Before step deletes the history file so each test starts with an empty history.
 */
package com.dalnobex.bengda.area;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.dalnobex.bengda.AppTestBase;
import com.dalnobex.bengda.R;
import com.dalnobex.bengda.file.RootFile;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

public class SearchAreaTest extends AppTestBase {

    /** Types the term and presses the keyboard's search key. */
    private static void search(SearchAreaListActivity activity, String term) {
        // Searches within a second of the last one are dropped: this one comes later.
        activity.time = 0;
        activity.searchInput.setText(term);
        // Passing IME_ACTION_SEARCH acts as a press of the keyboard's search key.
        activity.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** The history path is fixed when the class loads, so it outlives one test's files. */
    @Before
    public void clearHistory() {
        // Deleting a file that is not there simply returns false, so a first run needs no check.
        new File(SearchAreaListActivity.AREA_PATH).delete();
    }

    @Test
    public void recommendedGridJoinSearchAndHistoryTag() {
        startMain();
        loginByPhone("13930000201");
        server.loadSeed("{\"users\":[{\"uid\":2001,\"nickname\":\"圈主\"}],\"areas\":["
                + "{\"id\":21,\"uid\":2001,\"name\":\"篮球\",\"desc\":\"打球\",\"cover\":\"{media}seed/cover1.png\"},"
                + "{\"id\":22,\"uid\":2001,\"name\":\"足球\",\"desc\":\"踢球\",\"cover\":\"{media}seed/cover2.png\"}]}");
        final SearchAreaActivity home = Robolectric.buildActivity(SearchAreaActivity.class).setup().get();
        waitFor("the recommended areas", count(home.gridView, 2));
        // The row is rebuilt from the adapter with no view to recycle, so it reflects the current
        // data.
        final TextView join = (TextView) home.adapter.getView(1, null, home.gridView).findViewById(R.id.joinBtn);
        assertEquals("加入", text(join));
        join.performClick();
        waitFor("the join", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The join is done once the list item's is_join turns 1; the rebuilt row below
                // must then read 已加入.
                return home.lists.get(1).getIs_join() == 1;
            }
        });
        assertEquals("已加入", text(home.adapter.getView(1, null, home.gridView).findViewById(R.id.joinBtn)));

        home.findViewById(R.id.searchBtn).performClick();
        final SearchAreaListActivity list = startNext(home, SearchAreaListActivity.class);
        search(list, "踢");
        // 踢 is not in either name; it matches only 足球's description 踢球, so description text is
        // searched too.
        waitFor("the results", count(list.listView, 1));
        assertEquals("足球", list.lists.get(0).getName());
        assertEquals(View.GONE, list.emptyView.getVisibility());

        // Back on the search home, the term is a history tag that searches again.
        final SearchAreaActivity again = Robolectric.buildActivity(SearchAreaActivity.class).setup().get();
        // One child: the single term searched so far.
        assertEquals(1, again.searchHisLayout.getChildCount());
        again.searchHisLayout.getChildAt(0).performClick();
        SearchAreaListActivity tagged = startNext(again, SearchAreaListActivity.class);
        // The tag's term reaches the list activity through EXTRA_TAG.
        assertEquals("踢", tagged.getIntent().getStringExtra(SearchAreaListActivity.EXTRA_TAG));
        waitFor("the tag's results", size(tagged.lists, 1));
    }

    @Test
    public void historyKeepsTenNewestFirstWithoutRepeatsAndNoMatchShowsEmpty() {
        startMain();
        final SearchAreaListActivity list = Robolectric.buildActivity(SearchAreaListActivity.class).setup().get();
        // Eleven terms leave 词11 down to 词2 in history; 词1, the oldest, drops past ten.
        for (int i = 1; i <= 11; i++) {
            search(list, "词" + i);
        }
        // Repeating 词5 moves it to the front rather than adding a copy: 词5, 词11..词6, 词4..词2, still
        // ten.
        search(list, "词5");
        assertEquals(Arrays.asList("词5", "词11", "词10", "词9", "词8", "词7", "词6", "词4", "词3", "词2"),
                RootFile.readObject(SearchAreaListActivity.AREA_PATH));
        // None of the searched terms matches an area here, so the empty view appears.
        waitFor("the empty view", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.emptyView.getVisibility() == View.VISIBLE;
            }
        });
    }
}
