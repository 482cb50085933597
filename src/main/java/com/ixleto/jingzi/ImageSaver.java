/*
 * Saves an image into the save directory on a background AsyncTask and reports a numeric result
 * code and the saved Uri to a SaveCallback. The image can be a Uri whose file is copied or a
 * Bitmap that is encoded. saveImageAsync stores the callback and starts a SaveImageTask unless an
 * earlier one is still running. doInBackground picks the copy or encode path from the type of the
 * data. onPostExecute hands the result to the callback and then clears it, so each stored callback
 * fires at most once. New names add a "_n" suffix to PhotoPaths.newImageFileName, where n is the
 * first counter from 1 whose file does not yet exist.
 */
package com.ixleto.jingzi;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;

@SuppressLint("NewApi")
public class ImageSaver extends MediaSaver {

	private SaveImageTask saveTask;

	private ProgressDialog progressDialog = null;
	
	/**
	 * Album images are checked as type 0 (.jpg) whatever the setting is. The suffix is added even
	 * when the counter is 1. For example, if base "X" has X_1.jpg on disk but not X_2.jpg, the
	 * result is "X_2".
	 */
	public static String generateFileName(boolean isFromAlbum){
		String baseFileName = PhotoPaths.newImageFileName();
		String fn;
		int type = isFromAlbum ? 0 : SettingsUtils.getSaveType();

		for( int ii = 1; ; ii++ ){
			fn = baseFileName + "_" + ii;
			if (!imageFileExists(fn, type)) {
				baseFileName = fn;
				break;
			}
		}
		return baseFileName;
	}
	
	/**
	 * Type 0 maps to .jpg and type 1 to .png in PhotoPaths.getSaveDirectory(); no other type gets
	 * an extension.
	 */
	public static boolean imageFileExists(String fileName, int type) {
		String path = "";
		if(type == 0){
			path = PhotoPaths.getSaveDirectory() + fileName + ".jpg";
		}else if(type == 1){
			path = PhotoPaths.getSaveDirectory() + fileName + ".png";
		}
		File file = new File(path);
		return file.exists();
	}
	
	/**
	 * saveDir is joined straight onto the name, so it must already end with a path separator for
	 * the file to sit inside it.
	 */
	public static boolean imageFileExistsIn(String saveDir, String fileName, int type) {
		String path = "";
		if(type == 0){
			path = saveDir + fileName + ".jpg";
		}else if(type == 1){
			path = saveDir + fileName + ".png";
		}
		File file = new File(path);
		return file.exists();
	}

	/**
	 * The arguments are passed in the order context, source, extra, and doInBackground reads them
	 * back by that position. The callback is assigned before the running check, so a call that
	 * returns false still replaces the callback the running task will report to.
	 */
	public boolean saveImageAsync(Context context, Uri sourceUri, Object extra, SaveCallback callback) {
		this.callback = callback;
		
		if (saveTask != null && saveTask.getStatus() == AsyncTask.Status.RUNNING) {
			return false;
		} else {
			saveTask = new SaveImageTask();
			saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context, sourceUri, extra);
			return true;
		}
	}

	public interface SaveCallback {
		void onResult(int responseCode, Uri savedUri, Object extra);
	}

	private SaveCallback callback;

	/**
	 * resultUri stays null when the data is neither a Uri nor a Bitmap, and the task still reports
	 * 0.
	 */
	private class SaveImageTask extends AsyncTask<Object, Void, Integer> {

		private Uri resultUri;
		private Object extra;
		
		/**
		 * Uses the same "_n" suffix search as generateFileName, but always checks against the
		 * configured save type, then encodes at quality 100.
		 */
		private Uri saveBitmap(Context context, Bitmap bitmap) throws BitmapDecodeException, StorageException{
			String fileName = PhotoPaths.newImageFileName();
			String fn;
			for( int ii = 1; ; ii++ ){
				fn = fileName + "_" + String.valueOf(ii);
				if (!imageFileExistsIn(PhotoPaths.getSaveDirectory(), fn,
						SettingsUtils.getSaveType())) {
					fileName = fn;
					break;
				}
			}
			return saveBitmapAuto(context, bitmap, PhotoPaths.getSaveDirectory(), fileName, 100);
		}
		
		private Uri copyUriToFile(Context context, Uri sourceUri) throws IOException {
			if(isStorageFull()){
				// This runs on the task's worker thread; the dialog is shown on the main thread.
				new Handler(Looper.getMainLooper()).post(() -> new NoticeDialog(context).show());
			}
			
			File srcFile = null;
			// new File(URI) accepts only file-scheme URIs. Any other scheme, or a parse failure,
			// falls through to getRealPathFromUri, and if that fallback also throws, null is
			// returned.
			try {
				srcFile = new File(new URI(sourceUri.toString()));
	        } catch (URISyntaxException e) {
	        	e.printStackTrace();
	        	try{
		        	String filePath = getRealPathFromUri(context, sourceUri);
		            Uri fileUri = Uri.fromFile(new File(filePath));
		            srcFile = new File(new URI(fileUri.toString()));
	        	}catch(Exception ee){
	        		return null;
	        	}
	        }catch (Exception e){
	        	e.printStackTrace();
	        	try{
	        	String filePath = getRealPathFromUri(context, sourceUri);
	            Uri fileUri = Uri.fromFile(new File(filePath));
	            srcFile = new File(new URI(fileUri.toString()));
	        	}catch(Exception ee){
	        		return null;
	        	}
	        }
			
			String srcPath = srcFile.getAbsolutePath();
			String ext;
			if( SettingsUtils.getSaveType() == 1 ){
				ext = ".png";
			}else{
				ext = ".jpg";
			}
			// A source equal to the temp "jingzi.jpg" is named as an album image, so its collision
			// check is done against .jpg.
			boolean isJingziFile = false;
			if(srcPath.equals(PhotoPaths.getTempDirectory()+"jingzi.jpg")){
				isJingziFile = true;
			}
			String fileName = generateFileName(isJingziFile);
			File destFile = new File(PhotoPaths.getSaveDirectory(), fileName+ext);
			Uri destUri = Uri.fromFile(destFile);
			// An existing file at the chosen name is removed before copying, so the copy never
			// appends to old content.
			if( destFile.exists() ){
				destFile.delete();
			}
			
			// Copies in 10 KB chunks; try-with-resources closes both streams even if a read or
			// write throws, and that IOException reaches doInBackground as code -8.
			try (InputStream in = new FileInputStream(srcFile);
					OutputStream out = new FileOutputStream(destFile)) {
				byte[] buf = new byte[1024*10];
				int len = 0;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
			}
			// Only files outside the temp directory are passed to the media scanner.
			if (!destFile.getPath().startsWith(PhotoPaths.getTempDirectory())) {
				scanFile(context, destFile.getPath());
			}
			return destUri;
		}

		/**
		 * Result codes: 0 for success, -7 for StorageException, -8 for IOException, and -1 for a
		 * bitmap decode failure or any other exception. A null Uri from copyUriToFile still counts
		 * as 0.
		 */
		@Override
		protected Integer doInBackground(Object... params) {
			Context context = (Context) params[0];
			extra = params[2];
			try{
				Object data = params[1];
				if( data instanceof Uri ){
					resultUri = copyUriToFile(context, (Uri)data);
				}else if( data instanceof Bitmap){
					resultUri = saveBitmap(context, (Bitmap)data);
				}
				return 0;
			}catch(BitmapDecodeException e){
				e.printStackTrace();
				return -1;
			}catch(StorageException e){
				e.printStackTrace();
				return -7;
			}catch (IOException e) {
				e.printStackTrace();
				return -8;
			}catch(Exception e){
				e.printStackTrace();
				return -1;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (callback != null) {
				callback.onResult(result, resultUri, extra);
				callback = null;
			}
		}
	}
	
}
