/*
 * Binds a list of areas into grid cells inflated from item_area_grid, reusing each cell's child
 * views through a ViewHolder kept as the view tag. An entry whose id is -1 is drawn as a create
 * tile showing its name and a local create icon, while any other entry shows its name and loads
 * its cover URL through the shared ImageLoader.
 */
package com.dalnobex.bengda.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnobex.bengda.BaseActivity;
import com.dalnobex.bengda.R;
import com.dalnobex.bengda.send.AreaInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AreaGridAdapter extends BaseAdapter {

	BaseActivity baseActivity;
	List<AreaInfo> lists;
	ImageLoader imageLoader;
	DisplayImageOptions options;
	public AreaGridAdapter(BaseActivity baseActivity,List<AreaInfo> lists){
		this.baseActivity = baseActivity;
		this.lists = lists;
		imageLoader = ImageLoader.getInstance();
		options = baseActivity.application.imageOption();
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
		ViewHolder holder = null;
		// A null view means there is no cell to recycle, so a new one is inflated and its child
		// lookups are cached in a holder; otherwise the holder saved on the recycled view is
		// reused.
		if(view==null){
			holder = new ViewHolder();
			view = baseActivity.getLayoutView(R.layout.item_area_grid);
			holder.areaImage = (ImageView) view.findViewById(R.id.areaImage);
			holder.areaText = (TextView) view.findViewById(R.id.areaText);
			holder.createAreaImage = (ImageView) view.findViewById(R.id.createAreaImage);
			view.setTag(holder);
			baseActivity.debugError("创建item View");
		}else{
			holder = (ViewHolder) view.getTag();
			baseActivity.debugError("复用item View");
		}
		AreaInfo areaInfo = lists.get(position);
		// Both branches set the visibility of both image views because a recycled cell may last
		// have shown the other kind; for example, a cell first used for a create tile has
		// areaImage GONE, and it must be made VISIBLE again for a normal area.
		if(areaInfo.getId()==-1){
			holder.areaText.setText(areaInfo.getName());
			holder.areaImage.setVisibility(View.GONE);
			holder.createAreaImage.setImageResource(R.drawable.create_area_icon);
			holder.createAreaImage.setVisibility(View.VISIBLE);
		}else{
			holder.areaImage.setVisibility(View.VISIBLE);
			holder.createAreaImage.setVisibility(View.GONE);
			holder.areaText.setText(areaInfo.getName());
			imageLoader.displayImage(areaInfo.getCover(),holder.areaImage, options);
		}
		return view;
	}
	
	 class ViewHolder{
		ImageView areaImage;
		TextView areaText;
		ImageView createAreaImage;
	}

}
