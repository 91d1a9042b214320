/*
 * Shows a grid of suggested areas and a row of recent search keywords, and opens the search list,
 * the create screen or an area's details from them. The grid list comes from one areaInterest
 * request started in initView. The keyword tags are read from the history file that
 * SearchAreaListActivity writes, and they are rebuilt in initView and again in each onResume. The
 * search button and each tag open SearchAreaListActivity, passing the keyword under EXTRA_TAG.
 */
package com.dalnobex.bengda.area;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.dalnobex.bengda.BaseActivity;
import com.dalnobex.bengda.R;
import com.dalnobex.bengda.entity.AreaData;
import com.dalnobex.bengda.file.RootFile;
import com.dalnobex.bengda.http.BengDaHttpManage;
import com.dalnobex.bengda.http.httpinterface.AbstractHttpRepsonse;
import com.dalnobex.bengda.login.UserHelper;
import com.dalnobex.bengda.send.AreaInfo;
import com.dalnobex.bengda.view.AutoChangeLayout;

import java.util.ArrayList;
import java.util.List;

public class SearchAreaActivity extends BaseActivity {


    GridView gridView;

    AreaGridAdapter adapter;

    /**
     * The same list instance the adapter renders; requestEmit clears and refills it in place, so
     * the adapter shows the new entries after notifyDataSetChanged.
     */
    List<AreaInfo> lists;

    AutoChangeLayout searchHisLayout;

    /**
     * Keywords with the newest first, as SearchAreaListActivity.search stores them; initHisView
     * replaces this list on every call.
     */
    ArrayList<String> hisLists;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_aera_search;

    }

    @Override
    protected void initialize() {
        lists =new ArrayList<>();
        // initView attaches this adapter to the grid, so it is created here over the still-empty
        // list.
        adapter = new AreaGridAdapter(this,lists);
    }

    @Override
    protected void initView() {
        gridView = findViewById(R.id.gridView);
        gridView.setAdapter(adapter);
        searchHisLayout = findViewById(R.id.searchHisLayout);
        initHisView();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               // The position indexes lists directly because the adapter is backed by that same
               // list.
               goAreaInfo(lists.get(position));
            }
        });

        findViewById(R.id.createBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The create screen opens only when UserHelper.isLogin returns true.
                if(UserHelper.isLogin(that,true)){
                    goTargetActivity(CreateAreaActivity.class);
                }
            }
        });

        findViewById(R.id.searchBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(that,SearchAreaListActivity.class);
                // An empty keyword makes the list screen skip its automatic search and wait for
                // the user to type one.
                intent.putExtra(SearchAreaListActivity.EXTRA_TAG,"");
                startActivity(intent);
            }
        });

        requestEmit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the tags so that keywords searched on the list screen appear after the user
        // returns here.
        initHisView();
    }

    private  void initHisView(){
        // Expects the ArrayList<String> that SearchAreaListActivity writes to AREA_PATH; a null
        // result, such as when nothing has been saved yet, falls back to an empty list.
        hisLists =   (ArrayList<String>) RootFile.readObject(SearchAreaListActivity.AREA_PATH);
        if(hisLists == null){
            hisLists = new ArrayList<>();
        }
        // Clearing first keeps repeated calls from adding a second copy of each tag.
        searchHisLayout.removeAllViews();
        for (int i=0;i<hisLists.size();i++){
            createTagView(searchHisLayout,hisLists.get(i),1);
        }
    }

    /**
     * 创建View
     *
     */
    private void createTagView(ViewGroup parent, String tag, int type) {

        // Each tag is inflated from its own layout. Tapping it opens the list screen with that
        // keyword, which searches it at once and moves it to the front of the history.
        View view = getLayoutView(R.layout.search_tag_layout);
        TextView tagText = view.findViewById(R.id.tagText);
        tagText.setText(tag);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(that,SearchAreaListActivity.class);
                intent.putExtra(SearchAreaListActivity.EXTRA_TAG,tag);
                that.startActivity(intent);
            }
        });
        parent.addView(view);
    }



    private void requestEmit(){
        BengDaHttpManage.getInstance().areaInterest(new AbstractHttpRepsonse() {
            @Override
            public void onSucces(Object data, boolean isCache) {
                AreaData result = ((AreaData)data);
                // Status 1 means success, and the grid is replaced rather than appended to; any
                // other status shows the server's error text and keeps the earlier entries.
                if(result.getS() == 1){
                    lists.clear();
                    lists.addAll(result.getD().getData());
                    adapter.notifyDataSetChanged();
                }else {
                    showMsg(result.getErr_str());
                }
            }
        });
    }

}
