/*
 * Runs an APK download in the background. Each start command replaces any previous helper, after
 * unregistering its receiver, with one built from the url and packageName extras. It then starts
 * the download, and the helper stops this service after launching the installer.
 */
package cn.zenvomex.littlesdk.downloadapk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/*
 * 下载APK 后台服务 */
public class GGodDownLoadServer extends Service {
	public static String downLoadAction = "ggod.download.server";
	DownLoadApk apk;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (apk != null)
			apk.unregisterReceiver();
		apk = new DownLoadApk(this, intent.getStringExtra("url"),intent.getStringExtra("packageName"));
		apk.downloadFile();
		return START_REDELIVER_INTENT;	// 被系统杀掉后带原intent重启, 接着等下载完成
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onDestroy() {
		apk.unregisterReceiver();
		super.onDestroy();
	}
}
