/*
 * Adds to EmptySettingsActivity's screen a click handler that flips the stored nine-grid flag and
 * swaps the toggle's background to match.
 */
package com.ixleto.jingzi;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/**
 * Settings opened from the camera screens. Unlike EmptySettingsActivity, where the camera
 * permission is missing, the nine-grid toggle here switches the grid overlay.
 */
public class SettingsActivity extends EmptySettingsActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final PrefStore prefStore = new PrefStore(this, "lvjing");
        // The view comes from the layout set in EmptySettingsActivity.onCreate, so super.onCreate
        // must run first.
        final ImageView gridToggle = findViewById(2131165511);
        gridToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon and the preference flip together, as for the sound toggle.
                boolean shown = !prefStore.isShownInNineGrid();
                // Writes the flag before changing the icon, so the image always shows what was
                // saved.
                prefStore.setShownInNineGrid(shown);
                gridToggle.setBackgroundResource(shown ? 2131099866 : 2131099865);
            }
        });
    }
}
