/*
 * Static calls the app makes into the ad SDK. Pandora handles its settings, interstitial, end
 * splash and app list, and BannerCore handles the banners. InitializeAds has to run before
 * ShowBanner, because the banner part reads its files, preferences and network state through the
 * context that call stores.
 */
package com.garrora.corona;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

import com.prirovio.Banner.BannerCore;
import com.prirovio.Banner.ad;
import com.prirovio.Pandora;
import com.prirovio.data.AdState;

/**
 * The app's one door to the ad SDK: Pandora for its settings, interstitial, end splash and app
 * list, and the banner part for the banners.
 */
public class Ad {

    public static void InitializePandora(Context context) {
        Pandora.init(context);
    }

    public static void InitializeAds(Context context) {
        // AdState.getBannerPath, AppUtils.getSetting and the connectivity check all dereference
        // this context, so it is set before BannerCore.startInstance runs.
        AdState.appContext = context;
        BannerCore.startInstance();
    }

    public static void ShowBanner(Activity activity, RelativeLayout relativeLayout) {
        relativeLayout.addView(new ad(activity));
    }

    public static void ShowEndSplash() {
        Pandora.get().showEndSplash();
    }

    public static void ShowAppList() {
        Pandora.get().showAppList();
    }

    public static void ShowInterstitial(Context context) {
        Pandora.get().showInterstitial(context);
    }
}
