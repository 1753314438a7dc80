/*
 * Shows banners in a WebView and rotates through them on a timer. resumeBanner and pauseBanner
 * count the hosts showing the banner in AdState.activeBannerCount; the first resume starts a
 * refresh thread that asks, once per second, for a banner while none is selected. Every request
 * for a new banner goes through the handler, so showNextBanner, selection and loading run on the
 * handler's thread. When a page finishes, a display timer sleeps for the banner's delay, logs
 * duration and impression, and asks for the next banner; an interrupted timer logs the partial
 * time and keeps the remainder. Timestamps, indexes and delays are shared static fields in
 * AdState.
 */
package com.prirovio.Banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.prirovio.data.AdEnums;
import com.prirovio.data.AdState;
import com.prirovio.util.AnalyticsLogger;
import com.prirovio.util.AppUtils;

public class CoolBannerView extends RelativeLayout {

    private Context appContext = null;
    public WebView webView = null;
    /**
     * volatile so the refresh thread sees running being cleared by the other threads.
     */
    protected volatile Boolean running = false;
    protected DisplayTimerThread displayTimer = new DisplayTimerThread();
    protected RefreshThread refreshThread = new RefreshThread();
    /**
     * Start point for the first-display delay measured in loadBanner.
     */
    public static long loadStartTime = 0L;
    /**
     * Cleared by a load error and set again when a page starts; onPageFinished starts the timer
     * only while it is true.
     */
    private static boolean pageReady = true;

    public CoolBannerView(Context context) {
        super(context);
        initWebView(context);
    }

    private void initWebView(Context context) {

        appContext = context;
        setBackgroundColor(Color.TRANSPARENT);
        if(webView==null)
        webView = new WebView(context.getApplicationContext());
        webView.setFocusable(false);
        webView.setFocusableInTouchMode(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setJavaScriptEnabled(true);

        // The script injected in onPageFinished calls the bridge under this "pandora" name.
        webView.addJavascriptInterface(new JavascriptBridge(context), "pandora");

        webView.setWebViewClient(new BannerWebViewClient());

        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_INSET);
        webView.setBackgroundColor(Color.TRANSPARENT);
        // Banner pages are always fetched fresh rather than from the WebView cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        addView(webView);

    }


    /**
     * Waiting means at least one host is showing the banner but no banner is selected.
     */
    private boolean isWaitingForBanner() {

        if (AdState.activeBannerCount != 0 && AdState.currentIndex == -1)
            return true;
        else
            return false;
    }

    /**
     * On a valid index the banner is loaded and the refresh loop is stopped: interrupt only wakes
     * its sleep, clearing running ends the loop. Otherwise the view is hidden and the refresh loop
     * keeps polling.
     */
    private void showNextBanner() {

        AdState.currentIndex = BannerCore.selectActiveBanner();

        if (AdState.currentIndex > -1 && AdState.currentIndex < AdState.banners.size()) {

            loadBanner(AdState.currentIndex);
            refreshThread.interrupt();
            running = false;
        } else {

            webView.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Only the last host to pause stops the timer and the refresh loop; earlier pauses just lower
     * the count.
     */
    public void pauseBanner() {
        AppUtils.logInfo("coolBanner_reporter ", "pause active_banner_counter = " + AdState.activeBannerCount);
        try {
            AdState.activeBannerCount--;
            if (AdState.activeBannerCount == 0) {
                displayTimer.interrupt();
                running = false;
            }

        } catch (Exception e) {
            AppUtils.logInfo("coolBanner_errors ", "check_pause " + e);

        }

    }


    /**
     * A cached banner loads from its url. Otherwise the local .html file is used if present; a
     * missing file falls back to the url unless the banner's source is "offline", in which case
     * the banner is marked used and skipped.
     */
    public void loadBanner(int bannerIndex) {
        try {

            String path = "";

            if (AppUtils.isBannerCached(bannerIndex)) {
                path = AdState.banners.get(bannerIndex).url;
            } else {
                path = AdState.getBannerPath(AdState.banners.get(bannerIndex).fileName);
                if (!path.toLowerCase().endsWith(".html")) {
                    path = path + ".html";
                }
                if (!AppUtils.fileExists(path)&& !AdState.banners.get(bannerIndex).source.equals("offline"))//banner is not downloaded yet
                    path = AdState.banners.get(bannerIndex).url;
                else {
                    if (AppUtils.fileExists(path))
                        path = "file://" + path;//banner is downloaded
                    else {
                        onBannerDone(true, bannerIndex);
                        return;
                    }
                }
            }

            // The bridge is added again because shouldOverrideUrlLoading removes it when a page
            // navigates away.
            webView.addJavascriptInterface(new JavascriptBridge(appContext), "pandora");
            webView.loadUrl(path);
            // Only the first display after a banner request is timed, and only a delay over 5000
            // ms is logged.
            if (!AdState.firstBannerDisplayed) {
                long delay = System.currentTimeMillis() - loadStartTime;
                if (delay > 5000)
                    AnalyticsLogger.logAdEvent(AdEnums.BannerPlacement.banner.toString(), AdEnums.AdSize.medium, "1008", "ad", "fisrt banner display delay in millisecs : " + delay, false);
                AdState.firstBannerDisplayed = true;
            }


        } catch (Exception e) {
            AppUtils.logError("install_apk ", e);
        }

    }


    /**
     * Stops the display timer, optionally marks the banner used, and posts to the handler so the
     * next banner is chosen on the handler's thread. With markUsed false, an index of -1 never
     * touches the list.
     */
    public void onBannerDone(Boolean markUsed, int index) {

        displayTimer.interrupt();
        if (markUsed)
            AdState.banners.get(index).used = true;
        Message msg = handler.obtainMessage();
        msg.obj = "";
        handler.sendMessage(msg);
    }


    /**
     * After an uninterrupted sleep the full display is logged and the next banner requested. When
     * interrupted, the elapsed time is subtracted from delayMillis so a later timer sleeps only
     * the rest: a 10000 ms delay interrupted 4000 ms after resuming leaves 6000 ms.
     */
    protected class DisplayTimerThread extends Thread {

        public void run() {
            try {
                // No host is showing the banner, so nothing is timed.
                if (AdState.activeBannerCount <= 0)
                    return;

                if (AdState.banners.get(AdState.currentIndex).delayMillis > 0) {

                    Thread.sleep(AdState.banners.get(AdState.currentIndex).delayMillis);
                }

                AdState.lastStopTime = System.currentTimeMillis();
                AnalyticsLogger.logDisplayDuration(AdState.banners.get(AdState.currentIndex).adId, (AdState.lastStopTime - AdState.lastResumeTime));
                AnalyticsLogger.logImpression(AdState.banners.get(AdState.currentIndex).impressionUrl);
                Message msg = handler.obtainMessage();
                msg.obj = "";
                handler.sendMessage(msg);


            } catch (InterruptedException e) {

                AdState.lastStopTime = System.currentTimeMillis();
                // When the stop time is not after the resume time, nothing is logged and the
                // remaining delay is left unchanged.
                if (AdState.lastStopTime <= AdState.lastResumeTime)
                    return;
                AnalyticsLogger.logDisplayDuration(AdState.banners.get(AdState.currentIndex).adId, (AdState.lastStopTime - AdState.lastResumeTime));
                AnalyticsLogger.logImpression(AdState.banners.get(AdState.currentIndex).impressionUrl);
                AdState.banners.get(AdState.currentIndex).delayMillis = AdState.banners.get(AdState.currentIndex).delayMillis - (AdState.lastStopTime - AdState.lastResumeTime);


            } catch (Exception e) {

            }
        }
    }


    /**
     * Only the first host to resume, when the count is 0, restarts the loops; the timer starts
     * only if a banner is already selected. Every call stamps the resume time and raises the
     * count.
     */
    public void resumeBanner() {
        AppUtils.logInfo("coolBanner_reporter ", "resume active_banner_counter = " + AdState.activeBannerCount);
        try {

            if (AdState.activeBannerCount == 0)//start display banners again
            {
                running = true;


                if (AdState.currentIndex > -1) {
                    displayTimer = new DisplayTimerThread();
                    displayTimer.start();

                }
                // A finished Thread cannot be started again, so a new instance replaces it.
                if(!refreshThread.isAlive())
                {
                    refreshThread = new RefreshThread();
                    refreshThread.start();
                }


            }
            AdState.lastResumeTime = System.currentTimeMillis();
            AdState.activeBannerCount++;


        } catch (Exception e) {
            AppUtils.logInfo("coolBanner_errors ", "check_resume " + e);
        }


    }



    protected class RefreshThread extends Thread {

        public void run() {

            while (running) {
                try {

                    if (isWaitingForBanner() ) {

                        Message msg = handler.obtainMessage();
                        msg.obj = "";
                        handler.sendMessage(msg);
                    }
                    // Polls once per second until running is cleared.
                    Thread.sleep(1000);

                } catch (InterruptedException e) {

                }
            }
        }
    }





    /**
     * Created without a Looper, the handler uses the looper of the thread that builds the view, so
     * messages from the timer and refresh threads run showNextBanner there.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            showNextBanner();
        }
    };


    final class BannerWebViewClient extends WebViewClient {
        @Override
        public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            view.removeJavascriptInterface("pandora");
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            AppUtils.logInfo("loading_webview ", "on error");
            pageReady = false;
            onBannerDone(false, -1);

            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            // Each page start resets the remaining delay to the banner's full delaySeconds and
            // clears both timestamps.
            if (AdState.currentIndex > -1)
                AdState.banners.get(AdState.currentIndex).delayMillis = 1000 * AdState.banners.get(AdState.currentIndex).delaySeconds;
            AdState.lastResumeTime = 0L;
            AdState.lastStopTime = 0L;
            AppUtils.logInfo("loading_webview ", "on start " + url);
            pageReady = true;
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            try {
                AppUtils.logInfo("loading_webview ", "on finished");
                // Passes the page's text to the bridge's processHTML, which can reject the banner.
                webView.loadUrl("javascript:window.pandora.processHTML(document.getElementsByTagName('html')[0].textContent);");
                if (url.equals("about:blank")) {
                    return;
                }

                // On a good load the delay is reset, a timer starts if none is alive, the view is
                // shown and the following banner is prefetched.
                if (pageReady) {
                    AdState.lastResumeTime = System.currentTimeMillis();
                    AdState.banners.get(AdState.currentIndex).delayMillis = 1000 * AdState.banners.get(AdState.currentIndex).delaySeconds;
                    if (!displayTimer.isAlive()) {
                        displayTimer = new DisplayTimerThread();
                        displayTimer.start();
                    }
                    webView.setVisibility(View.VISIBLE);
                    BannerCore.downloadBanner();
                    return;

                }
            }
            catch (Exception e)
            {}


        }
    }

    @Override
    protected void onAttachedToWindow() {
        try {
            super.onAttachedToWindow();

            // The banner is fixed at 320 by 48 dp converted with the screen density: density 2
            // gives 640 by 96 pixels.
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            float scale = getContext().getResources().getDisplayMetrics().density;
            int width = (int) (320 * scale);
            int height = (int) (48 * scale);
            layoutParams.width = width;
            layoutParams.height = height;
            setMeasuredDimension(layoutParams.width, layoutParams.height);
            setLayoutParams(layoutParams);
        } catch (Exception e) {
            AppUtils.logError("install_apk ", e);
        }
    }

}
