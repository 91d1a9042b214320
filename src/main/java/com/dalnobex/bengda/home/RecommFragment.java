/*
 * Shows a paged list of recommended entries fetched through BengDaHttpManage.homeRecommend, with
 * pull-to-refresh and load-more driven by ReferLayout. One ArrayList, lists, backs the
 * BengDaAdapter, so every change to it is followed by notifyDataSetChanged. The field page chooses
 * the page to request: refresh resets it to 1 and load-more increments it. The fragment is
 * registered on EventBus for its lifetime and drops an entry when a DeleteBengDaMessage with a
 * matching id arrives. initView needs lists and adapter to have been created by initialize.
 */
package com.dalnobex.bengda.home;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalnobex.bengda.BaseFragment;
import com.dalnobex.bengda.R;
import com.dalnobex.bengda.entity.BengDaInfo;
import com.dalnobex.bengda.entity.ListBdData;
import com.dalnobex.bengda.entity.event.DeleteBengDaMessage;
import com.dalnobex.bengda.http.BengDaHttpManage;
import com.dalnobex.bengda.http.httpinterface.AbstractHttpRepsonse;
import com.dalnobex.bengda.provider.BengDaAdapter;
import com.dalnobex.bengda.view.ReferLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RecommFragment extends BaseFragment {
    ListView listView;

    ReferLayout referLayout;

    BengDaAdapter adapter;

    List<BengDaInfo> lists;

    /**
     * Page number sent to homeRecommend; 1 is the first page, whose successful response clears the
     * list before appending.
     */
    int page = 1;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_recomm;
    }

    @Override
    protected void initialize() {
        EventBus.getDefault().register(this);
        lists = new ArrayList<>();
        adapter = new BengDaAdapter(baseActivity,lists);
    }

    @Subscribe
    public void onEvent(DeleteBengDaMessage message){
        // Removes only the first entry with a matching id; the return right after remove ends the
        // for-each, which would otherwise throw ConcurrentModificationException on its next step.
        if(lists!=null&&lists.size()!=0&&adapter!=null){
            for (BengDaInfo bengDaInfo : lists){
                if(bengDaInfo.getId()==message.getId()){
                    lists.remove(bengDaInfo);
                    adapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Balances the register call in initialize so the fragment stops receiving delete events
        // once destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void initView() {
        referLayout = (ReferLayout) findViewById(R.id.referLayout);
        listView = (ListView)findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setDividerHeight(0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes lists directly because the adapter was built over this same
                // list.
                baseActivity.goBengDaInfo(lists.get(position));
            }
        });
        referLayout.setOnRefreshCallBack(new ReferLayout.OnRefreshCallBack() {
            @Override
            public void onRefresh() {
                page = 1;
                requestEmit();
            }

            @Override
            public void onLoadMore() {
                page ++;
                requestEmit();
            }
        },listView);

        // Loads page 1 as soon as the views are ready.
        requestEmit();
    }

    private void requestEmit() {
        BengDaHttpManage.getInstance().homeRecommend(page, new AbstractHttpRepsonse() {
            @Override
            public void onSucces(Object object, boolean isCache) {
                // Stops the refresh indicator on every successful response, whatever its status.
                referLayout.setRefreshing(false);
                // Page 1 replaces the content; any later page, e.g. page 3 after two load-mores,
                // is appended to what is already shown.
                if(page == 1){
                    lists.clear();
                    adapter.notifyDataSetChanged();
                }
                ListBdData bdData = (ListBdData) object;
                // Only status 1 adds data; any other status shows the server's error string and
                // leaves the list unchanged.
                if(bdData.getS()==1){
                    if(bdData.getD()!=null && bdData.getD().getData()!=null){
                        lists.addAll(bdData.getD().getData());
                         adapter.notifyDataSetChanged();
                    }
                }else{
                    baseActivity.showMsg(bdData.getErr_str());
                }
            }
        });
    }

}
