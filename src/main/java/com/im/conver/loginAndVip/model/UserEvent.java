package com.im.conver.loginAndVip.model;

/**
 * Posted on EventBus when the user logs in or out or becomes VIP.
 */
public class UserEvent {
}
