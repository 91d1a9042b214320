/*
 * Lets the user pick up to maxNum tags from a locally saved tag list, create new tags, and return
 * the choice to the caller. initialize loads the saved list from tag.txt and the already chosen
 * tags from the intent, then marks tags with matching names as checked. initView wires the input
 * box, the list and both buttons. All handlers share lists and selectList, and each tag's isCheck
 * flag is set alongside adding it to or removing it from selectList, while the adapter renders
 * lists directly. Creating a tag rewrites the whole list to the file, and confirming returns
 * selectList with RESULT_OK.
 */
package com.dalnobex.bengda.send;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnobex.bengda.BaseActivity;
import com.dalnobex.bengda.R;
import com.dalnobex.bengda.file.RootFile;

import java.util.ArrayList;

public class SelectTagActivity extends BaseActivity{

    public static final String SELECT_TAG_LIST = "SELECT_TAG_LIST";// 上一个页面传递过来需要编辑的标签数据
    public static final int MAX_TAG_SIZE = 100;// 最多保存100个标签

    ListView listView;// 所有标签，可选的
    EditText tagInput;// 创建标签的输入框
    TextView createTagBtn;// 创建标签的按钮
    View confimBtn;// 确定选择标签的按钮

    ArrayList<TagInfo> lists;// 所有的标签列表
    ArrayList<TagInfo> selectList;// 已选择好的标签列表

    SelectTagAdapter adapter;
    int maxNum = 5;// 能选取的最多标签数量
    String path;// 存放已保存的所有标签的本地路径

    @Override
    protected int getLayoutId(){
        return R.layout.activity_select_tag;
    }

    @Override
    protected void initialize(){
        // The same path is read here and written when a tag is created.
        path = RootFile.getFavFiles().getPath() + "/tag.txt";
        selectList = (ArrayList<TagInfo>) getIntent().getSerializableExtra(SELECT_TAG_LIST);
        // A missing extra means no tags have been chosen yet.
        if(selectList == null){
            selectList = new ArrayList<>();
        }
        lists = (ArrayList<TagInfo>) RootFile.readObject(path);
        // A null result from readObject starts with an empty list.
        if(lists == null){
            lists = new ArrayList<>();
        }
        // Saved tags keep the isCheck value they had when written, so each one is reset and then
        // checked only if its name appears in selectList; matching is by name, not by object
        // identity.
        for(TagInfo tagInfo : lists){
            tagInfo.setIsCheck(0);
            for(TagInfo sTagInfo : selectList){
                if(sTagInfo.getName().equals(tagInfo.getName())){
                    tagInfo.setIsCheck(1);
                    break;
                }
            }
        }
        adapter = new SelectTagAdapter(that, lists);
    }

    @Override
    protected void initView(){
        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setDividerHeight(1);
        createTagBtn = (TextView) findViewById(R.id.createTagBtn);
        tagInput = (EditText) findViewById(R.id.tagInput);
        confimBtn = findViewById(R.id.confimBtn);

        tagInput.addTextChangedListener(new TextWatcher(){
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after){

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count){

            }

            @Override
            public void afterTextChanged(Editable s){
                // The button colour only shows whether the trimmed input has text; the click
                // handler repeats the check itself.
                String tagString = tagInput.getText().toString().trim();
                if(TextUtils.isEmpty(tagString)){
                    createTagBtn.setTextColor(getResources().getColor(R.color.text_shallow_content));
                } else{
                    createTagBtn.setTextColor(getResources().getColor(R.color.text_deep_content));
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                // Any nonzero isCheck counts as selected. Deselecting removes the selectList entry
                // with the same name, which may be a different object from the one in lists; the
                // break stops the loop right after removal, so iteration never continues over the
                // changed list.
                if(lists.get(position).getIsCheck() != 0){
                    for(TagInfo tagInfo : selectList){
                        if(tagInfo.getName().equals(lists.get(position).getName())){
                            selectList.remove(tagInfo);
                            break;
                        }
                    }
                    lists.get(position).setIsCheck(0);
                } else{
                    // Only selecting is limited: with maxNum 5 and five tags chosen, a sixth tap
                    // shows the message and changes nothing.
                    if(selectList.size() >= maxNum){
                        showMsg("最多只能选择" + maxNum + "个标签");
                        return;
                    }
                    lists.get(position).setIsCheck(1);
                    selectList.add(lists.get(position));
                }
                adapter.notifyDataSetChanged();
            }
        });

        createTagBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                String tagString = tagInput.getText().toString().trim();
                if(TextUtils.isEmpty(tagString)){
                    showMsg("请输入标签名");
                    return;

                }
                // An exact, case-sensitive comparison against the trimmed input rejects duplicate
                // names.
                for(TagInfo tagInfo : lists){
                    if(tagString.equals(tagInfo.getName())){
                        showMsg("该标签已存在");
                        return;
                    }
                }
                TagInfo newTagInfo = new TagInfo();
                newTagInfo.setName(tagString);
                // A new tag is selected automatically only while selectList is below maxNum.
                if(selectList.size() >= maxNum){
                    newTagInfo.setIsCheck(0);
                } else{
                    newTagInfo.setIsCheck(1);
                    selectList.add(newTagInfo);
                }
                // Newest tags go first; once the list is larger than MAX_TAG_SIZE the last, oldest
                // entry is dropped, so adding a 101st tag removes the one at index 100.
                lists.add(0, newTagInfo);
                if(lists.size() > MAX_TAG_SIZE){
                    lists.remove(lists.size() - 1);
                }
                adapter.notifyDataSetChanged();
                tagInput.setText("");
                // The whole list, including each tag's isCheck flag, is written every time a tag
                // is created.
                RootFile.writeObject(lists, path);
            }
        });

        confimBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Confirming needs at least one tag; otherwise the activity stays open.
                if(selectList.size() <= 0){
                    showMsg("您还未选择标签");
                } else{
                    Intent intent = new Intent();
                    intent.putExtra(SELECT_TAG_LIST, selectList);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });
    }
}
