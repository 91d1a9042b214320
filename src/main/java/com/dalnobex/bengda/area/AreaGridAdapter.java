/*
 * Binds a list of AreaInfo entries to grid cells that show a cover image, a name and a join
 * toggle. Cells are recycled through a ViewHolder kept in each view's tag. Each bind attaches a
 * fresh ClickListene for that row's entry. A click checks login and sends a join or leave request.
 * On success it flips the entry's is_join in the shared list and calls notifyDataSetChanged, so
 * getView redraws the label from the new state.
 */
package com.dalnobex.bengda.area;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnobex.bengda.BaseActivity;
import com.dalnobex.bengda.R;
import com.dalnobex.bengda.entity.BaseEntity;
import com.dalnobex.bengda.http.BengDaHttpManage;
import com.dalnobex.bengda.http.httpinterface.AbstractHttpRepsonse;
import com.dalnobex.bengda.login.UserHelper;
import com.dalnobex.bengda.send.AreaInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AreaGridAdapter extends BaseAdapter {

    BaseActivity baseActivity;
    List<AreaInfo> lists;
    ImageLoader imageLoader;
    DisplayImageOptions options;


    public AreaGridAdapter(BaseActivity baseActivity, List<AreaInfo> lists) {
        this.baseActivity = baseActivity;
        this.lists = lists;
        imageLoader = ImageLoader.getInstance();
        options = baseActivity.application.roundImageOptions(10);
    }

    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public Object getItem(int position) {
        // This adapter exposes no item objects or ids (null and 0 for every position), so callers
        // must read entries from lists directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        AreaInfo areaInfo = lists.get(position);
        ViewHolder viewHolder;
        // A null contentView means there is no recycled cell, so the layout is inflated and its
        // three child views are cached in the tag; otherwise the cached holder is reused and
        // findViewById runs only once per cell.
        if (contentView == null) {
            viewHolder = new ViewHolder();
            contentView = baseActivity.getLayoutView(R.layout.item_search_area);
            viewHolder.areaImage = (ImageView) contentView.findViewById(R.id.areaImage);
            viewHolder.areaName = (TextView) contentView.findViewById(R.id.areaName);
            viewHolder.joinBtn = (TextView) contentView.findViewById(R.id.joinBtn);
            contentView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) contentView.getTag();
        }
        imageLoader.displayImage(areaInfo.getCover() + "@200w_200h_1", viewHolder.areaImage, options);
        viewHolder.areaName.setText(areaInfo.getName());
        // The listener is replaced on every bind, so a recycled cell never keeps the previous
        // row's entry.
        viewHolder.joinBtn.setOnClickListener(new ClickListene(areaInfo));
        // Only is_join == 1 counts as joined; any other value shows the join label.
        if (areaInfo.getIs_join() == 1) {
            viewHolder.joinBtn.setText("已加入");
        } else {
            viewHolder.joinBtn.setText("加入");
        }
        return contentView;
    }

    class ViewHolder {
        ImageView areaImage;
        TextView areaName;
        TextView joinBtn;
    }

    class ClickListene implements View.OnClickListener {
        AreaInfo areaInfo;

        public ClickListene(AreaInfo areaInfo) {
            this.areaInfo = areaInfo;
        }

        @Override
        public void onClick(View v) {
            if (UserHelper.isLogin(baseActivity, true)) {
                // Maps the current state to a request type: joined (1) sends 2, and any other
                // value sends 1.
                int type = areaInfo.getIs_join();
                if (type == 1) {
                    type = 2;
                } else {
                    type = 1;
                }
                BengDaHttpManage.getInstance().joinArea(areaInfo.getId(), type, new AbstractHttpRepsonse() {

                    @Override
                    public void onSucces(Object object, boolean islocal) {
                        BaseEntity baseEntity = (BaseEntity) object;
                        if (baseEntity.getS() == 1) {
                            // is_join is read again when the response arrives and toggled between
                            // 1 and 0, then notifyDataSetChanged rebinds the label; a failed
                            // status shows the server's error text and leaves the state unchanged.
                            int type = areaInfo.getIs_join();
                            if (type == 1) {
                                areaInfo.setIs_join(0);
                            } else {
                                areaInfo.setIs_join(1);
                            }
                            notifyDataSetChanged();
                        } else {
                            baseActivity.showMsg(baseEntity.getErr_str());
                        }
                    }
                });

            }
        }
    }
}
