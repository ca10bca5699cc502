/*
 * Holds the process-wide SDK implementation and keeps its pro.jar current in the app's private
 * libs directory. update sends the MD5 of the local pro.jar to the update server. When the reply
 * lists files, DownloadDialog fetches them in order on a background thread, while a Handler shows
 * progress and finally invokes the callback. prepare copies pro.jar out of the assets only when no
 * copy exists yet, and initLoad loads GGodSdkImp and GGodViewBuilder from that jar through a
 * DexClassLoader into the sdk and builder fields. getSDK and getViewBuilder create the built-in
 * classes when those fields are still null, so initLoad must run before them for the jar's classes
 * to be used.
 */
package cn.zenvomex.littlesdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.zenvomex.littlesdk.imp.middle.GGodSdkImp;
import cn.zenvomex.littlesdk.imp.middle.GGodViewBuilder;
import cn.zenvomex.littlesdk.interfaces.ISDKApi;
import cn.zenvomex.littlesdk.interfaces.IViewBuilder;
import cn.zenvomex.littlesdk.utils.CommonUtils;
import cn.zenvomex.littlesdk.web.RPC;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SDKLoader {

	/**
	 * The JVM property littlesdk.updateUrl overrides the default. The value must end with a slash,
	 * because update appends sdk/update directly.
	 */
	private static final String updateUrl = System.getProperty("littlesdk.updateUrl", "https://sdk.update.example/");

	/**
	 * onFailed receives an SDKError code, or -3 when update has used up its retries.
	 */
	public static interface Callback {
		public void onSuccess();
		public void onFailed(int code);
	}

	public static class DownloadDialog extends Dialog {
		/**
		 * Sizes are in density-independent units. createDialog multiplies them by the screen
		 * density, so 280 x 120 becomes 560 x 240 pixels at density 2.
		 */
		private static final int default_width = 280;
		private static final int default_height = 120;

		ProgressBar pb = null;
		TextView tv = null;

		/**
		 * These describe the current file only; the download thread writes them and the handler
		 * reads them to draw the bar.
		 */
		int fileSize = 0;
		int downloadFileSize = 0;

		/**
		 * fileCount is the number of URLs. downloadFileCount is advanced only by the handler as
		 * each file finishes, and it supplies the n/m shown in the label.
		 */
		int fileCount = 0;
		int downloadFileCount = 0;

		Callback cb = null;

		/**
		 * urls and paths are parallel lists: paths.get(i) names the file under libs for
		 * urls.get(i), so paths needs at least as many entries as urls.
		 */
		public DownloadDialog(Context context, final List<String> urls, final List<String> paths, Callback cb) {
			super(context);

			this.fileCount = urls.size();
			this.cb = cb;
			createDialog();
			// Files download strictly in list order. The first failure ends the loop, and message
			// 3 is sent only after every file has succeeded.
			new Thread() {
				@Override
				public void run() {
					for (int i = 0 ; i < urls.size(); i++) {
						if (!down_file(urls.get(i), paths.get(i)))
							return;	// 失败已通知, 不再继续
					}
					sendMsg(3);
				}
			}.start();
		}

		private void createDialog() {
			createView();

			Window window = getWindow();
			// Blur is turned on and the dim flag cleared below, so the screen behind is blurred
			// rather than darkened.
			window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
			WindowManager.LayoutParams params = window.getAttributes();

			float density = getDensity(getContext());

			params.y = (int) (10 * density);
			params.width = (int) (default_width * density);
			params.height = (int) (default_height * density);

			params.gravity = Gravity.CENTER;
			window.setAttributes(params);
			window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			// Back cannot dismiss the dialog; only message 3 or -1 closes it.
			setCancelable(false);
		}

		private float getDensity(Context context) {
			Resources resources = context.getResources();
			DisplayMetrics dm = resources.getDisplayMetrics();
			return dm.density;
		}

		private void createView() {
			LinearLayout ll = new LinearLayout(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
			ll.setLayoutParams(params);

			ll.setOrientation(LinearLayout.VERTICAL);
			ll.setGravity(Gravity.CENTER);
			{
				tv = new TextView(getContext());
				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				tv.setLayoutParams(p);
				tv.setGravity(Gravity.CENTER);
				tv.setText("正在更新SDK 0% " + downloadFileCount + "/" + fileCount);
				tv.setTextSize(20);
				ll.addView(tv);
			}
			{
				// The horizontal style gives a determinate bar, which setMax and setProgress in
				// the handler drive.
				pb = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				pb.setLayoutParams(p);
				ll.addView(pb);
			}
			setContentView(ll);
		}

		// 下载文件到私有libs目录, 通过handler通知进度, 失败时返回false
		final boolean down_file(String fileUrl, String path) {
			try {
				URL myURL = new URL(fileUrl);
				URLConnection conn = myURL.openConnection();
				conn.connect();
				InputStream is = conn.getInputStream();
				// The content length must be positive. A missing length (-1) or an empty body
				// counts as a failure, which also keeps the percent calculation from dividing by
				// zero.
				this.fileSize = conn.getContentLength();
				if (this.fileSize <= 0) {
					is.close();
					throw new IOException("错误的文件长度");
				}
				if (is == null)
					throw new IOException("stream is null");

				File dir = getContext().getDir("libs", Context.MODE_PRIVATE);
				File file = new File(dir, path);
				// Canonical paths resolve ".." and links, so a server-supplied name such as "../x"
				// is rejected before any file is created.
				if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator))
					throw new IOException("file outside libs: " + path);
				FileOutputStream fos = new FileOutputStream(file);

				byte buf[] = new byte[1024];
				// The size is reset before message 0, so the handler sets the new maximum with
				// progress at zero.
				downloadFileSize = 0;
				sendMsg(0);
				do {
					int numread = is.read(buf);
					if (numread == -1) {
						break;
					}
					fos.write(buf, 0, numread);
					downloadFileSize += numread;
					// One progress message is sent per read, which is at most 1024 bytes.
					sendMsg(1);
				} while (true);
				sendMsg(2);

				try {
					is.close();
					fos.close();
				} catch (Exception ex) {
					ex.printStackTrace();
					sendMsg(-1);
					return false;
				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
				sendMsg(-1);
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				sendMsg(-1);
				return false;
			}
			// Returns true only after both streams have closed without error.
			return true;
		}

		final void sendMsg(int flag) {
			Message msg = new Message();
			msg.what = flag;
			handler.sendMessage(msg);
		}

		// 0: 开始下载, 1: 进度更新, 2: 单个文件完成, 3: 全部完成, -1: 失败
		@SuppressLint("HandlerLeak")
		private Handler handler = new Handler() {
			// The no-argument Handler is bound to the looper of the thread that builds the dialog,
			// so all view updates and callbacks run there and not on the download thread.
			@Override
			public void handleMessage(Message msg) {
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
						case 0:
							pb.setMax(fileSize);
							pb.setProgress(downloadFileSize);
							// This is the integer percent of the current file: 512 of 2048 bytes
							// gives 512 * 100 / 2048 = 25.
							int startResult = 0;
							if (fileSize > 0)
								startResult = downloadFileSize * 100 / fileSize;
							tv.setText("正在更新SDK " + startResult + "% " + downloadFileCount + "/" + fileCount);
							break;
						case 1:
							pb.setProgress(downloadFileSize);
							int result = 0;
							if (fileSize > 0)
								result = downloadFileSize * 100 / fileSize;
							tv.setText("正在更新SDK " + result + "% " + downloadFileCount + "/" + fileCount);
							break;
						case 2:
							// Counting happens only here, so the label's first number is the count
							// of completed files.
							downloadFileCount++;
							downloadFileSize = 0;
							pb.setProgress(downloadFileSize);
							tv.setText("正在更新SDK " + 0 + "% " + downloadFileCount + "/" + fileCount);
							break;
						case 3:
							// In both terminal cases the dialog is dismissed before the callback
							// runs.
							dismiss();
							cb.onSuccess();
							break;
						case -1:
							dismiss();
							cb.onFailed(SDKError.ERR_UPDATE_FAILED);
							break;
					}
				}
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * Package-private; other code reaches the object through instance().
	 */
	SDKLoader() {
	}
	
	private ISDKApi sdk = null;
	private IViewBuilder builder = null;

	/**
	 * The built-in GGodSdkImp is created only when loadJar has not filled the field first.
	 */
	public ISDKApi getSDK() {
		if (sdk == null) {
			sdk = new GGodSdkImp();
		}
		return sdk;
	}

	public IViewBuilder getViewBuilder() {
		if (builder == null) {
			builder = new GGodViewBuilder();
		}
		return builder;
	}

	/**
	 * A single lazily created instance shared by every caller in the process.
	 */
	private static SDKLoader imp = null;
	public static SDKLoader instance() {
		if (imp == null) {
			imp = new SDKLoader();
		}
		return imp;
	}

	/**
	 * prepare only copies the bundled jar and does not load it; initLoad does that.
	 */
	public boolean prepare(Activity act) {
		return copyJar(act);
	}

	// 上报本地pro.jar的md5, 服务端返回需要下载的文件列表
	public void update(final Activity activity, final Callback cb) {
		CommonUtils.instance().init(activity);	// RPC靠它判断网络, update在LittleSDK.init之前调用
		// The MD5 is "0" when no pro.jar exists yet, which lets the server see that no copy is
		// present.
		String jarMd5 = calMd5(activity, "pro.jar");
		try {
			JSONArray array = new JSONArray();
			JSONObject obj = new JSONObject();
			obj.put("name", "pro.jar");
			obj.put("md5", jarMd5);
			array.put(obj);
			// The request body is a JSON array of {name, md5} entries, Base64-encoded and sent
			// under "data".
			String data = Base64.encodeToString(array.toString().getBytes(), Base64.DEFAULT);
			final JSONObject params = new JSONObject();
			params.put("data", data);

			RPC.post(updateUrl + "sdk/update", params, false, new RPC.Callback() {
				private int count = 0;
				@Override
				public void onSuccess(JSONObject res, Header[] headers) {
					try {
						// An "error" key anywhere in the reply fails the update, whatever else the
						// reply contains.
						if (res.has("error"))
							cb.onFailed(SDKError.ERR_UPDATE_FAILED);
						else {
							JSONArray objs = res.getJSONArray("urls");
							// An empty urls array means nothing needs downloading, and success is
							// reported immediately.
							if (objs.length() == 0) {
								cb.onSuccess();
							} else {
								List<String> urls = new ArrayList<String>();
								List<String> paths = new ArrayList<String>();
								for (int i = 0; i < objs.length(); i++) {
									JSONObject file = objs.getJSONObject(i);
									urls.add(file.getString("url"));
									paths.add(file.getString("file"));
								}
								// Any download failure is reported to the caller as
								// ERR_UPDATE_FAILED.
								DownloadDialog dialog = new DownloadDialog(activity, urls, paths, new Callback() {
									@Override
									public void onSuccess() {
										cb.onSuccess();
									}

									@Override
									public void onFailed(int code) {
										cb.onFailed(SDKError.ERR_UPDATE_FAILED);
									}
								});
								dialog.show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						cb.onFailed(SDKError.ERR_HTTP_REQUEST);
					}
				}

				@Override
				public void onFailure(int code, String msg) {
					// count starts at 0 and rises before each retry, so the fifth failure (count
					// 4) ends the loop with -3 after four retries.
					if (count > 3)
						cb.onFailed(-3);
					else {
						count ++;
						// Passing this reuses the same anonymous callback, so count carries across
						// attempts.
						RPC.post(updateUrl + "sdk/update", params, false, this);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			cb.onFailed(SDKError.ERR_HTTP_REQUEST);
		}
	}

	public void destory() {

	}

	// 首次运行时从assets复制pro.jar到私有libs目录
	private boolean copyJar(Activity act) {
		boolean ret = false;
		AssetManager am = act.getAssets();
		try {
			File dir = act.getDir("libs", Context.MODE_PRIVATE);
			File dexFile = new File(dir, "pro.jar");
			// An existing pro.jar, such as one written by update, is left untouched.
			if (!dexFile.exists()) {
				FileOutputStream fos = new FileOutputStream(dexFile);
				InputStream is = am.open("pro.jar");
				// The buffer is sized from available(); the loop keeps writing until read returns
				// -1.
				int len = is.available();
				if (len > 0) {
					byte[] buffer = new byte[len];
					for (int n; (n = is.read(buffer)) != -1; )
						fos.write(buffer, 0, n);
					is.close();
				}
				fos.close();
				Log.i("sdk loader", "copy pro.jar");
			}
			// Also true when the file already existed and nothing was copied.
			ret = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ret;
	}

	@SuppressLint("NewApi")
	private boolean loadJar(Activity act) {
		File dir = act.getDir("libs", Context.MODE_PRIVATE);
		File dexFile = new File(dir, "pro.jar");
		if (!dexFile.exists()) {
			return false;
		}

		// The libs directory doubles as the optimized-dex output directory, and the app's class
		// loader is the parent, so ISDKApi and IViewBuilder resolve to the app's own types for the
		// casts.
		DexClassLoader cl = new DexClassLoader(dexFile.getAbsolutePath(), dir.getAbsolutePath(), null, act.getClassLoader());
		Class<?> libProviderClazz = null;

		try {
			// Only fields that are still null are filled, so an instance getSDK already created is
			// kept.
			if (sdk == null) {
				libProviderClazz = cl.loadClass("cn.zenvomex.littlesdk.imp.middle.GGodSdkImp");
				sdk = (ISDKApi) libProviderClazz.newInstance();
			}

			if (builder == null) {
				libProviderClazz = cl.loadClass("cn.zenvomex.littlesdk.imp.middle.GGodViewBuilder");
				builder = (IViewBuilder) libProviderClazz.newInstance();
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public boolean initLoad(Activity act) {
		return loadJar(act);
	}

	// 计算libs目录下文件的md5, 文件不存在或出错时返回"0"
	private String calMd5(Activity act, String file) {
		File dir = act.getDir("libs", Context.MODE_PRIVATE);
		File upFile = new File(dir, file);
		if (!upFile.exists())
			return "0";
		try {
			// The digest streams the file in 1024-byte chunks.
			MessageDigest md = MessageDigest.getInstance("MD5");
			FileInputStream fis = new FileInputStream(upFile);
			byte[] buffer = new byte[1024];
			int length = -1;
			while ((length = fis.read(buffer, 0, 1024)) != -1)
				md.update(buffer, 0, length);

			fis.close();
			// The hex string from BigInteger drops leading zeros, so it can be shorter than 32
			// characters.
			return new BigInteger(1,md.digest()).toString(16);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "0";
	}

}
