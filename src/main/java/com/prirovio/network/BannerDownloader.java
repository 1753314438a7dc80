/*
 * Fetches banner pages into the app's files directory on one new background thread per call, so
 * that a banner of type -1 can later be shown from its file. Each entry is a (url, fileName) pair.
 * Entries are fetched one after another, and one that fails is logged and skipped while the rest
 * still download.
 */
package com.prirovio.network;

import android.util.Pair;

import com.prirovio.data.AdEnums;
import com.prirovio.data.AdState;
import com.prirovio.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

public class BannerDownloader {

    private final AdEnums.BannerPlacement placement;

    public BannerDownloader(AdEnums.BannerPlacement placement) {
        this.placement = placement;
    }

    // Saves each (url, fileName) page in the background, where loadBanner looks for it.
    public void download(final ArrayList<Pair<String, String>> downloadList) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (Pair<String, String> page : downloadList) {
                    String path = AdState.getBannerPath(page.second);
                    // A name such as "second" becomes second.html, the file the banner is later
                    // loaded from. A name already ending in .html, in any letter case, is kept as
                    // it is.
                    if (!path.toLowerCase().endsWith(".html")) {
                        path = path + ".html";
                    }
                    try {
                        // Written aside first, so that a half-saved page is never taken for the banner.
                        File part = new File(path + ".part");
                        InputStream input = new URL(page.first).openStream();
                        OutputStream output = new FileOutputStream(part);
                        // Copies in 4096-byte chunks until read returns -1 at the end of the
                        // stream.
                        byte[] buffer = new byte[4096];
                        int length;
                        while ((length = input.read(buffer)) != -1) {
                            output.write(buffer, 0, length);
                        }
                        input.close();
                        output.close();
                        part.renameTo(new File(path));
                        AppUtils.logInfo("download ", placement + " " + path);
                    } catch (Exception e) {
                        AppUtils.logError("download ", e);
                    }
                }
            }
        }).start();
    }
}
