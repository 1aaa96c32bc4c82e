package com.im.conver.ad;

/**
 * Posted by loadLoopAd when no ad is requested; AdActivity then runs onAdFinished.
 */
public class DialogCloseEvent {
}
