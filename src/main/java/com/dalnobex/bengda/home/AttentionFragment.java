/*
 * Home tab that shows suggested users and areas in pages, all fetched by a single request and
 * cycled by two switch buttons. requestEmit runs on first view setup and on each pull-to-refresh.
 * On a success status it rebuilds the member pages (three per page) and the area pages (ten per
 * page), then performs a click on each switch button so the first page is drawn. Each switch click
 * replaces its parent layout's children with the page at the current index and advances that
 * index, wrapping to 0 after the last page. The follow and join buttons send requests only after
 * the login check passes.
 */
package com.dalnobex.bengda.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalnobex.bengda.BaseFragment;
import com.dalnobex.bengda.R;
import com.dalnobex.bengda.entity.BaseEntity;
import com.dalnobex.bengda.entity.HomeAttenData;
import com.dalnobex.bengda.entity.UserInfo;
import com.dalnobex.bengda.http.BengDaHttpManage;
import com.dalnobex.bengda.http.UserHttpManager;
import com.dalnobex.bengda.http.httpinterface.AbstractHttpRepsonse;
import com.dalnobex.bengda.login.UserHelper;
import com.dalnobex.bengda.send.AreaInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.shendou.pull_to_refresh.PullToRefreshBase;
import com.shendou.pull_to_refresh.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

public class AttentionFragment extends BaseFragment {

	//display option
	DisplayImageOptions options, roundImageOptions;
	ImageLoader imageLoader;
	
	View switchAttentionBtn,switchBtn;
	LinearLayout attentionParent;
	/**
	 * Pages of up to three users each; attenPage is the index of the page the next
	 * switchAttentionBtn click will draw.
	 */
	List<List<UserInfo>> attenList = new ArrayList<List<UserInfo>>();
	int attenPage = 0;
	int areaPage = 0;
	
	LinearLayout areaParentLayout;
	
	/**
	 * Area pages of up to ten each; areaPage is the index of the page the next switchBtn click
	 * will draw.
	 */
	List<List<AreaInfo>> lists;
	PullToRefreshScrollView refreshScrollView;
	
	@Override
	public int getLayoutId() {
		return R.layout.fragment_atten;
	}

	@Override
	protected void initialize() {
		imageLoader = ImageLoader.getInstance();
		options = baseActivity.application.imageOption();
		roundImageOptions = baseActivity.application.roundImageOptions(10);
		lists = new ArrayList<List<AreaInfo>>();
	}

	@Override
	protected void initView() {
		switchAttentionBtn = findViewById(R.id.switchAttentionBtn);
		attentionParent = (LinearLayout) findViewById(R.id.attentionParent);
		areaParentLayout = (LinearLayout) findViewById(R.id.areaParentLayout);
		switchBtn = findViewById(R.id.switchBtn);
		refreshScrollView = (PullToRefreshScrollView) findViewById(R.id.refreshScrollView);
		refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				requestEmit();
			}
		});
		// Initial load; the same request also serves pull-to-refresh.
		requestEmit();
		switchAttentionBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Returns while no page exists, e.g. before the first response or when it had no
				// members. Draw, then advance: with 2 pages, successive clicks draw page 0, 1, 0
				// and so on.
				if(attenList.size()==0) return;
				try{
					createAttenView(attenList.get(attenPage));
					attenPage++;
					if(attenPage >= attenList.size()){
						attenPage = 0;
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		switchBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(lists.size()==0)return;
				try {
					createAreaView(lists.get(areaPage));
					areaPage++;
					if(areaPage >= lists.size()) areaPage= 0;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private void requestEmit() {
		//初始化首页关注
		BengDaHttpManage.getInstance().homeAttention(new AbstractHttpRepsonse() {
			@Override
			public void onSucces(Object t, boolean isCache) {
				// Called before the status check so the refresh indicator ends on failed responses
				// too.
				refreshScrollView.onRefreshComplete();
				HomeAttenData homeAttenData = (HomeAttenData)t;
				if(homeAttenData.getS()!=1){
					baseActivity.showMsg(homeAttenData.getErr_str());
				}else{
					// Both lists are rebuilt with isClear true, which resets the index to 0, so
					// the performClick that follows draws the first page and moves the index on.
					initList(true,homeAttenData.getD().getMembers());
					switchAttentionBtn.performClick();
					initareaList(true,homeAttenData.getD().getPrefectures());
					switchBtn.performClick();
				}
			}
		});
	}
	
	/**
	 * 关注用户分页，每页3个
	 */
	private void initList(boolean isClear,List<UserInfo> list) {
		// A null list leaves the existing pages and index untouched.
		if(list!=null){
			if(isClear){
				attenPage = 0;
				attenList.clear();
			}
			List<UserInfo> tempList = new ArrayList<UserInfo>();
			for (int i = 0; i < list.size(); i++) {
				tempList.add(list.get(i));
				// The last element flushes whatever is buffered, so a trailing partial page is
				// kept: 7 users give pages of 3, 3 and 1. An empty list adds no page.
				if(i==list.size()-1){
					List<UserInfo> infoList = new ArrayList<UserInfo>();
					// Copied because tempList is cleared and refilled for the next page.
					infoList.addAll(tempList);
					attenList.add(infoList);
					tempList.clear();
					return;
				}else{
					if(tempList.size()==3){
						List<UserInfo> infoList = new ArrayList<UserInfo>();
						infoList.addAll(tempList);
						attenList.add(infoList);
						tempList.clear();
					}
				}
			}
		}
	}
	
	/**
	 * 专区分页，每页10个
	 */
	private void initareaList(boolean isClear,List<AreaInfo> list) {
		// Same paging as initList but with ten per page: 25 areas give pages of 10, 10 and 5, and
		// null leaves the current pages unchanged.
		if(list!=null){
			if(isClear){
				areaPage = 0;
				lists.clear();
			}
			List<AreaInfo> tempList = new ArrayList<AreaInfo>();
			for (int i = 0; i < list.size(); i++) {
				tempList.add(list.get(i));
				if(i==list.size()-1){
					List<AreaInfo> infoList = new ArrayList<AreaInfo>();
					infoList.addAll(tempList);
					lists.add(infoList);
					tempList.clear();
					return;
				}else{
					if(tempList.size()==10){
						List<AreaInfo> infoList = new ArrayList<AreaInfo>();
						infoList.addAll(tempList);
						lists.add(infoList);
						tempList.clear();
					}
				}
			}
		}
	}
	
	/**
	 * 创建关注
	 */
	private void createAttenView(List<UserInfo> lists){
		// Old cards are removed first so only the given page is shown.
		attentionParent.removeAllViews();
		for (int i = 0; i < lists.size(); i++) {
			final UserInfo userInfo = lists.get(i);
			View view = baseActivity.getLayoutView(R.layout.item_home_atten);
			attentionParent.addView(view);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
			// Each card gets weight 1, giving every user on the page an equal weight in the row.
			layoutParams.weight = 1;
			ImageView userHead = (ImageView) view.findViewById(R.id.userHead);
			TextView userName = (TextView) view.findViewById(R.id.userName);
			TextView signText = (TextView) view.findViewById(R.id.signText);
			final TextView attentionBtn = (TextView) view.findViewById(R.id.attentionBtn);
			imageLoader.displayImage(userInfo.getAvatar()+"@200w_200h_1", userHead, options);
			userName.setText(userInfo.getNickname());
			signText.setText(userInfo.getSign());
			userHead.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					baseActivity.goUserInfo(userInfo.getUid());
				}
			});
			// The tag holds the action the next tap sends. It starts as true, and each successful
			// response flips both the tag and the label, so taps alternate between the two
			// actions; a failed response leaves the tag unchanged and shows the server's error.
			attentionBtn.setTag(true);
			attentionBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view) {
					if(UserHelper.isLogin(baseActivity,true)){
						// The tag is read at tap time rather than captured, so it reflects the
						// latest successful toggle.
						final boolean isAttention = (Boolean) view.getTag();
						UserHttpManager.getInstance().setAttention(isAttention,userInfo.getUid(), new AbstractHttpRepsonse() {
							
							@Override
							public void onSucces(Object t, boolean isCache) {
								BaseEntity baseEntity = (BaseEntity) t;
								if(baseEntity.getS()==1){
									if(isAttention){
										attentionBtn.setTag(false);
										attentionBtn.setText("已关注");
									}else{
										attentionBtn.setText("关注");
										attentionBtn.setTag(true);
									}
								}else{
									baseActivity.showMsg(baseEntity.getErr_str());
								}
							}
						});
					}
				}
			});
		}
	}
	
	/**
	 * 创建专区
	 */
	private void createAreaView(List<AreaInfo> lists){
		areaParentLayout.removeAllViews();
		for (int i = 0; i < lists.size(); i++) {
			final AreaInfo areaInfo = lists.get(i);
			View view = baseActivity.getLayoutView(R.layout.home_item_area);
			areaParentLayout.addView(view);
			ImageView areaImage = (ImageView) view.findViewById(R.id.areaImage);
			TextView areaName = (TextView) view.findViewById(R.id.areaName);
			TextView areaNum = (TextView) view.findViewById(R.id.areaNum);
			TextView areaDes = (TextView) view.findViewById(R.id.areaDes);
			final TextView joinBtn = (TextView) view.findViewById(R.id.joinBtn);
			imageLoader.displayImage(areaInfo.getCover()+"@200w_200h_1", areaImage, roundImageOptions);
			areaName.setText(areaInfo.getName());
			areaNum.setText("成员 "+areaInfo.getMember_num()+"  帖子 "+areaInfo.getPost_num());
			areaDes.setText(areaInfo.getDesc());
			joinBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(UserHelper.isLogin(baseActivity,true)){
						// Sends the area id with 1; on success the button is only relabelled and
						// keeps its listener.
						BengDaHttpManage.getInstance().joinArea(areaInfo.getId(), 1, new AbstractHttpRepsonse() {
							@Override
							public void onSucces(Object t, boolean isCache) {
								BaseEntity entity = (BaseEntity)t;
								if(entity.getS()==1){
									joinBtn.setText("已加入");
								}else{
									baseActivity.showMsg(entity.getErr_str());
								}
							}
						});
					}
				}
			});
			// A tap anywhere else on the card opens the area's detail.
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					baseActivity.goAreaInfo(areaInfo);
				}
			});
		}
	}
	
}
