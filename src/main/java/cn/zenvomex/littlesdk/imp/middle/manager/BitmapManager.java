/*
 * Image loader for list rows. loadBitmap records which url each ImageView now wants, serves a
 * cached bitmap at once, and otherwise shows the default bitmap while downloading on the thread
 * pool. A downloaded bitmap is cached by url and shown only if the view still wants that url, so a
 * recycled row does not get an older image.
 */
package cn.zenvomex.littlesdk.imp.middle.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 网络图片加载: 先显示默认图, 后台下载后显示, 已下载的图片留在内存里
 */
public class BitmapManager {

	private Bitmap defaultBitmap;
	/**
	 * Entries are never removed here; each downloaded bitmap stays for the lifetime of the
	 * manager.
	 */
	private Map<String, Bitmap> cache = new HashMap<String, Bitmap>();
	// 每个ImageView当前要显示的url (列表项会被复用)
	private Map<ImageView, String> wanted = new WeakHashMap<ImageView, String>();

	public BitmapManager(Bitmap defaultBitmap) {
		this.defaultBitmap = defaultBitmap;
	}

	public void loadBitmap(final String url, final ImageView imageView) {
		// Recorded before the cache check, so a cache hit also makes any pending download for this
		// view skip setting its image.
		wanted.put(imageView, url);
		Bitmap bitmap = cache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageBitmap(defaultBitmap);
		// Two loads of the same uncached url each start their own download; the later one to
		// finish overwrites the cache entry.
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				try {
					InputStream in = new URL(url).openStream();
					try {
						return BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				// A failed download or undecodable data leaves the default image and caches
				// nothing, so the next load tries again.
				if (bitmap == null) {
					return;
				}
				cache.put(url, bitmap);
				// Example: a row asks for url1, is recycled and asks for url2; when url1 arrives
				// it is cached but not shown.
				if (url.equals(wanted.get(imageView))) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
