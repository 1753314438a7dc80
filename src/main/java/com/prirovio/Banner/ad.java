/*
 * One CoolBannerView is shared by every ad layout in the app and kept in a static field. Gaining
 * window focus makes a layout the current host: it resumes the banner and moves the view into
 * itself, and losing focus pauses it. The bridge reaches these hosts through AdState.currentAdView
 * to advance or remove the banner.
 */
package com.prirovio.Banner;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.prirovio.data.AdState;
import com.prirovio.util.AppUtils;

/*
 Layout container for the shared banner; the banner view is moved into
 whichever instance currently has window focus.
 */
public class ad extends RelativeLayout {

    /**
     * Created once by the first layout that initializes while banners are enabled, and cleared by
     * killBanner.
     */
    public static CoolBannerView coolBanner_base = null;

    public ad(Context context) {
        super(context);

        initBanner(context);
    }


    public ad(Context context, AttributeSet attrs) {
        super(context, attrs);

        initBanner(context);
    }

    public ad(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initBanner(context);
    }

    /**
     * Hides the banner's web view; when no banner exists the exception is swallowed.
     */
    public static void invis_at_first() {
        try {
            coolBanner_base.webView.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
        }
    }

    /**
     * With banners disabled no banner view is created, so later focus changes only log the null
     * reference.
     */
    private void initBanner(Context context) {

        setBackgroundColor(Color.TRANSPARENT);
        if (AdState.debugMode)
            setBackgroundColor(Color.RED);
        if (!AdState.bannerEnabled)
            return;
        AdState.appContext = context.getApplicationContext();
        if (coolBanner_base == null) {
            coolBanner_base = new CoolBannerView(context.getApplicationContext());
        }


    }

    /**
     * Moves to the next banner without marking the current one used.
     */
    public void changeAd() {
        try {
            coolBanner_base.onBannerDone(false, -1);
        } catch (Exception e) {
        }
    }

    /**
     * Pauses, detaches and drops the shared banner and disables banners, so later layouts do not
     * create a new one.
     */
    public void killBanner()
    {
        try{
        coolBanner_base.pauseBanner();
        try {
            ((ViewGroup) coolBanner_base.getParent()).removeView(coolBanner_base);
        }
        catch(Exception e){}
        coolBanner_base=null;
        AdState.bannerEnabled=false;
        }
        catch(Exception e)
        {}
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus)
    {
        try {
            // The view is removed from its old host before addView, because a view with a parent
            // cannot be added again.
            if (hasWindowFocus) {
                AdState.currentAdView = this;
                coolBanner_base.resumeBanner();
                try {
                    ((ViewGroup) coolBanner_base.getParent()).removeView(coolBanner_base);
                }
                catch(Exception e){}
                addView(coolBanner_base);
            } else {
                coolBanner_base.pauseBanner();
            }
        }
        catch (Exception e)
        {
            AppUtils.logInfo("onwindow",""+e);
        }
        super.onWindowFocusChanged(hasWindowFocus);
    }

}
