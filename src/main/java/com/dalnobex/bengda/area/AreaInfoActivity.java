/*
 * Shows one area's page: a header with cover, blurred background, counts and a join toggle, above
 * a paged ListView of posts. The intent's area supplies the request id, then requestEmit loads
 * posts using maxid as cursor and replaces areaInfo with the server's copy before initHeadData
 * fills the header. EventBus handlers remove deleted posts and prepend new posts for this area, so
 * the registration in initialize is matched by unregister in onDestroy. The area's owner can tap
 * the header to pick a new cover, which is uploaded and saved through updateAreaData.
 */
package com.dalnobex.bengda.area;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnobex.bengda.BaseActivity;
import com.dalnobex.bengda.R;
import com.dalnobex.bengda.config.BdConfig;
import com.dalnobex.bengda.entity.AreaInfoData;
import com.dalnobex.bengda.entity.BaseEntity;
import com.dalnobex.bengda.entity.BengDaInfo;
import com.dalnobex.bengda.entity.event.DeleteBengDaMessage;
import com.dalnobex.bengda.entity.event.PostBdEventMessage;
import com.dalnobex.bengda.http.BengDaHttpManage;
import com.dalnobex.bengda.http.UserHttpManager;
import com.dalnobex.bengda.http.httpinterface.AbstractHttpRepsonse;
import com.dalnobex.bengda.image.PhoneConfirmActivity;
import com.dalnobex.bengda.image.PhotoGridActivity;
import com.dalnobex.bengda.login.UserHelper;
import com.dalnobex.bengda.provider.BengDaAdapter;
import com.dalnobex.bengda.send.AreaInfo;
import com.dalnobex.bengda.send.EditBengDaAcitivity;
import com.dalnobex.bengda.tools.BitmapCondense;
import com.dalnobex.bengda.tools.ChangeViewLight;
import com.dalnobex.bengda.tools.UploadFile;
import com.dalnobex.bengda.view.BlurImageView;
import com.dalnobex.bengda.view.ReferLayout;
import com.dalnobex.bengda.view.SelectPicMenu;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AreaInfoActivity extends BaseActivity {

    public static final String AREA_INFO = "areaInfo";

    ReferLayout referLayout;
    ListView listView;

    List<BengDaInfo> lists;
    BengDaAdapter adapter;

    View headView;
    AreaInfo areaInfo;
    ImageView areaHeadImage;
    BlurImageView blurImageView;
    TextView viewNumText;
    TextView joinBtn;
    TextView actionTitleText;
    ImageView gobackImage;
    View actionBgLayout;
    View statusBar;
    /**
     * Paging cursor passed to getAreaInfo: 0 requests the first page and makes the response
     * replace the list; otherwise it holds the id of the last loaded post.
     */
    int maxid;


    /**
     * Created on the owner's first tap on the header and kept, so onActivityResult can read the
     * camera file name from it.
     */
    SelectPicMenu selectPicMenu;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_area;
    }

    @Override
    protected void initialize() {
        // areaInfo and adapter set here are what initView checks and attaches to the list.
        EventBus.getDefault().register(this);
        areaInfo = (AreaInfo) getIntent().getSerializableExtra(AREA_INFO);
        lists = new ArrayList<BengDaInfo>();
        adapter = new BengDaAdapter(this, lists);
    }

    @Subscribe
    public void onEvent(DeleteBengDaMessage deleteBengDaMessage) {
        // Skips the search when nothing has been loaded yet.
        if (lists == null || lists.size() == 0 || adapter == null) {
            return;
        } else {
            for (BengDaInfo bengDaInfo : lists) {
                if (bengDaInfo.getId() == deleteBengDaMessage.getId()) {
                    // Breaking right after the removal stops the for-each before its iterator
                    // advances over the changed list, which would throw
                    // ConcurrentModificationException.
                    lists.remove(bengDaInfo);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    @Subscribe
    public void onEvent(PostBdEventMessage postBdEventMessage) {
        BengDaInfo bengDaInfo = postBdEventMessage.getBengDaInfo();
        if (bengDaInfo == null || areaInfo == null) {
            return;
        }
        // Only posts whose prefecture id matches this area are inserted, at index 0 so the newest
        // sits directly under the header.
        if (bengDaInfo.getPrefecture_id() == areaInfo.getId()) {
            lists.add(0, bengDaInfo);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void initView() {
        // Without an area there is no id for any request, so the screen closes before any view is
        // wired.
        if (areaInfo == null) {
            showMsg("数据错误");
            finish();
            return;
        }
        hideStatusBarView();

        initHeadView();
        statusBar = findViewById(R.id.statusBar);
        // The status bar placeholder is made visible only when the inherited statusView exists.
        if (statusView != null) {
            statusBar.setVisibility(View.VISIBLE);
        }
        gobackImage = (ImageView) findViewById(R.id.gobackImage);
        referLayout = (ReferLayout) findViewById(R.id.referLayout);
        actionBgLayout = findViewById(R.id.actionBgLayout);
        listView = (ListView) findViewById(R.id.listView);
        // The header takes list position 0, shifting every post down by one position.
        listView.addHeaderView(headView);
        listView.setAdapter(adapter);
        listView.setDividerHeight(BitmapCondense.DIPtoPX(that, 10));
        actionTitleText = (TextView) findViewById(R.id.actionTitleText);
        actionTitleText.setText(areaInfo.getName());
        referLayout.setOnRefreshCallBack(new ReferLayout.OnRefreshCallBack() {
            @Override
            public void onRefresh() {
                // Refresh resets the cursor so the response clears the list and reloads it from
                // the first page.
                maxid = 0;
                requestEmit();
            }

            @Override
            public void onLoadMore() {
                if (lists.size() > 0) {
                    // Load-more uses the last post's id as the cursor; with an empty list maxid
                    // keeps its previous value.
                    maxid = lists.get(lists.size() - 1).getId();
                }
                requestEmit();
            }
        }, listView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    if (lists.size() != 0) {
                        // Position 0 is the header, so a post's index is position - 1; a tap on
                        // the header gives -1, and the catch absorbs the resulting exception.
                        goBengDaInfo(lists.get(position - 1));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        referLayout.setOnListScrollListener(new ReferLayout.OnListScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

                if (view.getChildCount() > 0 && view.getChildAt(0) != null) {

                    // Skips work when the bar is already visible with the header scrolled at least
                    // 50 px up, or already hidden with the header fully in place.
                    if (actionBgLayout.getVisibility() == View.VISIBLE && headView.getTop() <= -50 || actionBgLayout.getVisibility() == View.INVISIBLE && headView.getTop() >= 0) {
                        return;
                    }

                    int animaID;
                    // Example: a header top of -80 fades the bar in with actionbar_text_color, the
                    // go_back_arrow_false icon and a coloured status bar; a top of -20 fades it
                    // out with a white title and arrow.
                    if (headView.getTop() <= -50) {
                        animaID = android.R.anim.fade_in;
                        actionBgLayout.setVisibility(View.VISIBLE);
                        actionTitleText.setTextColor(getResources().getColor(R.color.actionbar_text_color));
                        gobackImage.setImageResource(R.drawable.go_back_arrow_false);
                        statusBar.setBackgroundColor(getResources().getColor(R.color.home_tab_selected));
                    } else {
                        animaID = android.R.anim.fade_out;
                        actionBgLayout.setVisibility(View.INVISIBLE);
                        gobackImage.setImageResource(R.drawable.go_back_arrow_white);
                        actionTitleText.setTextColor(getResources().getColor(R.color.white));
                    }
                    // The tag records which animation ran, so onAnimationEnd makes the status bar
                    // transparent only after a fade-out; a fade-in already set its colour above.
                    statusBar.setTag(animaID);
                    Animation animation = AnimationUtils.loadAnimation(that, animaID);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if ((Integer) statusBar.getTag() == android.R.anim.fade_out) {
                                statusBar.setBackgroundColor(getResources().getColor(R.color.transparen));
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    actionBgLayout.setAnimation(animation);
                    statusBar.setAnimation(animation);
                }
            }
        });
        findViewById(R.id.editBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserHelper.isLogin(that, true)) {
                    goTargetActivity(EditBengDaAcitivity.class);
                }
            }
        });
        // First load, with maxid still 0.
        requestEmit();
    }

    private void initHeadView() {
        headView = getLayoutView(R.layout.area_info_head);
        blurImageView = (BlurImageView) headView.findViewById(R.id.imageBg);
        blurImageView.setBlur(true);
        areaHeadImage = (ImageView) headView.findViewById(R.id.areaHeadImage);
        viewNumText = (TextView) headView.findViewById(R.id.viewNumText);
        joinBtn = (TextView) headView.findViewById(R.id.joinBtn);
        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the logged-in owner may change the cover: the user id must be non-zero and
                // equal the area's uid.
                if (areaInfo == null || BdConfig.getUserId() == 0
                        || areaInfo.getUid() != BdConfig.getUserId()) {
                    return;
                }
                if (selectPicMenu == null) {
                    selectPicMenu = new SelectPicMenu(that);
                    selectPicMenu.create();
                }
                selectPicMenu.show();
            }
        });
        joinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserHelper.isLogin(that, true)) {
                    // The tag holds the join state set by initHeadData. A missing tag counts as
                    // not joined, so request type 1 is sent, while a tag of 1 sends 2.
                    int type = v.getTag() == null ? 0 : (Integer) v.getTag();
                    if (type == 1) {
                        type = 2;
                    } else {
                        type = 1;
                    }
                    BengDaHttpManage.getInstance().joinArea(areaInfo.getId(), type, new AbstractHttpRepsonse() {
                        @Override
                        public void onSucces(Object object, boolean islocal) {
                            BaseEntity baseEntity = (BaseEntity) object;
                            if (baseEntity.getS() == 1) {
                                // State is read again from the tag when the response arrives and
                                // flipped, keeping the tag, areaInfo and the label in step.
                                int type = joinBtn.getTag() == null ? 0 : (Integer) joinBtn.getTag();
                                if (type == 1) {
                                    joinBtn.setTag(0);
                                    areaInfo.setIs_join(0);
                                    joinBtn.setText("加入");
                                } else {
                                    joinBtn.setTag(1);
                                    areaInfo.setIs_join(1);
                                    joinBtn.setText("已加入");
                                }
                            } else {
                                showMsg(baseEntity.getErr_str());
                            }
                        }
                    });
                }
            }
        });
    }

    private void initHeadData() {
        // Applies ChangeViewLight with -60 to the background view. The cover is loaded into it
        // after a 500 ms delay, while the small head image loads at once.
        ChangeViewLight.changeLight(blurImageView, -60);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                ImageLoader.getInstance().displayImage(areaInfo.getCover(), blurImageView, application.imageOption());

            }
        }, 500);

        ImageLoader.getInstance().displayImage(areaInfo.getCover(), areaHeadImage, application.imageOption());

        // Example: 12 members and 34 posts give "成员 12  帖子 34".
        viewNumText.setText("成员 " + areaInfo.getMember_num() + "  帖子 " + areaInfo.getPost_num());
        actionTitleText.setText(areaInfo.getName());
        if (areaInfo.getIs_join() == 1) {
            joinBtn.setText("已加入");
        } else {
            joinBtn.setText("加入");
        }
        // The join button's click handler reads its state from this tag.
        joinBtn.setTag(areaInfo.getIs_join());
    }

    private void requestEmit() {
        BengDaHttpManage.getInstance().getAreaInfo(areaInfo.getId(), 1, maxid, new AbstractHttpRepsonse() {
            @Override
            public void onSucces(Object object, boolean islocal) {
                // The refresh indicator stops on any response, including an error status.
                referLayout.setRefreshing(false);
                // With maxid 0 (refresh) the old posts are cleared before the page is appended;
                // load-more keeps them.
                if (maxid == 0) {
                    lists.clear();
                }
                AreaInfoData areaInfoData = (AreaInfoData) object;
                if (areaInfoData.getS() == 1) {
                    if (areaInfoData.getD() != null) {
                        if (areaInfoData.getD().getPrefecture() != null) {
                            // The server's area replaces the intent's copy, and is_join is taken
                            // from the response data rather than from that area object.
                            areaInfo = areaInfoData.getD().getPrefecture();
                            areaInfo.setIs_join(areaInfoData.getD().getIs_join());
                            initHeadData();
                        }
                        lists.addAll(areaInfoData.getD().getPosts());
                        // The owner's uid is handed to the adapter after every successful load.
                        adapter.setShowAreaOwId(areaInfo.getUid());
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    showMsg(areaInfoData.getErr_str());
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker branch is chosen by resultCode alone, whatever the request code. A camera
        // result with RESULT_OK opens the confirm screen with the captured file, and that screen's
        // RESULT_CONFIRM carries the final path.
        if (resultCode == PhotoGridActivity.RESULT_SELECT && data != null) {
            String path = data.getStringExtra("path");
            updateHead(path);
        } else if (SelectPicMenu.REQUEST_CAMERA == requestCode && resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent(that, PhoneConfirmActivity.class);
            intent.putExtra("path", selectPicMenu.getFileImageName());
            // Request code 10 is never checked; the confirm result is recognised only by
            // RESULT_CONFIRM.
            startActivityForResult(intent, 10);
        } else if (resultCode == PhoneConfirmActivity.RESULT_CONFIRM && data != null) {
            String imgPath = data.getStringExtra("path");
            updateHead(imgPath);
        }
    }

    private void updateHead(String imgPath) {
        // An empty path returns before the progress dialog is shown, so there is nothing to
        // dismiss.
        if (TextUtils.isEmpty(imgPath)) {

            return;
        }
        // The dialog stays up through the upload and is dismissed either in onUploadFailed or by
        // updateAreaData's callbacks.
        progressDialog.DialogCreate().show();
        UploadFile uploadFile = new UploadFile(imgPath);
        uploadFile.setOnUploadFileListener(new UploadFile.OnUploadFileListener() {
            @Override
            public void onUploadComplete(String path) {
                showMsg("修改成功");
                updateAreaData("cover", path);
            }

            @Override
            public void onUploadFailed() {
                progressDialog.dismiss();
                showMsg("头像上传失败");
            }
        });
        uploadFile.excute(3);
    }


    private void updateAreaData(final String key, final String value) {
        Map<String, Object> paramsMap = new HashMap<>();
        // Sends a single key/value pair for the area identified by areaInfo's id.
        paramsMap.put(key, value);
        UserHttpManager.getInstance().updateAreaInfo(paramsMap, areaInfo.getId(), new AbstractHttpRepsonse() {

            @Override
            public void onSucces(Object object, boolean islocal) {
                progressDialog.dismiss();
                BaseEntity baseEntity = (BaseEntity) object;
                if (baseEntity.getS() == 1) {
                    // Only "cover" is copied into areaInfo locally; for any other key the header
                    // is redrawn from unchanged local data.
                    switch (key) {
                        case "cover":
                            areaInfo.setCover(value);
                            break;
                    }
                    initHeadData();
                    showMsg("修改成功");
                } else {
                    showMsg(baseEntity.getErr_str());
                }
            }

            @Override
            public void onError(String error) {
                // The dialog is dismissed before delegating, so error and disconnect paths also
                // clear it.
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
}
