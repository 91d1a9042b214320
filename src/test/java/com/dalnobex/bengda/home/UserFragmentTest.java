package com.dalnobex.bengda.home;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnobex.bengda.AppTestBase;
import com.dalnobex.bengda.BaseActivity;
import com.dalnobex.bengda.MainActivity;
import com.dalnobex.bengda.R;
import com.dalnobex.bengda.config.BdConfig;
import com.dalnobex.bengda.detail.BdDetatilActivity;
import com.dalnobex.bengda.entity.BengDaInfo;
import com.dalnobex.bengda.entity.event.PushMessage;
import com.dalnobex.bengda.http.UserHttpManager;
import com.dalnobex.bengda.http.httpinterface.AbstractHttpRepsonse;

import org.greenrobot.eventbus.EventBus;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import static com.dalnobex.bengda.home.Screen.startFocused;
import static org.junit.Assert.assertEquals;

public class UserFragmentTest extends AppTestBase {

    @BeforeClass
    public static void seed() {
        server.loadSeed("{\"users\":[{\"uid\":1,\"phone\":\"13910000031\",\"nickname\":\"小明\",\"sign\":\"你好\","
                + "\"avatar\":\"{media}seed/avatar1.png\",\"sign_times\":7},{\"uid\":2,\"nickname\":\"小红\"},"
                + "{\"uid\":3,\"nickname\":\"小刚\"}],\"follows\":[[1,2],[2,1],[3,1]],"
                + "\"areas\":[{\"id\":1,\"uid\":1,\"name\":\"圈子\",\"desc\":\"简介\"}],"
                + "\"posts\":[{\"id\":1,\"uid\":2,\"prefecture_id\":1,\"title\":\"标题\",\"content\":\"内容\"}]}");
    }

    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    static void waitForToast(final String text) {
        waitFor("the toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Opens the share dialog with the view, picks the first platform and waits for the result. */
    static void share(BaseActivity activity, int id) {
        activity.findViewById(id).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("微信", dialog.getListView().getAdapter().getItem(0).toString());
        dialog.getListView().performItemClick(null, 0, 0);
        waitForToast("分享成功");
    }

    @Test
    public void profileAndCheckIn() {
        final MainActivity main = startFocused().get();
        loginByPhone("13910000031");
        // A follow made after the login: only the server's profile counts it.
        final AtomicBoolean followed = new AtomicBoolean();
        UserHttpManager.getInstance().setAttention(true, 3, new AbstractHttpRepsonse() {
            @Override
            public void onSucces(Object response, boolean isCache) {
                followed.set(true);
            }
        });
        waitFor("the follow", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return followed.get();
            }
        });
        main.findViewById(R.id.main_tab_user).performClick();
        final ImageView head = (ImageView) main.findViewById(R.id.fragment_user_riv_head);
        waitFor("the profile", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(main, R.id.fragment_user_tv_attention).equals("2") && head.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 96;
            }
        });
        assertEquals("小明", text(main, R.id.fragment_user_tv_username));
        assertEquals("你好", text(main, R.id.fragment_user_tv_sign));
        assertEquals("7", text(main, R.id.fragment_user_tv_check_in));
        assertEquals("2", text(main, R.id.fragment_user_tv_fans));

        main.findViewById(R.id.fragment_user_ll_check_in).performClick();
        waitForToast("签到成功");
        assertEquals("8", text(main, R.id.fragment_user_tv_check_in));
        main.findViewById(R.id.fragment_user_ll_check_in).performClick();
        waitForToast("今天已经签到过了，明天再来吧~");
        assertEquals("8", text(main, R.id.fragment_user_tv_check_in));

        View dot = main.findViewById(R.id.msgStatusView);
        assertEquals(View.GONE, dot.getVisibility());
        BdConfig.setIntByKey("system_num", 2);
        EventBus.getDefault().post(new PushMessage(2));
        assertEquals(View.VISIBLE, dot.getVisibility());
    }

    @Test
    public void shareTheApp() {
        MainActivity main = startFocused().get();
        loginByPhone("13910000032");
        main.findViewById(R.id.main_tab_user).performClick();
        share(main, R.id.fragment_user_menu_ll_share);

        BengDaInfo post = new BengDaInfo();
        post.setId(1);
        post.setType(2);
        BdDetatilActivity detail = Robolectric.buildActivity(BdDetatilActivity.class,
                new Intent().putExtra(BdDetatilActivity.BD_INFO, post)).setup().get();
        share(detail, R.id.shareBtn);
    }
}
