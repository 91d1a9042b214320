/*
 * Logs a user in by phone and opens the settings screen from the Me tab. The first test checks
 * that each profile change reaches both the screen and the stored login account: an album avatar
 * and a camera avatar uploaded to the mock media server, a trimmed nickname, a sign cut to 20
 * characters, a sex chosen from a menu, and the push preference toggled both ways. The second test
 * checks that logout clears the local session, finishes the settings and main screens, opens the
 * login screen, and that the server then rejects the old session.
 */
package com.dalnobex.bengda.setting;

import android.app.Activity;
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
import com.dalnobex.bengda.view.SelectPicMenu;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logout and profile settings, from the Me tab's settings row. */
public class SettingTest extends AppTestBase {

    /** Logs in, opens the Me tab and its settings row, and builds the screen it starts. */
    private static SettingActivity openSettings(String phone) {
        // Logs in before the main screen starts, so it comes up for a logged-in user.
        loginByPhone(phone);
        MainActivity main = startMain().get();
        ((RadioButton) main.findViewById(R.id.main_tab_user)).setChecked(true);
        // Gives the user fragment time to attach before its settings row is looked up.
        settle(50);
        main.findViewById(R.id.fragment_user_menu_ll_setting).performClick();
        return startNext(main, SettingActivity.class);
    }

    /**
     * Avatar updates finish asynchronously, so this polls the stored account until its avatar is
     * non-null and differs from old, then returns the new value.
     */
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

    @Test
    public void editProfileAvatarNicknameSignSexAndPush() throws Exception {
        final SettingActivity setting = openSettings("13900000018");
        // A newly registered user's nickname is shown as 用户 followed by the last four digits of
        // the phone number.
        assertEquals("用户0018", text(setting.findViewById(R.id.activity_setting_tv_nick_name)));

        // Avatar from the album: the picker returns result 2 with "path".
        File picture = picture("album.jpg", 30, 30);
        // The bytes are kept so they can be compared with what the server stores after the upload.
        byte[] albumBytes = Files.readAllBytes(picture.toPath());
        // Registers the file with the media store so the photo grid lists it.
        mediaStore(picture.getAbsolutePath());
        setting.findViewById(R.id.activity_setting_ll_select_head).performClick();
        setting.selectPicMenu.getLayoutView().findViewById(R.id.selectPicAlbum).performClick();
        PhotoGridActivity grid = startNext(setting, PhotoGridActivity.class);
        ((GridView) grid.findViewById(R.id.photoGrid)).performItemClick(null, 0, 0);
        // Tapping the grid item hands the chosen path back to settings as result 2.
        returnResult(setting, grid);
        // Before this step there is no avatar, so any non-empty URL counts as the change.
        String albumUrl = waitForAvatarChange("");
        assertTrue(albumUrl.startsWith(server.getMediaUrl() + "avatar/"));
        // The check uses startsWith because the loader's URI can have more after the avatar URL.
        assertTrue(ImageLoader.getInstance().getLoadingUriForView(
                (ImageView) setting.findViewById(R.id.activity_setting_riv_head)).startsWith(albumUrl));
        assertArrayEquals(albumBytes, fetch(albumUrl));

        // Avatar from the camera: it writes the photo, then PhoneConfirmActivity returns 1 with "path".
        setting.findViewById(R.id.activity_setting_ll_select_head).performClick();
        setting.selectPicMenu.getLayoutView().findViewById(R.id.selectPicCamera).performClick();
        // Captures the camera intent together with its request code.
        ShadowActivity.IntentForResult camera = shadowOf(setting).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(SelectPicMenu.REQUEST_CAMERA, camera.requestCode);
        // The camera writes to the file behind the shared content URI.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera is given a content URI from the app's FileProvider, not a file path.
        assertEquals("com.dalnobex.bengda.fileprovider", output.getAuthority());
        // Writes the photo to the file the menu named, the file the content URI points to.
        File photo = picture(setting.selectPicMenu.getFileImageName(), 40, 40);
        assertTrue(output.getPath().endsWith("/" + photo.getName()));
        byte[] photoBytes = Files.readAllBytes(photo.toPath());
        shadowOf(setting).receiveResult(camera.intent, Activity.RESULT_OK, null);
        PhoneConfirmActivity confirm = startNext(setting, PhoneConfirmActivity.class);
        confirm.findViewById(R.id.phoneConfirmOk).performClick();
        returnResult(setting, confirm);
        String photoUrl = waitForAvatarChange(albumUrl);
        // The server serves the stored photo at the avatar URL with this suffix added.
        assertArrayEquals(photoBytes, fetch(photoUrl + "@200w_200h_1"));

        // Nickname and sign through EditTextActivity; the sign is cut at 20 characters.
        String sign = "今天也要开心，今天也要开心，今天也要开心";
        // The nickname has spaces on both sides and comes back trimmed. The sign is twenty
        // characters (7 + 7 + 6) plus three more, and only the first twenty are kept.
        String[] typed = {" 新昵称 ", sign + "啊啊啊"};
        String[] expected = {"新昵称", sign};
        int[] rows = {R.id.activity_setting_ll_nick_name, R.id.activity_setting_ll_sign};
        int[] shown = {R.id.activity_setting_tv_nick_name, R.id.activity_setting_tv_sign};
        // Each pass opens one row's editor, types into it, confirms, and waits for the matching
        // label to update.
        for (int i = 0; i < rows.length; i++) {
            setting.findViewById(rows[i]).performClick();
            EditTextActivity editor = startNext(setting, EditTextActivity.class);
            ((TextView) editor.findViewById(R.id.editInput)).setText(typed[i]);
            editor.findViewById(R.id.confimBtn).performClick();
            returnResult(setting, editor);
            // Waits because the new value is saved through the server before the label changes.
            waitForText(setting.findViewById(shown[i]), expected[i]);
        }
        assertEquals("新昵称", BdConfig.getLoginAccount().getNickname());
        assertEquals(sign, BdConfig.getLoginAccount().getSign());

        // Sex through the menu.
        setting.findViewById(R.id.activity_setting_ll_sex).performClick();
        ListView sexList = (ListView) setting.screenMenu.getLayoutView().findViewById(R.id.screenMenuList);
        // Item 1 of the menu is 女.
        sexList.performItemClick(sexList.getAdapter().getView(1, null, sexList), 1, 1);
        waitForText(setting.findViewById(R.id.activity_setting_tv_sex), "女");
        assertEquals("女", BdConfig.getLoginAccount().getSexString());

        // Push toggle: the switch and its row both flip the preference.
        assertTrue(BdConfig.getBooleanByKey("PUSH_ENABLE", true));
        // The preference defaults to true; clicking the switch stores false.
        setting.findViewById(R.id.activity_setting_tb_notify).performClick();
        assertFalse(BdConfig.getBooleanByKey("PUSH_ENABLE", true));
        setting.findViewById(R.id.activity_setting_ll_notify).performClick();
        // The default here is false, so a true result proves true was actually stored when the row
        // was clicked.
        assertTrue(BdConfig.getBooleanByKey("PUSH_ENABLE", false));
    }

    @Test
    public void logoutEndsSessionAndOpensLogin() throws Exception {
        final SettingActivity setting = openSettings("13900000006");
        String session = BdConfig.getSessionKey();
        // The main screen is looked up in the application's activity map under the key
        // "MainActivity".
        MainActivity main = (MainActivity) setting.application.getActivityMap().get("MainActivity");

        setting.findViewById(R.id.activity_setting_bt_logout).performClick();
        // Confirms logout in the dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.textDialogPositive).performClick();
        // waitForStart gives the class name of the next activity started from settings.
        assertEquals(LoginActivity.class.getName(), waitForStart(setting));
        assertTrue(setting.isFinishing());
        assertTrue(main.isFinishing());
        assertEquals("", BdConfig.getStringByKey(BdConfig.SESSION_KEY));
        assertEquals(0, BdConfig.getUserId());
        assertFalse(BdConfig.getBooleanByKey("autoLogin"));
        // The server no longer knows the old session.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getApiUrl() + "?c=user&a=getInfo").openConnection();
        // Sends the old session key in the user-param header the API reads.
        connection.setRequestProperty("user-param", "1," + BdConfig.version + ",0," + session);
        String reply = new String(fetch(connection), "UTF-8");
        // "请先登录" is the reply for a request that is not logged in.
        assertTrue(reply, reply.contains("请先登录"));
    }
}
