/*
 * Shows the user's joined areas in a grid and their interest areas as pages of rows, with one page
 * on screen at a time. requestEmit fetches centerMy on first view, on pull-to-refresh and on each
 * CreateAreaEventMessage. The response refills joinLists with a trailing placeholder that opens
 * area search. It then splits the interest list into pages of up to ten and clicks switchBtn to
 * draw the first page. Later switchBtn clicks cycle through the pages and wrap to the first. Each
 * drawn row has a join button that relabels itself when the join succeeds. EventBus registration
 * in initialize is matched by unregistering in onDestroy.
 */
package com.dalnobex.bengda.home;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalnobex.bengda.BaseFragment;
import com.dalnobex.bengda.R;
import com.dalnobex.bengda.area.SearchAreaActivity;
import com.dalnobex.bengda.entity.BaseEntity;
import com.dalnobex.bengda.entity.CenterMyData;
import com.dalnobex.bengda.entity.event.CreateAreaEventMessage;
import com.dalnobex.bengda.http.BengDaHttpManage;
import com.dalnobex.bengda.http.UserHttpManager;
import com.dalnobex.bengda.http.httpinterface.AbstractHttpRepsonse;
import com.dalnobex.bengda.login.UserHelper;
import com.dalnobex.bengda.send.AreaInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.shendou.pull_to_refresh.PullToRefreshBase;
import com.shendou.pull_to_refresh.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CenterMyFragment extends BaseFragment {
    /**
     * Index of the next interest page to draw. initList(true, ...) resets it to 0.
     */
    int areaPage = 0;
    View switchBtn;

    PullToRefreshScrollView refreshScrollView;

    LinearLayout areaParentLayout;
    GridView areaGridView;

    AreaGridAdapter adapter;
    List<AreaInfo> joinLists;
    /**
     * Interest areas cut into pages of at most ten, filled by initList and drawn by
     * createAreaView.
     */
    List<List<AreaInfo>> lists;

    DisplayImageOptions roundImageOptions;
    ImageLoader imageLoader;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_center_my;
    }

    @Override
    protected void initialize() {
        EventBus.getDefault().register(this);

        imageLoader = ImageLoader.getInstance();
        roundImageOptions = baseActivity.application.roundImageOptions(10);

        joinLists = new ArrayList<>();
        lists = new ArrayList<>();
        adapter = new AreaGridAdapter(baseActivity, joinLists);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initView() {
        switchBtn = findViewById(R.id.switchBtn);
        refreshScrollView = (PullToRefreshScrollView)findViewById(R.id.refreshScrollView);
        areaParentLayout = (LinearLayout)findViewById(R.id.areaLayout);
        areaGridView = (GridView)findViewById(R.id.areaGridView);
        areaGridView.setAdapter(adapter);

        refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                requestEmit();
            }
        });

        areaGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Id -1 marks the placeholder that requestEmit always appends as the last grid
                // cell.
                if (joinLists.get(position).getId() == -1){
                    // 添加专区
                    baseActivity.goTargetActivity(SearchAreaActivity.class);
                } else {
                    baseActivity.goAreaInfo(joinLists.get(position));
                }
            }
        });

        switchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no pages a click draws nothing and leaves any existing rows in place.
                if (lists.size() == 0) {
                    return;
                }

                try {
                    // Draws the current page, then advances and wraps. With 3 pages, clicks show
                    // pages 0, 1, 2, 0. Exceptions are printed and swallowed, so the button stays
                    // usable.
                    createAreaView(lists.get(areaPage));
                    areaPage++;
                    if (areaPage >= lists.size()) {
                        areaPage = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        requestEmit();
    }

    @Subscribe
    public void onEvent(CreateAreaEventMessage createAreaEventMessage) {
        requestEmit();
    }

    private void requestEmit() {
        UserHttpManager.getInstance().centerMy(new AbstractHttpRepsonse() {
            @Override
            public void onSucces(Object response, boolean isCache) {
                // The refresh indicator stops before the status check, so it also stops on an
                // error response.
                refreshScrollView.onRefreshComplete();
                CenterMyData centerMyData = (CenterMyData)response;
                if (centerMyData.getS() != 1) {
                    baseActivity.showMsg(centerMyData.getErr_str());
                } else {
                    if (centerMyData.getD() != null) {
                        joinLists.clear();
                        // The join list goes in first and the placeholder after it, so "add" is
                        // always the final cell.
                        joinLists.addAll(centerMyData.getD().getJoin());
                        AreaInfo addAreaInfo = new AreaInfo();
                        addAreaInfo.setId(-1);
                        addAreaInfo.setName("添加专区");
                        joinLists.add(addAreaInfo);

                        adapter.notifyDataSetChanged();

                        // Passing true clears old pages and sets areaPage to 0, so the following
                        // click draws page 0.
                        initList(true, centerMyData.getD().getInterest());
                        // With no pages the click shows nothing, so the old rows go first.
                        areaParentLayout.removeAllViews();
                        switchBtn.performClick();
                    }
                }
            }
        });
    }

    /**
     * Optionally clears the pages and resets the cursor, then cuts list into chunks of ten, with
     * the last chunk holding the remainder. For example, 23 items flush at i=9 and i=19, and the
     * last item flushes 3, giving pages of 10, 10 and 3. Exactly 20 items give two pages and no
     * empty one, because the last-item check runs first and then breaks. A null or empty list adds
     * no page.
     */
    private void initList(boolean isClear, List<AreaInfo> list) {
        if (isClear) {
            areaPage = 0;
            lists.clear();
        }

        if (list == null) {
            return;
        }

        List<AreaInfo> tempList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            tempList.add(list.get(i));
            if ( i == list.size() - 1) {
                List<AreaInfo> infoList = new ArrayList<>();
                infoList.addAll(tempList);
                lists.add(infoList);
                tempList.clear();
                break;
            }

            if (tempList.size() == 10) {
                List<AreaInfo> infoList = new ArrayList<>();
                infoList.addAll(tempList);
                lists.add(infoList);
                tempList.clear();
            }
        }
    }

    /**
     * Replaces every row in areaParentLayout with one row per area. The parameter shadows the
     * lists field.
     */
    private void createAreaView(List<AreaInfo> lists) {
        if (lists == null) {
            return;
        }

        areaParentLayout.removeAllViews();
        for (int i = 0; i < lists.size(); i++) {
            final AreaInfo areaInfo = lists.get(i);
            View view = baseActivity.getLayoutView(R.layout.home_item_area);

            areaParentLayout.addView(view);

            ImageView areaImage = (ImageView)view.findViewById(R.id.areaImage);
            TextView areaName = (TextView)view.findViewById(R.id.areaName);
            TextView areaNum = (TextView)view.findViewById(R.id.areaNum);
            TextView areaDes = (TextView)view.findViewById(R.id.areaDes);
            // Final so the join callback relabels this row's own button.
            final TextView joinBtn = (TextView)view.findViewById(R.id.joinBtn);

            imageLoader.displayImage(areaInfo.getCover(), areaImage, roundImageOptions);
            areaName.setText(areaInfo.getName());
            areaNum.setText("成员 " + areaInfo.getMember_num() + "  帖子 " + areaInfo.getPost_num());
            areaDes.setText(areaInfo.getDesc());

            joinBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When isLogin returns false no request is sent and the button keeps its text.
                    if (UserHelper.isLogin(baseActivity, true)) {
                        BengDaHttpManage.getInstance().joinArea(areaInfo.getId(), 1, new AbstractHttpRepsonse() {
                            @Override
                            public void onSucces(Object response, boolean isCache) {
                                BaseEntity baseEntity = (BaseEntity)response;
                                if (baseEntity.getS() != 1) {
                                    baseActivity.showMsg(baseEntity.getErr_str());
                                } else {
                                    joinBtn.setText("已加入");
                                }
                            }
                        });
                    }
                }
            });

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    baseActivity.goAreaInfo(areaInfo);
                }
            });
        }
    }
}
