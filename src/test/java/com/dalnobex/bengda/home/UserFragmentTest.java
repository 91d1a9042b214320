/*
 * Checks MainActivity's user tab and the share dialog against a seed of three users, one area and
 * one post. profileAndCheckIn logs in as seeded user 1 by phone and adds a follow through
 * UserHttpManager. It then reads the profile counts, runs the daily check-in twice and shows the
 * message dot on a push event. shareTheApp runs the share helper from the user tab and from a
 * post's detail screen.
 */
package com.dalnobex.bengda.home;

import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import com.dalnobex.bengda.AppTestBase;
import com.dalnobex.bengda.BaseActivity;
import com.dalnobex.bengda.MainActivity;
import com.dalnobex.bengda.R;
import com.dalnobex.bengda.config.BdConfig;
import com.dalnobex.bengda.entity.event.PushMessage;
import com.dalnobex.bengda.http.UserHttpManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

public class UserFragmentTest extends AppTestBase {

    @BeforeClass
    public static void seed() {
        // Read as follower then followed, the pairs give user 1 one follow and two fans, plus 7
        // check-ins. After the added follow of user 3, the profile below shows 2 follows and 2
        // fans.
        server.loadSeed("{\"users\":[{\"uid\":1,\"phone\":\"13910000031\",\"nickname\":\"小明\",\"sign\":\"你好\","
                + "\"avatar\":\"{media}seed/avatar1.png\",\"sign_times\":7},{\"uid\":2,\"nickname\":\"小红\"},"
                + "{\"uid\":3,\"nickname\":\"小刚\"}],\"follows\":[[1,2],[2,1],[3,1]],"
                + "\"areas\":[{\"id\":1,\"uid\":1,\"name\":\"圈子\",\"desc\":\"简介\"}],"
                + "\"posts\":[{\"id\":1,\"uid\":2,\"prefecture_id\":1,\"title\":\"标题\",\"content\":\"内容\"}]}");
    }

    /** Opens the share dialog with the view, picks the first platform and waits for the result. */
    static void share(BaseActivity activity, int id) {
        // Takes whatever dialog ShadowDialog saw last, so the click must show the AlertDialog.
        // Item 0 must read 微信, and picking it must end in the 分享成功 toast.
        activity.findViewById(id).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("微信", dialog.getListView().getAdapter().getItem(0).toString());
        dialog.getListView().performItemClick(null, 0, 0);
        waitForToast("分享成功");
    }

    @Test
    public void profileAndCheckIn() {
        final MainActivity main = startMain().get();
        loginByPhone("13910000031");
        // A follow made after the login: only the server's profile counts it.
        Reply<Object> follow = new Reply<>();
        UserHttpManager.getInstance().setAttention(true, 3, follow);
        // The follow's reply is awaited before the tab opens, so the profile request is made after
        // the new follow is stored.
        follow.get();
        main.findViewById(R.id.main_tab_user).performClick();
        final ImageView head = (ImageView) main.findViewById(R.id.fragment_user_riv_head);
        // The count and the avatar load separately, so the wait covers both. A BitmapDrawable of
        // width 96 marks the seeded avatar as loaded.
        waitFor("the profile", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(main.findViewById(R.id.fragment_user_tv_attention)).equals("2")
                        && head.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 96;
            }
        });
        assertEquals("小明", text(main.findViewById(R.id.fragment_user_tv_username)));
        assertEquals("你好", text(main.findViewById(R.id.fragment_user_tv_sign)));
        assertEquals("7", text(main.findViewById(R.id.fragment_user_tv_check_in)));
        assertEquals("2", text(main.findViewById(R.id.fragment_user_tv_fans)));

        // The first check-in raises 7 to 8. A second tap on the same day gives the already-signed
        // toast and leaves 8.
        main.findViewById(R.id.fragment_user_ll_check_in).performClick();
        waitForToast("签到成功");
        assertEquals("8", text(main.findViewById(R.id.fragment_user_tv_check_in)));
        main.findViewById(R.id.fragment_user_ll_check_in).performClick();
        waitForToast("今天已经签到过了，明天再来吧~");
        assertEquals("8", text(main.findViewById(R.id.fragment_user_tv_check_in)));

        View dot = main.findViewById(R.id.msgStatusView);
        assertEquals(View.GONE, dot.getVisibility());
        // The count is stored before the event is posted. Visibility is asserted right after post
        // with no wait, so the dot must change while the event is being posted.
        BdConfig.setIntByKey("system_num", 2);
        EventBus.getDefault().post(new PushMessage(2));
        assertEquals(View.VISIBLE, dot.getVisibility());
    }

    @Test
    public void shareTheApp() {
        MainActivity main = startMain().get();
        loginByPhone("13910000032");
        main.findViewById(R.id.main_tab_user).performClick();
        share(main, R.id.fragment_user_menu_ll_share);

        // openPost(1) opens the seeded post's detail screen, whose share button leads to the same
        // dialog.
        share(openPost(1), R.id.shareBtn);
    }
}
