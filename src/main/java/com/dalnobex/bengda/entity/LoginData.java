package com.dalnobex.bengda.entity;

/**
 * Login reply: d.userinfo is the user, whose key is the new session key.
 */
public class LoginData extends BaseEntity {
    LoginData.D d;

    public LoginData.D getD() {
        return d;
    }

    @Override
    public String toString() {
        return "LoginData{" +
                "d=" + d +
                '}';
    }

    public static class D {
        UserInfo userinfo;

        public UserInfo getUserinfo() {
            return userinfo;
        }

        @Override
        public String toString() {
            return "D{" +
                    "userinfo=" + userinfo +
                    '}';
        }
    }
}
