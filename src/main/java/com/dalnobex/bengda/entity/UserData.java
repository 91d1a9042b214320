/*
 * Response carrying one UserInfo in d, reachable either as a public field or through getD.
 */
package com.dalnobex.bengda.entity;

public class UserData extends BaseEntity {
    public UserInfo d;

    public UserInfo getD() {
        return d;
    }

    public void setD(UserInfo d) {
        this.d = d;
    }
}
