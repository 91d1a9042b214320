/*
 * Shows a paged list of system messages in a RefreshListView. A pull-down calls
 * refreshSystemMessage, which asks UserHttpManager for the first page and replaces mDataList when
 * the reply succeeds with rows. A pull-up calls loadMoreSystemMessage, which asks for the rows
 * after the id of the last shown message and appends them. The listeners close the list's refresh
 * or load-more state on each outcome, and the adapter draws each row from mDataList with a
 * relative time from calTime.
 */
package com.dalnobex.bengda.message;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalnobex.bengda.BaseFragment;
import com.dalnobex.bengda.R;
import com.dalnobex.bengda.entity.SystemMessageData;
import com.dalnobex.bengda.entity.SystemMessageInfo;
import com.dalnobex.bengda.http.UserHttpManager;
import com.dalnobex.bengda.http.httpinterface.OnHttpResponseListener;
import com.dalnobex.bengda.view.RefreshListView;

import java.util.ArrayList;

public class SystemMessageFragment extends BaseFragment {
    private static final String TAG = "SystemMessageFragment";
    /**
     * 渑大消息列表
     */
    private RefreshListView rlvSystemMessage;
    /**
     * 渑大消息列表数据
     */
    private ArrayList<SystemMessageInfo> mDataList = new ArrayList<>();
    /**
     * 当前的页码
     */
    private int currentPageId = 0;
    /**
     * 每页显示数量
     */
    private int pageSize = 20;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_system_message;
    }


    @Override
    protected void initialize() {
        refreshSystemMessage();
    }

    @Override
    protected void initView() {
        rlvSystemMessage = (RefreshListView) findViewById(R.id.fragment_system_message_rlv_main);
        rlvSystemMessage.setAdapter(mSystemMessageAdapter);
        rlvSystemMessage.setonRefreshListener(mOnRefreshListener);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {

    }



    /**
     * 获取渑大消息广播
     */
    private OnHttpResponseListener mOnRefreshSystemMessageListener = new OnHttpResponseListener() {
        @Override
        public void onSucces(Object response, boolean isCache) {
            // The refresh state is closed before the reply is checked, so the spinner stops even
            // when the reply is rejected.
            rlvSystemMessage.onRefreshComplete();
            SystemMessageData mData = (SystemMessageData) response;
            // Rows replace the list only when status s is 1 and the data is non-empty. A failed or
            // empty reply keeps the current rows and shows err_str.
            if (mData.getS() == 1 && mData.d.data != null && !mData.d.data.isEmpty()) {

                mDataList.clear();
                mDataList.addAll(mData.d.data);
                mSystemMessageAdapter.notifyDataSetChanged();
                currentPageId = 0;
                // A cached reply is shown at once and is then followed by a fresh request. A reply
                // that arrives with isCache false ends the chain.
                if (isCache) {
                    refreshSystemMessage();
                }

            } else {
                baseActivity.showMsg(mData.getErr_str());
            }
        }

        @Override
        public void onError(String msg) {
            rlvSystemMessage.onRefreshFail();
            baseActivity.showMsg(msg);
        }

        @Override
        public void onNetDisconnect() {
            rlvSystemMessage.onRefreshFail();
        }
    };

    /**
     * 上拉获取渑大消息广播
     */
    private OnHttpResponseListener mOnLoadMoreSystemMessageListener = new OnHttpResponseListener() {
        @Override
        public void onSucces(Object response, boolean isCache) {
            rlvSystemMessage.onLeadMoreComplete();

            // Cached replies are dropped for load-more, so a stored page is never appended. Only
            // the load-more state is closed.
            if (!isCache) {
                SystemMessageData mData = (SystemMessageData) response;
                if (mData.getS() == 1 && mData.d.data != null && !mData.d.data.isEmpty()) {


                    mDataList.addAll(mData.d.data);
                    mSystemMessageAdapter.notifyDataSetChanged();
                    // This counter goes up per appended page, but the next load-more request uses
                    // the last row's id, not this counter.
                    currentPageId++;

                    if (isCache) {
                        refreshSystemMessage();
                    }

                } else {
                    baseActivity.showMsg(mData.getErr_str());
                }
            }
        }

        @Override
        public void onError(String msg) {
            rlvSystemMessage.onLeadMoreComplete();
            baseActivity.showMsg(msg);
        }

        @Override
        public void onNetDisconnect() {
            rlvSystemMessage.onLeadMoreComplete();
        }
    };


    /**
     * 渑大消息Adapter
     */
    private BaseAdapter mSystemMessageAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return mDataList == null ? 0 : mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDataList == null ? null : mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            if (contentView == null) {
                contentView = getActivity().getLayoutInflater().inflate(R.layout.item_system_message, null);
            }
            SystemMessageInfo messageInfo = mDataList.get(position);
            // Only type 1 rows fill the title, content and time.
            if (messageInfo.type == 1) {
                ((TextView) contentView.findViewById(R.id.item_system_message_tv_title)).setText(messageInfo.content.title);
                ((TextView) contentView.findViewById(R.id.item_system_message_tv_content)).setText(messageInfo.content.content);
                ((TextView) contentView.findViewById(R.id.item_system_message_tv_time)).setText(calTime(messageInfo.time));
            } else {
                // Other types show a blank row, as a new view does, not a recycled row's message.
                ((TextView) contentView.findViewById(R.id.item_system_message_tv_title)).setText("");
                ((TextView) contentView.findViewById(R.id.item_system_message_tv_content)).setText("");
                ((TextView) contentView.findViewById(R.id.item_system_message_tv_time)).setText("");
            }
            return contentView;
        }
    };


    /**
     * 下拉刷新和上拉加载监听
     */
    private RefreshListView.OnRefreshListener mOnRefreshListener = new RefreshListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            refreshSystemMessage();

        }

        @Override
        public void onLeadMore() {
            loadMoreSystemMessage();


        }
    };

    /**
     * 刷新渑大消息列表
     */
    private void refreshSystemMessage() {
        Log.d(TAG,"refreshSystemMessage");
        // The counter is reset here, so every refresh asks for page 0 with pageSize 20.
        currentPageId = 0;
        UserHttpManager.getInstance().getSystemMessage(currentPageId, pageSize, mOnRefreshSystemMessageListener);
    }

    /**
     * 加载更多渑大消息列表
     */
    private void loadMoreSystemMessage() {
        // With no rows there is no last id to page from, so load-more is closed at once and no
        // request is sent.
        if (mDataList.isEmpty()) {
            rlvSystemMessage.onLeadMoreComplete();
            return;
        }
        // For example, if the last shown row has id 57, the request becomes getSystemMessage(57,
        // 20, listener).
        int lastmessageId = mDataList.get(mDataList.size() - 1).id;
        UserHttpManager.getInstance().getSystemMessage(lastmessageId, pageSize, mOnLoadMoreSystemMessageListener);
    }


    /**
     * time is in seconds since the epoch, and the age is shown in the largest unit it exceeds,
     * rounded down. For example, 90000 s ago gives 1 with the day suffix. Exactly 86400 s is not
     * more than a day, so it gives 24 with the hour suffix. An age of 45 s, or a time in the
     * future, gives the just-now text alone.
     */
    private String calTime(int time) {
        int nowtime = (int) (System.currentTimeMillis() / 1000);
        nowtime = nowtime - time;
        String s = "";
        if (nowtime > 24 * 60 * 60) {
            nowtime = nowtime / (24 * 60 * 60);
            s = "天前";
        } else if (nowtime > 60 * 60) {
            nowtime = nowtime / (60 * 60);
            s = "小时前";
        } else if (nowtime > 60) {
            nowtime = nowtime / 60;
            s = "分钟前";
        } else {
            nowtime = 0;
            s = "刚刚";
        }


        // A count of zero returns the suffix text without a number.
        return nowtime == 0 ? s : nowtime + s;
    }

    /**
     * 清空渑大消息列表
     */
    private void claerSystemMessage() {
        // On success the rows and the counter are emptied. Errors and disconnects leave the list
        // as it was.
        UserHttpManager.getInstance().clearSystemMessage(new OnHttpResponseListener() {
            @Override
            public void onSucces(Object response, boolean isCache) {
                mDataList.clear();
                currentPageId = 0;
                mSystemMessageAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String msg) {

            }

            @Override
            public void onNetDisconnect() {

            }
        });
    }

}
