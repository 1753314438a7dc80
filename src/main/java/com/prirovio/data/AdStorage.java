/*
 * Hook the banner part calls when the connection drops; it logs the reason and reopens requests.
 */
package com.prirovio.data;

import com.prirovio.util.AppUtils;

public class AdStorage {

    public static class AdStorageEvents {

        // The connection dropped: no request can be sent, so selection goes on with the banners at hand.
        public static void notifyDisconnect(String reason) {
            AppUtils.logInfo("connection ", "disconnect " + reason);
            AdState.requestAllowed = true;
        }
    }
}
