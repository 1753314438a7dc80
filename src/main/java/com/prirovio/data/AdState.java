/*
 * Process-wide static state that the request task, downloader, connection helpers and banner core
 * read and write without locking. It outlives every activity, so the tests reset it before each
 * run.
 */
package com.prirovio.data;

import android.content.Context;
import android.view.View;

import java.io.File;
import java.util.ArrayList;

/*
 Shared state of the banner part: the banners the ad server gave, the one on show and the timing.
 */
public class AdState {

    // The ad server's address: a setting, pointed at the server that answers banner requests.
    public static String serverAddress = "http://localhost:8080";

    /**
     * Replaced whole by BannerRequestTask.onPostExecute when a request succeeds; currentIndex and
     * isBannerCached index into it.
     */
    public static ArrayList<BannerItem> banners = new ArrayList<>();
    /**
     * The tests reset it to -1 and expect a banner's position in banners once that banner is
     * shown.
     */
    public static int currentIndex = -1;
    /**
     * The tests expect 0 once the screen holding the banner loses window focus, and 1 when another
     * screen gains it.
     */
    public static int activeBannerCount = 0;
    public static boolean firstBannerDisplayed = false;
    public static long lastStopTime = 0L;
    public static long lastResumeTime = 0L;
    public static boolean bannerEnabled = true;
    public static boolean debugMode = false;
    public static View currentAdView = null;
    /**
     * Has to be set (Ad.InitializeAds) before getBannerPath, the settings helpers or the
     * connectivity check run.
     */
    public static Context appContext = null;
    /**
     * Set back to true when a banner request ends, whatever its outcome, and when the connection
     * drops.
     */
    public static boolean requestAllowed = true;
    public static AdEnums.ConnectionState lastConnectionState = null;

    public static String requestParam1 = "";
    public static String requestParam2 = "";
    public static String requestParam3 = "";
    public static String requestParam4 = "";
    public static String requestParam5 = "";
    public static String requestParam6 = "";
    public static String requestParam7 = "";
    public static String requestParam8 = "";
    public static String requestParam9 = "";
    public static String requestParam10 = "";
    public static String requestParam11 = "";
    public static String requestParam12 = "";
    public static String requestParam13 = "";
    public static int requestParam14 = 0;
    public static String requestParam15 = "";
    public static String requestParam16 = "";
    public static int requestParam17 = 0;

    /**
     * Resolves inside the app's private files directory: fileName "second" gives filesDir/second,
     * and BannerDownloader then adds ".html".
     */
    public static String getBannerPath(String fileName) {
        return new File(appContext.getFilesDir(), fileName).getPath();
    }

    public static class BannerItem {
        public String url = "";
        public String fileName = "";
        public String source = "";
        public String adId = "";
        public String impressionUrl = "";
        public String clickUrl = "";
        public String extraInfo = "";
        public String extraData = "";
        public int delaySeconds = 0;
        /**
         * The tests see it start at 2000 for the second banner and fall below that after focus is
         * lost, so it holds the display time still left.
         */
        public long delayMillis = 0L;
        // -1: the banner is downloaded and shown from its file; any other kind loads from its url.
        public int bannerType = 0;
        public boolean used = false;
        public boolean shouldMarkUsed = false;
    }
}
