/*
 * Stores which kind of network is up, for later reads through AppUtils.getSetting.
 */
package com.prirovio.network;

import android.content.Context;
import android.net.NetworkInfo;

import com.prirovio.data.AdEnums;
import com.prirovio.data.AdState;
import com.prirovio.util.AppUtils;

public class ConnectionHelper {

    // Keeps the current connection kind (WIFI, MOBILE, … or none) under CONNECTION_SETTING.
    public static void refresh() {
        NetworkInfo network = AppUtils.getConnectedNetwork();
        String kind = network != null ? network.getTypeName() : "none";
        // apply changes the in-memory preferences at once and saves them to disk in the
        // background.
        AdState.appContext.getSharedPreferences(AppUtils.SETTINGS, Context.MODE_PRIVATE).edit()
                .putString(AdEnums.CONNECTION_SETTING, kind).apply();
    }
}
