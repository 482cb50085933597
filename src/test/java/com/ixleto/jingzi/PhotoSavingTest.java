/*
 * Runs the two photo savers on a bare Activity. AsyncImageSaver must report -1 when it cannot
 * write the file. ImageSaver must still finish with 0 and show a NoticeDialog when storage is
 * nearly full. setUp initialises SettingsUtils and registers ample external storage. result starts
 * at 1, a code neither callback is expected to report, so waitUntil polls until the background
 * save has called back.
 */
package com.ixleto.jingzi;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The savers behind the shutter, on what the camera screens do not reach. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoSavingTest {
    private Activity screen;
    /**
     * A one-element array, because the callback lambdas cannot assign to a local variable.
     */
    private final int[] result = {1};

    @Before
    public void setUp() {
        SettingsUtils.init(RuntimeEnvironment.getApplication());
        // 100000 blocks with 50000 free and available gives the default case plenty of space.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        screen = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void aFailedWriteIsReportedAsAFailedSave() throws Exception {
        File taken = new File(MediaSaver.getTempDir(), "taken.jpg");
        // Making a directory where the photo file taken.jpg would go is what makes the save fail;
        // the saver is given the path without the extension.
        taken.mkdirs();
        new AsyncImageSaver().save(screen, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888),
                MediaSaver.getTempDir() + "taken", 0, (code, uri) -> result[0] = code);
        // The save runs off the main thread, so the test polls with CameraScreenTest.waitUntil
        // until the callback has replaced 1.
        CameraScreenTest.waitUntil(() -> result[0] != 1);
        assertEquals(-1, result[0]);
    }

    @Test
    public void withStorageFullTheNoticeShowsAndTheCopyGoesOn() throws Exception {
        File shot = new File(MediaSaver.getTempDir(), "shot.jpg");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            out.write(new byte[]{1, 2, 3});
        }
        // Storage is reduced to one free block just before the save, after the source file was
        // written, so only the saver's space check sees a full disk.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 1, 1);
        new ImageSaver().saveImageAsync(screen, Uri.fromFile(shot), null, (code, uri, extra) -> result[0] = code);
        CameraScreenTest.waitUntil(() -> result[0] != 1);
        // 0 means the copy still completed even though the notice was shown.
        assertEquals(0, result[0]);
        assertTrue(ShadowDialog.getLatestDialog() instanceof NoticeDialog);
    }
}
