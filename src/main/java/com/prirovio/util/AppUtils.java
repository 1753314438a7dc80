/*
 * Helpers shared by the banner part: logging with trimmed tags, file checks, URL encoding, and
 * preferences and connectivity lookups through AdState.appContext. It also checks banner details
 * and page text.
 */
package com.prirovio.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.prirovio.data.AdEnums;
import com.prirovio.data.AdState;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AppUtils {

    // The preferences file that holds the banner part's settings.
    public static final String SETTINGS = "pandora";

    public static void logInfo(String tag, String message) {
        // Callers pass tags with a trailing space, such as "download "; trimming keeps the log tag
        // exact for filters like the tests' pandora_events.
        Log.i(tag.trim(), message);
    }

    public static void logError(String tag, Exception e) {
        // The message is the exception's toString, and the stack trace is attached.
        Log.e(tag.trim(), "" + e, e);
    }

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    // A banner that is not of the downloaded kind (bannerType -1) loads from its url.
    public static boolean isBannerCached(int index) {
        // Throws IndexOutOfBoundsException when index is outside banners.
        return AdState.banners.get(index).bannerType != -1;
    }

    public static String encodeValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so in practice this fallback is not reached.
            return value;
        }
    }

    public static String getSetting(String key) {
        // Returns empty text when the key was never stored.
        return AdState.appContext.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getString(key, "");
    }

    // The active network when it is connected, else null.
    public static NetworkInfo getConnectedNetwork() {
        ConnectivityManager manager = (ConnectivityManager) AdState.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected() ? network : null;
    }

    public static AdEnums.ConnectionState getConnectionState() {
        if (getConnectedNetwork() != null)
            return AdEnums.ConnectionState.connect;
        return AdEnums.ConnectionState.disconnect;
    }

    // A banner's details are complete once it has its id, its display time and its impression address.
    public static boolean isItemValid(AdState.BannerItem item) {
        // For example, adId ad8 with 3 seconds but no impression address fails; the tests expect
        // that to change the banner.
        return !item.adId.equals("") && item.delaySeconds > 0 && !item.impressionUrl.equals("");
    }

    // A page that rendered gives its text; one shown as raw markup still holds its tags.
    public static boolean isHtmlPayload(String text) {
        // (?s) lets "." match line breaks, so a tag on any line counts. "Second banner" fails,
        // while the same text wrapped in html and body tags matches.
        return text != null && text.matches("(?s).*<[a-zA-Z/!][^>]*>.*");
    }
}
