/*
 * Shows a toggle whose image mirrors the stored flag, and flips the flag on each tap.
 */
package com.ixleto.jingzi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/**
 * 个性化推荐: one switch for personalised recommendations, kept as "btn1" in the "lvjing" store.
 */
public class GeXingHuaActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gexinghua);
        final PrefStore prefStore = new PrefStore(this, "lvjing");
        findViewById(R.id.settings_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        final ImageView toggle = findViewById(R.id.gexinghua_toggle);
        // The first image comes from the stored value, so the screen reopens in its saved state.
        toggle.setBackgroundResource(prefStore.isBtn1() ? R.drawable.toggle_on : R.drawable.toggle_off);
        toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the stored value rather than a local copy, so the toggle follows the
                // store, then writes the flag and redraws from the same computed value.
                boolean on = !prefStore.isBtn1();
                prefStore.setBtn1(on);
                toggle.setBackgroundResource(on ? R.drawable.toggle_on : R.drawable.toggle_off);
            }
        });
    }
}
