/*
 * Runs area searches by keyword and lists the results. The keyword comes either from the intent
 * extra or from the text field's search action. search drops calls made within one second of the
 * last accepted one. It then moves the keyword to the front of a history file capped at
 * MAX_HIS_SIZE entries, and requests searchArea. The reply replaces the contents of lists, the
 * list that CenterHotAdapter renders, and shows emptyView when a successful search finds nothing.
 */
package com.dalnobex.bengda.area;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnobex.bengda.BaseActivity;
import com.dalnobex.bengda.R;
import com.dalnobex.bengda.entity.AreaData;
import com.dalnobex.bengda.file.RootFile;
import com.dalnobex.bengda.home.CenterHotAdapter;
import com.dalnobex.bengda.http.BengDaHttpManage;
import com.dalnobex.bengda.http.httpinterface.AbstractHttpRepsonse;
import com.dalnobex.bengda.send.AreaInfo;

import java.util.ArrayList;
import java.util.List;

public class SearchAreaListActivity extends BaseActivity {

    List<AreaInfo> lists;

    CenterHotAdapter adapter;

    ListView listView;

    EditText searchInput;

    /**
     * Read from EXTRA_TAG; null when the extra is absent, and empty when the screen is opened from
     * SearchAreaActivity's search button.
     */
    String keyWord;

    View emptyView;

    public static final String  EXTRA_TAG = "extraTag";

    /**
     * The most keywords kept in the history file; the oldest is dropped once a new one would
     * exceed this.
     */
    public static final int  MAX_HIS_SIZE = 10;


    /**
     * Shared with SearchAreaActivity, which reads the same file to build its tags; the path is
     * computed once, when the class loads.
     */
    public static final String  AREA_PATH = RootFile.getFavFiles()+"/searchArea.txt";


    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected void initialize() {
        lists =new ArrayList<>();
        adapter = new CenterHotAdapter(that,lists);
        keyWord = getIntent().getStringExtra(EXTRA_TAG);
    }

    @Override
    protected void initView() {
        deleteBtn = findViewById(R.id.deleteBtn);
        listView = findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setDividerHeight(1);
        searchInput = findViewById(R.id.searchInput);
        emptyView = findViewById(R.id.emptyView);
        goBackBtn = findViewById(R.id.goBackBtn);
        goBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                goAreaInfo(lists.get(position));
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed, so a field holding only spaces also hides the clear button.
                if(TextUtils.isEmpty(searchInput.getText().toString().trim())){
                    deleteBtn.setVisibility(View.INVISIBLE);
                }else {
                    deleteBtn.setVisibility(View.VISIBLE);
                }
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts the keyboard's search action or a hardware Enter key; event is null for
                // many soft-keyboard actions, hence the null check. Returning true consumes the
                // action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    search(searchInput.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which hides this button again.
                searchInput.setText("");
            }
        });

        if(!TextUtils.isEmpty(keyWord)){
            searchInput.setText(keyWord);
            // The cursor goes after the prefilled keyword, and the search runs without waiting for
            // the user.
            searchInput.setSelection(keyWord.length());
            search(keyWord);
        }
    }



    /**
     * Time of the last accepted search call in milliseconds; it starts at 0, so the first call
     * always passes.
     */
    long time;
    private void search(String str){
        // Example: a call at t=5000 is accepted, one at 5600 is dropped, and one at 6100 is
        // accepted. The timestamp is updated before the empty check, so an empty submit also
        // starts a new one-second window.
        if(System.currentTimeMillis() - time < 1000)
            return;
        time = System.currentTimeMillis();
        if(TextUtils.isEmpty(str))
            return;

        ArrayList<String>   hisLists =   (ArrayList<String>) RootFile.readObject(AREA_PATH);
        if(hisLists == null){
            hisLists = new ArrayList<>();
        }
        // Removes an earlier copy of the keyword; the loop breaks right after the removal, so the
        // iterator is not advanced over the changed list.
        for (String his : hisLists){
            if(his.equals(str)){
                hisLists.remove(his);
                break;
            }
        }
        // Example: with 10 stored keywords, a new one makes 11 and the last, oldest entry is
        // removed to leave 10; a repeated keyword is only moved to the front, and the count stays
        // the same.
        hisLists.add(0,str);
        if(hisLists.size() > MAX_HIS_SIZE){
            hisLists.remove(hisLists.size()-1);
        }
        // The history is saved before the request, so the keyword is kept even if the search
        // fails.
        RootFile.writeObject(hisLists,AREA_PATH);
        BengDaHttpManage.getInstance().searchArea(str, new AbstractHttpRepsonse() {
            @Override
            public void onSucces(Object data, boolean isCache) {
                // Cleared before the status check, so a failed search leaves the list empty while
                // emptyView keeps its previous visibility.
                lists.clear();
                AreaData mode = (AreaData)data;
                if(mode.getS() != 1){
                    showMsg(mode.getErr_str());
                    adapter.notifyDataSetChanged();
                }else {
                    // Any null link in the reply, or an empty result, shows emptyView instead of
                    // rows.
                    if(mode.getD() != null && mode.getD().getData() != null && mode.getD().getData().size() != 0){
                        emptyView.setVisibility(View.GONE);
                        lists.addAll(mode.getD().getData());
                        adapter.notifyDataSetChanged();
                    }else {
                        emptyView.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });

    }

    View deleteBtn;

    View goBackBtn;
}
