/*
 * Screen that lists the user's favorite posts, loading them page by page from
 * UserHttpManager.getFavorite into a RefreshListView. The list and adapter are created in
 * initialize and attached in initView, so initView depends on initialize having run first. flag
 * records what started a request and maxid is the paging cursor; both fields are shared with the
 * response callback, which uses them to reset the list and stop the right spinner. A
 * DeleteBengDaMessage received from EventBus removes the matching post from the list on screen.
 */
package com.dalnobex.bengda.fav;

import android.view.View;
import android.widget.AdapterView;

import com.dalnobex.bengda.BaseActivity;
import com.dalnobex.bengda.R;
import com.dalnobex.bengda.entity.BengDaInfo;
import com.dalnobex.bengda.entity.ListBdData;
import com.dalnobex.bengda.entity.event.DeleteBengDaMessage;
import com.dalnobex.bengda.http.UserHttpManager;
import com.dalnobex.bengda.http.httpinterface.OnHttpResponseListener;
import com.dalnobex.bengda.provider.BengDaAdapter;
import com.dalnobex.bengda.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FavActivity extends BaseActivity {
    List<BengDaInfo> lists;
    BengDaAdapter adapter;
    RefreshListView listView;
    View emptyView;
    /**
     * 0 for the first load, 1 for a pull-to-refresh and 2 for load-more. The callbacks use it to
     * choose which completion method to call.
     */
    int flag = 0;
    /**
     * 0 asks for the first page. Otherwise it holds the fid of the last loaded post, which is sent
     * as the paging cursor.
     */
    int maxid = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fav;
    }

    @Override
    protected void initialize() {
        // Registered here and unregistered in onDestroy, so the bus keeps no reference to the
        // screen after it is destroyed.
        EventBus.getDefault().register(this);
        lists = new ArrayList<>();
        adapter = new BengDaAdapter(that, lists);
    }

    @Subscribe
    public void onEvent(DeleteBengDaMessage deleteBengDaMessage) {
        if(lists != null && lists.size() != 0 && adapter != null){
            for(BengDaInfo bengda : lists){
                if(bengda.getId() == deleteBengDaMessage.getId()){
                    lists.remove(bengda);
                    adapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void initView() {
        emptyView = findViewById(R.id.emptyView);
        listView = (RefreshListView) findViewById(R.id.listView);
        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);
        listView.setDividerHeight(0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are offset by one, so row 1 opens lists.get(0).
                goBengDaInfo(lists.get(position - 1));
            }
        });
        listView.setonRefreshListener(new RefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Resetting maxid to 0 makes the response handler clear the old items before it
                // adds the first page.
                flag = 1;
                maxid = 0;
                requestEmit();
            }

            @Override
            public void onLeadMore() {
                flag = 2;
                if (lists.size() > 0) {
                    // Uses the fid of the last loaded post as the cursor. For example, with posts
                    // of fid 30, 25 and 20 loaded, the next request sends maxid 20. If the list is
                    // empty, maxid keeps its previous value.
                    maxid = lists.get(lists.size() - 1).getFid();
                }
                requestEmit();
            }
        });
        // The initial load runs with flag 0 and maxid 0, so neither spinner completion is called
        // for it.
        requestEmit();
    }

    private void requestEmit() {
        UserHttpManager.getInstance().getFavorite(maxid,new OnHttpResponseListener() {
            @Override
            public void onSucces(Object response, boolean isCache) {
                // A first-page response (maxid 0) drops the old items before the new page is
                // appended, even when s later reports an error.
                if (maxid == 0) {
                    lists.clear();
                    adapter.notifyDataSetChanged();
                }
                // Stops whichever spinner started the request. Flag 0 leaves both spinners alone.
                if (flag == 1) {
                    listView.onRefreshComplete();
                } else if (flag == 2) {
                    listView.onLeadMoreComplete();
                }
                // The listener passes the parsed response as Object and it is cast to ListBdData
                // here, so getFavorite must deliver that type.
                ListBdData listBdData = (ListBdData) response;
                // Only s equal to 1 counts as success; any other value shows err_str instead.
                if (listBdData.getS() != 1) {
                    showMsg(listBdData.getErr_str());
                } else {
                    // A null d or null data is skipped without a message, which leaves the list as
                    // it was after any clearing above.
                    if (listBdData.getD() != null && listBdData.getD().getData() != null) {
                        lists.addAll(listBdData.getD().getData());
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError(String error) {
                // Errors reuse the disconnect handling to stop the spinner, then show the error
                // text.
                onNetDisconnect();
                showMsg(error);
            }

            @Override
            public void onNetDisconnect() {
                // A failed refresh calls onRefreshFail, but a failed load-more calls the same
                // onLeadMoreComplete used on success.
                if (flag == 1) {
                    listView.onRefreshFail();
                } else if (flag == 2) {
                    listView.onLeadMoreComplete();
                }
            }
        });
    }
}
