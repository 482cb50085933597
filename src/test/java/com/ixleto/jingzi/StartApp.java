/*
 * A runner rather than a check, with no assertions. It sets up the CameraDevice shadow, picks the
 * first intent and follows up to five screens, each starting the next. Then it draws the front
 * screen's decor view, and any dialog still showing centred over it, into one bitmap that is saved
 * as a PNG.
 */
package com.ixleto.jingzi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the system would: the manifest's launcher through its launch intent, or the
 * activity named by -Dstart=ClassName. The phone has a back and a front camera; -Dcamera=granted
 * gives the app the camera permission. Follows the screens it opens, prints the one in front and
 * writes a screenshot of it to target/screen-NAME.png. Run it with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraDevice.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Any value other than "granted", including no property at all, sets the camera up without
        // the permission.
        CameraDevice.setUp("granted".equals(System.getProperty("camera")));
        String name = System.getProperty("start", "");
        Intent intent = name.isEmpty()
                ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                : new Intent(context, Class.forName(name.contains(".") ? name : "com.ixleto.jingzi." + name));
        Activity front = null;
        // Stops when a screen starts nothing, or after five hops, so a screen that keeps starting
        // others cannot loop forever.
        for (int i = 0; intent != null && i < 5; i++) {
            front = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // Lets the screen's posted work run, so a start it posts is queued before the next
            // intent is read.
            ShadowLooper.idleMainLooper();
            intent = shadowOf(front).getNextStartedActivity();
        }
        System.out.println("front: " + front.getClass().getName());
        View decor = front.getWindow().getDecorView();
        // The decor already has its size from setup, so the bitmap matches the screen.
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        decor.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View top = dialog.getWindow().getDecorView();
            System.out.println("dialog in front: " + dialog.getClass().getName());
            // Centres the dialog by offsetting half of each size difference: a 480×800 screen with
            // a 400×300 dialog translates by (40, 250).
            canvas.translate((shot.getWidth() - top.getWidth()) / 2f, (shot.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        File out = new File("target/screen-" + front.getClass().getSimpleName() + ".png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }
}
