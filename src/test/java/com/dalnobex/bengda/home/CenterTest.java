/*
 * Robolectric tests of the circle centre tab: the my-circles list and the paged hot list. The
 * my-circles list mixes section titles, rows of two joined-circle tiles and interest rows. The
 * rows helper turns each adapter row into text so the whole layout can be asserted as one string.
 * Joining circles before opening the tab, and joining an interest from the list, both reshape that
 * string.
 */
package com.dalnobex.bengda.home;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dalnobex.bengda.AppTestBase;
import com.dalnobex.bengda.MainActivity;
import com.dalnobex.bengda.R;
import com.dalnobex.bengda.area.AreaInfoActivity;
import com.dalnobex.bengda.area.SearchAreaActivity;
import com.dalnobex.bengda.http.BengDaHttpManage;
import com.dalnobex.bengda.send.AreaInfo;

import org.junit.BeforeClass;
import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CenterTest extends AppTestBase {

    @BeforeClass
    public static void seed() {
        server.loadSeed("{\"users\":[{\"uid\":1,\"nickname\":\"圈主\"}],\"areas\":[" + areas(15) + "]}");
    }

    /** Each row of the my-circles list as it shows: a title, its tiles, or an interest row's name. */
    static String rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            String text;
            // One row layout serves all three kinds, told apart by which part is visible; the
            // second tile is written only when it shows.
            if (row.findViewById(R.id.titleLayout).getVisibility() == View.VISIBLE) {
                text = "[" + text(row.findViewById(R.id.titleAreaText)) + "]";
            } else if (row.findViewById(R.id.joinListLayout).getVisibility() == View.VISIBLE) {
                text = text(row.findViewById(R.id.areaText))
                        + (row.findViewById(R.id.areaLayout1).getVisibility() == View.VISIBLE
                        ? "+" + text(row.findViewById(R.id.areaText1)) : "");
            } else {
                text = text(row.findViewById(R.id.areaName));
            }
            sb.append(i > 0 ? "," : "").append(text);
        }
        return sb.toString();
    }

    @Test
    public void myCircles() {
        MainActivity main = startMain().get();
        loginByPhone("13910000021");
        for (int id = 1; id <= 3; id++) {
            Reply<Object> joined = new Reply<>();
            BengDaHttpManage.getInstance().joinArea(id, 1, joined);
            // Each join's reply is awaited before the next join, so the joining order, and with it
            // the list order, is fixed.
            joined.get();
        }
        main.findViewById(R.id.main_tab_center).performClick();
        final ListView list = (ListView) main.findViewById(R.id.listView);
        waitFor("my circles", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() > 0;
            }
        });
        // Last joined first, two tiles a row, the add tile last; then the areas not joined.
        assertTrue(rows(list), rows(list).startsWith("[我加入的圈子],圈子3+圈子2,圈子1+添加圈子,[我感兴趣的圈子],圈子4,"));
        // 1 title, 2 tile rows, 1 title and the 12 circles not joined make 16 rows.
        assertEquals(16, list.getAdapter().getCount());

        View tiles = list.getAdapter().getView(2, null, list);
        // In row 2 the second tile is the add tile, which opens the search screen; the first tile
        // is circle 1.
        tiles.findViewById(R.id.areaLayout1).performClick();
        assertEquals(SearchAreaActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tiles.findViewById(R.id.areaLayout).performClick();
        assertEquals("圈子1", ((AreaInfo) shadowOf(main).getNextStartedActivity().getSerializableExtra("areaInfo")).getName());
        // A tile row drawn in a recycled area row: a tap beside the tiles opens nothing.
        list.getAdapter().getView(1, list.getAdapter().getView(5, null, list), list).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());

        // Joining an interest reloads the list (CreateAreaEventMessage).
        list.getAdapter().getView(4, null, list).findViewById(R.id.joinBtn).performClick();
        // Row 4 was circle 4; once joined it becomes the newest tile, and with four circles joined
        // the add tile sits alone in its row.
        waitFor("the reloaded list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(list).startsWith("[我加入的圈子],圈子4+圈子3,圈子2+圈子1,添加圈子,[我感兴趣的圈子],圈子5,");
            }
        });
    }

    @Test
    public void hotCircles() {
        MainActivity main = startMain().get();
        main.findViewById(R.id.main_tab_center).performClick();
        // The hot list lives in its own fragment, reached through the radio button on the centre
        // fragment.
        CenterFragment center = fragment(main.getSupportFragmentManager(), CenterFragment.class);
        center.getView().findViewById(R.id.recommRadioBtn).performClick();
        final CenterHotFragment hot = fragment(main.getSupportFragmentManager(), CenterHotFragment.class);
        final ListView list = (ListView) hot.getView().findViewById(R.id.listView);
        waitFor("the first page", size(hot.lists, 10));
        scrollToEnd(list);
        // All 15 seeded circles load as 10, then 5.
        waitFor("the second page", size(hot.lists, 15));
        scrollToTop(list);
        pull(list);
        waitForReplies();
        assertEquals(10, hot.lists.size());

        String first = hot.lists.get(0).getName();
        // Position 0 is a header, so position 1 opens the first hot circle.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent area = shadowOf(main).getNextStartedActivity();
        assertEquals(AreaInfoActivity.class.getName(), area.getComponent().getClassName());
        assertEquals(first, ((AreaInfo) area.getSerializableExtra("areaInfo")).getName());
    }
}
