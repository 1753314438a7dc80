package com.garrora.corona;

import android.app.Application;

public class Apps extends Application {

    @Override
    public void onCreate() {
        // Runs once per process, before any activity is created.
        super.onCreate();
        // Be sure to install Pandora at first.
        Ad.InitializePandora(this);
        // Then install the ads.
        Ad.InitializeAds(this);

    }
}
