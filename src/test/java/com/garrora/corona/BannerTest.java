/*
 * Robolectric tests of the banner flow against a local AdServer serving pages from stubs/banners.
 * The first banner loads from the server and the second from its downloaded file. Pausing follows
 * window focus, the page's JavaScript bridge acts on the banner on show, and selection goes on
 * with no connection. Each test rebuilds the shared static state and starts MainActivity with
 * focus, so banner requests begin at once. The server is stopped after each test.
 */
package com.garrora.corona;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.prirovio.AdServer;
import com.prirovio.Banner.BannerCore;
import com.prirovio.Banner.JavascriptBridge;
import com.prirovio.Banner.ad;
import com.prirovio.data.AdState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    private AdServer server;
    private ActivityController<MainActivity> main;

    @Before
    public void startAdServer() throws Exception {
        // The banner part's state lives as long as the process; each test starts it anew.
        ad.coolBanner_base = null;
        AdState.banners = new ArrayList<>();
        AdState.currentIndex = -1;
        AdState.activeBannerCount = 0;
        AdState.requestAllowed = true;
        AdState.bannerEnabled = true;
        AdState.lastConnectionState = null;
        server = new AdServer(new File("stubs/banners"));
        // Points BannerRequestTask at this server instead of the default address.
        AdState.serverAddress = server.getAddress();
        main = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
    }

    @After
    public void stopAdServer() {
        // Focus is dropped before the server stops; the first test relies on losing focus to pause
        // the banner.
        main.windowFocusChanged(false);
        server.stop();
    }

    private static WebView webView() {
        return ad.coolBanner_base.webView;
    }

    private static String waitForUrl(String url) throws InterruptedException {
        // Polls up to 100 times at 100 ms, about ten seconds, running queued main-looper work each
        // time so posted loads happen. It returns the last loaded URL, so a timeout shows what was
        // loaded instead.
        for (int i = 0; i < 100 && !url.equals(shadowOf(webView()).getLastLoadedUrl()); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shadowOf(webView()).getLastLoadedUrl();
    }

    // What the WebView does once it has loaded a page.
    private static void pageLoaded(String url) {
        // Robolectric's WebView loads nothing, so the client's start and finish callbacks are
        // called by hand, in the order a real load gives.
        WebViewClient client = shadowOf(webView()).getWebViewClient();
        client.onPageStarted(webView(), url, null);
        client.onPageFinished(webView(), url);
    }

    private static int events(String event) {
        int count = 0;
        // Counts the log lines AnalyticsLogger wrote, so each report of the event adds one.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("pandora_events")) {
            if (item.msg.contains(event))
                count++;
        }
        return count;
    }

    @Test
    public void bannerLoadsFromTheServerMovesOnAfterItsDelayFromTheDownloadedFileAndPauses() throws Exception {
        RelativeLayout banner = main.get().findViewById(R.id.Banner);
        // The banner's static view must be the child of the first view the activity put in its
        // Banner layout.
        assertSame(ad.coolBanner_base, ((ad) banner.getChildAt(0)).getChildAt(0));

        String first = server.getAddress() + "/first.html";
        assertEquals(first, waitForUrl(first));
        // Reporting the first page as loaded starts its display time; once its delay runs out, the
        // next banner is shown.
        pageLoaded(first);

        String second = "file://" + AdState.getBannerPath("second") + ".html";
        assertEquals(second, waitForUrl(second));
        // getBannerPath("second.html") names the same file, and its text must be the stub page's,
        // so the download finished and was renamed into place.
        assertTrue(new String(Files.readAllBytes(new File(AdState.getBannerPath("second.html")).toPath())).contains("Second banner"));

        pageLoaded(second);
        // After a short wait the screen loses focus, which has to pause the banner. No banner
        // stays active, and within about a second (20 × 50 ms) banner 1's delayMillis must drop
        // below its starting 2000.
        Thread.sleep(50);
        main.windowFocusChanged(false);
        assertEquals(0, AdState.activeBannerCount);
        for (int i = 0; i < 20 && AdState.banners.get(1).delayMillis == 2000; i++) {
            Thread.sleep(50);
        }
        assertTrue(AdState.banners.get(1).delayMillis < 2000);

        // A second screen with a Banner layout that gains focus must take over the same static
        // banner view and count one active banner again.
        DisplayChapterActivity reader = Robolectric.buildActivity(DisplayChapterActivity.class,
                new Intent(main.get(), DisplayChapterActivity.class).putExtra("chapterId", 1)).setup().windowFocusChanged(true).get();
        RelativeLayout readerBanner = reader.findViewById(R.id.Banner);
        assertSame(ad.coolBanner_base, ((ad) readerBanner.getChildAt(0)).getChildAt(0));
        assertEquals(1, AdState.activeBannerCount);
    }

    @Test
    public void pageCallsActOnTheBannerOnShowAndCountTheirEvents() throws Exception {
        String first = server.getAddress() + "/first.html";
        String second = server.getAddress() + "/second.html";
        waitForUrl(first);
        // Kept here because the next call removes the bridge from the WebView.
        final JavascriptBridge pandora = (JavascriptBridge) shadowOf(webView()).getJavascriptInterface("pandora");
        // A page that the banner links to gets no bridge; the next banner has it again.
        shadowOf(webView()).getWebViewClient().shouldOverrideUrlLoading(webView(), "https://ads.test/landing");
        assertNull(shadowOf(webView()).getJavascriptInterface("pandora"));

        // InitLoad's array holds adId, seconds, impression address and click address. Complete
        // details fill banner 0 and make it current once the looper runs.
        pandora.InitLoad(new String[]{"ad7", "3", "https://ads.test/seen", "https://ads.test/click"});
        assertEquals("ad7", AdState.banners.get(0).adId);
        assertEquals(3, AdState.banners.get(0).delaySeconds);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, AdState.currentIndex);
        // onPreClick has to log exactly one First Click report.
        pandora.onPreClick();
        assertEquals(1, events("First Click"));

        // Action, data, an empty third value and a package. The call must start the link activity
        // limited to that package, log one click for ad7, then move to the second banner with the
        // bridge restored.
        pandora.openIntent(new String[]{Intent.ACTION_VIEW, "https://ads.test/offer", "", "com.example.offer"});
        Intent link = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Uri.parse("https://ads.test/offer"), link.getData());
        assertEquals("com.example.offer", link.getPackage());
        assertEquals(1, events("click on ad ad7"));
        assertEquals(second, waitForUrl(second));
        assertNotNull(shadowOf(webView()).getJavascriptInterface("pandora"));

        // Details that lack the impression address change the banner.
        pandora.InitLoad(new String[]{"ad8", "3"});
        assertEquals(first, waitForUrl(first));

        // The page's CloseAds moves to the next banner and is reported as changed by the user.
        pandora.CloseAds();
        assertEquals(second, waitForUrl(second));
        assertEquals(1, events("BannerChangedByUser"));

        // Plain text leaves the banner unused. The same text inside tags marks it used and brings
        // the first banner back.
        pandora.processHTML("Second banner");
        assertFalse(AdState.banners.get(1).used);
        pandora.processHTML("<html><body>Second banner</body></html>");
        assertTrue(AdState.banners.get(1).used);
        assertEquals(first, waitForUrl(first));

        // The page's calls come on the bridge's own thread; closed, the banner leaves the screen.
        ad container = (ad) ((RelativeLayout) main.get().findViewById(R.id.Banner)).getChildAt(0);
        Thread bridge = new Thread(new Runnable() {
            @Override
            public void run() {
                pandora.closeBanner();
            }
        });
        bridge.start();
        bridge.join();
        // A second of looper time lets the bridge's posted work reach the main thread. After it,
        // the static view is cleared, the container has no height, banners are off and one kill
        // report is logged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(ad.coolBanner_base);
        assertEquals(0, container.getHeight());
        assertFalse(AdState.bannerEnabled);
        assertEquals(1, events("BannerKilledByUser"));
    }

    @Test
    public void withTheConnectionLostSelectionGoesOnWithTheBannersAtHand() throws Exception {
        waitForUrl(server.getAddress() + "/first.html");
        ConnectivityManager connectivity = (ConnectivityManager) main.get().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // With no active network, getConnectedNetwork returns null and the connection state
        // becomes disconnect.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        // Selection first gives -1, then index 0 once the first page has started and finished.
        assertEquals(-1, BannerCore.selectActiveBanner());
        // A page may still start while selection waits.
        pageLoaded(server.getAddress() + "/first.html");
        assertEquals(0, BannerCore.selectActiveBanner());
    }
}
