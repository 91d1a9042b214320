/*
 * Shows a user's profile header and two swipeable pages, one with the user's posts and one with
 * the user's comments. The user id comes from the starting intent, and with no id the activity
 * closes before building anything. Two tab views and the ViewPager are kept in step through
 * changePager: a tap calls it with the tab's view id, and a swipe maps the new position back to a
 * view id. The profile data is fetched once in initView and drawn by initUserView. Taps on the
 * follow and fans counters open those lists for the same uid.
 */
package com.dalnobex.bengda.user;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnobex.bengda.BaseActivity;
import com.dalnobex.bengda.R;
import com.dalnobex.bengda.attention.AttentionActivity;
import com.dalnobex.bengda.attention.FansActivity;
import com.dalnobex.bengda.entity.UserData;
import com.dalnobex.bengda.entity.UserInfo;
import com.dalnobex.bengda.http.UserHttpManager;
import com.dalnobex.bengda.http.httpinterface.AbstractHttpRepsonse;
import com.dalnobex.bengda.login.UserHelper;
import com.dalnobex.bengda.send.EditBengDaAcitivity;
import com.dalnobex.bengda.view.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

//用户基本信息
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key for the user id; a missing extra reads as 0, and that closes the activity.
     */
    public static final String EXTRA_UID="extraUid";

    ViewPager viewPager;
    ArrayList<Fragment> lists;
    MessageFragmentPagerAdapter pagerAdapter;

    private RoundImageView rivHead;
    private TextView tvUserName;
    private TextView tvUserSign;
    private TextView tvCheckIn;
    private TextView tvAttention;
    private TextView tvFans;
    private ImageView tvTabBg;
    View userMessageLayout;
    View userMessageLine;
    View systemMessageLayout;
    View systemMessageLine;
    View appBarLayout;
    TextView userMessageText;
    TextView systemMessageText;

    UserInfo userInfo;

    DisplayImageOptions options;

    /**
     * Stays 0 when the extra is missing, which initView treats as an error.
     */
    int uid=0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_info;
    }

    @Override
    protected void initialize() {
        hideStatusBarView();
        uid=getIntent().getIntExtra(EXTRA_UID,0);
        lists = new ArrayList<>();
        options = application.imageOption();
    }

    @Override
    protected void initView() {
        if(uid==0){
            showMsg("ID错误");
            finish();
            return;
        }

        // The order of adds is the page order, posts at 0 and comments at 1, which changePager and
        // onPageSelected both rely on.
        UserBengDaFragment userBengDaFragment = new UserBengDaFragment();
        userBengDaFragment.setUid(uid);
        UserCommentFragment userCommentFragment = new UserCommentFragment();
        userCommentFragment.setUid(uid);
        lists.add(userBengDaFragment);
        lists.add(userCommentFragment);

        tvTabBg = (ImageView) findViewById(R.id.fragment_user_iv_user_bg);
        rivHead = (RoundImageView) findViewById(R.id.fragment_user_riv_head);
        tvUserName = (TextView) findViewById(R.id.fragment_user_tv_username);
        tvUserSign = (TextView) findViewById(R.id.fragment_user_tv_sign);
        tvCheckIn = (TextView) findViewById(R.id.fragment_user_tv_check_in);
        tvAttention = (TextView) findViewById(R.id.fragment_user_tv_attention);
        tvFans = (TextView) findViewById(R.id.fragment_user_tv_fans);

        appBarLayout = findViewById(R.id.appBarLayout);
        // The adapter holds the same lists instance that was just filled, so it serves these two
        // fragments.
        pagerAdapter = new MessageFragmentPagerAdapter(getSupportFragmentManager(), lists);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        userMessageLayout = findViewById(R.id.userMessageLayout);
        userMessageLine = findViewById(R.id.userMessageLine);
        systemMessageLine = findViewById(R.id.systemMessageLine);
        systemMessageLayout = findViewById(R.id.systemMessageLayout);
        userMessageText = (TextView) findViewById(R.id.userMessageText);
        systemMessageText = (TextView) findViewById(R.id.systemMessageText);

        systemMessageLayout.setOnClickListener(this);
        userMessageLayout.setOnClickListener(this);
        viewPager.setAdapter(pagerAdapter);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 maps to the posts tab and any other position to the comments tab, so
                // a swipe updates the tab look the same way a tap does.
                changePager(position == 0 ? R.id.userMessageLayout : R.id.systemMessageLayout);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        findViewById(R.id.editBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editor opens only when UserHelper reports a logged-in user.
                if (UserHelper.isLogin(that, true)) {
                    goTargetActivity(EditBengDaAcitivity.class);
                }
            }
        });
        findViewById(R.id.fragment_user_ll_attention).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(that, AttentionActivity.class);
                // Passed under the key "UID", so the follow and fans screens show this user's
                // lists.
                intent.putExtra("UID", uid);
                startActivity(intent);
            }
        });
        findViewById(R.id.fragment_user_ll_fans).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(that, FansActivity.class);
                intent.putExtra("UID", uid);
                startActivity(intent);
            }
        });
        getUserInfo();
    }


    /**
     * Needs userInfo to be set, so it is called only after a successful reply.
     */
    private void initUserView() {
        tvUserName.setText(userInfo.getNickname());
        tvUserSign.setText(userInfo.getSign());
        // The tag holds the avatar URL last loaded, so a second reply with the same avatar, e.g. a
        // fresh reply after a cached one, does not load both images again.
        if (tvTabBg.getTag() == null || !String.valueOf(tvTabBg.getTag()).equals(userInfo.getAvatar())) {
            tvTabBg.setTag(userInfo.getAvatar());
            ImageLoader.getInstance().displayImage(userInfo.getAvatar(), tvTabBg, options);
            ImageLoader.getInstance().displayImage(userInfo.getAvatar(), rivHead, options);
        }
        // Counts are turned into strings because setText with an int would look the value up as a
        // resource id.
        tvCheckIn.setText(String.valueOf(userInfo.getSign_times()));
        tvAttention.setText(String.valueOf(userInfo.getFollow_num()));
        tvFans.setText(String.valueOf(userInfo.getFans_num()));
    }

    private void getUserInfo() {
        // isCache is ignored, so a cached reply and a fresh one each redraw the header.
        UserHttpManager.getInstance().getUserInfo(uid, new AbstractHttpRepsonse() {
            @Override
            public void onSucces(Object response, boolean isCache) {
                UserData data = (UserData) response;
                // Only a status of 1 counts as success; any other value shows err_str and keeps
                // the current header.
                if (data.getS() != 1) {
                    showMsg(data.getErr_str());
                    return;
                }
                userInfo = data.getD();
                initUserView();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.userMessageLayout:
            case R.id.systemMessageLayout:
                changePager(v.getId());
                break;
        }
    }

    /**
     * id is a view id, not a position. R.id.userMessageLayout selects page 0, and any other
     * value selects page 1.
     */
    private void changePager(int id) {
        // Both tabs are reset to the plain colour with a hidden line before one is highlighted, so
        // only one ever shows as selected.
        userMessageText.setTextColor(getResources().getColor(R.color.text_deep_content));
        userMessageLine.setVisibility(View.INVISIBLE);
        systemMessageText.setTextColor(getResources().getColor(R.color.text_deep_content));
        systemMessageLine.setVisibility(View.INVISIBLE);

        if (id == R.id.userMessageLayout) {
            userMessageText.setTextColor(getResources().getColor(R.color.home_tab_selected));
            userMessageLine.setVisibility(View.VISIBLE);
            viewPager.setCurrentItem(0);
        } else {
            systemMessageText.setTextColor(getResources().getColor(R.color.home_tab_selected));
            systemMessageLine.setVisibility(View.VISIBLE);
            viewPager.setCurrentItem(1);

        }
    }

    /**
     * Serves fragments that already exist and are held in the given list, instead of creating them
     * by position.
     */
    public class MessageFragmentPagerAdapter extends FragmentPagerAdapter {

        /**
         * The same list instance the activity filled; count and items follow its contents.
         */
        ArrayList<? extends Fragment> list = null;

        public MessageFragmentPagerAdapter(FragmentManager fm, ArrayList<? extends Fragment> list) {
            super(fm);
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are empty because the tab labels are separate views in the layout.
            return "";
        }

    }
}
