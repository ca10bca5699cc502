/*
 * Queues one file with the system DownloadManager, titled with fileName and saved under the public
 * Downloads folder; download returns right after enqueueing and does not wait for the transfer.
 */
package cn.zenvomex.littlesdk.imp.middle.manager;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

/**
 * 用系统DownloadManager把文件下载到公共下载目录的 dir 下
 */
public class Download {

	private Context context;
	private String dir;
	private String url;
	private String fileName;

	public Download(Context context, String dir, String url, String fileName) {
		this.context = context;
		this.dir = dir;
		this.url = url;
		this.fileName = fileName;
	}

	public void download() {
		DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setTitle(fileName);
		// 系统只接受标准公共目录, 文件放在 Download<dir> 下
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, dir + fileName);
		manager.enqueue(request);
	}
}
