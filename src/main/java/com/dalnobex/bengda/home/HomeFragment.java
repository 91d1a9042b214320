/*
 * Hosts two child fragments, attention and recommend, switched by a radio group. They are placed
 * through a FragmentPagerAdapter that is driven by hand, with no ViewPager. The map keys are radio
 * button ids, and addFragment passes the checked id as the adapter position, so getItem looks up
 * the fragment by that id. The attention tab is shown when the view is set up.
 */
package com.dalnobex.bengda.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.dalnobex.bengda.BaseFragment;
import com.dalnobex.bengda.R;

import java.util.HashMap;

public class HomeFragment extends BaseMainFragment {
    RadioGroup menuRadioGroup;
    int currentId;

    AttentionFragment attentionFragment;
    RecommFragment recommFragment;

    private FragmentPagerAdapter fmAdapter;
    private HashMap<Integer, BaseFragment> mFragmentMap;
    private RelativeLayout mFragmentContent;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initialize() {
        attentionFragment = new AttentionFragment();
        recommFragment = new RecommFragment();

        mFragmentMap = new HashMap<>();
        mFragmentMap.put(R.id.attenRadioBtn, attentionFragment);
        mFragmentMap.put(R.id.recommRadioBtn, recommFragment);

        mFragmentContent = (RelativeLayout) findViewById(R.id.fragmentcContent);
        fmAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return mFragmentMap.size();
            }

            @Override
            public Fragment getItem(int i) {
                return mFragmentMap.get(i);
            }
        };
    }

    public void addFragment (int id) {
        this.currentId = id;
        // The id serves as the position, so the adapter's tag for this fragment comes from the id,
        // and a later call with the same id reuses the fragment already added. finishUpdate
        // commits the transaction that instantiateItem started.
        Fragment fragment = (Fragment)fmAdapter.instantiateItem(mFragmentContent, id);
        fmAdapter.setPrimaryItem(mFragmentContent, 0, fragment);
        fmAdapter.finishUpdate(mFragmentContent);
    }

    @Override
    protected void initView() {
        menuRadioGroup = (RadioGroup)findViewById(R.id.menuRadioGroup);
        menuRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                addFragment(checkedId);
            }
        });

        // The attention fragment is shown directly, whatever the radio group currently has
        // checked.
        addFragment(R.id.attenRadioBtn);
    }
}
