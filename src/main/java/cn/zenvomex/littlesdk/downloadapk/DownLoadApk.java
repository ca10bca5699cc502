/*
 * Downloads an APK through the system DownloadManager into a fixed folder on external storage,
 * then launches the package installer when the download finishes. The download id is kept in
 * shared preferences under the URL, and zero means no download is tracked. A repeat call for the
 * same URL checks the status of the existing download instead of enqueuing it again. A receiver
 * registered in the constructor sends matching completion broadcasts to the status check, which
 * installs, resets or shows a toast through the handler. Callers must call unregisterReceiver when
 * they are done.
 */
package cn.zenvomex.littlesdk.downloadapk;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

public class DownLoadApk {
	String path = "/GGODADSDK";
	Context context;
	private String url;
	private SharedPreferences sp;
	DownloadManager downManager;
	/**
	 * Message 1 reports a download already in progress, and message 2 reports that external
	 * storage is not mounted; other codes are ignored.
	 */
	Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 1:
				Toast.makeText(context, "apk正在下载安装中!", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(context, "对不起请插入存储卡", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	private String packageName;
	BroadcastReceiver receiver;

	public DownLoadApk(Context context, String url, String packageName) {
		this.context = context;
		this.url = url;
		this.packageName = packageName;
		sp = context.getSharedPreferences("ggoddownload", Context.MODE_PRIVATE);
		downManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		receiver = new DownloadCompleteReceiver();
		context.registerReceiver(receiver, new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	public void downloadFile() {
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			handler.sendEmptyMessage(2);
		} else {
			downAPKToId();
		}
	}
    /**
     * Both are filled by downAPKToId and later used to build the path of the finished file handed
     * to the installer.
     */
    String file;
    String fileName;
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public void downAPKToId() {
		String folder = Environment.getExternalStorageDirectory().getPath();
		file = folder+path;
		File dir = new File(file);
		if (dir == null || !dir.exists()) {
			if (!dir.isDirectory()) {
				dir.mkdirs();
			}
		}
		String[] segments = url.split("/");
		// The file name is the last path segment, so a URL ending in /files/game.apk gives
		// game.apk.
		fileName = segments[segments.length - 1];
		// Zero is the "nothing tracked" marker, and it is written back after success, failure or
		// removal.
		Long downloadid = sp.getLong(url, 0);
		if (downloadid != 0) {
			queryDownloadStatus(downloadid);
		} else {
			DownloadManager.Request down = new DownloadManager.Request(Uri.parse(url));
			down.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
					| DownloadManager.Request.NETWORK_WIFI);
			down.setAllowedOverRoaming(false);
			down.setShowRunningNotification(true);
			down.setTitle("版本升级");
			down.setDescription(fileName + "下载版本中");
			down.setVisibleInDownloadsUi(true);
			// This is the same folder as the local path built above, relative to the public
			// external storage root, so the installer finds the file where queryDownloadStatus
			// looks for it.
			down.setDestinationInExternalPublicDir("/"+path + "/", fileName);
			long id = downManager.enqueue(down);
			// The id is stored under the URL so that a later call or the completion receiver can
			// recognise this download.
			sp.edit().putLong(url, id).commit();
		}
	}

	@SuppressLint("NewApi")
	public void queryDownloadStatus(long downloadId) {


		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(downloadId);
		Cursor c = downManager.query(query);
		// No row means the download is no longer known to the manager, so the stored id is
		// cleared.
		if (c.moveToFirst()) {
			int state = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
			c.close();
			switch (state) {
			// Paused and pending have no break, so they run on into the running case: all three
			// log their states and show the in-progress toast.
			case DownloadManager.STATUS_PAUSED:
				 Log.v("down", "STATUS_PAUSED");
			case DownloadManager.STATUS_PENDING:
				Log.v("down", "STATUS_PENDING");
			case DownloadManager.STATUS_RUNNING:
				Log.v("down", "STATUS_RUNNING");
				handler.sendEmptyMessage(1);
				return;
			case DownloadManager.STATUS_SUCCESSFUL:
				// The id is cleared before installing, so the next call for this URL starts a
				// fresh download.
				sp.edit().putLong(url, 0).commit();
				Log.v("down", "下载完成");
				File file_down = new File(file+ "/" + fileName);
				Intent file_intent = getFileIntent(file_down);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {	// 7.0起不能把file://交给安装程序
					file_intent.setDataAndType(downManager.getUriForDownloadedFile(downloadId), file_intent.getType());
					file_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				}
				context.startActivity(file_intent);
				// The hosting service is stopped once the installer has been launched.
				Intent intent = new Intent(context, GGodDownLoadServer.class);
				context.stopService(intent);
				return;
			case DownloadManager.STATUS_FAILED:
				Log.v("down", "STATUS_FAILED");
				// A failed download is removed and its id cleared, so a later call enqueues the
				// download again.
				downManager.remove(downloadId);
				sp.edit().putLong(url, 0).commit();
				return;
			}
		} else {
			c.close();
			sp.edit().putLong(url, 0).commit();	// 下载已被删除
		}
	}

	public class DownloadCompleteReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The extra defaults to 0 when it is absent.
			Long downloadId = intent.getLongExtra(
					DownloadManager.EXTRA_DOWNLOAD_ID, 0);
			if (downloadId == sp.getLong(url, 0))	// 只处理本apk的下载
				queryDownloadStatus(downloadId);
		}
	}

	// 取消广播注册
	public void unregisterReceiver() {
		context.unregisterReceiver(receiver);
	}

	/**
	 * Builds a VIEW intent with the APK MIME type and a file URI. NEW_TASK is required because the
	 * context may be a service rather than an activity.
	 */
	public Intent getFileIntent(File file) {
		Uri uri = Uri.fromFile(file);
		String type = "application/vnd.android.package-archive";
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, type);
		return intent;
	}
}
