/*
 * Checks when interstitial ads show: on the fifth loading screen and from the heartbeat during
 * play. They do not show while a window is open, for a paying user, or after SSActivity is
 * initialised with its first flag set. The loading screen counter and the close timestamp live in
 * the stored game state, which the tests set directly.
 */
package managers;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import common.F;
import engine.SSActivity;
import game.Game;
import game.Island;
import game.Steps;
import gui.ShopMenu;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {
	private static final String COUNT = "loadingscreensShown";
	private static final String CLOSED = "lastMessageAfterShowingInterstitial";

	/**
	 * Asks for a loading-screen ad and returns the counter afterwards. A suppressed ad leaves the
	 * counter where it was.
	 */
	private static int afterLoadingScreen() {
		AdManager.showInterstitial(AdManager.InterstitialType.LOADINGSCREEN);
		return F.toInt(Game.dcm.getGameStateProperty(COUNT), 0);
	}

	@Test
	public void everyFifthLoadingScreenShowsAnAdWhoseCloseIsHandled() throws Exception {
		Steps.ready();
		Game.dcm.setGameStateProperty("minutesPlayed", 10);
		Game.dcm.setGameStateProperty(COUNT, 0);
		assertEquals(1, afterLoadingScreen());
		assertEquals(2, afterLoadingScreen());
		assertEquals(3, afterLoadingScreen());
		assertEquals(4, afterLoadingScreen());
		// No ad has been closed during the first four screens.
		assertNull(Game.dcm.getGameStateProperty(CLOSED));
		assertEquals(0, afterLoadingScreen()); // 25 %: the fifth loads one, which shows and is closed
		long closed = F.toLong(Game.dcm.getGameStateProperty(CLOSED), 0);
		// The fifth screen resets the count to 0 and stores a close time no more than 5 s before
		// now.
		assertTrue(closed > 0 && F.getSecondsDiff(closed, F.getYYYYMMDDHHSS()) < 5);

		// in the game the heartbeat brings one once the session is old enough
		Game.dcm.setGameStateProperty(CLOSED, 0);
		// With one second to the first in-game ad, the heartbeat must show one and stamp its close
		// within 10 s.
		Game.dcm.setApiProperty("ingame_interstitial_seconds_to_first", "1");
		Steps.waitFor(() -> F.toLong(Game.dcm.getGameStateProperty(CLOSED), 0) > 0, 10000);
	}

	@Test
	public void noAdWhileAWindowIsOpenForPayersOrInBeta() throws Exception {
		Steps.ready();
		Game.dcm.setGameStateProperty(COUNT, 1);

		Island.click("button_market");
		Steps.waitFor(() -> ShopMenu.isOpen(), 5000);
		// The market window is open, so the count stays at 1.
		assertEquals(1, afterLoadingScreen());
		Steps.closeWindows(300);

		Game.dcm.setGameStateProperty("payingUser", "1");
		assertEquals(1, afterLoadingScreen());
		Game.dcm.setGameStateProperty("payingUser", "0");

		// Initialising with the first of the three flags true also blocks the ad. The second call
		// sets it back to false before the count may rise to 2.
		SSActivity.init(new com.soldarix.cityislandairport2.Alarm(), SSActivity.getAppId(), SSActivity.Platform.GOOGLE_PLAY, "1.7.2", true, false, false);
		assertEquals(1, afterLoadingScreen());
		SSActivity.init(new com.soldarix.cityislandairport2.Alarm(), SSActivity.getAppId(), SSActivity.Platform.GOOGLE_PLAY, "1.7.2", false, false, false);

		assertEquals(2, afterLoadingScreen());
	}
}
