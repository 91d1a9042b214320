package com.dalnobex.bengda.entity;

import com.google.gson.Gson;

/**
 * A user as the server sends it; key is the session key and is only filled in the login reply.
 * sex: 1 男, 2 女, 0 not set. sign_times counts the days checked in.
 */
public class UserInfo {
    int uid;
    String key;
    String nickname;
    String sign;
    String avatar;
    int sex;
    int sign_times;
    int follow_num;
    int fans_num;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getKey() {
        return key;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getSexString() {
        return sex == 1 ? "男" : sex == 2 ? "女" : "";
    }

    public int getSign_times() {
        return sign_times;
    }

    public void setSign_times(int sign_times) {
        this.sign_times = sign_times;
    }

    public int getFollow_num() {
        return follow_num;
    }

    public void setFollow_num(int follow_num) {
        this.follow_num = follow_num;
    }

    public int getFans_num() {
        return fans_num;
    }

    public void setFans_num(int fans_num) {
        this.fans_num = fans_num;
    }

    /**
     * An empty or malformed text gives null.
     */
    public static UserInfo toUserinfo(String str) {
        try {
            return new Gson().fromJson(str, UserInfo.class);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * A null user gives "", which is how a logout clears the stored account.
     */
    public static String tojson(UserInfo userInfo) {
        if (userInfo == null) {
            return "";
        }
        return new Gson().toJson(userInfo);
    }

    @Override
    public String toString() {
        return "UserInfo{" +
                "uid=" + uid +
                ", nickname='" + nickname + '\'' +
                ", sign='" + sign + '\'' +
                ", avatar='" + avatar + '\'' +
                ", sex=" + sex +
                ", sign_times=" + sign_times +
                ", follow_num=" + follow_num +
                ", fans_num=" + fans_num +
                '}';
    }
}
