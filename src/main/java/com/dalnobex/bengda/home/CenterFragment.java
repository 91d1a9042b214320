/*
 * Center tab that switches between two child fragments, a my-list one and a hot one, in one
 * container as the radio selection changes. The FragmentPagerAdapter is driven by hand:
 * addFragment asks it to instantiate the item at the checked radio button id, getItem looks that
 * id up in the map, and the call marks the fragment primary and finishes the update. The first tab
 * is shown during view setup.
 */
package com.dalnobex.bengda.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.dalnobex.bengda.BaseFragment;
import com.dalnobex.bengda.R;

import java.util.HashMap;

public class CenterFragment extends BaseMainFragment {

	RadioGroup menuRadioGroup;

	private HashMap<Integer, BaseFragment> mFragmentMap;
	private FragmentPagerAdapter fmAdapter;
	private RelativeLayout mFragmentContent;
	
	CenterMyListFragment centerMyListFragment;
	CenterHotFragment centerHotFragment;
	
	@Override
	public int getLayoutId() {
		return R.layout.fragment_center;
	}

	@Override
	protected void initialize() {
		centerMyListFragment = new CenterMyListFragment();
		centerHotFragment = new CenterHotFragment();
		
		mFragmentMap = new HashMap<Integer, BaseFragment>();
		mFragmentMap.put(R.id.attenRadioBtn, centerMyListFragment);
		mFragmentMap.put(R.id.recommRadioBtn, centerHotFragment);
		mFragmentContent = (RelativeLayout)findViewById(R.id.fragmentcContent);
	
		// positions are the radio button ids used as map keys
		fmAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return mFragmentMap.get(position);
			}
			@Override
			public int getCount() {
				return mFragmentMap.size();
			}
		};
	}
	
	int currentId;
	public void addFragment(int id) {
		this.currentId = id;
		// Because the id serves as the position, FragmentPagerAdapter finds a fragment it already
		// added under that id and reattaches it instead of calling getItem again.
		Fragment fragment = (Fragment) fmAdapter.instantiateItem(mFragmentContent, id);
		fmAdapter.setPrimaryItem(mFragmentContent, 0, fragment);
		fmAdapter.finishUpdate(mFragmentContent);
	}

	@Override
	protected void initView() {
		menuRadioGroup = (RadioGroup) findViewById(R.id.menuRadioGroup);
		menuRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				addFragment(checkedId);
			}
		});
		addFragment(R.id.attenRadioBtn);
	}

}
