/*
 * Shows a paged list of hot areas in a RefreshListView, filled by hotArea requests. The fields
 * page and flag are shared by the listeners and the response callback. Pull-down sets page to 1
 * and flag to 1, load-more raises page and sets flag 2, and the first load keeps flag 0. Each
 * response clears the list when page is 1 and closes the indicator that flag names. On success it
 * appends the returned areas, and on failure it shows the error text. A row click opens that area.
 */
package com.dalnobex.bengda.home;

import android.view.View;
import android.widget.AdapterView;

import com.dalnobex.bengda.BaseFragment;
import com.dalnobex.bengda.R;
import com.dalnobex.bengda.entity.AreaData;
import com.dalnobex.bengda.http.BengDaHttpManage;
import com.dalnobex.bengda.http.httpinterface.AbstractHttpRepsonse;
import com.dalnobex.bengda.send.AreaInfo;
import com.dalnobex.bengda.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 热门专区
 */
public class CenterHotFragment extends BaseFragment {
    CenterHotAdapter adapter;

    List<AreaInfo> lists;

    RefreshListView listView;

    int page = 1;
    int flag = 0; // 0 默认 1 下拉刷新 2 上拉加载

    @Override
    public int getLayoutId() {
        return R.layout.fragment_center_hot;
    }

    @Override
    protected void initialize() {
        lists = new ArrayList<>();
        adapter = new CenterHotAdapter(baseActivity, lists);
    }

    @Override
    protected void initView() {
        listView = (RefreshListView)findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setDividerHeight(1);

        listView.setonRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                flag = 1;
                requestEmit();
            }

            @Override
            public void onLeadMore() {
                page ++;
                flag = 2;
                requestEmit();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are taken as one ahead of the list index, so position 1 opens
                // lists.get(0).
                baseActivity.goAreaInfo(lists.get(position - 1));
            }
        });

        requestEmit();
    }

    private void requestEmit() {
        BengDaHttpManage.getInstance().hotArea(page, new AbstractHttpRepsonse() {
            @Override
            public void onSucces(Object response, boolean isCache) {
                AreaData areaData = (AreaData)response;
                // The clear runs before the status check, so a failed refresh leaves the list
                // empty.
                if (page == 1) {
                    lists.clear();
                    adapter.notifyDataSetChanged();
                }

                // With flag 0 no indicator is closed. The flag is not reset, so later responses
                // close the indicator of the last action.
                if (flag == 1) {
                    listView.onRefreshComplete();
                } else if (flag == 2) {
                    listView.onLeadMoreComplete();
                }

                if (areaData.getS() != 1) {
                    baseActivity.showMsg(areaData.getErr_str());
                    // A refused next page is asked for again on the next load-more.
                    if (flag == 2) page --;
                } else {
                    // A null d or null data leaves the list as it is.
                    if (areaData.getD() != null && areaData.getD().getData() != null) {
                        lists.addAll(areaData.getD().getData());
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }
}
