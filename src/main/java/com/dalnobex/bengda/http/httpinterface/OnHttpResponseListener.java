/*
 * Callbacks for a request's outcome: data with a cache flag, an error message, or a disconnect.
 */
package com.dalnobex.bengda.http.httpinterface;

public interface OnHttpResponseListener {
	public void onSucces(Object response, boolean isCache);// 成功并且有数据返回

	public void onError(String error);// 友好的错误提示

	public void onNetDisconnect();
}
