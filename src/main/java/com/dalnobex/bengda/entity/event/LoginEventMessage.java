/*
 * Immutable event that carries whether the user is now logged in.
 */
package com.dalnobex.bengda.entity.event;

public class LoginEventMessage {
    public final boolean isLogin;

    public LoginEventMessage(boolean isLogin){
        this.isLogin = isLogin;
    }
}
