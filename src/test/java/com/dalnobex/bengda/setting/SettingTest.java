package com.dalnobex.bengda.setting;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalnobex.bengda.AppTestBase;
import com.dalnobex.bengda.MainActivity;
import com.dalnobex.bengda.R;
import com.dalnobex.bengda.config.BdConfig;
import com.dalnobex.bengda.image.PhoneConfirmActivity;
import com.dalnobex.bengda.image.PhotoGridActivity;
import com.dalnobex.bengda.login.LoginActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J6 logout and J18 profile settings, from the Me tab's settings row. */
public class SettingTest extends AppTestBase {

    /** The device's media store as the album reads it: one picture. */
    public static class MediaStoreProvider extends ContentProvider {
        static String picture;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{picture});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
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

    /** Logs in, opens the Me tab and its settings row, and builds the screen it starts. */
    private static SettingActivity openSettings(String phone) {
        loginByPhone(phone);
        MainActivity main = startMain().get();
        ((RadioButton) main.findViewById(R.id.main_tab_user)).setChecked(true);
        settle(50);
        main.findViewById(R.id.fragment_user_menu_ll_setting).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
    }

    /** The activity the caller started for a result. */
    private static ShadowActivity.IntentForResult answered(Activity caller) {
        return shadowOf(caller).getNextStartedActivityForResult();
    }

    /** Hands the finished callee's result back to the caller, as the system does. */
    private static void returnResult(Activity caller, ShadowActivity.IntentForResult request, Activity callee) {
        assertTrue(callee.isFinishing());
        shadowOf(caller).receiveResult(request.intent, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    private static void waitForText(final Activity activity, final int id, final String text) {
        waitFor(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(((TextView) activity.findViewById(id)).getText().toString());
            }
        });
    }

    private static String waitForAvatarChange(final String old) {
        waitFor("the new avatar", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String avatar = BdConfig.getLoginAccount().getAvatar();
                return avatar != null && !avatar.equals(old);
            }
        });
        return BdConfig.getLoginAccount().getAvatar();
    }

    private static byte[] fetch(String url) throws Exception {
        return fetch((HttpURLConnection) new URL(url).openConnection());
    }

    private static byte[] fetch(HttpURLConnection connection) throws Exception {
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static void write(OutputStream out, byte[] bytes) throws Exception {
        out.write(bytes);
        out.close();
    }

    @Test
    public void editProfileAvatarNicknameSignSexAndPush() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA, "android.permission.READ_MEDIA_IMAGES");
        final SettingActivity setting = openSettings("13900000018");
        assertEquals("用户0018", ((TextView) setting.findViewById(R.id.activity_setting_tv_nick_name)).getText().toString());

        // Avatar from the album: the picker returns result 2 with "path".
        byte[] albumBytes = "album picture".getBytes("UTF-8");
        File picture = new File(application.getFilesDir(), "album.jpg");
        write(new FileOutputStream(picture), albumBytes);
        MediaStoreProvider.picture = picture.getAbsolutePath();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        setting.findViewById(R.id.activity_setting_ll_select_head).performClick();
        setting.selectPicMenu.getLayoutView().findViewById(R.id.selectPicAlbum).performClick();
        ShadowActivity.IntentForResult albumRequest = answered(setting);
        assertEquals(PhotoGridActivity.class.getName(), albumRequest.intent.getComponent().getClassName());
        PhotoGridActivity grid = Robolectric.buildActivity(PhotoGridActivity.class, albumRequest.intent).setup().get();
        ((GridView) grid.findViewById(R.id.photoGrid)).performItemClick(null, 0, 0);
        returnResult(setting, albumRequest, grid);
        String albumUrl = waitForAvatarChange("");
        assertTrue(albumUrl.startsWith(server.getMediaUrl() + "avatar/"));
        assertTrue(ImageLoader.getInstance().getLoadingUriForView(
                (ImageView) setting.findViewById(R.id.activity_setting_riv_head)).startsWith(albumUrl));
        assertArrayEquals(albumBytes, fetch(albumUrl));

        // Avatar from the camera: it writes the photo, then PhoneConfirmActivity returns 1 with "path".
        setting.findViewById(R.id.activity_setting_ll_select_head).performClick();
        setting.selectPicMenu.getLayoutView().findViewById(R.id.selectPicCamera).performClick();
        ShadowActivity.IntentForResult camera = answered(setting);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(20, camera.requestCode);
        byte[] photoBytes = "camera photo".getBytes("UTF-8");
        // The camera writes to the file behind the shared content URI.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.dalnobex.bengda.fileprovider", output.getAuthority());
        File photo = new File(setting.selectPicMenu.getFileImageName());
        assertTrue(output.getPath().endsWith("/" + photo.getName()));
        write(new FileOutputStream(photo), photoBytes);
        shadowOf(setting).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult confirmRequest = answered(setting);
        PhoneConfirmActivity confirm = Robolectric.buildActivity(PhoneConfirmActivity.class, confirmRequest.intent).setup().get();
        confirm.findViewById(R.id.phoneConfirmOk).performClick();
        returnResult(setting, confirmRequest, confirm);
        String photoUrl = waitForAvatarChange(albumUrl);
        assertArrayEquals(photoBytes, fetch(photoUrl + "@200w_200h_1"));

        // Nickname and sign through EditTextActivity; the sign is cut at 20 characters.
        String sign = "今天也要开心，今天也要开心，今天也要开心";
        String[] typed = {" 新昵称 ", sign + "啊啊啊"};
        String[] expected = {"新昵称", sign};
        int[] rows = {R.id.activity_setting_ll_nick_name, R.id.activity_setting_ll_sign};
        int[] shown = {R.id.activity_setting_tv_nick_name, R.id.activity_setting_tv_sign};
        for (int i = 0; i < rows.length; i++) {
            setting.findViewById(rows[i]).performClick();
            ShadowActivity.IntentForResult edit = answered(setting);
            EditTextActivity editor = Robolectric.buildActivity(EditTextActivity.class, edit.intent).setup().get();
            ((TextView) editor.findViewById(R.id.editInput)).setText(typed[i]);
            editor.findViewById(R.id.confimBtn).performClick();
            returnResult(setting, edit, editor);
            waitForText(setting, shown[i], expected[i]);
        }
        assertEquals("新昵称", BdConfig.getLoginAccount().getNickname());
        assertEquals(sign, BdConfig.getLoginAccount().getSign());

        // Sex through the menu.
        setting.findViewById(R.id.activity_setting_ll_sex).performClick();
        ListView sexList = (ListView) setting.screenMenu.getLayoutView().findViewById(R.id.screenMenuList);
        sexList.performItemClick(sexList.getAdapter().getView(1, null, sexList), 1, 1);
        waitForText(setting, R.id.activity_setting_tv_sex, "女");
        assertEquals("女", BdConfig.getLoginAccount().getSexString());

        // Push toggle: the switch and its row both flip the preference.
        assertTrue(BdConfig.getBooleanByKey("PUSH_ENABLE", true));
        setting.findViewById(R.id.activity_setting_tb_notify).performClick();
        assertFalse(BdConfig.getBooleanByKey("PUSH_ENABLE", true));
        setting.findViewById(R.id.activity_setting_ll_notify).performClick();
        assertTrue(BdConfig.getBooleanByKey("PUSH_ENABLE", false));
    }

    @Test
    public void logoutEndsSessionAndOpensLogin() throws Exception {
        final SettingActivity setting = openSettings("13900000006");
        String session = BdConfig.getSessionKey();
        MainActivity main = (MainActivity) setting.application.getActivityMap().get("MainActivity");

        setting.findViewById(R.id.activity_setting_bt_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.textDialogPositive).performClick();
        waitFor("the login screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(setting).peekNextStartedActivity() != null;
            }
        });
        assertEquals(LoginActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        assertTrue(setting.isFinishing());
        assertTrue(main.isFinishing());
        assertEquals("", BdConfig.getStringByKey(BdConfig.SESSION_KEY));
        assertEquals(0, BdConfig.getUserId());
        assertFalse(BdConfig.getBooleanByKey("autoLogin"));
        // The server no longer knows the old session.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getApiUrl() + "?c=user&a=getInfo").openConnection();
        connection.setRequestProperty("user-param", "1," + BdConfig.version + ",0," + session);
        String reply = new String(fetch(connection), "UTF-8");
        assertTrue(reply, reply.contains("请先登录"));
    }
}
