/*
 * Loads images from content or file URIs at reduced size with their stored rotation applied. In
 * decodeRotated, decodeSampled picks an integer sample size from the image bounds and decodes.
 * scaleToFit then shrinks the result to fit the target box. The rotation comes from the MediaStore
 * ORIENTATION column, or from ExifHelper when that gives 0. getFilePath and queryImages turn a URI
 * into a file path or a MediaStore cursor, and the scaling helpers draw with SmoothPaint into new
 * bitmaps.
 */
package com.ixleto.jingzi;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.ImageColumns;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图像帮助类
 */
public class ImageUtils {
    /**
     * Three entries whose order fills the three placeholders of the non-file query in queryImages.
     */
    public static final String[] MIME_TYPES = {"image/jpeg", "image/png", "image/gif"};
    /**
     * Column order matters: getExifRotation reads ORIENTATION by its index, 3.
     */
    public static final String[] PROJECTION = {BaseColumns._ID, ImageColumns.DATE_TAKEN, ImageColumns.DATE_ADDED, ImageColumns.ORIENTATION, Images.Media.DATA,};

    /**
     * 查找图片
     *
     * @param resolver
     * @param uri
     * @return
     */
    private static Cursor queryImages(ContentResolver resolver, Uri uri) {
        try {
            // A file URI is looked up in external images by its path in the DATA column; any other
            // URI is queried directly, filtered to the three MIME types. Any exception, including
            // one from a null scheme, yields null.
            if (uri.getScheme().startsWith("file")) {
                return Images.Media.query(resolver, Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, "(" + Images.Media.DATA + "=?)", new String[]{uri.getPath()}, getSortOrder());
            }
            return Images.Media.query(resolver, uri, PROJECTION, "(" + Images.Media.MIME_TYPE + " in (?, ?, ?))", MIME_TYPES, getSortOrder());
        } catch (Exception ex) {
            return null;
        }
    }

    private static String getSortOrder() {
        // Newest first by DATE_TAKEN, falling back to DATE_MODIFIED times 1000 (seconds to
        // milliseconds) when DATE_TAKEN is null or 0, with ties broken by descending _ID.
        return "case ifnull(" + ImageColumns.DATE_TAKEN + ",0) when 0 then " + ImageColumns.DATE_MODIFIED + "*1000 else " + ImageColumns.DATE_TAKEN + " end" + " DESC" + ", " + BaseColumns._ID + " DESC";
    }

    /**
     * 采样位图
     *
     * @param context
     * @param uri
     * @param targetWidth
     * @param targetHeight
     * @return
     * @throws FileNotFoundException
     */
    public static Bitmap decodeSampled(Context context, Uri uri, int targetWidth, int targetHeight) throws FileNotFoundException {
        //void check if no uri passed
        if (uri == null) {
            return null;
        }

        //check if jpeg
        String uriStr = getFilePath(context, uri);

        if (uriStr == null) {
            //void exception when fetching file path
        } else {
            try {
                isJpegFile(uriStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //set common options
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;

        InputStream in = context.getContentResolver().openInputStream(uri);

        //decode bounds only
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(in, null, options);

        //set sampling size
        int w = options.outWidth;
        int h = options.outHeight;

        // Swapping makes w the longer side, so targetWidth is always compared with the longer
        // side.
        if (w < h) {
            int temp = w;
            w = h;
            h = temp;
        }

        int density = 1;

        // Finds the smallest density from 1 at which both sides fit within the targets times
        // density + 1, then decodes with sample size density. Example: 4000x3000 with targets 1000
        // and 800 fails at 1 (3000 > 1600) and 2 (3000 > 2400) and stops at 3, since 3000 <= 3200
        // and 4000 <= 4000. Both targets must be positive for the loop to end on a nonzero image.
        while (true) {
            //try scale
            if (h <= (targetHeight * (density + 1)) && w <= (targetWidth * (density + 1))) {
                break;
            }

            ++density;
        }

        //release current image stream
        //no exception - it is not important on that stage
        try {
            // The bounds pass has consumed this stream, so it is closed and a fresh one opened for
            // the pixel decode.
            in.close();
        } catch (IOException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }

        in = context.getContentResolver().openInputStream(uri);

        //set sampling size
        options.inJustDecodeBounds = false;
        options.inSampleSize = density;
        options.inDither = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);

        //close stream
        try {
            in.close();
        } catch (IOException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * 获取文件路径
     *
     * @param context
     * @param uri
     * @return
     */
    public static String getFilePath(Context context, Uri uri) {

        if (null == uri) {
            return null;
        }

        String scheme = uri.getScheme();
        String data = null;

        // No scheme or the file scheme yields the URI's path as is; a content URI yields the DATA
        // column of its first row; any other scheme, an empty cursor or a missing column yields
        // null.
        if (scheme == null) {
            data = uri.getPath();
        } else if ("file".equals(scheme)) {
            data = uri.getPath();
        } else if ("content".equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);

            if (null != cursor) {

                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }

                cursor.close();
            }
        }

        return data;
    }

    /**
     * 图像方向
     *
     * @param context
     * @param uri
     * @return
     */
    public static int getExifRotation(Context context, Uri uri) {
        int rotation = 0;
        Cursor cursor = ImageUtils.queryImages(context.getContentResolver(), uri);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Index 3 is ORIENTATION in PROJECTION; with no cursor or no rows the rotation
                // stays 0.
                rotation = cursor.getInt(3);
            }

            cursor.close();
        }

        return rotation;
    }

    /*
     * Check on JPEG mark whether it's a jpeg file
     */
    private static Boolean isJpegFile(String filepath) throws IOException {

        if (filepath == null) {
            return false;
        }

        if (filepath.length() == 0) {
            return false;
        }

        // A name whose extension is not jpg, compared case-insensitively, returns false without
        // opening the file; a name without a dot goes on to the byte check.
        int dot = filepath.lastIndexOf('.');

        //especial check for jpg tag
        if (dot != -1) {
            String tag = filepath.substring(dot + 1);

            if (!tag.toLowerCase().equals("jpg")) {
                return false;
            }
        }

        boolean isJpeg = false;
        DataInputStream ins = new DataInputStream(new BufferedInputStream(new FileInputStream(new File(filepath))));

        try {
            // Reads the first four bytes big-endian: the JPEG start marker followed by an APP0 or
            // APP1 marker. A file shorter than four bytes makes readInt throw EOFException.
            int jpegMark = ins.readInt();
            isJpeg = (jpegMark == 0xFFD8FFE0 || jpegMark == 0xFFD8FFE1);
        } finally {
            ins.close();
        }

        return isJpeg;
    }

    /**
     * 图像顺时针旋转
     *
     * @param context
     * @param uri
     * @param targetWidth
     * @param targetHeight
     * @return
     * @throws BitmapDecodeException
     * @throws FileNotFoundException
     */
    public static Bitmap decodeRotated(Context context, Uri uri, int targetWidth, int targetHeight) throws BitmapDecodeException, FileNotFoundException {

        Bitmap bitmap = ImageUtils.decodeSampled(context, uri, targetWidth, targetHeight);

        if (bitmap == null) {
            throw new BitmapDecodeException();
        }

        // The box is turned to match the bitmap: landscape fits targetWidth by targetHeight,
        // portrait or square fits targetHeight by targetWidth.
        Bitmap scaled = bitmap.getWidth() > bitmap.getHeight() ? scaleToFit(bitmap, targetWidth, targetHeight) : scaleToFit(bitmap, targetHeight, targetWidth);

        int rotation = getExifRotation(context, uri);

        // The MediaStore value wins; ExifHelper is asked only when it gives 0.
        if (rotation == 0) {
            rotation = ExifHelper.getExifRotation(uri);
        }

        if (rotation != 0) {
            final Matrix matrix = new Matrix();
            matrix.setRotate(rotation);
            scaled = Bitmap.createBitmap(scaled, 0, 0, scaled.getWidth(), scaled.getHeight(), matrix, true);
        }

        return scaled;
    }

    /**
     * 缩放至合适的尺寸
     *
     * @param bitmap
     * @param width
     * @param height
     * @return
     */
    public static Bitmap scaleToFit(Bitmap bitmap, int width, int height) {
        int oldWidth = bitmap.getWidth();
        int oldHeight = bitmap.getHeight();

        // The larger ratio makes the bitmap fit inside the box. Example: 2000x1500 into 1000x1000
        // gives max(2.0, 1.5) = 2.0, so the result is 1000x750.
        float scale = Math.max((float) oldWidth / width, (float) oldHeight / height);

        // A bitmap already inside the box is never enlarged; it is copied as mutable and the
        // original is recycled, so callers must stop using the bitmap they passed in. The
        // shrinking path keeps the original.
        if (scale < 1.0f) {
            Bitmap.Config config = bitmap.getConfig();
            Bitmap copy = bitmap.copy(config == null ? Bitmap.Config.ARGB_8888 : config, true);
            bitmap.recycle();
            return copy;
        }

        return scaleBy(bitmap, scale);
    }

    /**
     * 按比例缩小
     *
     * @param bitmap
     * @param factor
     * @return
     */
    public static Bitmap scaleBy(Bitmap bitmap, float factor) {
        return scaleBitmap(bitmap, factor, false);
    }

    /**
     * 按比例缩小
     *
     * @param bitmap
     * @param factor
     * @param recycle
     * @return
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float factor, boolean recycle) {
        int oldWidth = bitmap.getWidth();
        int oldHeight = bitmap.getHeight();

        // Sizes are divided and truncated: 1000 with factor 3.0 gives 333.
        int newWidth = (int) (oldWidth / factor);
        int newHeight = (int) (oldHeight / factor);

        Bitmap.Config config = bitmap.getConfig();
        Bitmap newBitmap = Bitmap.createBitmap(newWidth, newHeight, config == null ? Bitmap.Config.ARGB_8888 : config);
        if (newBitmap != null) {
            final Canvas canvas = new Canvas(newBitmap);
            final Paint paint = new SmoothPaint();
            canvas.drawBitmap(bitmap, new Rect(0, 0, oldWidth, oldHeight), new Rect(0, 0, newWidth, newHeight), paint);
        }

        // scaleBy passes false, so the source is recycled only when a scaleBitmap caller asks for
        // it.
        if (recycle) {
            bitmap.recycle();
        }

        return newBitmap;
    }
}
