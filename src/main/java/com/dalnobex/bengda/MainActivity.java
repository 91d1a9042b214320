package com.dalnobex.bengda;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import com.dalnobex.bengda.config.BdConfig;
import com.dalnobex.bengda.home.CenterFragment;
import com.dalnobex.bengda.home.FindFragment;
import com.dalnobex.bengda.home.HomeFragment;
import com.dalnobex.bengda.home.UserFragment;
import com.dalnobex.bengda.login.UserHelper;

/**
 * Launcher: the four main tabs under a bottom RadioGroup. No tab is created before the dynamic
 * config exists, since every API URL would be empty without it.
 */
public class MainActivity extends BaseActivity {

    private RadioGroup tabGroup;
    private FrameLayout tabContent;
    private View loadingView;
    private FragmentPagerAdapter fmAdapter;
    private boolean isTabStarted;

    private BengDaApplication.OnConfigReadyListener onConfigReadyListener = new BengDaApplication.OnConfigReadyListener() {
        @Override
        public void onConfigReady() {
            startTabs();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tabs are always built anew here. Fragments restored by the fragment manager would
        // all come back visible at once; the checked tab itself is restored with the RadioGroup.
        super.onCreate(null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initialize() {
        tabContent = (FrameLayout) findViewById(R.id.main_tab_content);
        fmAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int id) {
                // id is the radio button id, as in HomeFragment; each tab is created once.
                switch (id) {
                    case R.id.main_tab_find:
                        return new FindFragment();
                    case R.id.main_tab_center:
                        return new CenterFragment();
                    case R.id.main_tab_user:
                        return new UserFragment();
                    default:
                        return new HomeFragment();
                }
            }

            @Override
            public int getCount() {
                return 4;
            }
        };
    }

    @Override
    protected void initView() {
        loadingView = findViewById(R.id.main_tab_loading);
        tabGroup = (RadioGroup) findViewById(R.id.main_tab_group);
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Before the config the group only remembers the choice; startTabs shows it.
                if (isTabStarted) {
                    addFragment(checkedId);
                }
            }
        });
        if (BdConfig.getDynamicConfig() != null) {
            startTabs();
        } else {
            application.setOnConfigReadyListener(onConfigReadyListener);
        }
    }

    private void startTabs() {
        isTabStarted = true;
        loadingView.setVisibility(View.GONE);
        addFragment(tabGroup.getCheckedRadioButtonId());
        UserHelper.autoLogin();
    }

    private void addFragment(int id) {
        Fragment fragment = (Fragment) fmAdapter.instantiateItem(tabContent, id);
        // setPrimaryItem hides the previous tab and shows this one through setMenuVisibility.
        fmAdapter.setPrimaryItem(tabContent, 0, fragment);
        fmAdapter.finishUpdate(tabContent);
    }

    @Override
    protected void onDestroy() {
        application.removeOnConfigReadyListener(onConfigReadyListener);
        super.onDestroy();
    }
}
