/*
 * Implements every listener callback as an empty method, so callers override only the ones they
 * need.
 */
package com.dalnobex.bengda.http.httpinterface;

public class OnHttpResponseListenerAdapter implements OnHttpResponseListener
{

	@Override
	public void onSucces(Object response, boolean isCache)
	{
		
	}

	@Override
	public void onError(String error)
	{

	}

	@Override
	public void onNetDisconnect()
	{
	
	}

}
