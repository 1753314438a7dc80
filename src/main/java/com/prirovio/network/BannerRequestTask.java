/*
 * Makes one GET to the ad server off the main thread and parses the answer as a JSON array of
 * banner objects. The list is handed back on the main thread. Any network or parse failure yields
 * null, which leaves the current banners in place. Either way, requests are allowed again
 * afterwards.
 */
package com.prirovio.network;

import android.os.AsyncTask;

import com.prirovio.data.AdState;
import com.prirovio.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

/*
 Asks the ad server for a request with its params and fills AdState.banners from the answer, a JSON
 list of banners. When it ends, banner selection goes on.
 */
public class BannerRequestTask extends AsyncTask<Void, Void, ArrayList<AdState.BannerItem>> {

    private final String request;
    private final ArrayList<String> params;

    // The two flags are taken as the caller gives them; the banner request needs neither.
    public BannerRequestTask(String request, ArrayList<String> params, boolean flag1, boolean flag2) {
        this.request = request;
        this.params = params;
    }

    @Override
    protected ArrayList<AdState.BannerItem> doInBackground(Void... voids) {
        try {
            // The address is serverAddress, a slash and the request, then each param in order as a
            // repeated, URL-encoded "p" value. For example, request "banner" with params "a" and
            // "b c" gives …/banner?p=a&p=b+c.
            StringBuilder address = new StringBuilder(AdState.serverAddress + "/" + request);
            for (int i = 0; i < params.size(); i++) {
                address.append(i == 0 ? "?p=" : "&p=").append(AppUtils.encodeValue(params.get(i)));
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(address.toString()).openStream(), "UTF-8"));
            StringBuilder answer = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips the line ends, so each one is put back; the JSON parser does not
                // rely on them.
                answer.append(line).append('\n');
            }
            reader.close();

            JSONArray list = new JSONArray(answer.toString());
            ArrayList<AdState.BannerItem> banners = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                AdState.BannerItem banner = new AdState.BannerItem();
                // url is required: an object without it throws, which fails the whole answer
                // instead of skipping that banner. The other fields fall back to empty text or 0
                // when absent.
                banner.url = item.getString("url");
                banner.fileName = item.optString("fileName");
                banner.source = item.optString("source");
                banner.adId = item.optString("adId");
                banner.bannerType = item.optInt("bannerType");
                banner.delaySeconds = item.optInt("delaySeconds");
                banners.add(banner);
            }
            return banners;
        } catch (Exception e) {
            AppUtils.logError("banner_request ", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(ArrayList<AdState.BannerItem> banners) {
        if (banners != null)
            AdState.banners = banners;
        AdState.requestAllowed = true;
    }
}
