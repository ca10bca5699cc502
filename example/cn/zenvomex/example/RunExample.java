package cn.zenvomex.example;

import cn.zenvomex.littlesdk.R;
import cn.zenvomex.littlesdk.StandIn;
import cn.zenvomex.littlesdk.activity.ContainerActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the example game under Robolectric against the SDK server stand-in:
 * init, the quick-login screen where the player taps "quick play", then the floating menu.
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

	@Test
	public void play() throws Exception {
		final GameActivity game = StandIn.game();
		ContainerActivity login = StandIn.next(game);
		StandIn.click(login, R.id.quicklogin);
		StandIn.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return game.events.contains("menu shown");
			}
		});
		for (String event : game.events)
			System.out.println("game: " + event);
	}
}
