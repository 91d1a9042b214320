/*
 * Lists, adds and removes favourite posts through a shared instance. Each call is a plain GET
 * whose query carries at most a postid. The list reply parses as FavoriteData; add and delete
 * replies are read only as BaseEntity.
 */
package com.dalnobex.bengda.http;

import com.dalnobex.bengda.BengDaApplication;
import com.dalnobex.bengda.entity.BaseEntity;
import com.dalnobex.bengda.entity.FavoriteData;
import com.dalnobex.bengda.http.httpinterface.OnHttpResponseListener;

import java.util.HashMap;

public class FavoriteHttpManager extends XyHttpManage {


    private static FavoriteHttpManager mFavoriteHttpManager;

    /**
     * Created on the first call from the base class's static mApplication and reused afterwards.
     */
    public static FavoriteHttpManager getInstance() {
        if (mFavoriteHttpManager == null) {
            mFavoriteHttpManager = new FavoriteHttpManager(mApplication);
        }
        return mFavoriteHttpManager;
    }


    public FavoriteHttpManager(BengDaApplication mApplication) {
        super(mApplication);
    }

    public void getFavorite(final OnHttpResponseListener listener) {
        String url = UrlFactory.getParamActionUrl(UrlFactory.CORE_URLS, "favorite", "get", null);
        requestGetHttp(FavoriteData.class, url, listener);

    }

    public void addFavorite(int postID, final OnHttpResponseListener listener) {
        HashMap<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("postid", postID);
        String url = UrlFactory.getParamActionUrl(UrlFactory.CORE_URLS, "favorite", "add", paramsMap);
        requestGetHttp(BaseEntity.class, url, listener);

    }

    public void deleteAllFavorite(final OnHttpResponseListener listener) {
        // Reuses deleteFavorite with postid 0, so the URL ends in &postid=0; no separate action
        // exists for removing everything.
        deleteFavorite(0, listener);
    }

    public void deleteFavorite(int postID, final OnHttpResponseListener listener) {
        HashMap<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("postid", postID);
        String url = UrlFactory.getParamActionUrl(UrlFactory.CORE_URLS, "favorite", "del", paramsMap);
        requestGetHttp(BaseEntity.class, url, listener);

    }

}
