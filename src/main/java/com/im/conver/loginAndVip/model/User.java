/*
 * Plain holder for the current account, created at login and kept by UserManager; after
 * construction only the VIP flag can change.
 */
package com.im.conver.loginAndVip.model;

/**
 * The signed-in user as UserManager keeps it. Login type "1" is a name-and-password login.
 */
public class User {

    private String loginType;
    private String username;
    private String nickName;
    /**
     * False for every new User until setVip is called.
     */
    private boolean vip;

    /**
     * RegisterActivity passes the login name as both username and nickName.
     */
    public User(String loginType, String username, String nickName) {
        this.loginType = loginType;
        this.username = username;
        this.nickName = nickName;
    }

    public String getLoginType() {
        return loginType;
    }

    public String getUsername() {
        return username;
    }

    public String getNickName() {
        return nickName;
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }
}
