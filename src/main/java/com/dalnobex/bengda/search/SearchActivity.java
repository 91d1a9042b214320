/*
 * Runs a keyword search and shows the results in a list. The keyword comes from the launching
 * intent or from the input field on Enter or send. Each accepted search is moved to the front of
 * the history list saved at FindFragment.path, and then sent over HTTP. initialize must run before
 * initView, because it builds the list and adapter that initView binds. The list is refilled by
 * the HTTP callback and trimmed by DeleteBengDaMessage events.
 */
package com.dalnobex.bengda.search;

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
import com.dalnobex.bengda.entity.BengDaInfo;
import com.dalnobex.bengda.entity.ListBdData;
import com.dalnobex.bengda.entity.event.DeleteBengDaMessage;
import com.dalnobex.bengda.file.RootFile;
import com.dalnobex.bengda.home.FindFragment;
import com.dalnobex.bengda.http.BengDaHttpManage;
import com.dalnobex.bengda.http.httpinterface.AbstractHttpRepsonse;
import com.dalnobex.bengda.provider.BengDaAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SearchActivity extends BaseActivity {

    /**
     * Key of the intent extra read in initialize; when it holds text, initView puts it in the
     * input and searches at once.
     */
    public static final String EXTRA_TAG = "extraTag";

    /**
     * 搜索的关键字
     */
    String keyWord;
    View deleteBtn, goBackBtn;
    EditText searchInput;
    ListView listView;
    List<BengDaInfo> lists;
    BengDaAdapter adapter;
    /**
     * Time in milliseconds of the last search that passed the throttle; 0 at start, so the first
     * search always passes it.
     */
    long time;
    View emptyView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected void initialize() {
        // Paired with the unregister in onDestroy; between them, delete events can reach this
        // screen.
        EventBus.getDefault().register(this);
        lists = new ArrayList<>();
        // lists is only ever changed in place and then followed by notifyDataSetChanged, never
        // reassigned, so the adapter keeps working on the same list.
        adapter = new BengDaAdapter(that, lists);
        keyWord = getIntent().getStringExtra(EXTRA_TAG);
    }

    @Subscribe
    public void onEvent(DeleteBengDaMessage deleteBengDaMessage) {
        // Removes only the first item whose id matches; the break right after remove is required,
        // since continuing a for-each after removing from the list throws
        // ConcurrentModificationException.
        if (lists != null && lists.size() != 0 && adapter != null) {
            for (BengDaInfo bengDaInfo : lists) {
                if (bengDaInfo.getId() == deleteBengDaMessage.getId()) {
                    lists.remove(bengDaInfo);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void initView() {
        deleteBtn = findViewById(R.id.deleteBtn);
        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setDividerHeight(0);
        searchInput = (EditText) findViewById(R.id.searchInput);
        emptyView = findViewById(R.id.emptyView);
        goBackBtn = findViewById(R.id.goBackBtn);
        goBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                goBengDaInfo(lists.get(position));
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            // Uses the trimmed text, so input of only spaces still hides the clear button;
            // INVISIBLE keeps its space in the layout.
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(searchInput.getText().toString().trim())) {
                    deleteBtn.setVisibility(View.INVISIBLE);
                } else {
                    deleteBtn.setVisibility(View.VISIBLE);
                }
            }
        });
        searchInput.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter key event or the IME send action starts a search; returning
                // true consumes it. A repeat call within one second, such as a second key event,
                // is dropped by the throttle in search.
                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_SEND) {
                    search(searchInput.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setText("");
            }
        });
        // setText fires afterTextChanged, so the clear button shows; setSelection puts the cursor
        // after the keyword.
        if (!TextUtils.isEmpty(keyWord)) {
            searchInput.setText(keyWord);
            searchInput.setSelection(keyWord.length());
            search(keyWord);
        }
    }

    /**
     * Hides the keyboard, applies a one second throttle, ignores empty text, updates the saved
     * history, then requests results.
     */
    private void search(String searchText) {
        hideInputMethod();
        // The timestamp is updated before the empty check, so an empty submit also starts a new
        // window: a search at t=0 passes, one at t=600 is dropped, one at t=1200 passes.
        if (System.currentTimeMillis() - time < 1000) return;
        time = System.currentTimeMillis();
        if (TextUtils.isEmpty(searchText)) return;
        ArrayList<String> tagLists = (ArrayList<String>) RootFile.readObject(FindFragment.path);
        // A missing or unreadable history file gives null, which starts a fresh history.
        if (tagLists == null) tagLists = new ArrayList<>();
        // An equal earlier entry is removed so the term moves to the front instead of appearing
        // twice; the break again avoids ConcurrentModificationException.
        for (String tag : tagLists) {
            if (tag.equals(searchText)) {
                tagLists.remove(tag);
                break;
            }
        }
        tagLists.add(0, searchText);
        // At most one entry was added, so dropping the last one keeps the cap: with MAX_HIS_SIZE
        // 10 and 10 distinct terms, a new term makes 11 and the oldest is removed.
        if (tagLists.size() > FindFragment.MAX_HIS_SIZE) tagLists.remove(tagLists.size() - 1);
        RootFile.writeObject(tagLists, FindFragment.path);

        BengDaHttpManage.getInstance().search(searchText, new AbstractHttpRepsonse() {
            @Override
            public void onSucces(Object bean, boolean isCache) {
                ListBdData listBdData = (ListBdData) bean;
                // A status other than 1 shows the server message and leaves the previous results
                // on screen.
                if (listBdData.getS() != 1) {
                    showMsg(listBdData.getErr_str());
                    return;
                }
                // A missing or empty result clears the list and shows the empty view; otherwise
                // the list contents are replaced and the empty view is hidden.
                if (listBdData.getD() == null || listBdData.getD().getData() == null || listBdData.getD().getData().size() == 0) {
                    lists.clear();
                    adapter.notifyDataSetChanged();
                    emptyView.setVisibility(View.VISIBLE);
                    return;
                }
                emptyView.setVisibility(View.GONE);
                lists.clear();
                lists.addAll(listBdData.getD().getData());
                adapter.notifyDataSetChanged();
            }
        });
    }
}
