/*
 * Launches MainActivity under Robolectric against a local banner server, then prints the chapter
 * titles the list has laid out and the URL last loaded into the banner's WebView.
 */
package com.garrora.corona;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.prirovio.AdServer;
import com.prirovio.Banner.ad;
import com.prirovio.data.AdState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, as Android runs it: the ad server stand-in on loopback, the manifest's Apps,
 * then MainActivity with window focus. Prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        AdServer server = new AdServer(new File("stubs/banners"));
        // Set before the activity is built, so anything that reads the address while the activity
        // is created sees the loopback server.
        AdState.serverAddress = server.getAddress();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Runs the tasks already posted to the main looper, so posted work such as the list's
        // layout is done before the children are counted.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("Chapter: " + ((TextView) list.getChildAt(i).findViewById(R.id.textViewChapterTitle)).getText());
        }
        String banner = null;
        // Polls at most 50 times at 100 ms, about five seconds, because the banner answer arrives
        // off the main thread. If nothing loads, it prints "Banner: null".
        for (int i = 0; i < 50 && banner == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            banner = shadowOf(ad.coolBanner_base.webView).getLastLoadedUrl();
        }
        System.out.println("Banner: " + banner);
        server.stop();
    }
}
