/*
 * Decodes images and writes bitmaps to JPEG or PNG files on background AsyncTasks, reporting
 * integer result codes through one-shot callbacks. A load goes through startLoad, which wraps the
 * task and its arguments in a PendingTask and adds it to a shared set, synchronized on that set.
 * The load runs at once only when the set is small enough. Each finished LoadTask removes its
 * entry and starts one still-pending entry. A save runs one SaveTask at a time: saveToPath splits
 * the path, saveWithFormat picks the format, and writeBitmap checks space, writes the file and
 * requests a media scan. Codes: 0 success, -1 decode or write failure, -2 file not found, -5 out
 * of memory, -6 busy, -7 storage full.
 */
package com.ixleto.jingzi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

@SuppressLint("NewApi")
public class AsyncImageSaver {
	
	/**
	 * Replaced only once the previous task has FINISHED, so while this one is RUNNING, startLoad
	 * returns -6.
	 */
	private LoadTask loadTask;
	private SaveTask saveTask;
	/**
	 * A single slot: each startLoad call overwrites it, and onPostExecute clears it after calling
	 * it once.
	 */
	private LoadCallback loadCallback;
	private SaveCallback saveCallback;
	
	/**
	 * Queued and running loads, guarded by synchronizing on the set itself; HashSet iteration
	 * order decides which pending load starts next.
	 */
	private Set<PendingTask> pendingTasks = new HashSet<PendingTask>();
	/**
	 * Start-now threshold: with 1, a load runs immediately only when its entry is the only one in
	 * the set.
	 */
	private final int maxTasks = 1;
	
	/**
	 * The entry most recently added by startLoad; every onPostExecute removes this entry from the
	 * set.
	 */
	private PendingTask currentTask;
	
	/**
	 * Keeps a task with the arguments for its later executeOnExecutor call; without equals or
	 * hashCode overrides, each instance is a distinct set entry by identity.
	 */
	private class PendingTask {
		public AsyncTask task;
		public Object[] args;
		
		public PendingTask(AsyncTask task, Object...args) {
			this.task = task;
			this.args = args;
		}
	}
	
	/**
	 * bitmap and tag are kept as fields so onPostExecute, on the main thread, can hand them to the
	 * callback.
	 */
	private class LoadTask extends AsyncTask<Object, Void, Integer> {
		private Bitmap bitmap;
		private Object tag;

		@Override
		protected Integer doInBackground(Object... args) {
			try {
				// Arguments are positional, in the order startLoad builds them: context, uri,
				// width limit, height limit, then the tag.
				Context context = (Context) args[0];
				Uri uri = (Uri) args[1];
				int widthLimit = (Integer) args[2];
				int heightLimit = (Integer) args[3];
				// startLoad always passes five arguments, so tag is assigned here even when it is
				// null.
				if (args.length == 5) {
					this.tag = args[4];
				}
				bitmap = ImageUtils.decodeRotated(context, uri, widthLimit, heightLimit);
				// A null bitmap gives -1, the same code as a BitmapDecodeException.
				if (bitmap==null) {
					return -1;
				} else {
					return 0;
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				return -5;
			} catch (BitmapDecodeException e) {
				e.printStackTrace();
				return -1;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return -2;
			}
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			synchronized(pendingTasks) {
				pendingTasks.remove(currentTask);
				if (pendingTasks.size() > 0) {
					// Start the first queued load that has not run yet
					for (Iterator<PendingTask> iterator = pendingTasks.iterator(); iterator.hasNext(); ) {
						PendingTask task = iterator.next();
						// RUNNING and FINISHED entries are skipped because an AsyncTask can
						// execute only once; at most one pending load is started per completion.
						if (task.task.getStatus() == Status.PENDING) {
							LoadTask loadTask = (LoadTask) task.task;
							loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, task.args);
							break;
						}
					}
				}
			}
			// Cleared after one call, so a later completion with no new request reports nothing.
			if (loadCallback != null) {
				loadCallback.onLoaded(result, bitmap, tag);
				loadCallback = null;
			}
		}
	};
	
	public interface LoadCallback {
		void onLoaded(int result, Bitmap bitmap, Object tag);
	}
	
	public AsyncImageSaver() {
		
	}
	
	/**
	 * Returns -6 without queuing when the current task is running; otherwise it adds an entry and
	 * returns 0, whether the load started now or was left queued.
	 */
	private int startLoad(Context context, Uri uri, int widthLimit, int heightLimit, Object tag, LoadCallback callback) {
		loadCallback = callback;
		// An AsyncTask cannot be re-executed, so a finished one is swapped for a fresh instance.
		if (loadTask==null || loadTask.getStatus() == AsyncTask.Status.FINISHED) {
			loadTask = new LoadTask();
		}
		if (loadTask.getStatus() == AsyncTask.Status.RUNNING) {
			return -6;
		}
		synchronized(pendingTasks) {
			currentTask = new PendingTask(loadTask, context, uri, widthLimit, heightLimit, tag);
			pendingTasks.add(currentTask);
			// Example: an empty set grows to size 1 and the load starts. If one entry already
			// remains, the size becomes 2 and this load waits for onPostExecute.
			if (pendingTasks.size() <= maxTasks) {
				((LoadTask) currentTask.task).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, currentTask.args);
			}
		}
		return 0;
	}
	
	/**
	 * Uses a null tag, so the callback receives null as its tag.
	 */
	public int load(Context context, Uri uri, int widthLimit, int heightLimit, LoadCallback callback) {
		return startLoad(context, uri, widthLimit, heightLimit, null, callback);
	}
	
	
	/**
	 * Saves with quality 80 and keeps savedUri for the callback; JPEG files also get model, make
	 * and current date in EXIF.
	 */
	private class SaveTask extends AsyncTask<Object, Void, Integer> {
		private Uri savedUri;

		@Override
		protected Integer doInBackground(Object... args) {
			Context context = (Context) args[0];
			Bitmap bitmap = (Bitmap) args[1];
			String fullPath = (String) args[2];
			int format = (Integer) args[3];
			try {
				savedUri = saveToPath(context, bitmap, fullPath, format, 80);
				// EXIF tags are written for JPEG only.
				if (format == 0) {
					try {
						// The written file is reopened by path to add the attributes; an
						// UnsupportedOperationException is only logged, and the result stays 0.
						ExifInterface reader = new ExifInterface(savedUri.getPath());
						reader.setAttribute(ExifInterface.TAG_MODEL, Build.MODEL);
						reader.setAttribute(ExifInterface.TAG_MAKE, Build.MANUFACTURER);
						reader.setAttribute(ExifInterface.TAG_DATETIME, new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").format(new Date()));
						reader.saveAttributes();
					} catch (UnsupportedOperationException e) {
						e.printStackTrace();
					}
				}
			} catch (BitmapDecodeException e) {
				e.printStackTrace();
				return -1;
			} catch (StorageException e) {
				e.printStackTrace();
				return -7;
			} catch (IOException e) {
				e.printStackTrace();
				return -1;
			}
			return 0;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			if (saveCallback != null) {
				saveCallback.onSaved(result, savedUri);
				saveCallback = null;
			}
		}
	};
	
	public interface SaveCallback {
		void onSaved(int result, Uri uri);
	}
	
	/**
	 * Splits at the last slash, keeping it on the directory: "/a/b/img" becomes "/a/b/" and "img",
	 * later written as "/a/b/img.jpg". With no slash or a slash only at index 0, it returns null
	 * and writes nothing.
	 */
	public Uri saveToPath(Context context, Bitmap bitmap, String fullPath, int format, int quality) throws BitmapDecodeException, StorageException, IOException {
		int slashIndex = fullPath.lastIndexOf('/');
		if (slashIndex<=0) {
			return null;
		}
		return saveWithFormat(context, bitmap, fullPath.substring(0, slashIndex + 1), fullPath.substring(slashIndex + 1, fullPath.length()), format, quality);
	}
	
	/**
	 * Format 1 writes PNG at quality 100 after the alpha flag is set from sampled pixels. Format 0
	 * writes JPEG at the given quality. Any other value throws.
	 */
	public Uri saveWithFormat(Context context, Bitmap bitmap, String path, String fileName, int format, int quality) throws BitmapDecodeException, StorageException, IOException {
		if (format == 1) {
			MediaSaver.updateHasAlpha(bitmap);
			return writeBitmap(context, bitmap, path, fileName, ".png", "image/png", CompressFormat.PNG, 100);
		} else if (format == 0) {
			return writeBitmap(context, bitmap, path, fileName, ".jpg", "image/jpeg", CompressFormat.JPEG, quality);
		} else {
			throw new BitmapDecodeException("");
		}
	}
	
	/**
	 * Throws StorageException before touching the disk when free space is low, then creates the
	 * directory and file and compresses into it.
	 */
	public Uri writeBitmap(Context context, Bitmap bitmap, String path, String fileName, String suffix, String mimeType, CompressFormat format, int quality) throws BitmapDecodeException, StorageException, IOException {
		if (MediaSaver.isStorageFull()) {
			throw new StorageException();
		}
		
		String fullPath = path + fileName + suffix;
		File storageDirectory = new File(path);
		storageDirectory.mkdirs();
		File outputFile = new File(fullPath);
		try {
			outputFile.createNewFile();
			// try-with-resources closes the stream even when compress returns false.
			try (FileOutputStream fos = new FileOutputStream(outputFile)) {
				if (!bitmap.compress(format, quality, fos)) {
					throw new BitmapDecodeException("cannot save image");
				}
			}
			// getTempDir also creates the temp directory if it is absent; files under it are not
			// scanned.
			if (!fullPath.startsWith(MediaSaver.getTempDir())) {
				MediaSaver.scanFile(context, fullPath);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw new BitmapDecodeException("cannot save image");
		}
		
		return Uri.fromFile(new File(fullPath));
	}
	
	/**
	 * Returns -6 when a save is already running, else starts it and returns 0; the callback is
	 * replaced in both cases.
	 */
	public int save(Context context, Bitmap bitmap, String fullPath, int format, SaveCallback callback) {
		saveCallback = callback;
		if (saveTask==null || saveTask.getStatus() == AsyncTask.Status.FINISHED) {
			saveTask = new SaveTask();
		}
		if (saveTask.getStatus() == AsyncTask.Status.RUNNING) {
			return -6;
		}
		saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context, bitmap, fullPath, format);
		return 0;
	}
	
}
