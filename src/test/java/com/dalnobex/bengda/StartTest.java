/*
 * Drives MainActivity start-up against the test server. The first test seeds one user, one area
 * and two posts. It then checks that start-up caches a config naming the server's API URL and that
 * the recommend feed lists the posts newest first. It also checks that each tab shows only its own
 * fragment while the tab bar stays at the bottom. The second test clears the cached config and
 * points the config URL, a system property shared across tests, at an unreachable address.
 * Start-up must then wait with the loading view and no fragments until a connectivity broadcast
 * lets the restored URL be fetched.
 */
package com.dalnobex.bengda;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.dalnobex.bengda.config.BdConfig;
import com.dalnobex.bengda.home.CenterFragment;
import com.dalnobex.bengda.home.FindFragment;
import com.dalnobex.bengda.home.HomeFragment;
import com.dalnobex.bengda.home.UserFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Start, config, the four tabs and the home feed. */
public class StartTest extends AppTestBase {

    /**
     * Posts 1 and 2 belong to the same area and user, so the feed's order depends only on their
     * ids: 第二帖 (id 2) is expected first.
     */
    private static final String SEED = "{\"users\":[{\"uid\":1,\"phone\":\"13900000001\",\"nickname\":\"甲\"}],"
            + "\"areas\":[{\"id\":1,\"uid\":1,\"name\":\"动漫交流\",\"desc\":\"d\",\"members\":[]}],"
            + "\"posts\":[{\"id\":1,\"uid\":1,\"prefecture_id\":1,\"title\":\"第一帖\",\"content\":\"c1\",\"tags\":\"动漫\"},"
            + "{\"id\":2,\"uid\":1,\"prefecture_id\":1,\"title\":\"第二帖\",\"content\":\"c2\",\"tags\":\"动漫\"}]}";

    @Test
    public void startCachesConfigShowsFeedAndSwitchesTabs() {
        server.loadSeed(SEED);
        final MainActivity main = startMain().get();
        // The cached string under the config key must contain the server's API URL, which shows
        // start-up stored the fetched config.
        assertTrue(BdConfig.getStringByKey(BdConfig.getConfigKey()).contains(server.getApiUrl()));

        main.findViewById(R.id.recommRadioBtn).performClick();
        final ListView feed = (ListView) main.findViewById(R.id.listView);
        waitFor("the feed", count(feed, 2));
        assertEquals("第二帖", titleOf(feed, 0));
        assertEquals("第一帖", titleOf(feed, 1));

        // tabs and shown are parallel arrays: checking tabs[i] must leave exactly shown[i]
        // visible. Home comes last, so the loop ends back in the starting state.
        int[] tabs = {R.id.main_tab_find, R.id.main_tab_center, R.id.main_tab_user, R.id.main_tab_home};
        Class<?>[] shown = {FindFragment.class, CenterFragment.class, UserFragment.class, HomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            ((RadioButton) main.findViewById(tabs[i])).setChecked(true);
            settle(50);
            assertAtBottom(main.findViewById(R.id.main_tab_group));
            for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
                // Every fragment the manager holds is checked, so a fragment left visible from an
                // earlier tab fails too.
                boolean visible = fragment.getView().getVisibility() == View.VISIBLE;
                // The fragment's class name is the assertion message, so a failure names the
                // fragment whose visibility was wrong.
                assertEquals(fragment.getClass().getSimpleName(), fragment.getClass() == shown[i], visible);
            }
        }
    }

    private static String titleOf(ListView list, int position) {
        // The row is built fresh from the adapter with no view to recycle, so the title is read
        // regardless of what is on screen.
        View row = list.getAdapter().getView(position, null, list);
        return text(row.findViewById(R.id.titleText));
    }

    @Test
    public void firstRunWithoutConfigWaitsForIt() {
        // An empty cached config and a null dynamic config make this run look like a first start.
        BdConfig.setStringByKey(BdConfig.getConfigKey(), "");
        BdConfig.setDynamicConfig(null);
        // Port 1 on the loopback address, so the first config fetch gets no config.
        System.setProperty("bengda.config.url", "http://127.0.0.1:1/cfg.txt");
        MainActivity main;
        try {
            main = startMain().get();
            // Gives the failed fetch time to finish before checking that no tabs started.
            settle(1500);
            assertEquals(0, main.getSupportFragmentManager().getFragments().size());
            assertEquals(View.VISIBLE, main.findViewById(R.id.main_tab_loading).getVisibility());
            assertAtBottom(main.findViewById(R.id.main_tab_group));
        } finally {
            // Restoring in finally keeps later tests, and the retry below, pointed at the test
            // server even if an assertion failed.
            System.setProperty("bengda.config.url", server.getConfigUrl());
        }
        // A network coming up fetches the config, and the tabs start.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // A final copy that the anonymous Callable can capture.
        final MainActivity started = main;
        waitFor("the tabs", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Exactly one fragment means the tabs started with only the first one added.
                return started.getSupportFragmentManager().getFragments().size() == 1;
            }
        });
        assertEquals(View.GONE, main.findViewById(R.id.main_tab_loading).getVisibility());
    }
}
