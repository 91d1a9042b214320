/*
 * Reads and adds comments on a post through a shared instance. Both getComment overloads end in
 * one GET to the comment/getPost action, parsed as CommentData; the shorter overload fills in the
 * order value floor. addComment sends its four values as query parameters on a GET to comment/add
 * and parses the reply as AddCommentData.
 */
package com.dalnobex.bengda.http;

import com.dalnobex.bengda.BengDaApplication;
import com.dalnobex.bengda.entity.AddCommentData;
import com.dalnobex.bengda.entity.CommentData;
import com.dalnobex.bengda.http.httpinterface.OnHttpResponseListener;

import java.util.HashMap;

public class CommentHttpManager extends XyHttpManage {


    private static CommentHttpManager mCommentHttpManager;

    /**
     * Created on the first call from the base class's static mApplication and returned unchanged
     * afterwards.
     */
    public static CommentHttpManager getInstance() {
        if (mCommentHttpManager == null) {
            mCommentHttpManager = new CommentHttpManager(mApplication);
        }
        return mCommentHttpManager;
    }


    public CommentHttpManager(BengDaApplication mApplication) {
        super(mApplication);
    }

    /**
     * 获取评论
     *
     * @param postID   帖子编号
     * @param page     分页
     * @param pageSize 分页数量
     * @param listener 回调
     */
    public void getComment(int postID, int page, int pageSize, final OnHttpResponseListener listener) {
        // Delegates with orderBy set to floor, so the URLs from the two overloads differ only in
        // the order value.
        getComment(postID, page, pageSize, "floor", listener);

    }

    /**
     * 获取评论
     *
     * @param postID   帖子编号
     * @param page     分页
     * @param pageSize 分页数量
     * @param orderBy  排序
     * @param listener 回调
     */
    public void getComment(int postID, int page, int pageSize, final String orderBy, final OnHttpResponseListener listener) {
        HashMap<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("postid", postID);
        paramsMap.put("page", page);
        paramsMap.put("pagesize", pageSize);
        paramsMap.put("order", orderBy);
        String url = UrlFactory.getParamActionUrl(UrlFactory.CORE_URLS, "comment", "getPost", paramsMap);
        requestGetHttp(CommentData.class, url, listener);

    }

    /**
     * 发表评论
     *
     * @param postID          回复的帖子编号
     * @param content         回复内容
     * @param type            回复类型
     * @param parentCommentId 回复评论id
     * @param listener        回调
     */
    public void addComment(int postID, String content, int type, final int parentCommentId, final OnHttpResponseListener listener) {
        HashMap<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("postid", postID);
        paramsMap.put("content", content);
        paramsMap.put("type", type);
        paramsMap.put("parent_commid", parentCommentId);
        // The content goes in the URL query, URL-encoded by UrlFactory, rather than in a POST body
        // as in BengDaHttpManage.sendComment.
        String url = UrlFactory.getParamActionUrl(UrlFactory.CORE_URLS, "comment", "add", paramsMap);
        requestGetHttp(AddCommentData.class, url, listener);

    }

}
