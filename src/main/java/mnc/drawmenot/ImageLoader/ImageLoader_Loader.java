package mnc.drawmenot.ImageLoader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows a picture from a URL in an ImageView: from memory if it is there, else from the file cache,
 * else downloaded, each off the UI thread. A view that was given another URL meanwhile is left alone.
 */
public class ImageLoader_Loader {

	/** The longer side that list pictures are scaled down to; full pictures keep their size. */
	private static final int THUMB_SIZE = 256;
	private static final int MEMORY_ENTRIES = 40;

	private final Map<String, Bitmap> memory = Collections.synchronizedMap(
			new LinkedHashMap<String, Bitmap>(16, 0.75f, true) {
				@Override
				protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
					return size() > MEMORY_ENTRIES;
				}
			});
	private static final ExecutorService loaders = Executors.newFixedThreadPool(3);

	private final File cachedir;
	private final Map<ImageView, String> wanted = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Handler main = new Handler(Looper.getMainLooper());

	public ImageLoader_Loader(Context context) {
		cachedir = new File(context.getCacheDir(), "images");
		cachedir.mkdirs();
	}

	public void DisplayImage(String url, ImageView imageView) {
		DisplayImage(url, imageView, false);
	}

	/** fullsize keeps the picture's own size instead of a list thumbnail. */
	public void DisplayImage(final String url, final ImageView imageView, final boolean fullsize) {
		if (url == null || url.length() == 0)
			return;
		final String key = url + (fullsize ? "#full" : "");
		wanted.put(imageView, key);
		Bitmap cached = memory.get(key);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		loaders.submit(new Runnable() {
			public void run() {
				final Bitmap bitmap = load(url, fullsize);
				if (bitmap == null)
					return;
				memory.put(key, bitmap);
				main.post(new Runnable() {
					public void run() {
						// a drawable of its own, not setImageBitmap's reused one: a screen that polls
						// getDrawable() from a background thread clears that one while it is set
						if (key.equals(wanted.get(imageView)))
							imageView.setImageDrawable(new BitmapDrawable(imageView.getResources(), bitmap));
					}
				});
			}
		});
	}

	private Bitmap load(String url, boolean fullsize) {
		File file = new File(cachedir, String.valueOf(url.hashCode()));
		try {
			if (!file.exists()) {
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setConnectTimeout(15000);
				connection.setReadTimeout(15000);
				InputStream in = connection.getInputStream();
				// written aside and moved in whole, so a load of the same URL at the same time
				// never reads a file that another one is still writing
				File part = File.createTempFile("load", null, cachedir);
				OutputStream out = new FileOutputStream(part);
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0;)
					out.write(buffer, 0, n);
				out.close();
				in.close();
				part.renameTo(file);
			}
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), bounds);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			while (!fullsize && Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= THUMB_SIZE)
				options.inSampleSize *= 2;
			return BitmapFactory.decodeFile(file.getPath(), options);
		} catch (Exception e) {
			file.delete();
			return null;
		}
	}

	public void clearCache() {
		memory.clear();
		File[] files = cachedir.listFiles();
		if (files != null)
			for (File file : files)
				file.delete();
	}
}
