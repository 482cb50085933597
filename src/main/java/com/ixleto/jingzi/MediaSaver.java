/*
 * Static helpers that write bitmaps to files and register them with the device media store.
 * saveBitmapAuto reads the format from settings, and saveBitmap picks the suffix and decides
 * whether to register the file. saveBitmapToFile checks free space, compresses the bitmap and
 * registers it through addToGallery. insertIntoMediaStore falls back to a media-scanner broadcast
 * when the insert fails. Other helpers sample pixels for transparency, resolve a content URI to a
 * file path, and supply the temp directory, whose files are not registered. Format code 0 means
 * JPEG and 1 means PNG.
 */
package com.ixleto.jingzi;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;

import java.io.File;
import java.io.FileOutputStream;

@SuppressLint("NewApi")
public class MediaSaver {
	private static final String[] IMAGE_MIME_TYPES = new String[] { "image/jpeg",
		"image/png", "image/gif" };
	private final static String[] MEDIA_PROJECTION = {
		MediaStore.Images.ImageColumns._ID,
		MediaStore.Images.ImageColumns.DATE_TAKEN,
		MediaStore.Images.ImageColumns.DATE_ADDED,
		MediaStore.Images.ImageColumns.ORIENTATION,
		MediaStore.Images.ImageColumns.DATA
	};
	
	/**
	 * Samples every 16th pixel along each axis; a 40x20 bitmap checks x 0, 16, 32 against y 0, 16.
	 * Any sampled pixel below full alpha sets the flag. The break leaves only the inner loop, and
	 * the flag stays true.
	 */
	public static void updateHasAlpha(Bitmap bitmap) {
		boolean hasAlpha = false;
		for (int i = 0; i < bitmap.getWidth(); i+=16) {
			for (int j = 0; j < bitmap.getHeight(); j+=16) {
				// The unsigned shift leaves only the alpha byte, so an opaque pixel gives exactly
				// 0xff.
				if (bitmap.getPixel(i, j)>>>24 != 0xff) {
					hasAlpha = true;
					break;
				}
			}
		}
		bitmap.setHasAlpha(hasAlpha);
	}
	
	public static void scanFile(Context context, String fileName) {
		// "%" is escaped first so that the "%23" and "%20" added afterwards are not escaped again;
		// "#" and space would otherwise be read as URI syntax.
		Uri uri = Uri.parse(("file://"+fileName).replaceAll("%", "%25").replaceAll("#", "%23").replaceAll(" ", "%20"));
		Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
		context.sendBroadcast(scanIntent);
	}
	
	public static void addToGallery(Context context, String imagePath, int type) {
		// Registers with orientation 0.
		insertIntoMediaStore(context, imagePath, type, 0);
	}
	
	/**
	 * Returns early for a missing or empty file. For "/sdcard/x/pic.jpg", display name is
	 * "pic.jpg", title "pic", bucket name "x", and bucket id the hash of "/sdcard/x" lowercased.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public static void insertIntoMediaStore(Context context, String imagePath, int type, int orientation) {
		File file = new File(imagePath);
		if (!file.exists()||file.length()==0) {
			return;
		}
		String title = null;
		Uri uri = null;
		try {
			String displayName = imagePath.substring(imagePath.lastIndexOf("/") + 1);
			// A name without a dot makes substring throw; the catch logs it and leaves uri null,
			// so the scan broadcast below runs.
			title = displayName.substring(0, displayName.lastIndexOf("."));
			File parentFile = (new File(imagePath)).getParentFile();
			if (parentFile == null) {
				parentFile = new File("/");
			}
			String parentPath = parentFile.toString().toLowerCase();
			String parentName = parentFile.getName();
			
			ContentValues values = new ContentValues(8);
			values.put(Images.ImageColumns.TITLE, title);
			values.put(Images.ImageColumns.DISPLAY_NAME, displayName);
			// The description is the application's label resource.
			values.put(Images.ImageColumns.DESCRIPTION, context.getString(context.getApplicationInfo().labelRes));
			values.put(Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
			values.put(Images.ImageColumns.DATE_ADDED, System.currentTimeMillis());
			values.put(Images.ImageColumns.DATE_MODIFIED, System.currentTimeMillis());
			values.put(Images.ImageColumns.MIME_TYPE, type==0?"image/jpeg":"image/png");
			values.put(Images.ImageColumns.ORIENTATION, orientation);
			values.put(Images.ImageColumns.BUCKET_ID, parentPath.hashCode());
			values.put(Images.ImageColumns.BUCKET_DISPLAY_NAME, parentName);
			values.put("_data", imagePath);
			ContentResolver contentResolver = context.getContentResolver();
			uri = contentResolver.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Fall back to a media scan when the MediaStore insert failed
	    if (uri==null || uri.equals("")) {
			Uri tmpUri = Uri.parse(("file://"+imagePath).replaceAll("%", "%25").replaceAll("#", "%23").replaceAll(" ", "%20"));
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, tmpUri);
			context.sendBroadcast(intent);
		}
	}
	
	/**
	 * The cursor is the caller's own and is closed here. Any failure or a missing DATA column
	 * yields null.
	 */
	public static String getRealPathFromUri(Context context, Uri contentUri) {
	    String[] proj = { MediaStore.Images.Media.DATA };
	    Cursor cursor = null;
	    try {
	        cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
	        if (cursor == null) {
	        	return null;
	        }
	        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
	        // With no rows, getString throws, and the catch returns null.
	        cursor.moveToFirst();
	        if (column_index == -1) {
	        	return null;
	        }
	        return cursor.getString(column_index);
	    } catch (Exception e) {
	    	return null;
	    } finally {
	    	if (cursor != null) {
	    		cursor.close();
	    	}
	    }
	}
	
	/**
	 * Creates ROOT_DIR plus ".temp/" on first use; the trailing slash lets startsWith match only
	 * paths inside it.
	 */
	public static String getTempDir() {
		String subPath = SettingsUtils.ROOT_DIR + ".temp/";
		File storageDirectory = new File(subPath);
		if (!storageDirectory.exists()) {
			storageDirectory.mkdirs();
		}
		return subPath;
	}
	
	/**
	 * Four available blocks are held back. With 4096-byte blocks and 1,284 available, 4096 × 1,280
	 * = 5,242,880 bytes, exactly 5 MiB, counts as not full; 1,283 blocks counts as full.
	 */
	public static boolean isStorageFull() {
		String path = Environment.getExternalStorageDirectory().getPath();
		File file = new File(path);
		StatFs statFs = new StatFs(file.getPath());
		long blockSize = statFs.getBlockSize();
		long blocks = statFs.getAvailableBlocks();
		long availableSpace = blockSize * (blocks-4);
		return availableSpace < 5*1024*1024;
	}
	
	/**
	 * Gallery registration is skipped when path lies under the temp directory; codes other than 0
	 * and 1 throw.
	 */
	public static Uri saveBitmap(Context context, Bitmap bitmap, String path, String fileName, int savetype, int quality)  throws BitmapDecodeException, StorageException {
		if (savetype == 1) {
			return saveBitmapToFile(context, bitmap, path, fileName, ".png", savetype, quality, null, !path.startsWith(getTempDir()));
		} else if (savetype == 0) {
			return saveBitmapToFile(context, bitmap, path, fileName, ".jpg", savetype, quality, null, !path.startsWith(getTempDir()));
		} else {
			throw new BitmapDecodeException("");
		}
	}
	
	private static Uri saveBitmapToFile(Context context, Bitmap bitmap, String path,
			String fileName, String suffix, int savetype, int quality, SerializableModel serializable, boolean needScan)  throws BitmapDecodeException, StorageException {
		if (isStorageFull()) {
			throw new StorageException();
		}
		// A quality of zero or less becomes 80.
		int size = quality<=0 ? 80 : quality;
		
		boolean scan = needScan;
		String fullPath;
		// A name already ending in jpg, png or tmp is used as is, and "a.tmp" is written but never
		// registered; otherwise the suffix is appended, so "shot" becomes "shot.jpg".
		String[] segs = fileName.split("\\.");
		if (segs.length>=2 && (segs[segs.length - 1].equals("jpg")||segs[segs.length - 1].equals("png")||segs[segs.length - 1].equals("tmp"))) {
			fullPath = path + fileName;
			if (segs[segs.length - 1].equals("tmp")) {
				scan = false;
			}
		} else {
			fullPath = path + fileName + suffix;
		}
		File storageDirectory = new File(path);
		storageDirectory.mkdirs();
		File outputFile = new File(fullPath);
		try {
			outputFile.createNewFile();
			try (FileOutputStream fos = new FileOutputStream(outputFile)) {
				// savetype 0 selects JPEG and any other value PNG, for which Android ignores the
				// quality.
				if (!bitmap.compress(savetype == 0 ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, size, fos)) {
					throw new BitmapDecodeException("cannot save image");
				}
			}
			if (scan) {
				addToGallery(context, fullPath, savetype);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new BitmapDecodeException("cannot save image");
		}
		
		return Uri.fromFile(new File(fullPath));
	}
	
	/**
	 * Reads the save type from settings; for PNG, the alpha flag is set from sampled pixels first.
	 */
	public static Uri saveBitmapAuto(Context context, Bitmap bitmap, String path, String fileName, int quality) throws BitmapDecodeException, StorageException {
		if (SettingsUtils.getSaveType() == 1) {
			MediaSaver.updateHasAlpha(bitmap);
			return saveBitmap(context, bitmap, path, fileName, 1, quality);
		} else if (SettingsUtils.getSaveType() == 0) {
			return MediaSaver.saveBitmap(context, bitmap, path, fileName, 0, quality);
		} else {
			throw new BitmapDecodeException("");
		}
	}
	
}
