/*
 * Builds request URLs for the core post, area, search and comment actions and hands them to the
 * inherited request helpers, each of which parses the reply into an entity class named at the
 * call. Every method puts its query values in a map, lets UrlFactory.getParamActionUrl turn them
 * into c=, a= and sorted key=value pairs on a randomly chosen core host, then picks GET, cached
 * GET or POST. Two paged lists send page 1 through requestGetCacheHttp and later pages through
 * requestGetHttp. One shared instance comes from getInstance, and joinArea alone adds behaviour of
 * its own by posting an EventBus message after success.
 */
package com.dalnobex.bengda.http;

import com.dalnobex.bengda.BengDaApplication;
import com.dalnobex.bengda.entity.AreaData;
import com.dalnobex.bengda.entity.AreaInfoData;
import com.dalnobex.bengda.entity.BaseEntity;
import com.dalnobex.bengda.entity.BengDaInfoData;
import com.dalnobex.bengda.entity.CommentData;
import com.dalnobex.bengda.entity.HomeAttenData;
import com.dalnobex.bengda.entity.HotSearchData;
import com.dalnobex.bengda.entity.JoinAreaData;
import com.dalnobex.bengda.entity.ListBdData;
import com.dalnobex.bengda.entity.SendBdData;
import com.dalnobex.bengda.entity.SendCommentData;
import com.dalnobex.bengda.entity.event.CreateAreaEventMessage;
import com.dalnobex.bengda.http.httpinterface.AbstractHttpRepsonse;
import com.dalnobex.bengda.http.httpinterface.OnHttpResponseListener;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class BengDaHttpManage extends XyHttpManage {

    /**
     * Created lazily by getInstance and reused by every later caller.
     */
    private static BengDaHttpManage mBengDaHttpManage;

    /**
     * Builds the instance on the first call from the base class's static mApplication; later calls
     * return the same object.
     */
    public static BengDaHttpManage getInstance() {
        if (mBengDaHttpManage == null) {
            mBengDaHttpManage = new BengDaHttpManage(mApplication);
        }
        return mBengDaHttpManage;
    }

    public BengDaHttpManage(BengDaApplication mApplication) {
        super(mApplication);
    }

    /**
     * Page size is fixed at 10. For page 2 the URL ends in
     * ?c=index&a=recommend&page=2&pagesize=10, because UrlFactory sorts the keys and page comes
     * before pagesize.
     */
    public void homeRecommend(int page, final AbstractHttpRepsonse listener) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("page", page);
        paramsMap.put("pagesize", 10);
        final String url = UrlFactory.getParamActionUrl(UrlFactory.CORE_URLS, "index", "recommend", paramsMap);
        if (page == 1) { //第一页需要缓存
             requestGetCacheHttp(ListBdData.class, url, listener);
        } else {
            requestGetHttp(ListBdData.class, url, listener);
        }
    }

    public void homeAttention(OnHttpResponseListener listener) {
        final String url = UrlFactory.getParamActionUrl(UrlFactory.CORE_URLS, "index", "attention", null);
        requestGetCacheHttp(HomeAttenData.class, url, listener);
    }


    /**
     * The URL carries no query values; every field the caller puts in paramsMap travels in the
     * POST body, and the reply is parsed as SendBdData.
     */
    public void sendBengDa(Map<String, Object> paramsMap, OnHttpResponseListener listener) {
        final String url = UrlFactory.getParamActionUrl(UrlFactory.CORE_URLS, "post", "publish", null);
        requestPostHttp(paramsMap, SendBdData.class, url, listener);
    }

    public void joinArea(int id, int type, final OnHttpResponseListener listener) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("id", id);
        // Only type 1 joins; any other value, such as 0 or 2, quits.
        String action = type == 1 ? "join" : "quit";

        final String url = UrlFactory.getParamActionUrl(UrlFactory.CORE_URLS, "prefecture", action, paramsMap);
        // The caller's listener is wrapped so that a success also posts CreateAreaEventMessage on
        // the default EventBus for subscribers to react to the changed membership. The event is
        // posted after the listener runs, and also when listener is null; errors and disconnects
        // are only forwarded and post nothing.
        requestGetHttp(BaseEntity.class, url, new OnHttpResponseListener() {
            @Override
            public void onSucces(Object response, boolean isCache) {
                if (listener != null) {
                    listener.onSucces(response, isCache);
                }
                EventBus.getDefault().post(new CreateAreaEventMessage());
            }

            @Override
            public void onError(String error) {
                if (listener != null) {
                    listener.onError(error);
                }
            }

            @Override
            public void onNetDisconnect() {
                if (listener != null) {
                    listener.onNetDisconnect();
                }
            }
        });
    }


    public void getUserJoinArea(OnHttpResponseListener listener) {
        // No parameters are needed, so getActionUrl is used directly; it gives the same URL that
        // getParamActionUrl would give with a null map.
        final String url = UrlFactory.getActionUrl(UrlFactory.CORE_URLS, "prefecture", "getUserJoin");
        requestGetCacheHttp(JoinAreaData.class, url, listener);
    }

    public void hotArea(int page, OnHttpResponseListener listener) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("page", page);
        paramsMap.put("pagesize", 10);
        final String url = UrlFactory.getParamActionUrl(UrlFactory.CORE_URLS, "circle", "hotPrefecture", paramsMap);
        if (page == 1) { //第一页需要缓存
            requestGetCacheHttp(AreaData.class, url, listener);
        } else {
            requestGetHttp(AreaData.class, url, listener);
        }
    }

    /**
     * The query text is URL-encoded inside UrlFactory, so spaces and non-ASCII characters reach
     * the server escaped.
     */
    public void search(String q, OnHttpResponseListener listener) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("q", q);
        final String url = UrlFactory.getParamActionUrl(UrlFactory.CORE_URLS, "search", "post", paramsMap);
        requestGetHttp(ListBdData.class, url, listener);
    }

    /**
     * igj is always sent as 1; id, igpi and maxid come from the caller and are sorted into the
     * query by key.
     */
    public void getAreaInfo(int id, int igpi, int maxid, OnHttpResponseListener listener) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("id", id);
        paramsMap.put("igpi", igpi);
        paramsMap.put("igj", 1);
        paramsMap.put("maxid", maxid);

        final String url = UrlFactory.getParamActionUrl(UrlFactory.CORE_URLS, "post", "getByPrefectrureId", paramsMap);
        requestGetHttp(AreaInfoData.class, url, listener);
    }

    public void searchArea(String q, OnHttpResponseListener listener) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("q", q);
        final String url = UrlFactory.getParamActionUrl(UrlFactory.CORE_URLS, "search", "prefecture", paramsMap);
        requestGetHttp(AreaData.class, url, listener);
    }

    /**
     * As in sendBengDa, the URL has no query values and the caller's map is the POST body; the
     * reply is read only as BaseEntity.
     */
    public void createArea(Map<String, Object> paramsMap, OnHttpResponseListener listener) {
        final String url = UrlFactory.getParamActionUrl(UrlFactory.CORE_URLS, "prefecture", "add", null);
        requestPostHttp(paramsMap, BaseEntity.class, url, listener);
    }

    /**
     * Always goes through the cache-capable GET, as homeAttention, getUserJoinArea, hotSearch and
     * getBengInfo also do.
     */
    public void areaInterest(OnHttpResponseListener listener) {
        final String url = UrlFactory.getParamActionUrl(UrlFactory.CORE_URLS, "prefecture", "interest", null);
        requestGetCacheHttp(AreaData.class, url, listener);
    }

    public void hotSearch(OnHttpResponseListener listener) {
        final String url = UrlFactory.getParamActionUrl(UrlFactory.CORE_URLS, "search", "hot", null);
        requestGetCacheHttp(HotSearchData.class, url, listener);
    }

    public void postLike(int postid, OnHttpResponseListener listener) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("postid", postid);
        String url = UrlFactory.getParamActionUrl(UrlFactory.CORE_URLS, "post", "like", paramsMap);
        // requestBaseEntity is used instead of naming an entity class; postid is the only query
        // value.
        requestBaseEntity(url, listener);
    }

    /**
     * Unlike CommentHttpManager.getComment, no pagesize is sent, and order is passed through
     * exactly as given.
     */
    public void getComment(int postid, int page, String order, OnHttpResponseListener listener) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("postid", postid);
        paramsMap.put("page", page);
        paramsMap.put("order", order);
        String url = UrlFactory.getParamActionUrl(UrlFactory.CORE_URLS, "comment", "getPost", paramsMap);
        requestGetHttp(CommentData.class, url, listener);
    }

    /**
     * Reaches the same comment/add action that CommentHttpManager.addComment calls by GET, but
     * here the three values go in the POST body and the reply parses as SendCommentData.
     */
    public void sendComment(String content, int postid, int parent_commid, OnHttpResponseListener listener) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("postid", postid);
        paramsMap.put("parent_commid", parent_commid);
        paramsMap.put("content", content);
        String url = UrlFactory.getParamActionUrl(UrlFactory.CORE_URLS, "comment", "add", null);
        requestPostHttp(paramsMap, SendCommentData.class, url, listener);

    }

    public void getBengInfo(int postid, OnHttpResponseListener listener) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("postid", postid);
        String url = UrlFactory.getParamActionUrl(UrlFactory.CORE_URLS, "post", "item", paramsMap);
        requestGetCacheHttp(BengDaInfoData.class, url, listener);
    }


}
