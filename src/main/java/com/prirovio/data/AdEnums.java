/*
 * Shared enum values and the preferences key for the banner part; the placement and size names
 * show up as text in log lines.
 */
package com.prirovio.data;

public class AdEnums {

    // Settings key under which ConnectionHelper keeps the current connection kind.
    public static final String CONNECTION_SETTING = "connection";

    public enum BannerPlacement {
        banner
    }

    public enum AdSize {
        medium
    }

    public enum ConnectionState {
        connect, disconnect
    }
}
