/*
 * Partial listener that prints errors to standard output, ignores disconnects, and leaves onSucces
 * to subclasses.
 */
package com.dalnobex.bengda.http.httpinterface;

public abstract class AbstractHttpRepsonse implements OnHttpResponseListener {


    @Override
    public void onError(String error) {
        System.out.println("error = " + error);
    }

    @Override
    public void onNetDisconnect() {

    }
}
