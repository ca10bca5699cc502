package cn.zenvomex.littlesdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;

import cn.zenvomex.example.GameActivity;
import cn.zenvomex.littlesdk.crash.GGodHandler;
import cn.zenvomex.littlesdk.downloadapk.GGodDownLoadServer;
import cn.zenvomex.littlesdk.imp.middle.GGodSdkImp;
import cn.zenvomex.littlesdk.imp.middle.GGodViewBuilder;
import cn.zenvomex.littlesdk.utils.CommonUtils;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.jar.JarFile;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Event and error reports, crash report, update check, SDK self-update, APK download service. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

	@Test
	public void eventReportsPostTheirFieldsAndGiveTheReply() throws Exception {
		StandIn.game();
		// The indexes of paths, r and the six calls below match, so paths[i] is the endpoint that
		// r[i] answers.
		String[] paths = {"loading", "active", "create_role", "login", "logout", "level"};
		final StandIn.Result[] r = new StandIn.Result[paths.length];
		for (int i = 0; i < r.length; i++)
			r[i] = new StandIn.Result();
		LittleSDK.loading(r[0]);
		LittleSDK.active("u1001", "s1", r[1]);
		LittleSDK.createRole("u1001", "s1", r[2]);
		LittleSDK.login("u1001", "s1", r[3]);
		LittleSDK.dataLogout("u1001", "s1", r[4]);
		LittleSDK.level("u1001", "s1", "12", r[5]);
		// Waits until every report has either content or an error.
		StandIn.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (StandIn.Result one : r)
					if (one.content == null && one.error == null)
						return false;
				return true;
			}
		});
		for (int i = 0; i < paths.length; i++) {
			Map<String, String> f = StandIn.last("data/" + paths[i]);
			assertEquals("zx10001", f.get("app_id"));
			assertEquals("zxchannel", f.get("channel"));
			assertEquals(LittleSDK.getImei(), f.get("imei"));
			// Index 0 (loading) is checked only for app, channel and imei; the other five also
			// carry user, gateway and timestamp.
			if (i > 0) {
				assertEquals("u1001", f.get("user_id"));
				assertEquals("s1", f.get("gateway"));
				// Ten digits is a Unix time in seconds, not milliseconds.
				assertTrue(f.get("timestamp").matches("[0-9]{10}"));
			}
			// StandIn.server's reply names the path under "ok", so each Result is tied to its own
			// request.
			assertEquals("data/" + paths[i], new JSONObject(r[i].content).getString("ok"));
		}
		assertEquals("12", StandIn.last("data/level").get("level"));
		// logout sends the seconds since the login report
		assertTrue(Long.parseLong(StandIn.last("data/logout").get("elapse")) < 60);
	}

	@Test
	public void errorReportSendsMessageWithAppId() throws Exception {
		GameActivity game = StandIn.game();
		StandIn.Result r = new StandIn.Result();
		LittleSDK.error(game, "贴图加载失败", r);
		StandIn.waitFor(r.done());
		Map<String, String> f = StandIn.last("data/error");
		// The error report uses the key appId, unlike the app_id of the event reports.
		assertEquals("zx10001", f.get("appId"));
		assertEquals("贴图加载失败", f.get("log"));
		assertEquals("data/error", new JSONObject(r.content).getString("ok"));
	}

	@Test
	public void crashIsReportedThenPassedToThePreviousHandler() throws Exception {
		Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
		// CopyOnWriteArrayList, because the crashing thread writes the list while the test thread
		// polls it.
		final List<Throwable> passed = new CopyOnWriteArrayList<Throwable>();
		Thread.UncaughtExceptionHandler recorder = new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				passed.add(e);
			}
		};
		try {
			final RuntimeException crash = new RuntimeException("坦克炸了");
			// the first start, then the game started again (init finds its settings saved): each reports the crash
			for (int start = 1; start <= 2; start++) {
				final int crashes = start;
				StandIn.setStatic(GGodHandler.class, "sharedHandler", null);   // init sets a new one: the recorder is not left in the old
				// Set before StandIn.game, so the handler that init installs keeps the recorder as
				// the one it passes crashes to.
				Thread.setDefaultUncaughtExceptionHandler(recorder);
				StandIn.game();
				// The error-report count before the crash; exactly one report must be added per
				// start.
				final int errors = StandIn.server.received("data/error").size();
				new Thread() {
					@Override
					public void run() {
						throw crash;
					}
				}.start();
				// Waits until the recorder holds this start's crash; start 1 needs one entry and
				// start 2 needs two.
				StandIn.waitFor(new Callable<Boolean>() {
					@Override
					public Boolean call() {
						return passed.size() == crashes;
					}
				});
				// reported before it was passed on
				assertEquals(errors + 1, StandIn.server.received("data/error").size());
				assertTrue(StandIn.last("data/error").get("log").contains("坦克炸了"));
				assertEquals("zx10001", StandIn.last("data/error").get("appId"));
				// The very Throwable thrown is passed on, not a copy or a wrapper.
				assertSame(crash, passed.get(crashes - 1));
			}
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(saved);
		}
	}

	@Test
	public void checkUpdateShowsTheDialogOnlyForANewerVersion() throws Exception {
		GameActivity game = StandIn.game();
		// Clears the login screen and other queued starts, so the intent taken below is the
		// browser's.
		shadowOf(game).clearNextStartedActivities();
		StandIn.Result same = new StandIn.Result();
		LittleSDK.checkUpdate(game, same);
		StandIn.waitFor(same.done());
		// With both versions at "1.0" the reply's result is "false" and no dialog is shown.
		assertEquals("false", new JSONObject(same.content).getString("result"));
		assertEquals("1.0", StandIn.last("update/check_update").get("version"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// A newer version on the server makes the reply carry a url and show the dialog; the
		// finally block puts "1.0" back for other tests.
		StandIn.server.setLatestVersion("cn.zenvomex.littlesdk", "1.1");
		try {
			StandIn.Result newer = new StandIn.Result();
			LittleSDK.checkUpdate(game, newer);
			StandIn.waitFor(newer.done());
			String url = new JSONObject(newer.content).getString("url");
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dialog.isShowing());
			Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
			assertEquals("确定", ok.getText().toString());
			// no com.android.browser here: the link opens in the browser there is
			shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
			ComponentName browser = new ComponentName("cn.zenvomex.browser", "cn.zenvomex.browser.Browser");
			shadowOf(game.getPackageManager()).addActivityIfNotPresent(browser);
			IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
			web.addCategory(Intent.CATEGORY_DEFAULT);
			web.addDataScheme("http");
			shadowOf(game.getPackageManager()).addIntentFilterForActivity(browser, web);
			ok.performClick();
			shadowOf(Looper.getMainLooper()).idle();
			Intent open = shadowOf(game).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, open.getAction());
			assertEquals(url, open.getDataString());
		} finally {
			StandIn.server.setLatestVersion("cn.zenvomex.littlesdk", "1.0");
		}
	}

	@Test
	public void failedRequestsGiveOnFailed() throws Exception {
		GameActivity game = StandIn.game();
		int updates = StandIn.server.received("sdk/update").size();
		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the SDK treat the device as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		final StandIn.Result report = new StandIn.Result(), check = new StandIn.Result();
		final Loaded sdk = new Loaded();
		LittleSDK.loading(report);
		LittleSDK.checkUpdate(game, check);
		SDKLoader.instance().update(game, sdk);
		StandIn.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return report.done().call() && check.done().call() && sdk.done().call();
			}
		});
		// Both report and check get error code 0 from onFailed.
		assertEquals(Integer.valueOf(0), report.error);
		assertEquals(Integer.valueOf(0), check.error);
		// the SDK update asks again, then gives up
		assertEquals(Integer.valueOf(-3), sdk.code);
		// No sdk/update request reached the server while offline.
		assertEquals(updates, StandIn.server.received("sdk/update").size());
	}

	@Test
	public void sdkLoaderCopiesUpdatesAndLoadsProJar() throws Exception {
		StandIn.start();
		// Clearing sharedUtils makes the loader see a process where the SDK was never initialised.
		StandIn.setStatic(CommonUtils.class, "sharedUtils", null);   // a fresh game process: the SDK not yet initialised
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		SDKLoader loader = SDKLoader.instance();
		File jar = new File(act.getDir("libs", 0), "pro.jar");
		// initLoad fails before prepare because libs/pro.jar does not exist yet.
		assertFalse(loader.initLoad(act));
		// prepare copies the asset to libs/pro.jar byte for byte.
		assertTrue(loader.prepare(act));
		InputStream asset = act.getAssets().open("pro.jar");
		assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(jar.toPath()));
		asset.close();
		JarFile classes = new JarFile(jar);
		assertNotNull(classes.getEntry("cn/zenvomex/littlesdk/imp/middle/GGodSdkImp.class"));
		classes.close();
		// the implementation is loaded by its class names (under Robolectric, a JVM without dex, the parent loader gives them)
		assertTrue(loader.initLoad(act));
		assertTrue(loader.getSDK() instanceof GGodSdkImp);
		assertTrue(loader.getViewBuilder() instanceof GGodViewBuilder);

		// the stand-in holds a newer pro.jar: DownloadDialog fetches it into the libs dir
		byte[] newer = "pro.jar 1.1".getBytes("UTF-8");
		// The server now offers different bytes, so update downloads them and overwrites the jar.
		StandIn.server.putSdkFile("pro.jar", newer);
		Loaded fetched = new Loaded();
		loader.update(act, fetched);
		StandIn.waitFor(fetched.done());
		assertTrue(fetched.ok);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof SDKLoader.DownloadDialog);
		// The download dialog is closed once the file is written.
		assertFalse(dialog.isShowing());
		assertArrayEquals(newer, Files.readAllBytes(jar.toPath()));
		// up to date now: done at once, no dialog
		Loaded again = new Loaded();
		loader.update(act, again);
		StandIn.waitFor(again.done());
		assertTrue(again.ok);
		// No new dialog was made, because the latest dialog is still the one from the download.
		assertSame(dialog, ShadowDialog.getLatestDialog());

		// an empty file comes without a length: only onFailed, the dialog closed, the jar kept
		StandIn.server.putSdkFile("pro.jar", new byte[0]);
		final Loaded failed = new Loaded();
		loader.update(act, failed);
		StandIn.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return failed.code != null && !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		// The failure code is ERR_UPDATE_FAILED, onSuccess is not called, and the jar keeps the
		// earlier bytes.
		assertEquals(Integer.valueOf(SDKError.ERR_UPDATE_FAILED), failed.code);
		assertFalse(failed.ok);
		assertArrayEquals(newer, Files.readAllBytes(jar.toPath()));
		// Puts the newer file back, so later tests see the same server state.
		StandIn.server.putSdkFile("pro.jar", newer);
	}

	@Test
	@Config(shadows = {LegacyStorageRequest.class})
	public void apkServiceDownloadsThenInstalls() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		ShadowDownloadManager downloads = shadowOf(dm);
		String url = StandIn.start().url() + "/apk/1001.apk";
		// The service reads the url and packageName extras from an intent with its download
		// action.
		Intent start = new Intent(GGodDownLoadServer.downLoadAction).putExtra("url", url).putExtra("packageName", "cn.zenvomex.tank");
		// no storage card: nothing is downloaded; killed by the system, the service gets its intent again
		ServiceController<GGodDownLoadServer> service = Robolectric.buildService(GGodDownLoadServer.class, start).create();
		// onStartCommand is called directly so its return value can be checked.
		assertEquals(Service.START_REDELIVER_INTENT, service.get().onStartCommand(start, 0, 1));
		service.destroy();
		// Runs the toast the service posted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("对不起请插入存储卡", ShadowToast.getTextOfLatestToast());
		assertEquals(0, downloads.getRequestCount());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// DownloadManager's ids start at 1, Robolectric's at 0: another download takes 0
		dm.enqueue(new DownloadManager.Request(Uri.parse(url + ".other")));
		// The service enqueues the apk, which makes the second request.
		service = Robolectric.buildService(GGodDownLoadServer.class, start).create().startCommand(0, 1);
		assertEquals(2, downloads.getRequestCount());
		ShadowDownloadManager.ShadowRequest request = Shadow.extract(downloads.getRequest(1));
		assertEquals(url, request.getUri().toString());
		File apk = new File(request.getDestination().getPath());
		assertEquals("1001.apk", apk.getName());
		// The folder exists because LegacyStorageRequest made it.
		assertTrue(apk.getParentFile().isDirectory());

		// started again while it downloads: no second download
		service.destroy();
		// With the request marked running, a new start must see it in progress and not enqueue
		// again.
		request.setStatus(DownloadManager.STATUS_RUNNING);
		service = Robolectric.buildService(GGodDownLoadServer.class, start).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("apk正在下载安装中!", ShadowToast.getTextOfLatestToast());
		assertEquals(2, downloads.getRequestCount());
		// the other download done: not this apk
		Shadow.<ShadowDownloadManager.ShadowRequest>extract(downloads.getRequest(0)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		// The broadcast carries id 0, which is not the service's download, so nothing is opened.
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());

		// DownloadManager reports it done: the apk is opened for install
		request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 1L));
		shadowOf(Looper.getMainLooper()).idle();
		// Only id 1 completing starts the install intent.
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// Android 7+ refuses a file:// uri: DownloadManager's content:// one, readable by the installer
		assertEquals(dm.getUriForDownloadedFile(1), install.getData());
		assertEquals("content", install.getData().getScheme());
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// Once it has opened the installer, the service stops itself.
		assertEquals(GGodDownLoadServer.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.destroy();

		// fetched again, the download fails: the next start fetches it anew
		service = Robolectric.buildService(GGodDownLoadServer.class, start).create().startCommand(0, 1);
		// The fresh request after the install is id 2. Marking it failed and broadcasting makes
		// the service remove it from DownloadManager.
		Shadow.<ShadowDownloadManager.ShadowRequest>extract(downloads.getRequest(2)).setStatus(DownloadManager.STATUS_FAILED);
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 2L));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(downloads.getRequest(2));
		service.destroy();
		service = Robolectric.buildService(GGodDownLoadServer.class, start).create().startCommand(0, 1);
		// The next start queues id 3 for the same url.
		assertEquals(url, Shadow.<ShadowDownloadManager.ShadowRequest>extract(downloads.getRequest(3)).getUri().toString());
		service.destroy();
		// removed in the Downloads app: that start forgets it, the one after fetches it anew
		dm.remove(3);
		// This start only notices the removed id and forgets it; the second start queues id 4.
		Robolectric.buildService(GGodDownLoadServer.class, start).create().startCommand(0, 1).destroy();
		Robolectric.buildService(GGodDownLoadServer.class, start).create().startCommand(0, 1).destroy();
		assertNotNull(downloads.getRequest(4));
	}

	/**
	 * Android, for an app of targetSdkVersion below 29 (legacy storage), makes the folder asked for under the external
	 * storage; Robolectric's shadow takes only the standard folders, and resolves "//GGODADSDK/" from the file system root.
	 */
	@Implements(DownloadManager.Request.class)
	public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
		/**
		 * The real Request that this shadow wraps; the destination is set on it directly.
		 */
		@RealObject
		private DownloadManager.Request request;

		@Implementation
		@Override
		protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) throws Exception {
			if (targetSdk() >= 29)
				return super.setDestinationInExternalPublicDir(dirType, subPath);
			File dir = new File(Environment.getExternalStorageDirectory(), dirType);
			// Throws when the folder can be neither found nor made.
			if (!dir.isDirectory() && !dir.mkdirs())
				throw new IllegalStateException("Unable to create directory: " + dir);
			return request.setDestinationUri(Uri.fromFile(new File(dir, subPath)));
		}
	}

	private static int targetSdk() {
		// Reads targetSdkVersion from the Robolectric application's info, which the shadow uses to
		// pick the storage behaviour.
		return RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion;
	}

	/** Records what SDKLoader tells the game. */
	static class Loaded implements SDKLoader.Callback {
		/**
		 * ok is set by onSuccess and code by onFailed. code stays null until a failure, so a
		 * failure with code 0 still counts as done.
		 */
		boolean ok;
		Integer code;

		@Override
		public void onSuccess() {
			ok = true;
		}

		@Override
		public void onFailed(int code) {
			this.code = code;
		}

		Callable<Boolean> done() {
			return new Callable<Boolean>() {
				@Override
				public Boolean call() {
					// Done as soon as either callback has run.
					return ok || code != null;
				}
			};
		}
	}
}
