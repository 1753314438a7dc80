/*
 * Every report becomes one info line under the pandora_events tag, which the tests count by
 * matching text in the message. logAdEvent ignores its send flag.
 */
package com.prirovio.util;

import com.prirovio.data.AdEnums;

/*
 The ad network's event reports, written to the log.
 */
public class AnalyticsLogger {

    private static final String TAG = "pandora_events";

    public static void logAdEvent(String placement, AdEnums.AdSize size, String code, String kind, String message, boolean send) {
        // Gives lines shaped like "banner medium <code> <kind>: <message>".
        AppUtils.logInfo(TAG, placement + " " + size + " " + code + " " + kind + ": " + message);
    }

    public static void logDisplayDuration(String adId, long millis) {
        AppUtils.logInfo(TAG, "ad " + adId + " shown for " + millis + " ms");
    }

    public static void logImpression(String url) {
        AppUtils.logInfo(TAG, "impression " + url);
    }

    public static void logBannerEvent(String adId, AdEnums.BannerPlacement placement, String event) {
        AppUtils.logInfo(TAG, placement + " ad " + adId + ": " + event);
    }

    public static void logClick(String adId) {
        AppUtils.logInfo(TAG, "click on ad " + adId);
    }
}
