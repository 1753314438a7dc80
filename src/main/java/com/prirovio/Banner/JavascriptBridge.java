/*
 * Methods a banner page calls through the "pandora" JavaScript interface. They report banner
 * metadata, clicks and closes into the current entry of AdState.banners, log analytics, and ask
 * the current ad host to switch or remove the banner. Every call acts on AdState.currentIndex at
 * the time of the call, and most failures are swallowed.
 */
package com.prirovio.Banner;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.prirovio.data.AdEnums;
import com.prirovio.data.AdState;
import com.prirovio.util.AnalyticsLogger;
import com.prirovio.util.AppUtils;
import com.prirovio.util.LinkOpener;

public class JavascriptBridge {
    /**
     * The context argument is ignored.
     */
    public JavascriptBridge(Context c) {
        Log.d("adad_interface_test", "constructore ");
    }

    @JavascriptInterface
    public void closeBanner() {
        try {
            AdState.bannerEnabled = false;
            // The page calls on the bridge's thread; the banner view is taken out on the UI thread.
            AdState.currentAdView.post(new Runnable() {
                @Override
                public void run() {
                    ((ad) AdState.currentAdView).killBanner();
                }
            });
            int bannerIndex = AdState.currentIndex;
            if (!AdState.debugMode) {
                AnalyticsLogger.logBannerEvent(AdState.banners.get(bannerIndex).adId, AdEnums.BannerPlacement.banner, "BannerKilledByUser");
            }
        } catch (Exception e) {
            AppUtils.logError("install_apk ", e);
        }

    }

    @JavascriptInterface
    public void openIntent(String[] params) {
        String action, data, adId = "", appPackage = "";
        try {
            action = params[0];
            data = params[1];
        } catch (Exception e) {
            return;
        }
        try {
            adId = params[2];
        } catch (Exception e) {
        }
        try {
            appPackage = params[3];
        } catch (Exception e) {
        }

        try {
            Log.d("adad_interface_test", "open intent");
            // A non-empty id from the page replaces the banner's adId before the click is logged.
            if (!adId.equals(""))
                AdState.banners.get(AdState.currentIndex).adId = adId;
            AnalyticsLogger.logClick(AdState.banners.get(AdState.currentIndex).adId);
            if (!AdState.banners.get(AdState.currentIndex).clickUrl.equals("")) {
                AnalyticsLogger.logImpression(AdState.banners.get(AdState.currentIndex).clickUrl);
            }
            LinkOpener linkOpener = new LinkOpener();
            linkOpener.open(action, data, appPackage, AdEnums.BannerPlacement.banner, false, null, -1, AdState.banners.get(AdState.currentIndex).adId);
            // Banners flagged shouldMarkUsed are marked by url, so every entry with the same url
            // is skipped afterwards; the host then moves to the next banner.
            if (AdState.banners.get(AdState.currentIndex).shouldMarkUsed) {
                BannerCore.markBannerUsed(AdState.banners.get(AdState.currentIndex).url);
            }

            ((ad) AdState.currentAdView).changeAd();
        } catch (Exception e) {
        }
    }

    @JavascriptInterface
    public void onPreClick() {

        int bannerIndex = AdState.currentIndex;
        if (!AdState.debugMode) {
            AnalyticsLogger.logBannerEvent(AdState.banners.get(bannerIndex).adId, AdEnums.BannerPlacement.banner, "First Click");
        }
    }

    @JavascriptInterface
    public void InitLoad(String[] params) {
        AppUtils.logInfo("loading_webview ", "InitLoad");

        int bannerIndex;
        try {
            bannerIndex = AdState.currentIndex;
        } catch (Exception e) {
            AppUtils.logError("install_apk ", e);
            return;
        }

        try {
            if (!params[0].equals(""))
                AdState.banners.get(bannerIndex).adId = params[0];
            try {

                AdState.banners.get(bannerIndex).delaySeconds = Integer.parseInt(params[1]);
            } catch (Exception e) {
            }
            try {
                AdState.banners.get(bannerIndex).impressionUrl = params[2];
            } catch (Exception e) {

            }
            try {
                AdState.banners.get(bannerIndex).clickUrl = params[3];
            } catch (Exception e) {

            }
            try {
                AdState.banners.get(bannerIndex).extraInfo = params[4];
            } catch (Exception e) {

            }
            try {
                AdState.banners.get(bannerIndex).extraData = params[5];
            } catch (Exception e) {

            }
            // A valid banner stays on screen; an invalid one makes the host advance at once.
            if (AppUtils.isItemValid(AdState.banners.get(bannerIndex)))
                return;
            ((ad) AdState.currentAdView).changeAd();
        } catch (Exception e) {
        }


    }

    @JavascriptInterface
    public void CloseAds() {
        try {
            ((ad) AdState.currentAdView).changeAd();
            int bannerIndex = AdState.currentIndex;
            if (!AdState.debugMode) {
                AnalyticsLogger.logBannerEvent(AdState.banners.get(bannerIndex).adId, AdEnums.BannerPlacement.banner, "BannerChangedByUser");
            }
        } catch (Exception e) {
            AppUtils.logError("install_apk ", e);
        }
    }

    @JavascriptInterface
    public void processHTML(String html) {
        try {
            AppUtils.logInfo("html ", html);
            if (AppUtils.isHtmlPayload(html)) {
                AdState.banners.get(AdState.currentIndex).used = true;
                ((ad) AdState.currentAdView).changeAd();
            }
        } catch (Exception e) {
        }

    }

}
