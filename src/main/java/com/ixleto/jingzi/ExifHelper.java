/*
 * Turns an image's EXIF orientation tag into clockwise degrees.
 */
package com.ixleto.jingzi;

import android.media.ExifInterface;
import android.net.Uri;

import java.io.IOException;

final public class ExifHelper {

	public static float exifToDegrees(int orientation) {
		if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
			return 90.0F;
		if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
			return 180.0F;
		if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
			return 270.0F;
		// Normal, flipped, transposed and unknown values all give 0.
		return 0.0F;
	}

	static int getExifRotation(Uri uri) {
		try {
			// Only file: URIs are read; other schemes and read errors give 0.
			if ("file".equals(uri.getScheme())) {
				return (int) exifToDegrees(new ExifInterface(uri.getPath())
						.getAttributeInt(ExifInterface.TAG_ORIENTATION,
								ExifInterface.ORIENTATION_NORMAL));
			}
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
	}
}
