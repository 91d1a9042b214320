/*
 * Builds the user tab: the logged-in user's nickname, sign, avatar, check-in count and following
 * and fans counts, or a login prompt when nobody is logged in. initData runs from initView,
 * onResume and setMenuVisibility, but does nothing until isInit is set at the end of initView. It
 * draws the account stored in BdConfig, then requestUserInfo may fetch fresh data, merge the
 * counts into the stored account, redraw and set a per-user flag that blocks further fetches. That
 * flag is cleared in initialize and after a successful check-in, so the next initData reloads from
 * the server. Taps on the menu rows open other screens behind a login check, and EventBus push
 * messages of type 1 or 2 refresh the unread-message dot.
 */
package com.dalnobex.bengda.home;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnobex.bengda.BaseActivity;
import com.dalnobex.bengda.R;
import com.dalnobex.bengda.attention.AttentionActivity;
import com.dalnobex.bengda.attention.FansActivity;
import com.dalnobex.bengda.config.BdConfig;
import com.dalnobex.bengda.entity.BaseEntity;
import com.dalnobex.bengda.entity.UserData;
import com.dalnobex.bengda.entity.UserInfo;
import com.dalnobex.bengda.entity.event.PushMessage;
import com.dalnobex.bengda.fav.FavActivity;
import com.dalnobex.bengda.http.UserHttpManager;
import com.dalnobex.bengda.http.httpinterface.AbstractHttpRepsonse;
import com.dalnobex.bengda.login.UserHelper;
import com.dalnobex.bengda.message.MessageActivity;
import com.dalnobex.bengda.services.AppPushHelper;
import com.dalnobex.bengda.setting.SettingActivity;
import com.dalnobex.bengda.share.UmengShareDialogFactory;
import com.dalnobex.bengda.view.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class UserFragment extends BaseMainFragment {
    /**
     * Prefix of a BdConfig boolean key; appending the user id gives each account its own flag,
     * where true means the user info was already fetched.
     */
    public static final String IS_REQUEST_INFO = "isRequesInfo";

    private static final String TAG = "UserFragment";
    private RoundImageView rivHead;
    private ImageView tvTabBg;
    private TextView tvFans;
    private TextView tvUserName;
    private TextView tvUserSign;
    private TextView tvCheckIn;
    private TextView tvAttention;
    View msgStatusView;
    @Override
    public int getLayoutId() {
        return R.layout.fragment_user;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void initialize() {
        EventBus.getDefault().register(this);
        imageLoader = ImageLoader.getInstance();
        options = baseActivity.application.headOptions();
        // Clearing the flag here makes the first requestUserInfo after the fragment is created go
        // to the network.
        BdConfig.setBooleanByKey(IS_REQUEST_INFO + BdConfig.getUserId(),false);
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    @Subscribe
    public void onEvent(PushMessage message){
        // Only push types 1 and 2 refresh the unread dot; other types are ignored.
        if(message.getType()== 1 || message.getType()==2)
            initMsgStatus();
    }

    @Override
    protected void initView() {
        tvTabBg = (ImageView) findViewById(R.id.fragment_user_iv_user_bg);
        rivHead = (RoundImageView)findViewById(R.id.fragment_user_riv_head);
        tvUserName = (TextView)findViewById(R.id.fragment_user_tv_username);
        tvUserSign = (TextView)findViewById(R.id.fragment_user_tv_sign);
        tvCheckIn = (TextView)findViewById(R.id.fragment_user_tv_check_in);
        tvAttention = (TextView)findViewById(R.id.fragment_user_tv_attention);
        tvFans = (TextView)findViewById(R.id.fragment_user_tv_fans);
        msgStatusView = findViewById(R.id.msgStatusView);
        findViewById(R.id.fragment_user_ll_check_in).setOnClickListener(mOnClickListener);
        findViewById(R.id.fragment_user_ll_attention).setOnClickListener(mOnClickListener);
        findViewById(R.id.fragment_user_ll_fans).setOnClickListener(mOnClickListener);
        findViewById(R.id.fragment_user_menu_ll_message).setOnClickListener(mOnClickListener);
        findViewById(R.id.fragment_user_menu_ll_collection).setOnClickListener(mOnClickListener);
        findViewById(R.id.fragment_user_menu_ll_share).setOnClickListener(mOnClickListener);
        findViewById(R.id.fragment_user_menu_ll_setting).setOnClickListener(mOnClickListener);
        ViewGroup.LayoutParams layoutParams = tvUserSign.getLayoutParams();
        // Caps the sign text at three quarters of the screen width, e.g. 1080 * 1.0 / 4 * 3 = 810
        // pixels; the 1.0 keeps the division in floating point.
        layoutParams.width = (int)(baseActivity.getScreenWidth()*1.0/4*3);
        tvUserSign.setLayoutParams(layoutParams);
        rivHead.setOnClickListener(mOnClickListener);
        tvCheckIn.setOnClickListener(mOnClickListener);
        // Must be set before initData, whose guard returns early while it is false.
        isInit = true;
        initData();
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.fragment_user_riv_head:
                    // A head tap only makes the login check; its result is not used.
                    UserHelper.isLogin(baseActivity, true);
                    break;
                case R.id.fragment_user_ll_check_in:
                    checkIn();
                    break;
                case R.id.fragment_user_ll_attention:
                    if (UserHelper.isLogin(baseActivity, true)){
                        Intent intent = new Intent(baseActivity, AttentionActivity.class);
                        // Both the attention and fans screens receive the current user's id under
                        // the "UID" extra.
                        intent.putExtra("UID",BdConfig.getUserId());
                        baseActivity.startActivity(intent);
                    }
                    break;
                case R.id.fragment_user_ll_fans:
                    if (UserHelper.isLogin(baseActivity, true)){
                        Intent intent2 = new Intent(baseActivity, FansActivity.class);
                        intent2.putExtra("UID",BdConfig.getUserId());
                        baseActivity.startActivity(intent2);
                    }
                    break;
                case R.id.fragment_user_menu_ll_message:
                    if (UserHelper.isLogin(baseActivity, true)){
                        baseActivity.goTargetActivity(MessageActivity.class);
                    }
                    break;
                case R.id.fragment_user_menu_ll_collection:
                    if (UserHelper.isLogin(baseActivity, true))
                        baseActivity.goTargetActivity(FavActivity.class);
                    break;
                case R.id.fragment_user_menu_ll_setting:
                    if (UserHelper.isLogin(baseActivity, true))
                        baseActivity.goTargetActivity(SettingActivity.class);
                    break;
                case R.id.fragment_user_menu_ll_share:
                    // Shares a web link with a title, a description and the launcher icon as
                    // thumbnail, through a dialog listing the default platforms.
                    UMWeb web = new UMWeb("http://www.appsite.example/");
                    web.setTitle("梦次元");//标题
                    web.setDescription("二次元兴趣圈子社交");//描述
                    web.setThumb(new UMImage(getActivity(), R.mipmap.ic_launcher));  //缩略图
                    UmengShareDialogFactory.createSimpleShareDialog((BaseActivity)getActivity(),UmengShareDialogFactory.getDefaultPlatforms()
                            ,new ShareAction(getActivity()).withMedia(web)).show();
                    break;
            }
        }
    };

    private void checkIn() {
        if (UserHelper.isLogin(baseActivity,true)){
            UserHttpManager.getInstance().signin(new AbstractHttpRepsonse() {
                @Override
                public void onSucces(Object object, boolean isCache) {
                    // A cached response is not used as a check-in result; checkIn is called again
                    // instead.
                    if(isCache){
                        checkIn();
                        return;
                    }
                    BaseEntity data = (BaseEntity) object;
                    if(data.getS()==1){
                        // Increments the shown count locally by parsing the current text, e.g. "5"
                        // becomes "6", and clears the flag so the next requestUserInfo reloads the
                        // counts from the server.
                        int cout = Integer.parseInt(tvCheckIn.getText().toString()) + 1;
                        tvCheckIn.setText(String.valueOf(cout));
                        baseActivity.showMsg("签到成功");
                        BdConfig.setBooleanByKey(IS_REQUEST_INFO + BdConfig.getUserId(), false);
                    }else if(data.getS()==-4){
                        baseActivity.showMsg("今天已经签到过了，明天再来吧~");
                    }else {
                        baseActivity.showMsg(data.getErr_str());
                    }
                }
            });
        }
    }

    private void initMsgStatus() {
        int comm_num = AppPushHelper.getPushNum("comm_num");
        int system_num = AppPushHelper.getPushNum("system_num");
        // Any unread item in either counter shows the dot, e.g. 0 comments and 3 system messages;
        // both at 0 hide it.
        if(comm_num + system_num > 0)
            msgStatusView.setVisibility(View.VISIBLE);
        else
            msgStatusView.setVisibility(View.GONE);
    }

    private void initData(){
        // Before initView the view fields are null, so calls from onResume or setMenuVisibility
        // that come too early are dropped.
        if(!isInit){
            Log.d(TAG, "initData: not init finish");
            return;
        }
        if(UserHelper.isLogin(baseActivity,false)){
            // The stored account is drawn at once; requestUserInfo may then replace it with server
            // data.
            initUserView(BdConfig.getLoginAccount());
            requestUserInfo();
        }else{
            rivHead.setImageResource(R.drawable.image_loading);
            // The next login loads the avatar again, even the same one.
            tvTabBg.setTag(null);
            tvUserName.setText("点击登录");
        }
        initMsgStatus();
    }

    private void initUserView(UserInfo info){
        tvUserName.setText(info.getNickname());
        tvUserSign.setText(info.getSign());
        // The avatar URL is kept as the tag of tvTabBg, and both images are reloaded only when
        // that URL changes or the tag was cleared.
        if(tvTabBg.getTag()==null || !String.valueOf(tvTabBg.getTag()).equals(info.getAvatar())){
            tvTabBg.setTag(info.getAvatar());
            ImageLoader.getInstance().displayImage(info.getAvatar(), tvTabBg, options);
            ImageLoader.getInstance().displayImage(info.getAvatar(),rivHead,options);
        }
        tvCheckIn.setText(String.valueOf(info.getSign_times()));
        tvAttention.setText(String.valueOf(info.getFollow_num()));
        tvFans.setText(String.valueOf(info.getFans_num()));
    }
    /**
     * Time in milliseconds of the last requestUserInfo attempt that got past the two-second check.
     */
    long time;
    private void requestUserInfo(){
        // Calls within 2000 ms of the last one are skipped, so onResume and setMenuVisibility
        // firing together make one request; time is updated before the login and flag checks, so
        // even an attempt they stop starts a new window.
        if(System.currentTimeMillis()-time<1000*2){
            Log.d(TAG, "requestUserInfo: wait 2 second");
            return;
        }
        time = System.currentTimeMillis();
        if(!UserHelper.isLogin(baseActivity,false)){
            Log.d(TAG, "requestUserInfo: not login");
            return;
        }
        // A true flag means this user's info was already fetched, so no request is made.
        if(BdConfig.getBooleanByKey(IS_REQUEST_INFO + BdConfig.getUserId())){
            Log.d(TAG, "requestUserInfo: key is false");
            return;
        }
        Log.d(TAG, "requestUserInfo");
        UserHttpManager.getInstance().getUserInfo(0, new AbstractHttpRepsonse() {
            @Override
            public void onSucces(Object object, boolean isCache) {
                UserData loginData = (UserData) object;
                if(loginData.getD()!=null){
                    // Only the sign-in, fans and following counts are merged into the stored
                    // account; its other fields keep their stored values, while the view is drawn
                    // from the server object.
                    UserInfo info = BdConfig.getLoginAccount();
                    info.setSign_times(loginData.getD().getSign_times());
                    info.setFans_num(loginData.getD().getFans_num());
                    info.setFollow_num(loginData.getD().getFollow_num());
                    BdConfig.setLoginAccount(info);
                    UserFragment.this.initUserView(loginData.getD());
                    BdConfig.setBooleanByKey(IS_REQUEST_INFO + BdConfig.getUserId(),true);
                }
            }
        });
    }

    ImageLoader imageLoader;
    /**
     * Display options for avatar images, taken in initialize from the application's head options
     * and used by initUserView.
     */
    DisplayImageOptions options;

    boolean isInit = false;

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Showing the tab reloads the data; hiding it does nothing.
        if(menuVisible){
            initData();
        }
    }
}
