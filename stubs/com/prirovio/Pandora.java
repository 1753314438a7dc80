package com.prirovio;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

/*
 STAND-IN for the ad network's client, an ad service that is not rebuilt here. It shows nothing and
 reaches no network: it answers "nothing ready, no ads" until a test's or a run's own code gives
 it values, and keeps and logs each show request it gets.
 */
public class Pandora {

    private static Pandora instance = new Pandora();

    public int splashCode = 0;
    public int applistCode = 0;
    public boolean exchangeAds = false;
    // null while the ad network has not answered.
    public Boolean applistStatus = null;
    public Boolean spacialApplist = null;
    public String rateAddress = null;
    public String shareAddress = null;
    // The show requests it got, in order: "interstitial", "endSplash", "appList".
    public final ArrayList<String> requests = new ArrayList<>();

    public static void init(Context context) {
        instance = new Pandora();
    }

    public static Pandora get() {
        return instance;
    }

    private void request(String kind) {
        Log.i("Pandora", "show " + kind);
        requests.add(kind);
    }

    public void showInterstitial(Context context) {
        request("interstitial");
    }

    public void showEndSplash() {
        request("endSplash");
    }

    public void showAppList() {
        request("appList");
    }

    public boolean showExchangeAds() {
        return exchangeAds;
    }

    public int get_Splash_Code() {
        return splashCode;
    }

    public int get_Applist_Code() {
        return applistCode;
    }

    public boolean is_ApplistStatus_Ready() {
        return applistStatus != null;
    }

    public boolean get_ApplistStatus() {
        return applistStatus;
    }

    public boolean is_SpacialApplist_Ready() {
        return spacialApplist != null;
    }

    public boolean get_spacialApplist() {
        return spacialApplist;
    }

    public boolean is_RateAddress_Ready() {
        return rateAddress != null;
    }

    public String get_RateAddress() {
        return rateAddress;
    }

    public boolean is_ShareAddress_Ready() {
        return shareAddress != null;
    }

    public String get_ShareAddress() {
        return shareAddress;
    }
}
