/*
 * Adapter for a mixed list whose entries are either a List of areas or a single area, all rendered
 * with one item_area_grid layout. getView shows one of three sections of that layout: a two-tile
 * row for a list entry, a title bar for an area with id -2, and otherwise a detail row with cover,
 * counts, description and a join button. Tiles are filled by ViewHolder.setData and opened through
 * OnClick, where id -1 marks a create tile that opens SearchAreaActivity. Because rows are
 * recycled across kinds, each branch sets the visibility of all three sections and the row's own
 * click listener.
 */
package com.dalnobex.bengda.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnobex.bengda.BaseActivity;
import com.dalnobex.bengda.R;
import com.dalnobex.bengda.area.SearchAreaActivity;
import com.dalnobex.bengda.entity.BaseEntity;
import com.dalnobex.bengda.http.BengDaHttpManage;
import com.dalnobex.bengda.http.httpinterface.AbstractHttpRepsonse;
import com.dalnobex.bengda.login.UserHelper;
import com.dalnobex.bengda.send.AreaInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

class CenterAdapter extends BaseAdapter{

	BaseActivity baseActivity;
	/**
	 * Each entry must be a List of AreaInfo or an AreaInfo; any other type fails the AreaInfo cast
	 * in getView.
	 */
	List<Object> lists;
	ImageLoader imageLoader;
	DisplayImageOptions  options ,roundImageOptions;
	
	public CenterAdapter(BaseActivity baseActivity,List<Object> lists){
		this.baseActivity = baseActivity;
		this.lists = lists;
		imageLoader = ImageLoader.getInstance();
		// Tiles use options with the loading-empty placeholder; detail rows use the rounded
		// options built with argument 10.
		options = baseActivity.application.imageOption(R.drawable.image_loading_empty);
		roundImageOptions = baseActivity.application.roundImageOptions(10);
	}
	
	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final Object object = lists.get(position);
		ViewHolder holder = null;
		// One layout serves every kind of entry, so the holder caches the views of all three
		// sections at once.
		if(view==null){
			view = baseActivity.getLayoutView(R.layout.item_area_grid);
			holder = new ViewHolder();
			holder.areaImage = (ImageView) view.findViewById(R.id.areaImage);
			holder.areaText = (TextView) view.findViewById(R.id.areaText);
			holder.createAreaImage = (ImageView) view.findViewById(R.id.createAreaImage);
			
			holder.areaLayout = view.findViewById(R.id.areaLayout);
			holder.areaImage1 = (ImageView) view.findViewById(R.id.areaImage1);
			holder.areaText1 = (TextView) view.findViewById(R.id.areaText1);
			holder.createAreaImage1 = (ImageView) view.findViewById(R.id.createAreaImage1);
			holder.areaLayout1 = view.findViewById(R.id.areaLayout1);
			holder.joinListLayout = view.findViewById(R.id.joinListLayout);
			holder.listParentLayout = view.findViewById(R.id.listParentLayout);
			holder.titleLayout = view.findViewById(R.id.titleLayout);
			holder.listAreaImage = (ImageView) view.findViewById(R.id.listAreaImage);
			holder.areaName = (TextView) view.findViewById(R.id.areaName);
			holder.areaNum = (TextView) view.findViewById(R.id.areaNum);
			holder.areaDes = (TextView) view.findViewById(R.id.areaDes);
			holder.joinBtn = (TextView) view.findViewById(R.id.joinBtn);
			holder.titleAreaText = (TextView) view.findViewById(R.id.titleAreaText);
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		if(object instanceof List){
			// Only the tiles open areas; a recycled area row's listener is cleared.
			view.setOnClickListener(null);
			holder.titleLayout.setVisibility(View.GONE);
			holder.joinListLayout.setVisibility(View.VISIBLE);
			holder.listParentLayout.setVisibility(View.GONE);
			@SuppressWarnings("unchecked")
			List<AreaInfo> listArea = (List<AreaInfo>) object;
			// The list must hold at least one area. The second tile is first made INVISIBLE, which
			// keeps its space in a one-item row, and is shown and filled only when a second area
			// exists.
			holder.setData(holder,listArea.get(0),0);
			holder.areaLayout1.setVisibility(View.INVISIBLE);
			holder.areaLayout.setOnClickListener(new OnClick(listArea.get(0)));
			if(listArea.size()>1){
				holder.areaLayout1.setVisibility(View.VISIBLE);
				holder.setData(holder,listArea.get(1),1);
				holder.areaLayout1.setOnClickListener(new OnClick(listArea.get(1)));
			}
		}else{
			final AreaInfo areaInfo = (AreaInfo) object;
			// An id of -2 marks a header entry: only its name is shown, in the title bar, and the
			// row is not clickable.
			if(areaInfo.getId()==-2){
				view.setOnClickListener(null);
				holder.titleAreaText.setText(areaInfo.getName());
				holder.titleLayout.setVisibility(View.VISIBLE);
				holder.joinListLayout.setVisibility(View.GONE);
				holder.listParentLayout.setVisibility(View.GONE);
			}else{
				holder.titleLayout.setVisibility(View.GONE);
				holder.joinListLayout.setVisibility(View.GONE);
				holder.listParentLayout.setVisibility(View.VISIBLE);
				imageLoader.displayImage(areaInfo.getCover()+"@200w_200h_1", holder.listAreaImage, roundImageOptions);
				holder.areaName.setText(areaInfo.getName());
				holder.areaNum.setText("成员 "+areaInfo.getMember_num()+"  帖子 "+areaInfo.getPost_num());
				holder.areaDes.setText(areaInfo.getDesc());
				// A failed join shows the server's message; a success changes nothing in this row.
				holder.joinBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View clickedView) {
						if(UserHelper.isLogin(baseActivity, true)){
							BengDaHttpManage.getInstance().joinArea(areaInfo.getId(), 1, new AbstractHttpRepsonse() {
								@Override
								public void onSucces(Object t, boolean isCache) {
									BaseEntity entity = (BaseEntity)t;
									if(entity.getS()!=1){
										baseActivity.showMsg(entity.getErr_str());
									}
								}
							});
						}
					}
				});
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View clickedView) {
						baseActivity.goAreaInfo(areaInfo);
					}
				});
			}
		}
		return view;
	}
	
	class ViewHolder{
		ImageView areaImage,createAreaImage,createAreaImage1;
		TextView areaText,areaText1;
		View areaLayout,areaLayout1;
		View joinListLayout;
		View listParentLayout;
		View titleLayout;
		ImageView listAreaImage;
		TextView areaName,areaNum,areaDes,joinBtn;
		ImageView areaImage1 ;
		TextView titleAreaText;
		
		/**
		 * Position 0 fills the first tile's fields and any other value fills the second tile's.
		 * Fields are written on the holder argument, not on this, so callers pass the same holder.
		 */
		public void setData(ViewHolder holder,AreaInfo areaInfo,int position){
			if(position==0){
				if(areaInfo.getId()==-1){
					holder.areaText.setText(areaInfo.getName());
					holder.areaImage.setVisibility(View.GONE);
					holder.createAreaImage.setImageResource(R.drawable.create_area_icon);
					holder.createAreaImage.setVisibility(View.VISIBLE);
				}else{
					holder.areaImage.setVisibility(View.VISIBLE);
					holder.createAreaImage.setVisibility(View.GONE);
					holder.areaText.setText(areaInfo.getName());
					imageLoader.displayImage(areaInfo.getCover()+"@200w_200h_1",holder.areaImage, options);
				}
			}else{
				if(areaInfo.getId()==-1){
					holder.areaText1.setText(areaInfo.getName());
					holder.areaImage1.setVisibility(View.GONE);
					holder.createAreaImage1.setImageResource(R.drawable.create_area_icon);
					holder.createAreaImage1.setVisibility(View.VISIBLE);
				}else{
					holder.areaImage1.setVisibility(View.VISIBLE);
					holder.createAreaImage1.setVisibility(View.GONE);
					holder.areaText1.setText(areaInfo.getName());
					imageLoader.displayImage(areaInfo.getCover()+"@200w_200h_1",holder.areaImage1, options);
				}
			}
		}
	}

	
	/**
	 * Click listener for one tile that captures its area: id -1 opens SearchAreaActivity, and any
	 * other id opens that area's page.
	 */
	class OnClick implements View.OnClickListener{
		AreaInfo areaInfo;
		
		public OnClick(AreaInfo areaInfo){
			this.areaInfo =areaInfo;
			
		}
		

		@Override
		public void onClick(View view) {
			
			if(areaInfo.getId()==-1){
				baseActivity.goTargetActivity(SearchAreaActivity.class);
			}else{
				baseActivity.goAreaInfo(areaInfo);
			}
		}
	}
	
}
