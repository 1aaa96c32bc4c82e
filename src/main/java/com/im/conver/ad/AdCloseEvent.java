/*
 * Empty marker event telling the screen that opened an ad gate it may now proceed.
 */
package com.im.conver.ad;

public class AdCloseEvent {
}
