/*
 * Hosts one MainFragment in main_container and lets the back key go through the visible web page's
 * history before leaving.
 */
package com.ixleto.jingzi.cpu.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.ixleto.jingzi.cpu.R;
import com.ixleto.jingzi.cpu.fragment.MainFragment;

/**
 * The news screen: the channel tabs of MainFragment. Back first goes back in the current page's
 * history.
 */
public class MainTTActivity extends FragmentActivity {
    private MainFragment mainFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tt);
        mainFragment = MainFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, mainFragment).commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // goBackIfPossible returns true when it used the key; otherwise back falls through to the
        // default handling, which closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && mainFragment.getCurrentWebFragment().goBackIfPossible(keyCode)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
