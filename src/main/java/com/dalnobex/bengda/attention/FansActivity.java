/*
 * Shows the fans of one user in a pull-to-refresh list and lets the viewer follow or unfollow each
 * of them. The user id comes from the launching intent. initialize builds the adapter over the
 * shared mAttentionList and starts the first fetch, and initView wires the list's refresh and
 * load-more callbacks to refreshFansList and loadMordFansList. Both fetch paths call
 * UserHttpManager.getFansList and feed their own listener, which changes mAttentionList in place
 * and notifies the adapter. Follow changes are sent one row at a time and, on success, flip
 * is_follow on the matching entry.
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
 * 我的粉丝
 */
public class FansActivity extends BaseActivity {

    /**
     * Intent extra holding the id of the user whose fans are listed; it is read with getIntExtra,
     * so callers must put an int.
     */
    public static final String INTENT_KEY_UID = "UID";
    private static final String TAG = "FansActivity";

    private RefreshListView rlvAttention;
    private TextView tvInfo;

    private AttentionAdapter mAttentionAdapter;
    private int uid;
    /**
     * Number of fans requested per call, for both the first page and each load-more page.
     */
    private int pageSize = 10;
    /**
     * Backing list handed to the adapter by reference; it is cleared and appended in place, never
     * replaced, so the adapter keeps drawing from the same object.
     */
    private ArrayList<AttentionMemberInfo> mAttentionList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_attention;
    }

    @Override
    protected void initialize() {
        mAttentionAdapter = new AttentionAdapter(this, mAttentionList, mOnAttentionClickListener);
        // A missing extra yields -1; initView rejects both -1 and 0 and closes the screen, so
        // only a valid id is requested.
        uid = getIntent().getIntExtra(INTENT_KEY_UID, -1);
        if (uid != 0 && uid != -1) refreshFansList();
    }

    @Override
    protected void initView() {
        // The early return leaves tvInfo and rlvAttention unset; initialize started no fetch for
        // such an id, so the listeners that use these views are not reached.
        if (uid == 0 || uid == -1) {
            showMsg("ID错误");
            finish();
            return;
        }
        ((TextView) findViewById(R.id.activity_attention_tv_title)).setText("我的粉丝");
        tvInfo = (TextView) findViewById(R.id.activity_attention_tv_info);
        tvInfo.setText("暂无粉丝数据");
        rlvAttention = (RefreshListView) findViewById(R.id.activity_attention_rlv_main);
        rlvAttention.setAdapter(mAttentionAdapter);
        rlvAttention.setonRefreshListener(mOnRefreshCallBack);
    }

    /**
     * 刷新
     */
    private void refreshFansList() {
        // Passes 0 as the second argument to get the first page; load-more passes the last row's
        // id there instead.
        UserHttpManager.getInstance().getFansList(uid, 0, pageSize, mRefreshListener);
    }

    private OnHttpResponseListener mRefreshListener = new OnHttpResponseListener() {
        @Override
        public void onSucces(Object response, boolean isCache) {
            // 关闭
            rlvAttention.onRefreshComplete();
            // 数据控制
            AttentionMemberData data = (AttentionMemberData) response;
            // A server status other than 1 only shows the error text and leaves the current rows
            // as they are.
            if (data.getS() != 1) {
                showMsg(data.getErr_str());
            } else {
                // Clearing before filling makes a refresh replace the rows instead of appending to
                // them.
                mAttentionList.clear();
                // With no rows, the empty-state text is shown in place of the list.
                if (data.d == null || data.d.data == null || data.d.data.isEmpty()) {
                    mAttentionAdapter.notifyDataSetChanged();
                    tvInfo.setVisibility(View.VISIBLE);
                    rlvAttention.setVisibility(View.GONE);
                } else {
                    tvInfo.setVisibility(View.GONE);
                    rlvAttention.setVisibility(View.VISIBLE);
                    mAttentionList.addAll(data.d.data);
                    mAttentionAdapter.notifyDataSetChanged();
                    // A cached page is shown at once and then a second request is made; the
                    // network reply arrives with isCache false and so ends the chain instead of
                    // requesting again.
                    if (isCache) {
                        refreshFansList();
                    }
                }
            }
        }

        @Override
        public void onError(String error) {
            Log.d(TAG, "onError: " + error);
            // Ends the refresh animation in its failed state; the rows already shown stay.
            rlvAttention.onRefreshFail();
            showMsg(error);
        }

        @Override
        public void onNetDisconnect() {
            rlvAttention.onRefreshFail();
        }
    };

    private void loadMordFansList() {
        // With nothing loaded there is no last id to continue from, so the load-more indicator is
        // only closed.
        if (mAttentionList.isEmpty()) {
            rlvAttention.onLeadMoreComplete();
        } else {
            // The last row's id is the continuation point; e.g. if the list ends with a fan whose
            // id is 57, the call sends 57 and pageSize 10.
            UserHttpManager.getInstance().getFansList(uid, mAttentionList.get(mAttentionList.size() - 1).id
                    , pageSize, mLoadMordListener);
        }

    }

    private OnHttpResponseListener mLoadMordListener = new OnHttpResponseListener() {
        @Override
        public void onSucces(Object response, boolean isCache) {
            // 关闭
            rlvAttention.onLeadMoreComplete();

            // Cached load-more pages are skipped and only the network reply is appended, so the
            // same page is not added twice.
            if (!isCache) {
                // 数据控制
                AttentionMemberData data = (AttentionMemberData) response;
                // Unlike a refresh, a non-1 status still falls through and appends any rows the
                // response carries.
                if (data.getS() != 1) showMsg(data.getErr_str());
                if (data.d != null && data.d.data != null && !data.d.data.isEmpty()) {
                    mAttentionList.addAll(data.d.data);
                    mAttentionAdapter.notifyDataSetChanged();
                }
            }

        }

        @Override
        public void onError(String error) {
            rlvAttention.onLeadMoreComplete();
            showMsg(error);
        }

        @Override
        public void onNetDisconnect() {
            rlvAttention.onLeadMoreComplete();
        }
    };

    private AttentionAdapter.OnAttentionClickListener mOnAttentionClickListener = new AttentionAdapter.OnAttentionClickListener() {
        @Override
        public void onClick(int position) {
            // position indexes mAttentionList directly, the same list the adapter draws from.
            AttentionMemberInfo attentionMemberInfo = mAttentionList.get(position);
            // The row's current state picks the call: followed rows are unfollowed, every other
            // state is followed.
            if (attentionMemberInfo.is_follow == AttentionMemberInfo.FOLLOW_STATE_TRUE) {
                cancelAttention(attentionMemberInfo.uid);
            } else {
                addAttention(attentionMemberInfo.uid);
            }
        }
    };

    private RefreshListView.OnRefreshListener mOnRefreshCallBack = new RefreshListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            refreshFansList();
        }

        @Override
        public void onLeadMore() {
            loadMordFansList();
        }
    };

    /**
     * 添加关注
     */
    private void addAttention(final int uid) {
        // The uid parameter is the fan's id and shadows the activity's field, which holds the
        // profile owner's id; the listener below captures the parameter.
        UserHttpManager.getInstance().setAttention(true, uid, new OnHttpResponseListener() {
            @Override
            public void onSucces(Object response, boolean isCache) {
                BaseEntity baseEntity = (BaseEntity) response;
                int s = baseEntity.getS();
                if (s != 1) {
                    showMsg(baseEntity.getErr_str());
                    // Status -4 shows its message but then falls through and still marks the row
                    // as followed; any other non-1 status stops here.
                    if (s != -4) return;
                }
                // Only the first row with this uid is updated, then the loop returns.
                for (AttentionMemberInfo attentionMemberInfo : mAttentionList) {
                    if (attentionMemberInfo.uid == uid) {
                        attentionMemberInfo.is_follow = AttentionMemberInfo.FOLLOW_STATE_TRUE;
                        mAttentionAdapter.notifyDataSetChanged();
                        return;
                    }
                }
            }

            @Override
            public void onError(String error) {
                showMsg(error);
            }

            @Override
            public void onNetDisconnect() {

            }
        });
    }

    /**
     * 取消关注
     *
     * @param uid uid
     */
    private void cancelAttention(final int uid) {
        UserHttpManager.getInstance().setAttention(false, uid, new OnHttpResponseListener() {
            @Override
            public void onSucces(Object response, boolean isCache) {
                BaseEntity baseEntity = (BaseEntity) response;
                // Unfollow changes the row only on status 1; any other status just shows the
                // server's message.
                if (baseEntity.getS() == 1) {
                    for (AttentionMemberInfo attentionMemberInfo : mAttentionList) {
                        if (attentionMemberInfo.uid == uid) {
                            attentionMemberInfo.is_follow = AttentionMemberInfo.FOLLOW_STATE_FALSE;
                            mAttentionAdapter.notifyDataSetChanged();
                            return;
                        }
                    }
                } else {
                    showMsg(baseEntity.getErr_str());
                }
            }

            @Override
            public void onError(String error) {
                showMsg(error);
            }

            @Override
            public void onNetDisconnect() {

            }
        });
    }
}
