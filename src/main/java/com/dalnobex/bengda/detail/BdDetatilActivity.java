/*
 * Shows one post's detail screen: the post as the list header and its comments as paged rows below
 * it, with favorite, share, delete and comment actions. initialize reads the post from the intent
 * and builds the comment adapter, provider map and overlay view. initView wires the buttons, then
 * fetches the full post and the first comment page. The selectComment field is shared state: when
 * it is set, sending posts a reply to that comment and the result shows in the overlay layout;
 * otherwise a new comment is inserted at the top of the list. finish first closes that overlay
 * before leaving the screen.
 */
package com.dalnobex.bengda.detail;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnobex.bengda.BaseActivity;
import com.dalnobex.bengda.R;
import com.dalnobex.bengda.config.BdConfig;
import com.dalnobex.bengda.entity.BaseEntity;
import com.dalnobex.bengda.entity.BengDaInfo;
import com.dalnobex.bengda.entity.BengDaInfoData;
import com.dalnobex.bengda.entity.CommentData;
import com.dalnobex.bengda.entity.CommentInfo;
import com.dalnobex.bengda.entity.event.DeleteBengDaMessage;
import com.dalnobex.bengda.http.BengDaHttpManage;
import com.dalnobex.bengda.http.UserHttpManager;
import com.dalnobex.bengda.http.httpinterface.AbstractHttpRepsonse;
import com.dalnobex.bengda.provider.BaseProvider;
import com.dalnobex.bengda.provider.ImageProvider;
import com.dalnobex.bengda.share.UmengShareDialogFactory;
import com.dalnobex.bengda.view.RefreshListView;
import com.dalnobex.bengda.view.ScreenMenu;
import com.dalnobex.bengda.view.SelectAdapter;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class BdDetatilActivity extends BaseActivity {

    /**
     * Intent extra key under which a serialized BengDaInfo must be passed; initView shows an error
     * and finishes the screen when it is absent.
     */
    public static final String BD_INFO = "bdInfo";


    /**
     * Header renderers keyed by post type; initDatailView picks the one matching
     * bengDaInfo.getType().
     */
    Map<Integer, BaseProvider> providerMap;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_bd_detail;
    }

    CommentAdapter adapter;
    RefreshListView listView;
    List<CommentInfo> lists;
    /**
     * Comment page to request next. It starts at 1 and each load-more increments it; page 1
     * replaces the list instead of appending to it.
     */
    int page = 1;
    /**
     * Set to 1 once a load-more has run, so requestComment then reports load-more completion to
     * the list view.
     */
    int flag = 0;
    TextView titleText;
    BengDaInfo bengDaInfo;

    CommentUtil commentUtil;

    ViewGroup commentDetailLayout;

    TextView commentNumText;
    View headView;

    CommentView commentView;


    View favBtn;
    ImageView favImageView;

    View commentBtn;

    View menuBtn;

    @Override
    protected void initialize() {
        lists = new ArrayList<>();
        // Read first because initView and every request use it; null makes initView show an error
        // and finish.
        bengDaInfo = (BengDaInfo) getIntent().getSerializableExtra(BD_INFO);
        adapter = new CommentAdapter(that, lists);
        ImageProvider provider = new ImageProvider(this);
        addProvider(provider);
        // Opening input from the overlay makes that comment the reply target before the comment
        // input starts.
        commentView = new CommentView(that, new CommentView.OnShowCommInputListener() {
            @Override
            public void onShow(CommentInfo comment) {

                selectComment = comment;
                commentUtil.sendComment(selectComment);

            }
        });


    }

    @Override
    protected void initView() {

        if (bengDaInfo == null) {
            showMsg("数据错误");
            finish();
        } else {
            // Comment sending and its activity results are tied to this post id.
            commentUtil = new CommentUtil(that, bengDaInfo.getId());
            commentNumText = (TextView) findViewById(R.id.commentNumText);
            listView = (RefreshListView) findViewById(R.id.listView);
            listView.removeHeaderView();
            titleText = (TextView) findViewById(R.id.titleText);
            commentDetailLayout = (ViewGroup) findViewById(R.id.commentDetailLayout);
            favBtn = findViewById(R.id.favBtn);
            favImageView = (ImageView) findViewById(R.id.favImageView);
            commentBtn = findViewById(R.id.commentBtn);
            menuBtn = findViewById(R.id.menuBtn);

            findViewById(R.id.shareBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UMWeb web = new UMWeb("http://www.shareapp.example/");
                    web.setTitle("梦次元");//标题
                    web.setDescription("二次元兴趣圈子社交");//描述

                    UMImage thumb = new UMImage(that, R.mipmap.ic_launcher);
                    web.setThumb(thumb);
                    UmengShareDialogFactory.createSimpleShareDialog(that, UmengShareDialogFactory.getDefaultPlatforms(), new ShareAction(that).withMedia(web)).show();

                }
            });
            menuBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Single-entry menu; the tap handler compares the label text, so it must match
                    // this array entry.
                    final SelectAdapter selectAdapter = new SelectAdapter(that, new String[]{"删除"}, true);
                    ScreenMenu menu = new ScreenMenu(that);

                    menu.setAdapter(selectAdapter);
                    menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    if (selectAdapter.getItem(position).equals("删除")) {
                                        // Deletes the post on the server; on success a
                                        // DeleteBengDaMessage with the post id is posted on the
                                        // default event bus.
                                        UserHttpManager.getInstance().deleteBengDa(bengDaInfo.getId(), new AbstractHttpRepsonse() {
                                            @Override
                                            public void onSucces(Object response, boolean isCache) {
                                                BaseEntity entity = (BaseEntity) response;
                                                // A status s other than 1 counts as failure and its
                                                // error text is shown.
                                                if (entity.getS() != 1) {
                                                    showMsg(entity.getErr_str());
                                                } else {
                                                    EventBus.getDefault().post(new DeleteBengDaMessage(bengDaInfo.getId()));
                                                    showMsg("删除成功");
                                                    // Closes the screen even with a comment overlay open.
                                                    BdDetatilActivity.super.finish();
                                                }
                                            }
                                        });
                                    }

                                }

                            }).create();
                    menu.show();
                }
            });
            // The header must exist before addHeaderView; it is first built from the intent copy
            // of the post and later refilled by getBengInfo.
            initDatailView();
            listView.addHeaderView(headView);
            listView.setAdapter(adapter);
            listView.setDividerHeight(1);

            commentUtil.setOnSendCommListener(new CommentUtil.OnSendCommListener() {
                @Override
                public void onSend(CommentInfo commentInfo) {
                    // A non-null selection means this was a reply: the returned comment becomes
                    // the selection and the overlay is rebuilt for it.
                    if (selectComment != null) {
                        selectComment = commentInfo;
                        showCommentView(selectComment);

                    } else {
                        // Top-level comment: its floor is the loaded count plus one, e.g. 20 rows
                        // loaded gives floor 21, and it is shown first.
                        commentInfo.setFloor(lists.size() + 1);
                        lists.add(0, commentInfo);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
            commentBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Outside the overlay the button writes a top-level comment; while the overlay
                    // is visible, it replies to the comment on display.
                    if (commentDetailLayout.getVisibility() != View.VISIBLE) {
                        selectComment = null;
                    }
                    commentUtil.sendComment(selectComment);
                }
            });


            favBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current isFav value is sent along with the id; the local flag flips only
                    // after a success response, e.g. 1 becomes 0 and the plain icon is shown.
                    UserHttpManager.getInstance().favAndCancel(
                            bengDaInfo.getIsFav()
                            , bengDaInfo.getId()
                            , new AbstractHttpRepsonse() {
                                @Override
                                public void onSucces(Object response, boolean isCache) {
                                    BaseEntity rEntity = (BaseEntity) response;
                                    if (rEntity.getS() != 1) {
                                        showMsg(rEntity.getErr_str());
                                    } else {
                                        if (bengDaInfo.getIsFav() == 1) {
                                            bengDaInfo.setIsFav(0);
                                            showMsg("取消收藏成功");
                                        } else {
                                            bengDaInfo.setIsFav(1);
                                            showMsg("收藏成功");
                                        }
                                        initFavImage();

                                    }
                                }
                            });


                }
            });

            // Pull-to-refresh does nothing; only load-more fetches data.
            listView.setonRefreshListener(new RefreshListView.OnRefreshListener() {
                @Override
                public void onRefresh() {

                }

                @Override
                public void onLeadMore() {

                    page++;
                    flag = 1;
                    requestComment();

                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 is the post header, so comment rows are offset by one: position 3
                    // maps to lists.get(2).
                    if (position != 0) {
                        selectComment = lists.get(position - 1);
                        titleText.setText("第" + selectComment.getFloor() + "楼");
                        showCommentView(selectComment);
                    }
                }
            });

            titleText.setText(bengDaInfo.getTitle());
            // Both requests start here; until getBengInfo's response replaces bengDaInfo, the
            // header shows the intent copy of the post.
            getBengInfo();
            requestComment();
        }
    }

    CommentInfo selectComment;

    /**
     * Clears the overlay so only one comment view sits inside it, then shows the view built for
     * this comment.
     */
    private void showCommentView(CommentInfo commentInfo) {
        commentDetailLayout.removeAllViews();
        commentDetailLayout.addView(commentView.getView(commentInfo));
        commentDetailLayout.setVisibility(View.VISIBLE);
    }

    private void initFavImage() {
        if (bengDaInfo.getIsFav() == 1) {
            favImageView.setImageResource(R.drawable.fav_true_icon);
        } else {
            favImageView.setImageResource(R.drawable.fav_icon);
        }
    }

    /**
     * A finish call closes an open comment overlay first, clearing the reply target and restoring
     * the post title; only a call with no overlay showing leaves the screen. The null check lets
     * the early finish in initView, made before the layout fields are set, go straight to
     * super.finish.
     */
    @Override
    public void finish() {
        if (commentDetailLayout != null && commentDetailLayout.getVisibility() == View.VISIBLE) {

            commentDetailLayout.setVisibility(View.GONE);
            selectComment = null;

            titleText.setText(bengDaInfo.getTitle());

        } else {
            super.finish();
        }
    }

    /**
     * Re-renders the header for the post's type. When headView exists it is passed back and the
     * return value ignored, so the view already attached as list header is kept and refilled.
     * Unregistered types leave the header, reply count and menu untouched.
     */
    private void initDatailView() {
        BaseProvider provider;
        provider = providerMap.get(bengDaInfo.getType());
        if (provider != null) {
            if (headView != null) {
                provider.getView(0, headView, bengDaInfo);
            } else {
                headView = provider.getView(0, headView, bengDaInfo);
            }
            commentNumText.setText("已有" + bengDaInfo.getComm_num() + "条回复");


            // The delete menu shows only to the post's author; a user id of 0 hides it as well.
            if (BdConfig.getUserId() == 0 || bengDaInfo.getUid() != BdConfig.getUserId()) {
                menuBtn.setVisibility(View.GONE);
            } else {
                menuBtn.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Marks each provider as detail mode and registers it under its own type; a second provider
     * with the same type replaces the first.
     */
    private void addProvider(BaseProvider provider) {
        if (providerMap == null) {
            providerMap = new HashMap<>();

        }
        provider.setIsDetail(1);
        providerMap.put(provider.getType(), provider);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        commentUtil.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Fetches the full post; on success it replaces bengDaInfo and copies the favorite and follow
     * flags from the response envelope onto it, then redraws the header and favorite icon.
     */
    private void getBengInfo() {
        BengDaHttpManage.getInstance().getBengInfo(bengDaInfo.getId(), new AbstractHttpRepsonse() {
            @Override
            public void onSucces(Object response, boolean isCache) {
                BengDaInfoData data = (BengDaInfoData) response;
                if (data.getS() != 1) {
                    showMsg(data.getErr_str());
                } else {
                    bengDaInfo = data.getD().getPost();
                    bengDaInfo.setIsFav(data.getD().getIs_favorite());
                    bengDaInfo.setIs_follow(data.getD().getIs_follow());
                    initDatailView();
                    initFavImage();
                }
            }
        });
    }

    private void requestComment() {

        BengDaHttpManage.getInstance().getComment(bengDaInfo.getId(), page, "floor", new AbstractHttpRepsonse() {
            @Override
            public void onSucces(Object response, boolean isCache) {
                // The load-more indicator is ended before the status is checked, so it stops even
                // on an error status.
                if (flag == 1) {
                    listView.onLeadMoreComplete();
                }
                CommentData data = (CommentData) response;
                if (data.getS() == 1) {
                    // Null or empty data removes the list footer; existing rows are kept.
                    if (data.getD() == null || data.getD().getData() == null || data.getD().getData().size() == 0) {
                        //                        暂无数据
                        listView.removeFooterView();
                    } else {
                        // Page 1 replaces the rows, later pages append: after a load-more from
                        // page 1, page 2's comments go below the first page.
                        if (page == 1) {
                            lists.clear();
                        }
                        lists.addAll(data.getD().getData());
                        adapter.notifyDataSetChanged();
                    }

                }
            }
        });

    }


}
