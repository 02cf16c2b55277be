/*
 * Every public loadImage overload leads to the private loadImage. It records in pending the cache
 * key the view now waits for, then either shows a cached result at once or sets the placeholder
 * and queues a decode on the thread pool. show sets the result only if the view still waits for
 * that key. decode checks the memory cache, reads the image bounds, picks a sample size and
 * decodes. open decides where the bytes come from. Cache keys combine the source, the size and
 * whether a transform was given.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView.ScaleType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import print.io.imageloader.MyImageView;

/**
 * Loads images into views: from the server's URLs (kept in a disk cache), from content, resource
 * and file URIs, and from plain file paths. Images are decoded on background threads, down-sampled
 * by powers of two while their larger side stays at least the requested size (0 = full size), kept
 * in a memory cache and set on the UI thread as BitmapResult drawables. Load calls come from the UI
 * thread; a later load or cancel on the same view drops the earlier result.
 */
public class ImageLoader {

	public interface OnImageLoadedListener {
		void onLoaded(boolean isSuccessful);
	}

	/**
	 * At most three decodes or downloads run at once; further ones wait in the queue.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	private static final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Weak keys let a view that is gone be collected along with its entry.
	 */
	private static final Map<MyImageView, String> pending = Collections
			.synchronizedMap(new WeakHashMap<MyImageView, String>());
	/**
	 * The budget is one eighth of the heap limit, counted in bitmap bytes by sizeOf. For example,
	 * a 64 MB limit keeps about 8 MB of bitmaps, and the least recently used are evicted first.
	 */
	private static final LruCache<String, BitmapResult> memoryCache = new LruCache<String, BitmapResult>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, BitmapResult value) {
			return value.getBitmap().getByteCount();
		}
	};

	public static void loadImage(Context context, String url, MyImageView view, int placeholderRes, int size,
			OnImageLoadedListener listener) {
		loadImage(context, url, view, null, placeholderRes, null, size, null, listener);
	}

	/** As loadImage, with the decoded image passed through transform (when not null). */
	public static void loadImage(Context context, String url, MyImageView view, int placeholderRes, int size,
			ThumbnailTransform transform, OnImageLoadedListener listener) {
		loadImage(context, url, view, null, placeholderRes, null, size, transform, listener);
	}

	/** As loadImage, with one scale type for the loaded image and one for the placeholder. */
	public static void loadImage(Context context, String url, MyImageView view, ScaleType imageScale,
			int placeholderRes, ScaleType placeholderScale, int size, OnImageLoadedListener listener) {
		loadImage(context, url, view, imageScale, placeholderRes, placeholderScale, size, null, listener);
	}

	/**
	 * Decodes the image at path for a caller without a view; the callback runs on a background
	 * thread with null when it could not be decoded. sourceType 0: memory cache, 1: decoded now.
	 */
	public static void load(final Context context, final String path, final int maxSize,
			final SubimageLoadCallback callback) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// The cache is checked before decode, which returns that cached entry when it is
				// present.
				boolean cached = memoryCache.get(key(path, maxSize, null)) != null;
				// No transform is passed, so this shares cache entries with view loads of the same
				// path and size that have no transform.
				callback.onLoaded(decode(context, path, maxSize, null), cached ? 0 : 1);
			}
		});
	}

	/** Drops the view's pending load, so its result is not set. */
	public static void cancel(MyImageView view) {
		pending.remove(view);
		view.setLoading(false);
	}

	private static void loadImage(final Context context, final String url, final MyImageView view,
			final ScaleType imageScale, int placeholderRes, ScaleType placeholderScale, final int size,
			final ThumbnailTransform transform, final OnImageLoadedListener listener) {
		final String key = key(url, size, transform);
		// The key is registered before the cache check. An earlier load's result for this view,
		// arriving later, then fails the key test in show and is dropped.
		pending.put(view, key);
		BitmapResult cached = memoryCache.get(key);
		if (cached != null) {
			// A cache hit runs show at once on the calling thread, listener included.
			show(context, view, key, cached, imageScale, listener);
			return;
		}

		if (placeholderScale != null) {
			view.setScaleType(placeholderScale);
		}
		// With no placeholder the image is cleared, so a recycled view does not keep showing the
		// previous item's picture.
		if (placeholderRes != 0) {
			view.setImageResource(placeholderRes);
		} else {
			view.setImageDrawable(null);
		}
		view.setLoading(true);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Runs on a pool thread and may return null; show then runs on the UI thread
				// through the handler.
				final BitmapResult result = decode(context, url, size, transform);
				handler.post(new Runnable() {
					@Override
					public void run() {
						show(context, view, key, result, imageScale, listener);
					}
				});
			}
		});
	}

	private static void show(Context context, MyImageView view, String key, BitmapResult result,
			ScaleType imageScale, OnImageLoadedListener listener) {
		// A view that was reused for another key or cancelled no longer waits for this key. The
		// result is then ignored and the listener is not called.
		if (!key.equals(pending.get(view))) {
			return;
		}
		pending.remove(view);
		view.setLoading(false);
		if (result != null) {
			if (imageScale != null) {
				view.setScaleType(imageScale);
			}
			// Each view gets its own drawable over the shared bitmap.
			view.setImageDrawable(new BitmapResult(context.getResources(), result.getBitmap(), result.getScale()));
		}
		if (listener != null) {
			// A failed decode reports false and leaves the placeholder in place.
			listener.onLoaded(result != null);
		}
	}

	private static String key(String source, int size, ThumbnailTransform transform) {
		// For example, ("a.jpg", 300, some transform) gives "a.jpg#300#t". A null source gives
		// "null#300".
		return source + "#" + size + (transform != null ? "#t" : "");
	}

	private static BitmapResult decode(Context context, String source, int size, ThumbnailTransform transform) {
		String key = key(source, size, transform);
		BitmapResult result = memoryCache.get(key);
		// A null or empty source yields null, which show reports as a failed load.
		if (result != null || source == null || source.length() == 0) {
			return result;
		}
		try {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			// The first pass reads only the dimensions. The source is opened twice, so a web image
			// is read from its disk cache file the second time.
			decodeStream(open(context, source), bounds);
			int largest = Math.max(bounds.outWidth, bounds.outHeight);
			// An unreadable image leaves the dimensions unset (not above 0) and is treated as a
			// failure.
			if (largest <= 0) {
				return null;
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			// Doubles the sample while the next step still keeps the larger side at least size.
			// For example, largest 4000 and size 1000: 4000/2 = 2000 gives 2, 4000/4 = 1000 gives
			// 4, and 4000/8 = 500 stops, so the sample is 4. With size 0 the sample stays 1.
			while (size > 0 && largest / (options.inSampleSize * 2) >= size) {
				options.inSampleSize *= 2;
			}
			Bitmap bitmap = decodeStream(open(context, source), options);
			if (bitmap == null) {
				return null;
			}
			// The ratio of decoded to original width, e.g. 1000/4000 = 0.25. It is taken before
			// the transform, so it describes only the sampling.
			float scale = (float) bitmap.getWidth() / bounds.outWidth;
			if (transform != null) {
				bitmap = transform.transform(bitmap);
			}
			result = new BitmapResult(context.getResources(), bitmap, scale);
			memoryCache.put(key, result);
			return result;
		} catch (Exception e) {
			// Any failure, network errors included, is logged and reported as no image.
			Log.w("ImageLoader", source + ": " + e);
			return null;
		}
	}

	private static Bitmap decodeStream(InputStream in, BitmapFactory.Options options) throws IOException {
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			// The stream is closed in both passes, even when decoding throws.
			in.close();
		}
	}

	/** Web images come from the disk cache, downloaded into it first when missing. */
	private static InputStream open(Context context, String source) throws Exception {
		if (source.startsWith("http://") || source.startsWith("https://")) {
			File dir = new File(context.getCacheDir(), "images");
			// The file name is the hex form of the URL's MD5 digest, so each URL maps to one file.
			byte[] digest = MessageDigest.getInstance("MD5").digest(source.getBytes("UTF-8"));
			File file = new File(dir, new BigInteger(1, digest).toString(16));
			// A file that already exists is reused without downloading again.
			if (!file.exists()) {
				dir.mkdirs();
				// The download goes into a temporary file first, so only a finished copy gets the
				// final name.
				File tmp = File.createTempFile("download", null, dir);
				HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
				connection.setConnectTimeout(15000);
				connection.setReadTimeout(30000);
				try {
					InputStream in = connection.getInputStream();
					OutputStream out = new FileOutputStream(tmp);
					try {
						AppUtils.copyStream(in, out);
					} finally {
						in.close();
						out.close();
					}
				} finally {
					connection.disconnect();
				}
				// When the rename fails, the temporary file is removed. The FileInputStream below
				// then throws if no file exists, and decode reports that as a failure.
				if (!tmp.renameTo(file)) {
					tmp.delete();
				}
			}
			return new FileInputStream(file);
		} else if (source.contains("://")) {
			return context.getContentResolver().openInputStream(Uri.parse(source));
		}
		// A string with no scheme is read as a plain file path.
		return new FileInputStream(source);
	}
}
