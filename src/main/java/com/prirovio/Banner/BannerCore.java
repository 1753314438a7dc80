/*
 * Chooses which banner from AdState.banners to show next, sends the banner list request and
 * prefetches the next banner's HTML file. All state is static in AdState: the banner list,
 * currentIndex, requestAllowed and the last connection state. selectActiveBanner returns -1 while
 * a request is outstanding or right after the connection state changes, and otherwise walks the
 * list to the next banner not yet marked used. The class is also an AsyncTask whose background
 * work only sends the request.
 */
package com.prirovio.Banner;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Pair;

import com.prirovio.data.AdEnums;
import com.prirovio.data.AdState;
import com.prirovio.data.AdStorage;
import com.prirovio.network.BannerDownloader;
import com.prirovio.network.BannerRequestTask;
import com.prirovio.network.ConnectionHelper;
import com.prirovio.util.AppUtils;

import java.util.ArrayList;

public  class BannerCore  extends AsyncTask {

    /**
     * Holds whatever instance startInstance created last; startInstance does not execute it.
     */
    static public BannerCore sharedInstance = null;

    /**
     * Scans circularly from myIndex and returns the first unused banner, -1 for an empty list, or
     * -2 when every banner is used. With 4 banners, myIndex 3 and banner 3 used, indexes 3 and 0
     * are checked and 0 is returned. myIndex may equal the list size, since callers pass
     * currentIndex + 1; the modulo wraps it to 0.
     */
    static private int nextBannerIndex(int myIndex)
    {
        if(AdState.banners.size()==0)
            return -1;
        for(int i=0; i<AdState.banners.size(); i++)
        {
            int index=(i+myIndex)%AdState.banners.size();
            if(!AdState.banners.get(index).used)
                return index;
        }
        return -2;
    }

    static public BannerCore startInstance()
    {
        sharedInstance = new BannerCore();
        return sharedInstance;
    }

    /**
     * Marks every banner whose url matches, not only the first; an empty url is ignored and any
     * exception, for example from a null url, is swallowed.
     */
    static public void markBannerUsed(String url)
    {
        try {
            if(url.equals(""))
                return;
            for(int i=0; i<AdState.banners.size(); i++)
            {
                if(AdState.banners.get(i).url.equals(url))
                {
                    AdState.banners.get(i).used=true;
                }
            }
        }
        catch (Exception e)
        {}

    }

    /**
     * Clears requestAllowed, so selectActiveBanner returns -1 until it is set again, and clears
     * firstBannerDisplayed, so the next first display is timed again.
     */
    static public void sendBannerRequest()
    {
        AdState.requestAllowed = false;
        AdState.firstBannerDisplayed = false;
        ArrayList<String> params = new ArrayList<>();
        params.add("gb3");
        try {
            AppUtils.logInfo("Send_to_Server_Async", "banner core");
            // The connection helper is refreshed before its setting is read and encoded into the
            // request.
            ConnectionHelper.refresh();
            // Parameter order is fixed: the "gb3" tag first, then the encoded connection setting,
            // then request parameters 1 to 17.
            params.add(AppUtils.encodeValue(AppUtils.getSetting(AdEnums.CONNECTION_SETTING)));
            params.add(AdState.requestParam1);
            params.add(AdState.requestParam2);
            params.add(AdState.requestParam3);
            params.add(AdState.requestParam4);
            params.add(AdState.requestParam5);
            params.add(AdState.requestParam6);
            params.add(AdState.requestParam7);
            params.add(AdState.requestParam8);


            params.add(AdState.requestParam9);
            params.add(AdState.requestParam10);
            params.add(AdState.requestParam11);
            params.add(AdState.requestParam12);
            params.add(AdState.requestParam13);
            // Parameters 14 and 17 are turned into strings by concatenation with an empty string.
            params.add(""+AdState.requestParam14);
            params.add(AdState.requestParam15);
            params.add(AdState.requestParam16);
            params.add(""+AdState.requestParam17);

            BannerRequestTask bannerRequestTask = new BannerRequestTask("banner_request", params, true, false);
            // From API 11 the task runs on the thread pool instead of the serial default executor,
            // so it does not wait behind other AsyncTasks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)// API 11
                bannerRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                bannerRequestTask.execute();

        } catch (Exception e) {
            AppUtils.logError("install_apk ", e);

        }
    }

    /**
     * With 3 unused banners and currentIndex 1, an unchanged connection returns 2; a changed
     * connection always returns -1, and any state other than connect or disconnect also falls
     * through to -1.
     */
    static public int selectActiveBanner()
    {
        try {
            if (!AdState.requestAllowed) {
                AdState.currentIndex = -1;
                return AdState.currentIndex;
            }

            AdEnums.ConnectionState cState = AppUtils.getConnectionState();

            if (cState != AdState.lastConnectionState) {
                AdState.lastConnectionState = cState;
                AdState.requestAllowed = false;
                // A change resets requestAllowed; a disconnect notifies storage, while a reconnect
                // sends a fresh request.
                if (cState == AdEnums.ConnectionState.disconnect) {

                    AdStorage.AdStorageEvents.notifyDisconnect("");

                } else if (cState == AdEnums.ConnectionState.connect) {

                    sendBannerRequest();
                }
                AdState.currentIndex = -1;
                return AdState.currentIndex;
            } else if (cState == AdEnums.ConnectionState.connect) {
                if (AdState.banners.size() < 1) {
                    AdState.currentIndex = -1;
                    return AdState.currentIndex;
                } else {
                    AdState.currentIndex = nextBannerIndex(AdState.currentIndex + 1);
                    return AdState.currentIndex;
                }
            } else if (cState == AdEnums.ConnectionState.disconnect) {

                if (AdState.banners.size() < 1) {
                    AdState.currentIndex = -1;
                    return AdState.currentIndex;
                } else {
                    AdState.currentIndex = nextBannerIndex(AdState.currentIndex + 1);//service has banner
                    return AdState.currentIndex;
                }

            }
        }catch (Exception e)
        {
            AppUtils.logError("install_apk ", e);
        }

        AdState.currentIndex = -1;
        return AdState.currentIndex;
    }

    /**
     * Prefetches the banner that will follow the current one, only when its bannerType is -1 and
     * no .html file exists yet at its storage path; errors are swallowed.
     */
    static public void downloadBanner()
    {
        try
        {
            int downloadIndex = nextBannerIndex(AdState.currentIndex + 1);
            if(downloadIndex<0)
                return;
            if (AdState.banners.get(downloadIndex).bannerType != -1)
                return;
            String path = AdState.getBannerPath(AdState.banners.get(downloadIndex).fileName);
            if (!path.toLowerCase().endsWith(".html")) {
                path = path + ".html";
            }
            if (AppUtils.fileExists(path))//banner file is already there
                return;
            ArrayList<Pair<String, String>> downloadList = new ArrayList<>();
            // The downloader gets the remote url and the stored file name; the .html suffix is
            // only added for the existence check above.
            downloadList.add(new Pair<>(AdState.banners.get(downloadIndex).url, AdState.banners.get(downloadIndex).fileName));
            BannerDownloader bd = new BannerDownloader(AdEnums.BannerPlacement.banner);
            bd.download(downloadList);
        }
        catch (Exception e)
        {}
    }

    /**
     * Runs sendBannerRequest off the UI thread when the task is executed.
     */
    @Override
    protected Object doInBackground(Object[] objects) {
        sendBannerRequest();
        AppUtils.logInfo("getJson", "Banner_Core");
        return null;
    }
}
