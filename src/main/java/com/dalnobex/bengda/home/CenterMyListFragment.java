/*
 * Builds one mixed list for CenterAdapter from the centerMy response. It holds a header, then the
 * joined areas plus an "add" placeholder paired two per element, then a second header, then the
 * interest areas one per element. The headers are AreaInfo objects with id -2 and the placeholder
 * has id -1. Elements are therefore either AreaInfo or List<Object> pairs. The list is rebuilt on
 * first view, on ReferLayout pull-down and on each CreateAreaEventMessage. Load-more does nothing.
 */
package com.dalnobex.bengda.home;

import android.widget.ListView;

import com.dalnobex.bengda.BaseFragment;
import com.dalnobex.bengda.R;
import com.dalnobex.bengda.entity.CenterMyData;
import com.dalnobex.bengda.entity.event.CreateAreaEventMessage;
import com.dalnobex.bengda.http.UserHttpManager;
import com.dalnobex.bengda.http.httpinterface.AbstractHttpRepsonse;
import com.dalnobex.bengda.send.AreaInfo;
import com.dalnobex.bengda.view.ReferLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CenterMyListFragment extends BaseFragment {
    ListView listView;
    CenterAdapter adapter;
    List<Object> lists;
    ReferLayout referLayout;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_center_my_list;
    }

    @Override
    protected void initialize() {
        EventBus.getDefault().register(this);

        lists = new ArrayList<>();
        adapter = new CenterAdapter(baseActivity, lists);
    }

    @Override
    protected void initView() {
        referLayout = (ReferLayout)findViewById(R.id.referLayout);
        listView = (ListView)findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setDividerHeight(0);

        // The request is sent before the refresh callback is attached. referLayout is already
        // assigned, so the response can safely stop its indicator.
        requestEmit();

        referLayout.setOnRefreshCallBack(new ReferLayout.OnRefreshCallBack() {
            @Override
            public void onRefresh() {
                requestEmit();
            }

            @Override
            public void onLoadMore() {

            }
        }, listView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(CreateAreaEventMessage createAreaEventMessage) {
        requestEmit();
    }

    private void requestEmit() {
        UserHttpManager.getInstance().centerMy(new AbstractHttpRepsonse() {
            @Override
            public void onSucces(Object response, boolean isCache) {
                // The indicator stops before the status check, so it also stops when the server
                // reports an error.
                referLayout.setRefreshing(false);
                CenterMyData centerMyData = (CenterMyData)response;
                if (centerMyData.getS() != 1) {
                    baseActivity.showMsg(centerMyData.getErr_str());
                } else {
                    if (centerMyData.getD() != null) {
                        // Order matters here. initList appends the pairs, the first header is then
                        // inserted at index 0 so it sits above them, and the second header and the
                        // interest areas follow. For example, 3 joined areas give [header, [a, b],
                        // [c, add], header, interests...].
                        lists.clear();
                        AreaInfo addAreaInfo = new AreaInfo();
                        addAreaInfo.setId(-1);
                        addAreaInfo.setName("添加圈子");
                        // 我加入的

                        List<AreaInfo> list = new ArrayList<>();
                        list.addAll(centerMyData.getD().getJoin());
                        list.add(addAreaInfo);
                        initList(list);

                        AreaInfo joinAreaInfo = new AreaInfo();
                        joinAreaInfo.setId(-2);
                        joinAreaInfo.setName("我加入的圈子");
                        lists.add(0, joinAreaInfo);

                        AreaInfo insAreaInfo = new AreaInfo();
                        insAreaInfo.setId(-2);
                        insAreaInfo.setName("我感兴趣的圈子");
                        lists.add(insAreaInfo);

                        lists.addAll(centerMyData.getD().getInterest());
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Appends list to lists in chunks of two without clearing, and the last chunk may hold one
     * item. For example, 5 items give [1, 2], [3, 4], [5]. A null list adds nothing.
     */
    private void initList(List<? extends Object> list) {
        if (list == null) {
            return;
        }

        List<Object> tempList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            tempList.add(list.get(i));
            if ( i == list.size() - 1) {
                List<Object> infoList = new ArrayList<>();
                infoList.addAll(tempList);
                lists.add(infoList);
                tempList.clear();
                break;
            }

            if (tempList.size() == 2) {
                List<Object> infoList = new ArrayList<>();
                infoList.addAll(tempList);
                lists.add(infoList);
                tempList.clear();
            }
        }
    }
}
