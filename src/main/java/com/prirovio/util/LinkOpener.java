/*
 * Turns a banner's link request into a started activity, logged with its placement and ad id.
 */
package com.prirovio.util;

import android.content.Intent;
import android.net.Uri;

import com.prirovio.data.AdEnums;
import com.prirovio.data.AdState;

public class LinkOpener {

    // Starts the activity for a banner's link: the action on the data address, limited to
    // appPackage when one is given.
    public void open(String action, String data, String appPackage, AdEnums.BannerPlacement placement,
                     boolean flag, Object extra, int code, String adId) {
        Intent intent = new Intent(action, Uri.parse(data));
        if (!appPackage.equals(""))
            intent.setPackage(appPackage);
        // appContext need not be an activity, and starting an activity from any other context
        // requires this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppUtils.logInfo("open_link ", placement + " ad " + adId + ": " + data);
        AdState.appContext.startActivity(intent);
    }
}
