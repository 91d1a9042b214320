package com.dalnobex.bengda;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.TextView;

import com.dalnobex.bengda.area.AreaInfoActivity;
import com.dalnobex.bengda.config.BdConfig;
import com.dalnobex.bengda.detail.BdDetatilActivity;
import com.dalnobex.bengda.entity.AuthCodeData;
import com.dalnobex.bengda.entity.BengDaInfo;
import com.dalnobex.bengda.entity.UserInfo;
import com.dalnobex.bengda.http.BengDaHttpManage;
import com.dalnobex.bengda.http.UserHttpManager;
import com.dalnobex.bengda.http.XyHttpManage;
import com.dalnobex.bengda.http.httpinterface.AbstractHttpRepsonse;
import com.dalnobex.bengda.login.UserHelper;
import com.dalnobex.bengda.provider.BaseProvider;
import com.dalnobex.bengda.send.AreaInfo;
import com.dalnobex.bengda.tools.OneSDKInitHelper;

import androidx.test.platform.app.InstrumentationRegistry;

import org.greenrobot.eventbus.EventBus;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against an in-process stand-in server, started once per test
 * class before the application is created, with the settings pointing at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(0);
        System.setProperty("bengda.config.url", server.getConfigUrl());
        System.setProperty("bengda.update.url", server.getUpdateUrl());
        System.setProperty("bengda.media.url", server.getMediaUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Static app state outlives a test, so a config from an earlier class's server may still be
     * held: it is dropped, and the test starts once the application's own request has brought
     * this server's config.
     */
    @Before
    public void waitForThisServersConfig() throws Exception {
        BdConfig.setDynamicConfig(null);
        // FileProvider keeps the first test's files folders; each test has its own.
        Field fileRoots = FileProvider.class.getDeclaredField("sCache");
        fileRoots.setAccessible(true);
        ((Map<?, ?>) fileRoots.get(null)).clear();
        // Screens of earlier tests are never destroyed: a fresh event bus keeps them from
        // answering this test's events.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        waitFor("the dynamic config", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return BdConfig.getDynamicConfig() != null;
            }
        });
        // A manager's first use makes the request queue anew; made here, the queue waitForReplies
        // watches stays the one the screens use. It outlives tests too: replies of earlier tests
        // that never got handled (the main looper is reset between tests) are not waited for.
        BengDaHttpManage.getInstance();
        UserHttpManager.getInstance();
        Set<?> out = ReflectionHelpers.getField(XyHttpManage.getRequestQueue(), "mCurrentRequests");
        synchronized (out) {
            out.clear();
        }
    }

    /** Runs the main looper until the condition holds; HTTP replies arrive on other threads. */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Waits until every request sent so far has had its reply handled (a cached copy, handed over
     * at once, is not the reply), so no late reply lands on the next step.
     */
    public static void waitForReplies() {
        final Set<?> out = ReflectionHelpers.getField(XyHttpManage.getRequestQueue(), "mCurrentRequests");
        waitFor("the replies still out", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (out) {
                    return out.isEmpty();
                }
            }
        });
    }

    /** Lets pending replies arrive for a while, for checks that nothing (more) happens. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Logs in by phone through the app's own request and session code; returns the user. */
    public static UserInfo loginByPhone(final String phone) {
        Reply<AuthCodeData> code = new Reply<>();
        UserHttpManager.getInstance().sendAuthCode(phone, 1, code);
        String captchaKey = code.get().getD().getCaptchaKey();
        final AtomicReference<UserInfo> user = new AtomicReference<>();
        UserHelper.login(phone, server.lastCaptcha(phone), 0, OneSDKInitHelper.getDevicesId(), captchaKey,
                new UserHelper.OnLoginListener() {
                    @Override
                    public void onLogin(UserInfo userInfo) {
                        user.set(userInfo);
                    }

                    @Override
                    public void onLogout() {
                    }

                    @Override
                    public void onRegister(UserInfo userInfo) {
                    }

                    @Override
                    public void onFail(String errorMsg) {
                        fail(errorMsg);
                    }
                });
        waitFor("the login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return user.get() != null;
            }
        });
        assertNotNull(user.get().getKey());
        return user.get();
    }

    /** Holds when the list has size items. */
    public static Callable<Boolean> size(final List<?> list, final int size) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.size() == size;
            }
        };
    }

    /** Holds when the list's adapter has count rows (headers and footers included). */
    public static Callable<Boolean> count(final AbsListView list, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == count;
            }
        };
    }

    /** Waits until the latest toast shows the text. */
    public static void waitForToast(final String text) {
        waitFor("the toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Waits until the TextView shows the text. */
    public static void waitForText(final View view, final String text) {
        waitFor(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(text(view));
            }
        });
    }

    /** Waits until the activity finishes. */
    public static void waitForFinish(final Activity activity) {
        waitFor(activity.getLocalClassName() + " to finish", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    /** Waits until the activity starts another one and returns that one's class name. */
    public static String waitForStart(final Activity activity) {
        waitFor("a started activity", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Fails unless the bar ends where its screen's content ends, as a bottom bar does. */
    public static void assertAtBottom(View bar) {
        View content = bar.getRootView().findViewById(android.R.id.content);
        int[] barAt = new int[2];
        int[] contentAt = new int[2];
        bar.getLocationInWindow(barAt);
        content.getLocationInWindow(contentAt);
        assertEquals(contentAt[1] + content.getHeight(), barAt[1] + bar.getHeight());
    }

    /** The text a TextView shows. */
    public static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Collects a request's network reply (a cached copy is not it); get() waits for it. */
    public static class Reply<T> extends AbstractHttpRepsonse {
        private volatile Object value;

        @Override
        public void onSucces(Object response, boolean isCache) {
            if (!isCache) {
                value = response;
            }
        }

        @SuppressWarnings("unchecked")
        public T get() {
            waitFor("the reply", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return value != null;
                }
            });
            return (T) value;
        }
    }

    /**
     * Starts the launcher (the config is already there, see waitForThisServersConfig) in touch
     * mode, as under a finger (lists then keep no selection that pins them).
     */
    public static ActivityController<MainActivity> startMain() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        return Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
    }

    /**
     * Builds the activity the intent names and gives its window the focus, as the system does,
     * which sizes BaseActivity's status-bar placeholder.
     */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true).get();
    }

    /** Builds the activity that caller started last (see start). */
    public static <T extends Activity> T startNext(Activity caller, Class<T> type) {
        return start(type, shadowOf(caller).getNextStartedActivity());
    }

    /** Hands the finished callee's result back to the caller, as the system does. */
    public static void returnResult(Activity caller, Activity callee) {
        assertTrue(callee.isFinishing());
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(),
                shadowOf(callee).getResultIntent());
    }

    /** Opens the area screen as a list row does (BaseActivity.goAreaInfo). */
    public static AreaInfoActivity openArea(int id, String name) {
        AreaInfo area = new AreaInfo();
        area.setId(id);
        area.setName(name);
        return start(AreaInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(), AreaInfoActivity.class)
                .putExtra(AreaInfoActivity.AREA_INFO, area));
    }

    /** Opens the post detail as a list row does (BaseActivity.goBengDaInfo) and waits for its replies. */
    public static BdDetatilActivity openPost(int postId) {
        BengDaInfo info = new BengDaInfo();
        info.setId(postId);
        info.setType(BaseProvider.IMAGE_TYPE);
        info.setTitle("列表里的标题");
        BdDetatilActivity detail = start(BdDetatilActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                BdDetatilActivity.class).putExtra(BdDetatilActivity.BD_INFO, info));
        waitForReplies();
        return detail;
    }

    /** The view with this id in the newest window (popups included) that holds one. */
    public static View windowView(int id) {
        List<View> views = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = views.size() - 1; i >= 0; i--) {
            View view = views.get(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        throw new AssertionError("no window shows " + id);
    }

    /** The first fragment of this class in the manager or its children's managers. */
    public static <T> T fragment(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            T found = type.isInstance(f) ? type.cast(f) : fragment(f.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The texts of view id in each child of rows, joined by commas. */
    public static String names(ViewGroup rows, int id) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            sb.append(i > 0 ? "," : "").append(text(rows.getChildAt(i).findViewById(id)));
        }
        return sb.toString();
    }

    /** Drags the list to its end and lets go, as a finger does to load more. */
    public static void scrollToEnd(AbsListView list) {
        scrollState(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        for (int i = 0; i < 100 && list.canScrollList(1); i++) {
            list.scrollListBy(list.getHeight());
        }
        settle(50);
        scrollState(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Flicks the list back to its top, header included. */
    public static void scrollToTop(AbsListView list) {
        for (int i = 0; i < 100 && list.canScrollList(-1); i++) {
            list.scrollListBy(-list.getHeight());
        }
        settle(50);
    }

    private static void scrollState(AbsListView list, int state) {
        ReflectionHelpers.callInstanceMethod(AbsListView.class, list, "reportScrollStateChange",
                ReflectionHelpers.ClassParameter.from(int.class, state));
    }

    /** A downward drag from the top of the view, as a finger pulls to refresh. */
    public static void pull(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int y = 40; y <= 400; y += 60) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 10, 400, 0));
        if (view instanceof SwipeRefreshLayout) {
            // The spinner now shows; its animation (not drawn here) ends in the refresh listener.
            assertTrue(((SwipeRefreshLayout) view).isRefreshing());
            ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(view, "mListener").onRefresh();
        }
    }

    /** The bytes the connection serves. */
    public static byte[] fetch(URLConnection connection) throws Exception {
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    public static byte[] fetch(String url) throws Exception {
        return fetch(new URL(url).openConnection());
    }

    /** The stand-in API's reply to a GET with this query ("?c=...&a=..."), as text. */
    public static String apiReply(String query) throws Exception {
        return new String(fetch(server.getApiUrl() + query), "UTF-8");
    }

    /**
     * A real picture file, as a camera or the media store leaves it: PNG if the name ends in
     * .png, else JPEG; a relative path is under the app's files folder.
     */
    public static File picture(String path, int width, int height) throws Exception {
        File file = new File(path);
        file = file.isAbsolute() ? file : new File(RuntimeEnvironment.getApplication().getFilesDir(), path);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(width % 256, height % 256, 90));
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(path.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    /**
     * Lets the app use the camera and the pictures, and registers the media store (authority
     * "media") listing these picture paths, as the album screens read it.
     */
    public static void mediaStore(String... paths) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES);
        MediaStoreProvider.paths = paths;
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** The media store: answers the DATA column with mediaStore's paths. */
    public static class MediaStoreProvider extends ContentProvider {
        static String[] paths;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String path : paths) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** count posts of uid in the area, titled 帖子1..帖子count (the later, the newer). */
    public static String posts(int uid, int area, int count) {
        StringBuilder posts = new StringBuilder();
        for (int i = 1; i <= count; i++) {
            posts.append(i > 1 ? "," : "").append("{\"uid\":").append(uid).append(",\"prefecture_id\":").append(area)
                    .append(",\"title\":\"帖子").append(i).append("\",\"content\":\"内容").append(i)
                    .append("\",\"ago\":").append(1000 - i).append("}");
        }
        return posts.toString();
    }

    /** count areas of user 1, ids 1..count, named 圈子1..圈子count. */
    public static String areas(int count) {
        StringBuilder areas = new StringBuilder();
        for (int i = 1; i <= count; i++) {
            areas.append(i > 1 ? "," : "").append("{\"id\":").append(i).append(",\"uid\":1,\"name\":\"圈子")
                    .append(i).append("\",\"desc\":\"简介\"}");
        }
        return areas.toString();
    }

    /** One picture of a post or comment in the server's form. */
    public static String pic(String url, int width, int height) {
        return "{\"url\":\"" + url + "\",\"width\":" + width + ",\"height\":" + height + "}";
    }

    /** A comment of user 900 on post postId: id postId*100+n, a reply when parent (its n) is not 0. */
    public static String comment(int postId, int n, int parent, String text, String... pics) {
        return "{\"id\":" + (postId * 100 + n) + ",\"postid\":" + postId + ",\"uid\":900,\"content\":\"" + text
                + "\",\"parent_commid\":" + (parent == 0 ? 0 : postId * 100 + parent) + ",\"pics\":["
                + join(pics) + "]}";
    }

    /**
     * Seeds post postId "帖子postId" by uid in its own area (id postId, "专区postId"), with
     * pictures and comments; user 900 is "楼主".
     */
    public static void seedPost(int uid, int postId, String[] pics, String... comments) {
        server.loadSeed("{\"users\":[{\"uid\":900,\"nickname\":\"楼主\"}],\"areas\":[{\"id\":" + postId + ",\"uid\":"
                + uid + ",\"name\":\"专区" + postId + "\",\"desc\":\"d\"}],\"posts\":[{\"id\":" + postId + ",\"uid\":"
                + uid + ",\"prefecture_id\":" + postId + ",\"title\":\"帖子" + postId
                + "\",\"content\":\"正文 & 更多\",\"tags\":\"展览 周末\",\"like_num\":3,\"pics\":[" + join(pics)
                + "]}],\"comments\":[" + join(comments) + "]}");
    }

    private static String join(String[] items) {
        StringBuilder sb = new StringBuilder();
        for (String item : items) {
            sb.append(sb.length() == 0 ? "" : ",").append(item);
        }
        return sb.toString();
    }
}
