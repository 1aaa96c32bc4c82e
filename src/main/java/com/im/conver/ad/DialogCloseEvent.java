package com.im.conver.ad;

/**
 * Posted by loadLoopAd when no ad is requested, or when the requested ad closes or fails to load;
 * AdActivity then runs onAdFinished.
 */
public class DialogCloseEvent {
}
