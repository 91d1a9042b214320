/*
 * Builds and sends the app's user-side API calls: login and logout, profile reads and edits,
 * captcha, sign-in, following and fans, favorites, messages, a user's posts and their deletion,
 * area edits and device id updates. Each method fills a parameter map and asks UrlFactory for a
 * CORE_URLS address from a module and action name. It then hands the map, an entity class and the
 * listener to one of the inherited helpers, which check the network, parse the reply into that
 * BaseEntity subclass and call the listener. Some reads (profile, personal-center counts and the
 * first page of favorites and of a user's posts) use the cached helpers, so a stored copy can
 * reach the listener before the live reply. GET calls give their map to the URL builder, while
 * POST calls send it as a form body.
 */
package com.dalnobex.bengda.http;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.dalnobex.bengda.BengDaApplication;
import com.dalnobex.bengda.config.BdConfig;
import com.dalnobex.bengda.entity.AttentionMemberData;
import com.dalnobex.bengda.entity.AuthCodeData;
import com.dalnobex.bengda.entity.BaseEntity;
import com.dalnobex.bengda.entity.CenterMyData;
import com.dalnobex.bengda.entity.ListBdData;
import com.dalnobex.bengda.entity.LoginData;
import com.dalnobex.bengda.entity.SystemMessageData;
import com.dalnobex.bengda.entity.UserData;
import com.dalnobex.bengda.entity.UserMessageData;
import com.dalnobex.bengda.http.httpinterface.OnHttpResponseListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Description:所有请求http
 */
public class UserHttpManager extends XyHttpManage {
    /**
     * One shared instance, created lazily by getInstance.
     */
    private static UserHttpManager mUserHttpManager;
    /**
     * Builds the manager from the application held in XyHttpManage, so setApplication must have
     * run before the first call.
     */
    public static UserHttpManager getInstance(){
        if (mUserHttpManager==null) {
            mUserHttpManager=new UserHttpManager(mApplication);
        }
        return mUserHttpManager;
    }

    /**
     * Also public, and each construction replaces the static request queue and application held by
     * XyHttpManage.
     */
    public UserHttpManager(BengDaApplication mApplication) {
        super(mApplication);
    }

    /**
     * 登录
     * @param login_type
     * @param userName
     * @param password
     * @param device_id
     * @param captchaKey
     * @param listener
     */
    public void login(int login_type,String userName,String password,String device_id,String captchaKey,OnHttpResponseListener listener){
        // The keys p1, p2 and p3 carry the user name, password and captcha key, while login_type
        // and device_id go under their own names.
        Map<String,Object> paramsMap=new HashMap<>();
        paramsMap.put("login_type",login_type);
        paramsMap.put("p1",userName);
        paramsMap.put("p2",password);
        paramsMap.put("p3",captchaKey);
        paramsMap.put("device_id",device_id);

        // log without password and captcha
        Map<String,Object> logMap=new HashMap<>(paramsMap);
        // Only the copy is trimmed. paramsMap keeps p2 and p3 for the request body, and the
        // printed map shows only login_type, p1 and device_id.
        logMap.remove("p2");
        logMap.remove("p3");
        System.out.println("登录 = "+ logMap);

        Class<LoginData> loginDataClass=LoginData.class;
        // Null parameters here because the credentials travel in the POST body, not in the URL.
        String url=UrlFactory.getParamActionUrl(UrlFactory.CORE_URLS, "user", "login",null);
        // Uncached POST. On success the listener receives a LoginData.
        requestPostHttp(paramsMap,loginDataClass,url, listener);
    }



    /**
     * 退出
     * @param listener
     */
    public void logout(OnHttpResponseListener listener){
        String url=UrlFactory.getActionUrl(UrlFactory.CORE_URLS,"user","logout");

        // Plain GET with no parameters, and the reply is parsed as a bare BaseEntity. The listener
        // must not be null because requestBaseEntity's wrapper calls it unchecked.
        requestBaseEntity(url,listener);
    }

    /**
     * 获取用户信息
     * @param uid
     * @param listener
     */
    public void getUserInfo(int uid,OnHttpResponseListener listener){
        Map<String,Object> paramsMap=new HashMap<>();
        paramsMap.put("uid",uid);

        Class<UserData> userDataClass=UserData.class;
        String url=UrlFactory.getParamActionUrl(UrlFactory.CORE_URLS, "user", "getInfo",null);
        // Cached POST: a stored response for this URL, if any, reaches the listener first with
        // isCache true, then the network reply follows. uid is in the body, which the lookup
        // takes with the URL, so each user has a stored copy of their own.
        requestPostCacheHttp(paramsMap,userDataClass,url, listener);
    }

    /**
     * 签到
     * @param listener
     */
    public void signin(OnHttpResponseListener listener){
        // Takes no parameters, since the URL alone names the action, and the reply is only a
        // BaseEntity status.
        Class<BaseEntity> baseEntityClass=BaseEntity.class;
        String url=UrlFactory.getParamActionUrl(UrlFactory.CORE_URLS, "user","signin",null);
        requestGetHttp(baseEntityClass,url, listener);
    }

    /**
     * 获取验证码
     * @param phone
     * @param type
     * @param listener
     */
    public void sendAuthCode(String phone,int type,OnHttpResponseListener listener){
        Map<String,Object> paramsMap=new HashMap<>();
        paramsMap.put("phone",phone);
        paramsMap.put("type",type);

        Class<AuthCodeData> authCodeDataClass=AuthCodeData.class;
        // This is a GET, so phone and type go to the URL builder instead of a body.
        String url=UrlFactory.getParamActionUrl(UrlFactory.CORE_URLS, "user","sendCaptcha",paramsMap);
        requestGetHttp(authCodeDataClass,url, listener);

    }

    /**
     * 关注
     *
     * @param uid
     * @param listener
     */
    public void setAttention(boolean isAttention,int uid, OnHttpResponseListener listener) {
        Map<String,Object> paramsMap=new HashMap<>();
        paramsMap.put("uid",uid);

        // true selects the follow module's add action and false its cancel action.
        String action=isAttention?"add":"cancel";
        Class<BaseEntity> baseEntityClass=BaseEntity.class;
        String url=UrlFactory.getParamActionUrl(UrlFactory.CORE_URLS, "follow",action,paramsMap);
        requestGetHttp(baseEntityClass,url, listener);

        // Runs as soon as the request is queued, not after a reply, and also when requestGetHttp
        // returned without sending. The key joins the flag name with the current user id, so user
        // 42 gives isRequesInfo42.
        BdConfig.setBooleanByKey("isRequesInfo"+BdConfig.getUserId(),false);

    }

    /**
     * 获取个人中心赞数，会形圈，关注，粉丝，相约人数
     */
    public void centerMy(OnHttpResponseListener listener){
        Class<CenterMyData> centerMyDataClass=CenterMyData.class;
        String url=UrlFactory.getActionUrl(UrlFactory.CORE_URLS, "circle","mine");
        // Cached GET: a stored copy for this URL, if any, is parsed and delivered with isCache
        // true before the live reply.
        requestGetCacheHttp(centerMyDataClass,url, listener);
    }

    /**
     * 获取关注列表
     * @param maxid
     * @param pageSize
     * @param listener
     */
    public void getAttentionList(int uid,@IntRange(from = 0) int maxid,@IntRange(from = 1) int pageSize,@NonNull OnHttpResponseListener listener){
        Map<String,Object> paramsMap=new HashMap<>();
        paramsMap.put("uid",uid);
        paramsMap.put("maxid",maxid);
        paramsMap.put("pagesize",pageSize);

        Class<AttentionMemberData> attentionMemberDataClass=AttentionMemberData.class;
        // Same parameters as getFansList, and only the follow action differs. Both replies parse
        // into AttentionMemberData.
        String url=UrlFactory.getParamActionUrl(UrlFactory.CORE_URLS, "follow","getFollowMembers",paramsMap);
        requestGetHttp(attentionMemberDataClass,url, listener);
    }

    /**
     * 获取粉丝列表
     * @param maxid
     * @param pageSize
     * @param listener
     */
    public void getFansList(int uid,@IntRange(from = 0) int maxid,@IntRange(from = 1) int pageSize,@NonNull OnHttpResponseListener listener){
        Map<String,Object> paramsMap=new HashMap<>();
        paramsMap.put("uid",uid);
        paramsMap.put("maxid",maxid);
        paramsMap.put("pagesize",pageSize);

        Class<AttentionMemberData> attentionMemberDataClass=AttentionMemberData.class;
        // getFansMembers instead of getFollowMembers; everything else matches getAttentionList.
        String url=UrlFactory.getParamActionUrl(UrlFactory.CORE_URLS, "follow","getFansMembers",paramsMap);
        requestGetHttp(attentionMemberDataClass,url, listener);
    }

    /**
     * 修改个人信息
     * @param mapData
     * @param listener
     */
    public void updateInfo(Map<String, Object> mapData, OnHttpResponseListener listener) {

        String url=UrlFactory.getParamActionUrl(UrlFactory.CORE_URLS,"user","updateInfo",null);

        Map<String,Object> paramsMap=new HashMap<>();
        // The edited fields travel as one JSON string under the key fields, so a map {sex=1} is
        // sent as fields={"sex":1}.
        paramsMap.put("fields",new JSONObject(mapData).toString());
        // Uncached POST whose reply is only checked as a BaseEntity.
        requestPostHttp(paramsMap,BaseEntity.class,url,listener);
    }

    /**
     * 获取邦答收藏
     * @param maxid
     * @param listener
     */
    public void getFavorite(int maxid, OnHttpResponseListener listener){
        Map<String,Object> paramsMap=new HashMap<>();
        paramsMap.put("maxid",maxid);
        // Page size is fixed at 10 here, so callers choose only the starting maxid.
        paramsMap.put("pagesize",10);

        String url=UrlFactory.getParamActionUrl(UrlFactory.CORE_URLS, "favorite","get",paramsMap);
        // maxid 0 is the first page, the only one shown from cache first. Later pages, for example
        // maxid 57, go straight to the network.
        if (maxid==0) {
            requestGetCacheHttp(ListBdData.class,url,listener);
        }else{
            requestGetHttp(ListBdData.class,url, listener);
        }
    }

    /**
     * 收藏和取消收藏
     * @param type      0 收藏  1取消收藏
     * @param listener
     */
    public void favAndCancel(int type, int postid, OnHttpResponseListener listener) {
        Map<String,Object> paramsMap=new HashMap<>();
        paramsMap.put("postid",postid);

        // 0 maps to add, and 1 or any other value maps to del.
        String action=type==0?"add":"del";

        String url=UrlFactory.getParamActionUrl(UrlFactory.CORE_URLS,"favorite",action,paramsMap);
        // Sent as a GET through requestBaseEntity, so postid travels in the URL and the listener
        // must not be null.
        requestBaseEntity(url,listener);
    }

    /**
     * 获取用户消息
     * @param maxid
     * @param listener
     */
    public void getUserMessage(int uid,int maxid,OnHttpResponseListener listener){
        Map<String,Object> paramsMap=new HashMap<>();
        // No page size is sent for user messages, unlike the system-message call.
        paramsMap.put("maxid",maxid);
        paramsMap.put("uid",uid);

        Class<UserMessageData> userMessageDataClass=UserMessageData.class;
        String url=UrlFactory.getParamActionUrl(UrlFactory.CORE_URLS, "comment","getUser",paramsMap);
        requestGetHttp(userMessageDataClass,url, listener);
    }

    /**
     * 获取系统消息
     * @param maxid
     * @param pageSize
     * @param listener
     */
    public void getSystemMessage(@IntRange(from = 0) int maxid,@IntRange(from = 1) int pageSize, @NonNull OnHttpResponseListener listener){
        Map<String,Object> paramsMap=new HashMap<>();
        paramsMap.put("maxid",maxid);
        paramsMap.put("pagesize",pageSize);

        Class<SystemMessageData> systemMessageDataClass=SystemMessageData.class;
        String url=UrlFactory.getParamActionUrl(UrlFactory.CORE_URLS, "announcement","get",paramsMap);
        requestGetHttp(systemMessageDataClass,url, listener);
    }

    /**
     * 系统消息清除
     * @param listener
     */
    public void clearSystemMessage(@NonNull OnHttpResponseListener listener){
        Class<BaseEntity> baseEntityClass=BaseEntity.class;
        // No parameters, and clearing is sent as a GET.
        String url=UrlFactory.getParamActionUrl(UrlFactory.CORE_URLS, "announcement","clear",null);
        requestGetHttp(baseEntityClass,url, listener);
    }

    /**
     * 获取用户邦答
     * @param uid
     * @param maxid
     * @param listener
     */
    public void getUserBengDa(int uid,int maxid,OnHttpResponseListener listener){
        Map<String,Object> paramsMap=new HashMap<>();
        paramsMap.put("uid",uid);
        paramsMap.put("maxid",maxid);
        // Fixed page of 10. As in getFavorite, only maxid 0 reads the cache first.
        paramsMap.put("pagesize",10);

        String url=UrlFactory.getParamActionUrl(UrlFactory.CORE_URLS, "post","getByUid",paramsMap);
        if (maxid==0) {
            requestGetCacheHttp(ListBdData.class,url,listener);
        }else{
            requestGetHttp(ListBdData.class,url, listener);
        }
    }

    /**
     * 更新用户device为
     */
    public void updateUserDeviceId() {
        Map<String,Object> paramsMap=new HashMap<>();
        // The id is read from stored config under device_id, so whatever value was saved last is
        // sent.
        paramsMap.put("device_id",BdConfig.getStringByKey("device_id"));
        String url=UrlFactory.getParamActionUrl(UrlFactory.CORE_URLS, "user","updateDeviceId",paramsMap);
        // An empty listener is passed rather than null because requestBaseEntity's wrapper calls
        // its listener without a null check. Results and failures are ignored.
        requestBaseEntity(url,new OnHttpResponseListener(){
            @Override
            public void onSucces(Object response,boolean isCache) {

            }

            @Override
            public void onError(String error) {

            }

            @Override
            public void onNetDisconnect() {

            }
        });
    }

    /**
     * 更新大区信息
     * @param mapData
     * @param id
     * @param listener
     */
    public void updateAreaInfo(Map<String, Object> mapData, int id, OnHttpResponseListener listener) {

        String url=UrlFactory.getParamActionUrl(UrlFactory.CORE_URLS,"prefecture","edit",null);

        Map<String,Object> paramsMap=new HashMap<>();
        // Same JSON fields encoding as updateInfo, plus the id of the area being edited.
        paramsMap.put("fields",new JSONObject(mapData).toString());
        paramsMap.put("id",id);
        requestPostHttp(paramsMap,BaseEntity.class,url,listener);
    }

    /**
     * 删除个人邦答
     * @param id
     * @param listener
     */
    public void deleteBengDa(int id, OnHttpResponseListener listener){
        Map<String,Object> paramsMap=new HashMap<>();
        paramsMap.put("id",id);

        Class<BaseEntity> baseEntityClass=BaseEntity.class;
        // GET with the post id in the URL. The reply is a plain BaseEntity status.
        String url=UrlFactory.getParamActionUrl(UrlFactory.CORE_URLS, "post","del",paramsMap);
        requestGetHttp(baseEntityClass,url, listener);

    }
}
