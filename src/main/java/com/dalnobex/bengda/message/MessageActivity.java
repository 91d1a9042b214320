/*
 * Shows two message pages, user replies at index 0 and system notices at index 1, in a ViewPager
 * with two custom tab headers. Tab clicks and page swipes both go through changePager, which
 * restyles the headers, moves the pager and clears the stored push count for the chosen page.
 * initialize builds the fragments and adapter and registers with EventBus, and initView attaches
 * that adapter, so initialize must run before initView. The msgStatusView dot follows the stored
 * "system_num" count.
 */
package com.dalnobex.bengda.message;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dalnobex.bengda.BaseActivity;
import com.dalnobex.bengda.R;
import com.dalnobex.bengda.entity.event.PushMessage;
import com.dalnobex.bengda.services.AppPushHelper;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MessageActivity extends BaseActivity implements View.OnClickListener {

    ViewPager viewPager;
    View userMessageLayout;
    View userMessageLine;
    View systemMessageLine;
    View systemMessageLayout;
    TextView userMessageText;
    TextView systemMessageText;
    /**
     * The order of the fragments fixes the page indices that onPageSelected and changePager rely
     * on.
     */
    ArrayList<Fragment> lists;
    MessageFragmentPagerAdapter pagerAdapter;
    View msgStatusView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_message;
    }

    @Override
    protected void initialize() {
        EventBus.getDefault().register(this);
        lists = new ArrayList<>();
        UserMessageFragment userMessageFragment = new UserMessageFragment();
        SystemMessageFragment systemMessageFragment = new SystemMessageFragment();
        lists.add(userMessageFragment);
        lists.add(systemMessageFragment);
        pagerAdapter = new MessageFragmentPagerAdapter(getSupportFragmentManager(), lists);
    }

    /**
     * Runs for each PushMessage posted on the default EventBus while this activity is registered.
     * A type 1 push clears "comm_num", and a type 2 push re-reads "system_num" so the dot can
     * appear. Other types are ignored.
     */
    @Subscribe
    public void onEvent(PushMessage message) {
        if(message.getType() == 1) {
            AppPushHelper.clearPushNum("comm_num");
        }
        else if(message.getType() == 2) {
            initMsgStatus();
        }

    }


    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops any more onEvent calls from reaching a
        // destroyed activity's views.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void initView() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        userMessageLayout = findViewById(R.id.userMessageLayout);
        userMessageLine = findViewById(R.id.userMessageLine);
        systemMessageLine = findViewById(R.id.systemMessageLine);
        systemMessageLayout = findViewById(R.id.systemMessageLayout);
        userMessageText = (TextView) findViewById(R.id.userMessageText);
        systemMessageText = (TextView) findViewById(R.id.systemMessageText);
        msgStatusView = findViewById(R.id.msgStatusView);
        systemMessageLayout.setOnClickListener(this);
        userMessageLayout.setOnClickListener(this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Maps the swiped-to page back to its header id, so swipes and clicks share one
                // styling path.
                changePager(i == 0 ? R.id.userMessageLayout : R.id.systemMessageLayout);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // The user page is shown first, so opening the screen clears its count.
        AppPushHelper.clearPushNum("comm_num");
        initMsgStatus();
    }

    /**
     * For example, a "system_num" of 3 makes the dot VISIBLE, and 0 makes it GONE, which also
     * frees its layout space.
     */
    private void initMsgStatus() {
        int num = AppPushHelper.getPushNum("system_num");
        if(num > 0)
            msgStatusView.setVisibility(View.VISIBLE);
        else {
            msgStatusView.setVisibility(View.GONE);
        }
    }

    public class MessageFragmentPagerAdapter extends FragmentPagerAdapter {

        ArrayList<? extends Fragment> list;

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
            // Returns the same prebuilt instance for a position instead of creating a new
            // fragment.
            return list.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are blank because the activity draws its own tab headers.
            return "";
        }
    }

    /**
     * Both headers are first reset to the plain color with the underline hidden, and then only the
     * chosen one is highlighted. Any id other than userMessageLayout takes the system branch.
     */
    private void changePager(int id) {

        userMessageText.setTextColor(getResources().getColor(R.color.text_deep_content));
        userMessageLine.setVisibility(View.INVISIBLE);
        systemMessageText.setTextColor(getResources().getColor(R.color.text_deep_content));
        systemMessageLine.setVisibility(View.INVISIBLE);
        if (id == R.id.userMessageLayout) {
            userMessageText.setTextColor(getResources().getColor(R.color.home_tab_selected));
            userMessageLine.setVisibility(View.VISIBLE);
            viewPager.setCurrentItem(0);
            AppPushHelper.clearPushNum("comm_num");
        } else {
            systemMessageText.setTextColor(getResources().getColor(R.color.home_tab_selected));
            systemMessageLine.setVisibility(View.VISIBLE);
            viewPager.setCurrentItem(1);
            AppPushHelper.clearPushNum("system_num");
            // The count has just been cleared, so this call hides the dot. For example, a
            // "system_num" of 2 becomes 0 and the dot goes GONE.
            initMsgStatus();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.userMessageLayout:
            case R.id.systemMessageLayout:
                changePager(view.getId());
                break;
            default:
                break;
        }
    }


}
