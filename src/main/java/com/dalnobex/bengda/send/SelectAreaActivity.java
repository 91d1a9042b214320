/*
 * Loads the user's joined areas when initView runs and shows them through SelectAreaAdapter.
 * selectIndex is set both here and in the adapter: this copy decides what confirm returns, and the
 * adapter's copy decides which check box is drawn. The HTTP callback sets both copies when the
 * area passed in is found.
 */
package com.dalnobex.bengda.send;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalnobex.bengda.BaseActivity;
import com.dalnobex.bengda.R;
import com.dalnobex.bengda.entity.JoinAreaData;
import com.dalnobex.bengda.http.BengDaHttpManage;
import com.dalnobex.bengda.http.httpinterface.AbstractHttpRepsonse;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the areas the user has joined and marks the one passed in. The marked area is returned as
 * the AREA_INFO extra with RESULT_OK.
 */
public class SelectAreaActivity extends BaseActivity {
    public static final String AREA_INFO = "AREA_INFO";
    View confimBtn;
    ListView listView;
    List<AreaInfo> lists;
    SelectAreaAdapter adapter;
    /**
     * -1 until a row is tapped or the area passed in is found in the list, and confirm does
     * nothing while it stays -1.
     */
    int selectIndex = -1;
    AreaInfo areaInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_area;
    }

    @Override
    protected void initialize() {
        // The caller's current area; it may be null, and then no row starts out marked.
        areaInfo = (AreaInfo) getIntent().getSerializableExtra("AREA_INFO");
        lists = new ArrayList<>();
        adapter = new SelectAreaAdapter(this, lists);
    }

    @Override
    protected void initView() {
        confimBtn = findViewById(R.id.confimBtn);
        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setDividerHeight(1);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a row replaces any earlier mark, including one made from the area passed
                // in.
                selectIndex = position;
                adapter.setSelectIndex(position);
                adapter.notifyDataSetChanged();
            }
        });
        confimBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectIndex != -1) {
                    Intent intent = new Intent();
                    // The result is the element at selectIndex in the list as it is now, read back
                    // by the caller under AREA_INFO.
                    intent.putExtra("AREA_INFO", lists.get(selectIndex));
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });
        // Sent after the listeners are set; until the response arrives the list is empty and
        // confirm does nothing.
        requestEmit();
    }

    public void requestEmit() {
        BengDaHttpManage.getInstance().getUserJoinArea(new AbstractHttpRepsonse() {
            @Override
            public void onSucces(Object bean, boolean isCache) {
                lists.clear();
                JoinAreaData joinAreaData = (JoinAreaData) bean;
                if (joinAreaData.getS() != 1) {
                    showMsg(joinAreaData.getErr_str());
                    return;
                }
                // Missing data leaves the list empty without calling notifyDataSetChanged.
                if (joinAreaData.getD() == null || joinAreaData.getD().getData() == null) {
                    return;
                }
                lists.addAll(joinAreaData.getD().getData());
                if (areaInfo != null) {
                    // Matching is by id, and the loop does not break, so if several entries share
                    // the id the last one examined sets the mark.
                    for (AreaInfo area : lists) {
                        if (area.getId() == areaInfo.getId()) {
                            selectIndex = lists.indexOf(area);
                            adapter.setSelectIndex(selectIndex);
                        }
                    }
                }
                adapter.notifyDataSetChanged();

            }
        });
    }
}
