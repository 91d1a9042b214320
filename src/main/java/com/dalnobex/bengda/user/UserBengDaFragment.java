/*
 * Shows one user's posts in a vertical list and loads them page by page through UserHttpManager.
 * The first request is sent when the view is built. Later requests are sent when scrolling stops
 * on the last row, and each one passes the id of the last item held as maxid. The loading flag
 * stops a second request from going out before the first returns. The list is shared with the
 * adapter and also changes on EventBus messages: a deleted post is removed, and a new post by the
 * same user goes on top, so the registration made in initialize must be undone in onDestroy.
 */
package com.dalnobex.bengda.user;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.dalnobex.bengda.BaseFragment;
import com.dalnobex.bengda.R;
import com.dalnobex.bengda.entity.BengDaInfo;
import com.dalnobex.bengda.entity.ListBdData;
import com.dalnobex.bengda.entity.event.DeleteBengDaMessage;
import com.dalnobex.bengda.entity.event.PostBdEventMessage;
import com.dalnobex.bengda.http.UserHttpManager;
import com.dalnobex.bengda.http.httpinterface.AbstractHttpRepsonse;
import com.dalnobex.bengda.provider.BengDaRecycleAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class UserBengDaFragment extends BaseFragment {
    int uid;//要查看的用户ID

    RecyclerView listView;
    List<BengDaInfo> lists;
    BengDaRecycleAdapter adapter;
    /**
     * Zero asks for the first page and makes the reply replace the list; otherwise it holds the id
     * of the last item, e.g. 37 when the list ends with the post whose id is 37.
     */
    int maxid;
    /**
     * Refreshed on every scroll and compared with the adapter count to tell that the last row is
     * on screen.
     */
    int lastVisibleItem;
    // True while a page is out, so a second stop at the end asks for no page twice.
    boolean loading;

    /**
     * Must be set before initView sends its first request, since uid goes with every request and
     * also filters posted events.
     */
    public void setUid(int uid) {
        this.uid = uid;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_user_beng_da;
    }

    @Override
    protected void initialize() {
        EventBus.getDefault().register(this);
        lists = new ArrayList<>();
        adapter = new BengDaRecycleAdapter(baseActivity, lists);
    }

    @Subscribe
    public void onEvent(DeleteBengDaMessage deleteBengDa) {
        if (lists == null || lists.size() == 0 || adapter == null) return;

        // Returning right after the remove means the loop never steps on the changed list, and
        // only the first post with a matching id is removed.
        for (BengDaInfo info : lists) {
            if (info.getId() == deleteBengDa.getId()) {
                lists.remove(info);
                adapter.notifyDataSetChanged();
                return;
            }
        }

    }

    @Subscribe
    public void onEvent(PostBdEventMessage postBdEventMessage) {
        BengDaInfo bengDaInfo = postBdEventMessage.getBengDaInfo();
        // Only posts by the user shown here are inserted, at index 0 so they appear above the
        // loaded pages.
        if (bengDaInfo != null && bengDaInfo.getUid() == uid) {
            lists.add(0, bengDaInfo);
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void initView() {
        listView = (RecyclerView) findViewById(R.id.listView);

        listView.setAdapter(adapter);

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(baseActivity, LinearLayoutManager.VERTICAL, false);
        listView.setLayoutManager(linearLayoutManager);

        listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            //判断是否到了底部
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // E.g. with 20 items, a last visible position of 19 gives 19 + 1 == 20, so the
                // next page is requested.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem + 1 == adapter.getItemCount() && !loading) {
                    // With an empty list maxid keeps its current value, which is 0 until a page
                    // has arrived.
                    if (lists.size() > 0)
                        maxid = lists.get(lists.size() - 1).getId();
                    getUserBengDa();
                }
            }

            //判断是否滑动到低部
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }
        });
        getUserBengDa();
    }

    private void getUserBengDa() {
        loading = true;
        UserHttpManager.getInstance().getUserBengDa(uid, maxid, new AbstractHttpRepsonse() {
            @Override
            public void onSucces(Object response, boolean isCache) {
                // A stored first page comes before the reply, which is still out.
                if (!isCache) loading = false;
                ListBdData optionData = (ListBdData) response;
                // Only a status of 1 is treated as success; any other value shows err_str and
                // leaves the list and maxid untouched.
                if (optionData.getS() != 1) {
                    baseActivity.showMsg(optionData.getErr_str());
                    return;
                }

                if (optionData.getD() == null || optionData.getD().getData() == null) return;
                // A maxid of 0 marks the first page, so a fresh reply replaces the cached first
                // page instead of being added after it.
                if (maxid == 0)
                    lists.clear();

                lists.addAll(optionData.getD().getData());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String error) {
                loading = false;
                super.onError(error);
            }

            @Override
            public void onNetDisconnect() {
                loading = false;
            }
        });
    }


    /**
     * Left empty, so the menu visibility calls the pager makes are not passed on to Fragment.
     */
    @Override
    public void setMenuVisibility(final boolean visible) {
    }

}
