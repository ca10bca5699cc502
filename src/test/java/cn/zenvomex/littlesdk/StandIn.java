package cn.zenvomex.littlesdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import cn.zenvomex.example.GameActivity;
import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.manager.UserManager;
import cn.zenvomex.stub.SdkServer;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helper: the SDK server stand-in, a fresh SDK for each test, and waiting for replies. */
public final class StandIn {
	public static SdkServer server;

	/** Starts the stand-in once, points the SDK at it and drops the SDK's singletons of the last test. */
	public static SdkServer start() throws Exception {
		if (server == null) {
			server = SdkServer.start();
			System.setProperty("littlesdk.host", server.url());
			System.setProperty("littlesdk.updateUrl", server.url() + "/");
		}
		setStatic(SDKLoader.class, "imp", null);
		setStatic(UserManager.class, "sharedUserManager", null);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		return server;
	}

	/** The example game, started: init done, the login screen asked for. */
	public static GameActivity game() throws Exception {
		start();
		return Robolectric.buildActivity(GameActivity.class).setup().get();
	}

	/** Runs the main looper until the condition holds (the SDK's requests run on AsyncTask threads). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	/** The ContainerActivity that the given activity started last, created and resumed. */
	public static ContainerActivity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no screen started", intent != null);
		return Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
	}

	public static void type(Activity act, int id, String text) {
		((EditText) act.findViewById(id)).setText(text);
	}

	public static void click(Activity act, int id) {
		View v = act.findViewById(id);
		assertTrue(v.performClick());
	}

	/** Records what the SDK tells the game. */
	public static class Result implements IFlashCallback {
		public String content;
		public Integer error;

		@Override
		public void onSuccess(String content) {
			this.content = content;
		}

		@Override
		public void onFailed(int errCode) {
			error = errCode;
		}

		public Callable<Boolean> done() {
			return new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return content != null || error != null;
				}
			};
		}
	}

	private static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}
}
