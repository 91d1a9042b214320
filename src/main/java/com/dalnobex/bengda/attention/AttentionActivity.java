/*
 * Shows the users that the uid given in the intent follows, with pull-to-refresh, paging and
 * unfollow. mAttentionList is shared with AttentionAdapter and is changed only here, followed by
 * notifyDataSetChanged. A refresh asks for the first page and replaces the list; load-more sends
 * the last loaded entry's id and appends the reply. The adapter reports a row position when its
 * follow button is tapped. cancelAttention then unfollows that row's uid and removes it from the
 * list once the server confirms.
 */
package com.dalnobex.bengda.attention;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.dalnobex.bengda.BaseActivity;
import com.dalnobex.bengda.R;
import com.dalnobex.bengda.entity.AttentionMemberData;
import com.dalnobex.bengda.entity.AttentionMemberInfo;
import com.dalnobex.bengda.entity.BaseEntity;
import com.dalnobex.bengda.http.UserHttpManager;
import com.dalnobex.bengda.http.httpinterface.OnHttpResponseListener;
import com.dalnobex.bengda.view.RefreshListView;

import java.util.ArrayList;

/**
 * 我的关注页面
 */
public class AttentionActivity extends BaseActivity {

    private static final String TAG = "AttentionActivity";

    /**
     * 用户id  intent传递key
     */
    public static final String INTENT_KEY_UID = "UID";

    /**
     * 每页数据条目  一次下载的数据个数
     */
    private int pageSize = 20;

    /**
     * 当前用户id
     */
    private int uid;

    /**
     * Rendered by AttentionAdapter, which holds this same instance; after each change the adapter
     * is notified.
     */
    private ArrayList<AttentionMemberInfo> mAttentionList = new ArrayList<>();

    private RefreshListView rlvAttention;

    private AttentionAdapter mAttentionAdapter;

    private TextView tvInfo;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_attention;
    }

    @Override
    protected void initialize() {
        mAttentionAdapter = new AttentionAdapter(this, mAttentionList, mOnAttentionClickListener);
        uid = getIntent().getIntExtra(INTENT_KEY_UID, -1);
        // -1 is the default when the extra is missing, so both a missing id and 0 close the
        // screen.
        if (uid == 0 || uid == -1) {
            showMsg("ID错误");
            finish();
        } else {
            refreshAttentionList();
        }
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.activity_attention_tv_title)).setText("我的关注");
        tvInfo = (TextView) findViewById(R.id.activity_attention_tv_info);
        tvInfo.setText("暂无关注数据");
        rlvAttention = (RefreshListView) findViewById(R.id.activity_attention_rlv_main);
        rlvAttention.setAdapter(mAttentionAdapter);
        // Pull-to-refresh and load-more both go through mOnRefreshCallBack.
        rlvAttention.setonRefreshListener(mOnRefreshCallBack);
    }

    /**
     * 刷新关注列表
     */
    private void refreshAttentionList() {
        // Passes 0 where load-more passes the last entry's id, so a refresh always starts from the
        // beginning.
        UserHttpManager.getInstance().getAttentionList(uid, 0, pageSize, mRefreshListener);
    }

    /**
     * 加载更多数据
     */
    private void loadMoreAttentionList() {
        // With no entries there is no last id to page from, so the load-more spinner is stopped
        // straight away.
        if (mAttentionList.isEmpty()) {
            rlvAttention.onLeadMoreComplete();
        } else {
            // The id of the last loaded entry is sent as the paging value, together with pageSize
            // (20).
            UserHttpManager.getInstance().getAttentionList(uid, mAttentionList.get(mAttentionList.size() - 1).id, pageSize, mLoadMordListener);
        }
    }

    /**
     * 取消关注用户
     * @param uid 用户id
     */
    private void cancelAttention(final int uid) {
        // false requests an unfollow; the list changes only after the server replies with status
        // 1.
        UserHttpManager.getInstance().setAttention(false, uid, new OnHttpResponseListener() {
            @Override
            public void onSucces(Object data, boolean isCache) {
                BaseEntity entity = (BaseEntity) data;
                if (entity.getS() == 1) {
                    // Matches on uid rather than on the tapped position, because a refresh or
                    // load-more can change the list before this reply arrives.
                    for (AttentionMemberInfo info : mAttentionList) {
                        if (info.uid == uid) {
                            mAttentionList.remove(info);
                            mAttentionAdapter.notifyDataSetChanged();
                            //边界问题处理
                            if (mAttentionList.isEmpty()) {
                                // Once the last entry is removed, the list is hidden and the empty
                                // text is shown.
                                rlvAttention.setVisibility(View.INVISIBLE);
                                tvInfo.setVisibility(View.VISIBLE);
                            }
                            // Stops the for-each straight after the removal, so the iterator never
                            // moves on over the changed list.
                            break;
                        }
                    }
                } else {
                    showMsg(entity.getErr_str());
                }
            }

            @Override
            public void onError(String msg) {
                showMsg(msg);
            }

            @Override
            public void onNetDisconnect() {
            }

        });
    }

    /**
     * 更新数据监听
     */
    private OnHttpResponseListener mRefreshListener = new OnHttpResponseListener() {
        @Override
        public void onSucces(Object data, boolean isCache) {
            // The refresh indicator is stopped whatever the reply holds.
            rlvAttention.onRefreshComplete();
            AttentionMemberData entity = (AttentionMemberData) data;
            if (entity.getS() != 1) {
                showMsg(entity.getErr_str());
            } else {
                // The old entries are dropped even when the new reply is empty, which then shows
                // the empty text.
                mAttentionList.clear();
                if (entity.d != null && entity.d.data != null && !entity.d.data.isEmpty()) {
                    tvInfo.setVisibility(View.GONE);
                    rlvAttention.setVisibility(View.VISIBLE);
                    mAttentionList.addAll(entity.d.data);
                    mAttentionAdapter.notifyDataSetChanged();
                    //取缓存时请求网络数据
                    if (isCache) {
                        // Only a reply marked as cache starts another request, so a reply with
                        // isCache false ends the chain. An empty cached reply takes the else
                        // branch and does not fetch again.
                        refreshAttentionList();
                    }
                } else {
                    mAttentionAdapter.notifyDataSetChanged();
                    tvInfo.setVisibility(View.VISIBLE);
                    rlvAttention.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onError(String msg) {
            Log.d(TAG, "onError: " + msg);
            // Both a failed request and a lost connection end the refresh as failed; only onError
            // shows a message.
            rlvAttention.onRefreshFail();
            showMsg(msg);
        }

        @Override
        public void onNetDisconnect() {
            rlvAttention.onRefreshFail();
        }
    };

    /**
     * 刷新listview监听
     */
    private RefreshListView.OnRefreshListener mOnRefreshCallBack = new RefreshListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            refreshAttentionList();
        }

        @Override
        public void onLeadMore() {
            loadMoreAttentionList();
        }
    };

    /**
     * 加载更多数据监听
     */
    private OnHttpResponseListener mLoadMordListener = new OnHttpResponseListener() {
        @Override
        public void onSucces(Object data, boolean isCache) {
            // Stopped first, so the footer resets even when the reply is an error or holds no
            // entries.
            rlvAttention.onLeadMoreComplete();
            AttentionMemberData entity = (AttentionMemberData) data;
            if (entity.getS() != 1) {
                showMsg(entity.getErr_str());
            }
            // Cached replies are not appended, so only network pages extend the list. A reply
            // without a list (an error status) adds nothing.
            if (!isCache && entity.d != null && entity.d.data != null && !entity.d.data.isEmpty()) {
                mAttentionList.addAll(entity.d.data);
                mAttentionAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onError(String msg) {
            // A failed page leaves the loaded entries as they are.
            rlvAttention.onLeadMoreComplete();
            showMsg(msg);
        }

        @Override
        public void onNetDisconnect() {
            rlvAttention.onLeadMoreComplete();
        }
    };

    /**
     * 取消关注 回调监听
     */
    private AttentionAdapter.OnAttentionClickListener mOnAttentionClickListener = new AttentionAdapter.OnAttentionClickListener() {
        @Override
        public void onClick(int position) {
            // The position comes from the tapped row's view holder and is turned into a uid here.
            cancelAttention(mAttentionList.get(position).uid);
        }
    };
}
