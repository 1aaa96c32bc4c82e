/*
 * Holds the signed-in user in memory and mirrors it to a private SharedPreferences file as Gson
 * JSON under one key. The single instance loads the saved user when it is first created. login,
 * logout and setVip write through at once, and refresh re-reads the file.
 */
package com.im.conver.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.im.conver.App;
import com.im.conver.loginAndVip.model.User;

/**
 * Keeps the signed-in user in SharedPreferences.
 */
public class UserManager {

    private static final String PREFS = "user";
    private static final String KEY_USER = "user";
    private static UserManager instance;

    private final Gson gson = new Gson();
    /**
     * Null means signed out. isLoggedIn and isVip read only this in-memory copy, never the file.
     */
    private User user;

    private UserManager() {
        refresh();
    }

    public static UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return App.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Reloads the saved user, or none.
     */
    public void refresh() {
        String json = prefs().getString(KEY_USER, null);
        user = json == null ? null : gson.fromJson(json, User.class);
    }

    public boolean isLoggedIn() {
        return user != null;
    }

    public boolean isVip() {
        return user != null && user.isVip();
    }

    /**
     * Returns the held object itself, so changes made to it are saved only when login or setVip
     * next writes it.
     */
    public User getUser() {
        return user;
    }

    /**
     * Keeps the given user as the signed-in one.
     */
    public void login(User user) {
        this.user = user;
        prefs().edit().putString(KEY_USER, gson.toJson(user)).apply();
    }

    public void logout() {
        user = null;
        prefs().edit().remove(KEY_USER).apply();
    }

    /**
     * Marks the signed-in user VIP and saves it.
     */
    public void setVip(boolean vip) {
        if (user != null) {
            user.setVip(vip);
            login(user);
        }
    }
}
