/*
 * Collects a name, a description and one cover image for a new area, uploads the image, then sends
 * a create request that includes the uploaded path. The SelectImageView fragment added in
 * initialize holds the chosen image and receives forwarded activity results. send validates the
 * inputs in order, fills paramsMap and chains the upload into the create call. On success it
 * closes the screen and posts CreateAreaEventMessage on EventBus.
 */
package com.dalnobex.bengda.area;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnobex.bengda.BaseActivity;
import com.dalnobex.bengda.R;
import com.dalnobex.bengda.entity.BaseEntity;
import com.dalnobex.bengda.entity.event.CreateAreaEventMessage;
import com.dalnobex.bengda.file.ReadTextFile;
import com.dalnobex.bengda.http.BengDaHttpManage;
import com.dalnobex.bengda.http.httpinterface.OnHttpResponseListener;
import com.dalnobex.bengda.send.SelectImageView;
import com.dalnobex.bengda.tools.UploadFile;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class CreateAreaActivity extends BaseActivity {

    EditText titleInput;
    EditText contentInput;
    TextView areaRuleText;
    SelectImageView selectImageView;
    /**
     * Kept as a field across sends; each send overwrites the same keys.
     */
    Map<String, Object> paramsMap = new HashMap<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_area;
    }

    @Override
    protected void initialize() {
        selectImageView = new SelectImageView();
        // Limits the picker to a single image.
        selectImageView.setMaxNum(1);
        getSupportFragmentManager().beginTransaction().add(R.id.fragmentContent, selectImageView).commit();
    }

    @Override
    protected void initView() {
        titleInput = (EditText) findViewById(R.id.titleInput);
        contentInput = (EditText) findViewById(R.id.contentInput);
        areaRuleText = (TextView) findViewById(R.id.areaRuleText);
        findViewById(R.id.createBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        // Area rules come from the asset area.txt; any read failure leaves the text view as laid
        // out.
        try {
            areaRuleText.setText(ReadTextFile.readTextFile(getAssets().open("area.txt")));
        } catch (Exception e) {

        }
    }

    /**
     * Returns false at the first failed check, after showing its message. true only means the
     * upload has started, not that the area was created, and the click handler ignores the result.
     */
    private boolean send() {
        String title = titleInput.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            showMsg("请输入名称");
            return false;
        }
        String des = contentInput.getText().toString().trim();
        if (TextUtils.isEmpty(des)) {
            showMsg("请输入简介");
            return false;
        }
        // The "add" placeholder (id -1) always sits last, so a list that starts with it holds no
        // image.
        if (selectImageView.getPathList().size() == 0 || selectImageView.getPathList().get(0).getId() == -1) {
            showMsg("请选择专区图片");
            return false;
        }
        paramsMap.put("name", title);
        paramsMap.put("desc", des);
        // Dismissed in every callback below: upload failure, and create success, error or
        // disconnect.
        progressDialog.DialogCreate().show();
        UploadFile uploadFile = new UploadFile(selectImageView.getPathList());
        uploadFile.setOnUploadFileListener(new UploadFile.OnUploadFileListener() {
            @Override
            public void onUploadComplete(String path) {
                // The uploaded file's path becomes the area's cover parameter.
                paramsMap.put("cover", path);
                BengDaHttpManage.getInstance().createArea(paramsMap, new OnHttpResponseListener() {
                    @Override
                    public void onSucces(Object object, boolean islocal) {
                        progressDialog.dismiss();
                        BaseEntity baseEntity = (BaseEntity) object;
                        if (baseEntity.getS() == 1) {
                            showMsg("创建成功");
                            finish();
                            // Posted only after a successful create, right after finish is
                            // requested.
                            EventBus.getDefault().post(new CreateAreaEventMessage());
                        } else {
                            showMsg(baseEntity.getErr_str());
                        }
                    }

                    @Override
                    public void onError(String error) {
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onNetDisconnect() {
                        progressDialog.dismiss();
                    }
                });
            }

            @Override
            public void onUploadFailed() {
                progressDialog.dismiss();
            }
        });
        uploadFile.excute(3);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the image fragment receives the results of the picks it handles.
        selectImageView.onActivityResult(requestCode, resultCode, data);
    }
}
