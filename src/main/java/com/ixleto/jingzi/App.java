package com.ixleto.jingzi;

import android.app.Application;

public class App extends Application{
    /**
     * Adds nothing beyond the platform default, but Android requires the super call.
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }

}
