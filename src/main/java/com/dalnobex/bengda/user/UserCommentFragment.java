/*
 * Shows one user's comments in a vertical list, loaded page by page through
 * UserHttpManager.getUserMessage. It uses the same paging scheme as the posts list: maxid holds
 * the id of the last comment held, and a new page is requested when scrolling stops on the last
 * row while no request is out. It subscribes to no events, so its list changes only when a reply
 * arrives.
 */
package com.dalnobex.bengda.user;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.dalnobex.bengda.BaseFragment;
import com.dalnobex.bengda.R;
import com.dalnobex.bengda.entity.CommentInfo;
import com.dalnobex.bengda.entity.UserMessageData;
import com.dalnobex.bengda.http.UserHttpManager;
import com.dalnobex.bengda.http.httpinterface.AbstractHttpRepsonse;
import com.dalnobex.bengda.message.UserMessageRecyclerAdapter;

import java.util.ArrayList;

//个人评论
public class UserCommentFragment extends BaseFragment {
    int uid;
    RecyclerView listView;
    ArrayList<CommentInfo> lists;
    UserMessageRecyclerAdapter adapter;
    /**
     * Zero means the first page, whose reply replaces the list; otherwise the id of the last
     * comment held.
     */
    int maxid;
    int lastVisibleItem;
    // True while a page is out, so a second stop at the end asks for no page twice.
    boolean loading;

    public void setUid(int uid) {
        this.uid = uid;
    }

    @Override
    public int getLayoutId() {
        // Reuses the posts list layout, which supplies the listView id looked up in initView.
        return R.layout.fragment_user_beng_da;
    }

    @Override
    protected void initialize() {
        lists = new ArrayList<>();
        adapter = new UserMessageRecyclerAdapter(baseActivity, lists);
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
                // Fires only when the view is idle, the last row is visible and no request is out,
                // e.g. last visible position 9 with 10 items.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem + 1 == adapter.getItemCount() && !loading) {
                    // With no comments held, maxid keeps its earlier value.
                    if (lists.size() > 0)
                        maxid = lists.get(lists.size() - 1).getId();
                    getUserComment();
                }
            }

            //判断是否滑动到低部
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }
        });
        getUserComment();
    }

    private void getUserComment() {
        loading = true;
        UserHttpManager.getInstance().getUserMessage(uid, maxid, new AbstractHttpRepsonse() {
            @Override
            public void onSucces(Object response, boolean isCache) {
                // Cleared on every reply, cached or not, before the status is checked.
                loading = false;
                UserMessageData optionData = (UserMessageData) response;
                if (optionData.getS() != 1) {
                    baseActivity.showMsg(optionData.getErr_str());
                    return;
                }

                if (optionData.getD() == null || optionData.getD().getData() == null) return;

                // For the first page the list is emptied first, so a later reply for page one
                // replaces earlier rows instead of repeating them.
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

    @Override
    public void setMenuVisibility(final boolean visible) {
    }
}
