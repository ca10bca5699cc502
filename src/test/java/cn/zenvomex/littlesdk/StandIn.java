package cn.zenvomex.littlesdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.zenvomex.example.GameActivity;
import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.common.InnerCallback;
import cn.zenvomex.littlesdk.imp.middle.manager.LittleApiImp;
import cn.zenvomex.littlesdk.imp.middle.manager.UserManager;
import cn.zenvomex.stub.SdkServer;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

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

	/** Quick play on the quick-login screen the game opened; the login reply, see loginReply. */
	public static JSONObject quickPlay(GameActivity game) throws Exception {
		click(next(game), R.id.quicklogin);
		return loginReply(game);
	}

	/** The login reply the game's own callback got, once the game has shown the floating menu; drops the screens started so far. */
	public static JSONObject loginReply(final GameActivity game) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return game.events.contains("menu shown");
			}
		});
		String reply = null;
		for (String e : game.events)
			if (e.startsWith("login {"))
				reply = e.substring(6);
		while (shadowOf(game).getNextStartedActivity() != null)
			;   // screens the login started
		return new JSONObject(reply);
	}

	/** Logs in through LittleApiImp, as the login screens do; the reply once given. */
	public static Reply login(String name, String password) throws Exception {
		Reply r = new Reply();
		LittleApiImp.login(name, password, false, false, r);
		waitFor(r.done());
		return r;
	}

	/** Waits for the toast, then forgets it. */
	public static void toast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		ShadowToast.reset();
	}

	public static Callable<Boolean> finished(final Activity a) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return a.isFinishing();
			}
		};
	}

	/** The stand-in's last post on that path (tests run one after another). */
	public static Map<String, String> last(String path) {
		List<Map<String, String>> posts = server.received(path);
		return posts.get(posts.size() - 1);
	}

	/** Fills in the register screen and presses register. */
	public static void fill(Activity reg, String name, String password, String second) {
		type(reg, R.id.register_edit_user, name);
		type(reg, R.id.register_edit_pwd, password);
		type(reg, R.id.register_edit_second, second);
		click(reg, R.id.register);
	}

	public static String text(View v) {
		return ((TextView) v).getText().toString();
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

	/** Records what LittleApiImp tells a screen. */
	public static class Reply implements InnerCallback {
		public String info, error;

		@Override
		public void onSuccess(String info) {
			this.info = info;
		}

		@Override
		public void onFailed(String error) {
			this.error = error;
		}

		public Callable<Boolean> done() {
			return new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return info != null || error != null;
				}
			};
		}
	}

	static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}
}
