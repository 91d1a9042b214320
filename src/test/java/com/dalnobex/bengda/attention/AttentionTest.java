/*
 * Tests the following list (AttentionActivity) and the fans list (FansActivity), both shown in a
 * RefreshListView. seedPeople writes users and follow pairs to the server, and open starts a list
 * for a uid passed as the UID extra. waitRows counts only data rows, and button builds a row at a
 * data position by skipping the header rows first. The tests page through each list, follow and
 * unfollow, open a user's page, and rebind a row that is reused for a user without an avatar.
 */
package com.dalnobex.bengda.attention;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dalnobex.bengda.AppTestBase;
import com.dalnobex.bengda.R;
import com.dalnobex.bengda.entity.AttentionMemberInfo;
import com.dalnobex.bengda.user.UserInfoActivity;
import com.dalnobex.bengda.view.RefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AttentionTest extends AppTestBase {

    /** Seeds users from..to and the follows between them and uid (toMe: they follow uid). */
    private static void seedPeople(int from, int to, int uid, boolean toMe) {
        // Worked example: seedPeople(1, 2, 9, true) writes users {"uid":1,"nickname":"人1"} and
        // {"uid":2,"nickname":"人2"} and follows [1,9],[2,9], where a pair [a,b] means a follows b.
        StringBuilder users = new StringBuilder(), follows = new StringBuilder();
        for (int id = from; id <= to; id++) {
            // Only the first entry has no leading comma.
            String sep = id == from ? "" : ",";
            users.append(sep).append("{\"uid\":").append(id).append(",\"nickname\":\"人").append(id).append("\"}");
            follows.append(sep).append(toMe ? "[" + id + "," + uid + "]" : "[" + uid + "," + id + "]");
        }
        server.loadSeed("{\"users\":[" + users + "],\"follows\":[" + follows + "]}");
    }

    private static <T extends Activity> T open(Class<T> type, int uid) {
        // The uid whose list to show is passed as the "UID" extra.
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra("UID", uid));
    }

    private static RefreshListView list(Activity activity) {
        return (RefreshListView) activity.findViewById(R.id.activity_attention_rlv_main);
    }

    /** Waits until the list shows count rows of people. */
    private static void waitRows(final Activity activity, final int count) {
        waitFor(count + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RefreshListView list = list(activity);
                // getCount includes header and footer views, so they are subtracted to leave only
                // people.
                return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == count;
            }
        });
    }

    /** The focus button of the row that shows this person. */
    private static TextView button(RefreshListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        // Adapter positions count the header views first, so a person's index is offset by the
        // header count.
        View row = adapter.getView(position + list.getHeaderViewsCount(), null, list);
        return (TextView) row.findViewById(R.id.item_user_attention_tv_focus);
    }

    @Test
    public void followingListPagesUnfollowsAndOpensUser() {
        startMain();
        int me = loginByPhone("13930000301").getUid();
        // Twenty-five people, 3001 to 3025, all followed by the logged-in user.
        seedPeople(3001, 3025, me, false);
        final AttentionActivity activity = open(AttentionActivity.class, me);
        // The following list loads twenty rows first; scrolling to the end loads the other five.
        waitRows(activity, 20);
        RefreshListView list = list(activity);
        scrollToEnd(list);
        waitRows(activity, 25);
        // The private list is read once by reflection; the later check on the same object shows it
        // is updated in place.
        List<AttentionMemberInfo> people = ReflectionHelpers.getField(activity, "mAttentionList");
        // Newest follow first: 3025 was followed last and heads the list, 3001 ends it.
        assertEquals(3025, people.get(0).uid);
        assertEquals(3001, people.get(24).uid);

        // Unfollowing the top person removes that row, so 3024 moves to the top.
        button(list, 0).performClick();
        waitRows(activity, 24);
        assertEquals(3024, people.get(0).uid);

        // The first data row, just after the headers.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        row.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), intent.getComponent().getClassName());
        // The opened page receives the clicked person's uid, 3024.
        assertEquals(3024, intent.getIntExtra(UserInfoActivity.EXTRA_UID, 0));
    }

    @Test
    public void fansListPagesFollowsBackAndUnfollows() {
        startMain();
        int me = loginByPhone("13930000302").getUid();
        // Here 3101 to 3112 follow the user, who does not follow them back.
        seedPeople(3101, 3112, me, true);
        final FansActivity activity = open(FansActivity.class, me);
        // The fans list loads ten rows first, then the remaining two.
        waitRows(activity, 10);
        final RefreshListView list = list(activity);
        scrollToEnd(list);
        waitRows(activity, 12);

        // A fan not yet followed back shows 「+ 关注」; clicking follows back, and a second click
        // unfollows again.
        assertEquals("+ 关注", text(button(list, 0)));
        button(list, 0).performClick();
        waitFor("the follow back", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "已关注".equals(text(button(list, 0)));
            }
        });
        button(list, 0).performClick();
        waitFor("the unfollow", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "+ 关注".equals(text(button(list, 0)));
            }
        });
    }

    @Test
    public void recycledRowOfUserWithoutAvatarDropsTheAvatar() {
        startMain();
        int me = loginByPhone("13930000304").getUid();
        server.loadSeed("{\"users\":[{\"uid\":3301,\"nickname\":\"有\",\"avatar\":\"{media}seed/avatar1.png\"},"
                + "{\"uid\":3302,\"nickname\":\"无\"}],\"follows\":[[" + me + ",3301],[" + me + ",3302]]}");
        AttentionActivity activity = open(AttentionActivity.class, me);
        waitRows(activity, 2);
        RefreshListView list = list(activity);
        // The newer follow (3302, no avatar) first.
        View row = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
        final ImageView head = (ImageView) row.findViewById(R.id.item_user_attention_riv_head);
        // Waits until the avatar has replaced the loading placeholder in the row of 3301.
        waitFor("the avatar", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(head.getDrawable()).getCreatedFromResId() != R.drawable.image_loading;
            }
        });
        // Rebinding the same row view for 3302, who has no avatar, must put the placeholder back
        // rather than keep 3301's avatar.
        list.getAdapter().getView(list.getHeaderViewsCount(), row, list);
        assertEquals(R.drawable.image_loading, shadowOf(head.getDrawable()).getCreatedFromResId());
    }
}
