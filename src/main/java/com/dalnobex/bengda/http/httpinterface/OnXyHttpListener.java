/*
 * Request outcome callbacks whose success passes a BaseEntity instead of a plain Object.
 */
package com.dalnobex.bengda.http.httpinterface;

import com.dalnobex.bengda.entity.BaseEntity;

public interface OnXyHttpListener
{
	public void onSucces(BaseEntity backData);

	public void onError(String error);

	public void onNetDisconnect();
}
