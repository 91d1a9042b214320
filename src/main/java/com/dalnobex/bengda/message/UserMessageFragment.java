/*
 * Lists replies to the current user in a RefreshListView, drawn by UserMessageAdapter over this
 * fragment's mDataList. A refresh requests from maxID 0 and replaces the list. A load-more
 * requests from the id of the last shown reply and appends to it. Both requests use
 * BdConfig.getUserId(). Tapping a row's head opens that user's page, and tapping its body opens
 * the replied post through a BengDaInfo filled from the reply.
 */
package com.dalnobex.bengda.message;

import com.dalnobex.bengda.BaseActivity;
import com.dalnobex.bengda.BaseFragment;
import com.dalnobex.bengda.R;
import com.dalnobex.bengda.config.BdConfig;
import com.dalnobex.bengda.entity.BengDaInfo;
import com.dalnobex.bengda.entity.CommentInfo;
import com.dalnobex.bengda.entity.ImagePath;
import com.dalnobex.bengda.entity.UserMessageData;
import com.dalnobex.bengda.http.UserHttpManager;
import com.dalnobex.bengda.http.httpinterface.OnHttpResponseListener;
import com.dalnobex.bengda.view.RefreshListView;

import java.util.ArrayList;

public class UserMessageFragment extends BaseFragment {

    /**
     * 回复我的消息列表
     */
    private RefreshListView rlvUserMessage;
    /**
     * 回复我的消息数据
     */
    private ArrayList<CommentInfo> mDataList = new ArrayList<>();
    private UserMessageAdapter messageAdapter;
    /**
     * 0 asks for the newest entries, and loadMoreUserMessageList sets this to the last row's id.
     */
    int maxID = 0;//分页获取条件

    @Override
    public int getLayoutId() {
        return R.layout.fragment_user_message;
    }


    @Override
    protected void initialize() {
        refreshUserMessageList();
    }

    @Override
    protected void initView() {
        rlvUserMessage = (RefreshListView) findViewById(R.id.fragment_user_message_rlv_main);
        rlvUserMessage.setonRefreshListener(mOnRefreshListener);
        // The adapter receives mDataList itself, so changes made here appear after
        // notifyDataSetChanged.
        messageAdapter = new UserMessageAdapter((BaseActivity) getActivity(), mDataList);
        messageAdapter.setOnUserMessageClickListener(messageClickListener);
        rlvUserMessage.setAdapter(messageAdapter);
        rlvUserMessage.setDividerHeight(1);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {

    }


    /**
     * 获取回复我的列表
     */
    private OnHttpResponseListener mOnUserMessageRefreshListener = new OnHttpResponseListener() {
        @Override
        public void onSucces(Object response, boolean isCache) {
            rlvUserMessage.onRefreshComplete();
            UserMessageData mData = (UserMessageData) response;
            // A status other than 1 only shows err_str. The list is still cleared and refilled
            // from whatever data came back.
            if (mData.getS() != 1) {
                baseActivity.showMsg(mData.getErr_str());
            }

            mDataList.clear();
            // A null d leaves the list empty after a refresh.
            if (mData.d != null && !mData.d.data.isEmpty()) {
                mDataList.addAll(mData.d.data);
            }
            messageAdapter.notifyDataSetChanged();
            // A cached reply is shown first and then followed by a fresh request. A reply with
            // isCache false stops there.
            if (isCache) {
                refreshUserMessageList();
            }
        }

        @Override
        public void onError(String msg) {
            rlvUserMessage.onRefreshFail();
            baseActivity.showMsg(msg);
        }

        @Override
        public void onNetDisconnect() {
            rlvUserMessage.onRefreshFail();
        }
    };

    /**
     * 上拉获取回复我的列表的数据
     */
    private OnHttpResponseListener mOnUserMessageLoadMoreListener = new OnHttpResponseListener() {
        @Override
        public void onSucces(Object response, boolean isCache) {
            rlvUserMessage.onLeadMoreComplete();
            UserMessageData mData = (UserMessageData) response;
            if (mData.getS() != 1) {
                baseActivity.showMsg(mData.getErr_str());
            }
            // An empty page adds nothing and skips the notify, so further pull-ups at the end
            // leave the list unchanged.
            if (mData.d != null && !mData.d.data.isEmpty()) {
                mDataList.addAll(mData.d.data);
                messageAdapter.notifyDataSetChanged();
            }

        }

        @Override
        public void onError(String msg) {
            rlvUserMessage.onLeadMoreComplete();
            baseActivity.showMsg(msg);
        }

        @Override
        public void onNetDisconnect() {

            rlvUserMessage.onLeadMoreComplete();
        }
    };

    /**
     * 点击事件
     */
    private UserMessageAdapter.OnUserMessageClickListener messageClickListener = new UserMessageAdapter.OnUserMessageClickListener() {
        @Override
        public void onUserHeadClick(int position) {
            // position indexes mDataList, the same list the adapter draws, so it names the tapped
            // reply.
            baseActivity.goUserInfo(mDataList.get(position).getUid());
        }

        @Override
        public void onMessageReplyForClick(int position) {

        }

        @Override
        public void onImageClick(int position, ImagePath imagePath) {

        }

        @Override
        public void onContentClick(int position) {
            // Only the post id, title and content are copied from the reply into the BengDaInfo.
            BengDaInfo bengDaInfo = new BengDaInfo();
            bengDaInfo.setId(mDataList.get(position).getPostid());
            bengDaInfo.setTitle(mDataList.get(position).getPost_title());
            bengDaInfo.setContent(mDataList.get(position).getPost_content());
            baseActivity.goBengDaInfo(bengDaInfo);
        }
    };

    /**
     * 下拉刷新和上拉加载监听
     */
    private RefreshListView.OnRefreshListener mOnRefreshListener = new RefreshListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            refreshUserMessageList();
        }

        @Override
        public void onLeadMore() {
            loadMoreUserMessageList();
        }
    };

    /**
     * 刷新回复我的数据
     */
    private void refreshUserMessageList() {
        maxID = 0;
        UserHttpManager.getInstance().getUserMessage(BdConfig.getUserId(), maxID, mOnUserMessageRefreshListener);
    }

    /**
     * 加载回复我的更多数据
     */
    private void loadMoreUserMessageList() {
        // For example, if the last row has id 812, the request is getUserMessage(uid, 812,
        // listener). With an empty list, maxID keeps its value, which is 0 after a refresh, so the
        // newest entries are asked for again.
        if (!mDataList.isEmpty()) {
            maxID = mDataList.get(mDataList.size() - 1).getId();
        }//获取数据的最大id
        UserHttpManager.getInstance().getUserMessage(BdConfig.getUserId(), maxID, mOnUserMessageLoadMoreListener);
    }


}
