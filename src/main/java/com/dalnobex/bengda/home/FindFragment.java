/*
 * Discovery page showing two tag clouds: search history read from a serialized file and hot
 * searches fetched from the server. Tapping a tag opens SearchActivity with the tag as the
 * "extraTag" extra. The search button opens it with no extra. History is loaded in initView and
 * again on every onResume, so entries saved while away appear on return.
 */
package com.dalnobex.bengda.home;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnobex.bengda.R;
import com.dalnobex.bengda.entity.HotSearchData;
import com.dalnobex.bengda.file.RootFile;
import com.dalnobex.bengda.http.BengDaHttpManage;
import com.dalnobex.bengda.http.httpinterface.AbstractHttpRepsonse;
import com.dalnobex.bengda.search.SearchActivity;
import com.dalnobex.bengda.view.AutoChangeLayout;

import java.util.ArrayList;

/**
 * 发现
 */
public class FindFragment extends BaseMainFragment {
    View searchBtn;
    AutoChangeLayout searchHisLayout; // 搜索历史
    AutoChangeLayout searchHotLayout; // 热门搜索

    ArrayList<String> hisLists; // 搜索历史

    public final static int MAX_HIS_SIZE = 10; // 历史记录最大保存数目
    /**
     * Built once, when the class loads, from RootFile.getFavFiles(). It is the file the history
     * list is read from.
     */
    public final static String path = RootFile.getFavFiles() + "/searchHis.txt";

    @Override
    public int getLayoutId() {
        return R.layout.fragment_find;
    }

    @Override
    protected void initialize() {
    }

    @Override
    protected void initView() {
        searchBtn = findViewById(R.id.searchBtn);
        searchHisLayout = (AutoChangeLayout)findViewById(R.id.searchHisLayout);
        searchHotLayout = (AutoChangeLayout)findViewById(R.id.searchHotLayout);

        initHisView();

        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseActivity.goTargetActivity(SearchActivity.class);
            }
        });

        requestHotSearch();
    }

    /**
     * Inflates one tag view, binds its text and click action to this tag, and appends it to the
     * given layout.
     */
    private void createTagView(ViewGroup viewGroup, final String tag) {
        View view = baseActivity.getLayoutView(R.layout.search_tag_layout);
        TextView textView = (TextView)view.findViewById(R.id.tagText);
        textView.setText(tag);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(baseActivity, SearchActivity.class);
                intent.putExtra("extraTag", tag);
                baseActivity.startActivity(intent);
            }
        });

        viewGroup.addView(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        initHisView();
    }

    private void initHisView() {
        // A null result becomes an empty list, so the history layout is simply cleared.
        hisLists = (ArrayList<String>) RootFile.readObject(path);
        if (hisLists == null) {
            hisLists = new ArrayList<>();
        }

        // Old tags are removed first, so reloading on each resume does not duplicate them.
        searchHisLayout.removeAllViews();
        for (int i = 0; i < hisLists.size(); i++) {
            createTagView(searchHisLayout, hisLists.get(i));
        }
    }

    private void requestHotSearch() {
        BengDaHttpManage.getInstance().hotSearch(new AbstractHttpRepsonse() {
            @Override
            public void onSucces(Object response, boolean isCache) {
                HotSearchData hotSearchData = (HotSearchData)response;
                // Only a response with s equal to 1 replaces the hot tags. Any other response
                // keeps the previous tags and shows no message.
                if (hotSearchData.getS() == 1) {
                    searchHotLayout.removeAllViews();
                    for (int i = 0; i < hotSearchData.getD().getData().size(); i++) {
                        createTagView(searchHotLayout, hotSearchData.getD().getData().get(i));
                    }
                }
            }
        });
    }
}
