/*
 * Initialises ToastUtil with this Application in onCreate, before any activity starts.
 */
package com.ixleto.jingzi;

import android.app.Application;

public class App extends Application{
    @Override
    public void onCreate() {
        super.onCreate();
        ToastUtil.init(this);
    }

}
