/*
 * Checks SDK init as the example game starts it: the settings read back through LittleSDK, the
 * first screen it opens, and the install report sent to StandIn.server. A network state that
 * answers by thread lets init pass its checks on the main thread while background reports see no
 * network, so settled can count their attempts. A null network makes init fail outright.
 */
package cn.zenvomex.littlesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import cn.zenvomex.example.GameActivity;
import cn.zenvomex.littlesdk.imp.middle.GGodSdkImp;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InitTest {

	@Test
	public void exampleInitsWithManifestSettingsAndReportsInstall() throws Exception {
		// The count is taken before the game starts, so waiting for one more report works even if
		// earlier reports exist on the server.
		final int installs = StandIn.start().received("data/install").size();
		GameActivity game = StandIn.game();
		assertEquals("init zx10001", game.events.get(0));
		assertEquals("zxappkey0001", LittleSDK.getAppKey());
		assertEquals("zxsecret0001", LittleSDK.getAppPrivateKey());
		assertEquals("zxchannel", LittleSDK.getAppChannel());
		assertEquals("0.2", LittleSDK.getVersion());
		assertFalse(LittleSDK.getImei().isEmpty());
		assertFalse(LittleSDK.getModel().isEmpty());
		assertFalse(LittleSDK.getOS().isEmpty());
		// init ends in the login screen, quick login for a new player
		assertEquals(13, shadowOf(game).getNextStartedActivity().getIntExtra("FUNCTION_CODE", 0));
		// The report arrives off the main thread, after the login screen has started.
		StandIn.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return StandIn.server.received("data/install").size() == installs + 1;
			}
		});
		Map<String, String> install = StandIn.server.received("data/install").get(installs);
		assertEquals("zx10001", install.get("app_id"));
		assertEquals(LittleSDK.getImei(), install.get("imei"));
	}

	@Test
	public void failedInstallAndUninstallReportsAreTriedAFewTimesOnly() throws Exception {
		StandIn.start();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		final AtomicInteger tries = new AtomicInteger();
		NetworkInfo initOnly = new NetworkInfo(cm.getActiveNetworkInfo()) {
			@Override
			public boolean isConnected() {
				if (Looper.myLooper() == Looper.getMainLooper())
					return true;   // init's own checks
				tries.incrementAndGet();   // a report's request finds no network
				return false;
			}
		};
		shadowOf(cm).setActiveNetworkInfo(initOnly);
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		assertEquals("init zx10001", game.events.get(0));
		settled(tries, 4);   // the install report and 3 retries
		// Uninstall goes through the same four attempts, so the total must reach 8 and stay there.
		GGodSdkImp.instance().uploadUninstall();
		settled(tries, 8);
	}

	// waits for that many tries, then sees no more come
	private static void settled(final AtomicInteger tries, final int count) throws Exception {
		StandIn.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return tries.get() >= count;
			}
		});
		// About 300 ms of idling the main looper gives any extra retry time to appear before the
		// exact count is asserted.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(count, tries.get());
	}

	@Test
	public void initWithoutNetworkFails() throws Exception {
		StandIn.start();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		assertEquals("init failed " + SDKError.ERR_NETWORK, game.events.get(0));
		// A single event shows that init stopped after failing and nothing followed.
		assertTrue(game.events.size() == 1);
	}
}
