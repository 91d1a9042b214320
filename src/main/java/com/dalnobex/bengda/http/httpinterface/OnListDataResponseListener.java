/*
 * Listener tied to a request id that turns each callback into a numeric state (1 success, 2 error,
 * 3 disconnect) passed to onResponse; on success it then hands the data to onNormal.
 */
package com.dalnobex.bengda.http.httpinterface;

/**
 * onNormal：成功
 * 
 * onResponse：返回的状态
 * 
 */
public abstract class OnListDataResponseListener implements OnHttpResponseListener
{

	public final int back_error = 2;// 错误
	public final int back_success = 1;// 正确
	public final int back_disconnect = 3;// 网络断开
	private int reqId;

	public OnListDataResponseListener(int reqId)
	{
		this.reqId = reqId;
	}

	public int getReqId()
	{
		return reqId;
	}

	@Override
	public void onSucces(Object response, boolean isCache)
	{
		// The state is reported before the data, so onResponse always runs ahead of onNormal.
		onResponse(back_success);
		onNormal(response, isCache);

	}

	@Override
	public void onError(String error)
	{
		onResponse(back_error);
	}

	@Override
	public void onNetDisconnect()
	{
		onResponse(back_disconnect);
	}

	public abstract void onResponse(int state);// 返回的状态

	public abstract void onNormal(Object object, boolean isCache);// 请求正常返回， 只要有数据就可以直接取出来，什么都不用做

}
