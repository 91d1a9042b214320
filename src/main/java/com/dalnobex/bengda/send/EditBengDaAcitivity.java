/*
 * Builds and sends a new post with a title, content, tags chosen in SelectTagActivity, an area
 * chosen in SelectAreaActivity, and images from the embedded SelectImageView fragment. send checks
 * the inputs and fills paramsMap. It then calls sendRequest at once, or first uploads the images
 * with UploadFile and adds their JSON under "pics". On success the screen finishes and posts a
 * PostBdEventMessage carrying a locally built BengDaInfo. send shows the progress dialog, and each
 * ending callback dismisses it.
 */
package com.dalnobex.bengda.send;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnobex.bengda.BaseActivity;
import com.dalnobex.bengda.R;
import com.dalnobex.bengda.config.BdConfig;
import com.dalnobex.bengda.entity.BengDaInfo;
import com.dalnobex.bengda.entity.ImagePath;
import com.dalnobex.bengda.entity.SendBdData;
import com.dalnobex.bengda.entity.event.PostBdEventMessage;
import com.dalnobex.bengda.http.BengDaHttpManage;
import com.dalnobex.bengda.http.httpinterface.AbstractHttpRepsonse;
import com.dalnobex.bengda.provider.BaseProvider;
import com.dalnobex.bengda.tools.UploadFile;
import com.dalnobex.bengda.view.AutoChangeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class EditBengDaAcitivity extends BaseActivity implements View.OnClickListener {
    /**
     * 跳转到标签页面
     */
    public static final int SELECT_TAG_REQUEST_CODE = 0x146;
    /**
     * 跳转到专区页面
     */
    public static final int SELECT_AREA_REQUEST_CODE = 0x148;
    View confimBtn, selectTagLayout, tagViewLayout, areaLayout;
    AutoChangeLayout tagParentLayout;
    SelectImageView selectImageView;
    EditText titleInput, contentInput;
    /**
     * Starts empty; it is passed to the tag screen and replaced by the list that screen returns.
     */
    ArrayList<TagInfo> selectTagLists;
    TextView selectAreaText;
    /**
     * Null until an area is returned from SelectAreaActivity; send refuses to post while it stays
     * null.
     */
    AreaInfo areaInfo;
    /**
     * Shared by send, the upload callback and sendRequest; the success handler also reads the
     * title, content and tags back from it.
     */
    Map<String, Object> paramsMap = new HashMap<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_bengda;
    }

    @Override
    protected void initialize() {
        selectTagLists = new ArrayList<>();
        selectImageView = new SelectImageView();
        // The image picker fragment lives in fragmentContent; onActivityResult forwards every
        // result to it.
        getSupportFragmentManager().beginTransaction().add(R.id.fragmentContent, selectImageView).commit();
    }

    @Override
    protected void initView() {
        areaLayout = findViewById(R.id.areaLayout);
        selectTagLayout = findViewById(R.id.selectTagLayout);
        selectTagLayout.setOnClickListener(this);
        areaLayout.setOnClickListener(this);
        tagParentLayout = (AutoChangeLayout) findViewById(R.id.tagParentLayout);
        tagViewLayout = findViewById(R.id.tagViewLayout);
        confimBtn = findViewById(R.id.confimBtn);
        confimBtn.setOnClickListener(this);
        titleInput = (EditText) findViewById(R.id.titleInput);
        contentInput = (EditText) findViewById(R.id.contentInput);
        selectAreaText = (TextView) findViewById(R.id.selectAreaText);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confimBtn:
                send();
                break;
            case R.id.selectTagLayout:
                goSelectTag();
                break;
            case R.id.areaLayout:
                goSelectArea();
                break;
            default:
                break;
        }
    }

    /**
     * Checks are made in the order title, content, at least one tag, area; the first one that
     * fails shows its message and nothing is sent.
     */
    private void send() {
        String titleInfo = titleInput.getText().toString().trim();
        if (TextUtils.isEmpty(titleInfo)) {
            showMsg("请输入标题");
            return;
        }
        String contentInfo = contentInput.getText().toString().trim();
        if (TextUtils.isEmpty(contentInfo)) {
            showMsg("请输入内容");
            return;
        }
        if (selectTagLists == null || selectTagLists.size() == 0) {
            showMsg("至少需要一个标签");
            return;
        }
        if (areaInfo == null) {
            showMsg("请选择专区");
            return;
        }
        // Tag names are joined with a space after each, then trimmed: tags "a" and "b" give "a b "
        // and are sent as "a b".
        String tag = "";
        for (int i = 0; i < selectTagLists.size(); i++) {
            tag += selectTagLists.get(i).getName() + " ";
        }
        paramsMap.put("title", titleInfo);
        paramsMap.put("content", contentInfo);
        paramsMap.put("prefecture_id", areaInfo.getId());
        paramsMap.put("tags", tag.trim());
        // Shown before either path; sendRequest's callbacks and onUploadFailed dismiss it.
        progressDialog.DialogCreate().show();
        if (selectImageView.getPathList().size() == 0) {
            //如果不存在图片就直接发送
            sendRequest();
        } else {
            UploadFile uploadFile = new UploadFile(selectImageView.getPathList());
            uploadFile.setOnUploadFileListener(new UploadFile.OnUploadFileListener() {
                @Override
                public void onUploadComplete(String json) {
                    // Only entries with an id other than -1 become JSON objects with url, width,
                    // height, type and isGif; an entry whose put throws is logged and left out of
                    // the array.
                    JSONArray jsonArray = new JSONArray();
                    for (ImagePath imagePath : selectImageView.getPathList()) {
                        if (imagePath.getId() != -1) {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("url", imagePath.getUrl());
                                jsonObject.put("width", imagePath.getWidth());
                                jsonObject.put("height", imagePath.getHeight());
                                jsonObject.put("type", imagePath.getType());
                                jsonObject.put("isGif", imagePath.getIsGif());
                                jsonArray.put(jsonObject);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    String pics = jsonArray.toString();
                    // The array is stored as one JSON string, not as a list.
                    paramsMap.put("pics", pics);
                    sendRequest();
                }

                @Override
                public void onUploadFailed() {
                    //如果上传图片失败就不发送
                    progressDialog.dismiss();
                    showMsg("图片上传失败，请重新选择");
                }
            });
            uploadFile.excute(1);
        }
    }

    /**
     * Posts paramsMap; a status of 1 counts as success, and any other status shows the server's
     * error text.
     */
    private void sendRequest() {
        BengDaHttpManage.getInstance().sendBengDa(paramsMap, new AbstractHttpRepsonse() {
            @Override
            public void onSucces(Object bean, boolean isCache) {
                progressDialog.dismiss();
                SendBdData data = (SendBdData) bean;
                if (data.getS() != 1) {
                    showMsg(data.getErr_str());
                } else {
                    showMsg("发帖成功");
                    // finish is called before the event is built; the callbacks still read this
                    // object's fields afterwards.
                    finish();
                    // The post is rebuilt from paramsMap, the logged-in account, the chosen area
                    // and the images whose id is not -1, typed as IMAGE_TYPE, and sent to EventBus
                    // subscribers.
                    BengDaInfo bengDaInfo = new BengDaInfo();
                    bengDaInfo.setId(data.getD().getPostid());
                    bengDaInfo.setType(BaseProvider.IMAGE_TYPE);
                    bengDaInfo.setAvatar(BdConfig.getLoginAccount().getAvatar());
                    bengDaInfo.setUid(BdConfig.getLoginAccount().getUid());
                    bengDaInfo.setNickname(BdConfig.getLoginAccount().getNickname());
                    bengDaInfo.setTags(String.valueOf(paramsMap.get("tags")));
                    bengDaInfo.setPrefecture_id(areaInfo.getId());
                    bengDaInfo.setPrefecture_name(areaInfo.getName());
                    List<ImagePath> pics = new ArrayList<>();
                    for (ImagePath imagePath : selectImageView.getPathList()) {
                        if (imagePath.getId() != -1) {
                            pics.add(imagePath);
                        }
                    }
                    bengDaInfo.setPics(pics);
                    bengDaInfo.setTitle(paramsMap.get("title") == null ? "" : (String) paramsMap.get("title"));
                    bengDaInfo.setContent(paramsMap.get("title") == null ? "" : (String) paramsMap.get("content"));
                    //发送新帖事件

                    PostBdEventMessage addBengDaToListHistory = new PostBdEventMessage();
                    // Post time is stored as whole seconds since the epoch, cast to int.
                    bengDaInfo.setTime((int) (System.currentTimeMillis() / 1000));
                    addBengDaToListHistory.setBengDaInfo(bengDaInfo);
                    EventBus.getDefault().post(addBengDaToListHistory);
                }
            }

            // Both failure paths dismiss the dialog before the base class handles the failure.
            @Override
            public void onError(String error) {
                progressDialog.dismiss();
                super.onError(error);
            }

            @Override
            public void onNetDisconnect() {
                progressDialog.dismiss();
                super.onNetDisconnect();
            }
        });
    }

    private void goSelectTag() {
        Intent intent = new Intent(this, SelectTagActivity.class);
        // The current tags are sent under SELECT_TAG_LIST; the returned list replaces them in
        // onActivityResult.
        intent.putExtra("SELECT_TAG_LIST", selectTagLists);
        startActivityForResult(intent, SELECT_TAG_REQUEST_CODE);
    }

    private void goSelectArea() {
        Intent intent = new Intent(this, SelectAreaActivity.class);
        // The current area, null before the first pick, is sent under AREA_INFO so
        // SelectAreaActivity can mark it when it is among the joined areas.
        intent.putExtra("AREA_INFO", areaInfo);
        startActivityForResult(intent, SELECT_AREA_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the image fragment first, so it can handle request codes of its
        // own; the two codes below are checked only after that.
        selectImageView.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SELECT_AREA_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            areaInfo = (AreaInfo) data.getSerializableExtra("AREA_INFO");
            selectAreaText.setText(areaInfo.getName());
        } else if (requestCode == SELECT_TAG_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            // The tag row becomes visible once any tag result arrives, even an empty list.
            tagViewLayout.setVisibility(View.VISIBLE);
            selectTagLists = (ArrayList<TagInfo>) data.getSerializableExtra("SELECT_TAG_LIST");
            createTag(selectTagLists);
        }
    }

    /**
     * Rebuilds all tag views from scratch; indexOf returns the first equal element, so two equal
     * tags would get the same colour index.
     */
    private void createTag(List<TagInfo> lists) {
        tagParentLayout.removeAllViews();
        for (TagInfo tagInfo : lists) {
            View view = getLayoutView(R.layout.item_tag_info);
            TextView tagText = (TextView) view.findViewById(R.id.tagText);
            tagText.setText(tagInfo.getName());
            TagTextBorder.initTagColor(that, tagText, lists.indexOf(tagInfo));
            tagParentLayout.addView(view);
        }
    }
}
