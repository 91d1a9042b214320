package com.dalnobex.bengda.entity;

/**
 * SMS code reply: d.captchaKey goes back to the server as p3 of the phone login.
 */
public class AuthCodeData extends BaseEntity {
    AuthCodeData.D d;

    public AuthCodeData.D getD() {
        return d;
    }

    @Override
    public String toString() {
        return "AuthCodeData{" +
                "d=" + d +
                '}';
    }

    public static class D {
        String captchaKey;

        public String getCaptchaKey() {
            return captchaKey;
        }

        @Override
        public String toString() {
            return "D{" +
                    "captchaKey='" + captchaKey + '\'' +
                    '}';
        }
    }
}
