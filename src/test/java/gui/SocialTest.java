/*
 * Covers the social menu, the settings and loading screen links, and the sand castle unlock, all
 * against the server set up through StandInServer. Each test starts from SocialSteps.ready() and
 * drops activity starts left over from that setup, so nextUrl() reads only pages the test itself
 * opens. The gift and friend code tests type codes into the redeem field and check diamonds, cash
 * and the redeemed count. The network test removes the active connection, and the unlock test adds
 * and removes apps through Robolectric's package manager shadow.
 */
package gui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.Properties;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import engine.SSActivity;
import game.GameState;
import game.Island;
import managers.ApiManager;
import managers.XpManager;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SocialTest {
	@Before
	public void island() throws Exception {
		SocialSteps.ready();
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
	}

	/**
	 * Polls up to ten more times, 200 ms apart, for a started activity, then requires a view
	 * intent and returns its data string, the page opened.
	 */
	private static String nextUrl() throws InterruptedException {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		for (int i = 0; intent == null && i < 10; i++) {
			Island.wait(200);
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertNotNull("no activity started: " + Island.texts() + " top " + managers.WindowManager.getFocusedWindow(), intent);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	private static void redeem(String code) throws Exception {
		Island.type("redeem_code_input", code);
		Island.click("redeem_code_button");
		// The pause gives the redeem request time to come back before the caller checks the
		// result.
		Island.wait(1500);
	}

	@Test
	public void giftCodePaysOutOnceAndUnknownCodesPayNothing() throws Exception {
		Properties config = new Properties();
		// The server pays 50 diamonds for the code GIFT50.
		config.setProperty("code.GIFT50", "Currency:TYPE=DIAMONDS&AMOUNT=50");
		StandInServer.configure(config);
		long diamonds = GameState.getAmountDiamonds();
		int redeemed = NewSocialRedeem.codesRedeemed();

		Island.open("button_social", SspMenu.class);
		Island.click("option_gifts");
		// The gifts window shows the player's own user key as the code to share.
		assertTrue(Island.texts().contains(SSActivity.game.getUserKey()));
		redeem("GIFT50");
		SocialSteps.untilShown(SocialSteps.string("you_received"));
		assertEquals(diamonds + 50, GameState.getAmountDiamonds());
		assertEquals(redeemed + 1, NewSocialRedeem.codesRedeemed());
		SocialSteps.closeAll();

		// Redeeming GIFT50 a second time and redeeming an unknown code both leave the redeem
		// window open with no money window, and neither changes the diamonds or the count.
		for (String code : new String[] { "GIFT50", "NOSUCHCODE" }) {
			Island.open("button_social", SspMenu.class);
			Island.click("option_gifts");
			redeem(code);
			assertTrue(NewSocialRedeem.isOpen());
			assertFalse(MoneyReceived.isOpen());
			SocialSteps.closeAll();
		}
		assertEquals(diamonds + 50, GameState.getAmountDiamonds());
		assertEquals(redeemed + 1, NewSocialRedeem.codesRedeemed());
	}

	@Test
	public void friendCodePaysTheRedeemerAndTheFriendGetsAReward() throws Exception {
		StandInServer.User friend = new StandInServer.User();
		// A suffix from nanoTime gives the friend a new key on each run.
		friend.key = "FRIEND" + System.nanoTime() % 10000;
		// The user map is changed under the StandInServer class lock, the same lock the later
		// update takes.
		synchronized (StandInServer.class) {
			StandInServer.users.put(friend.key, friend);
		}
		long cash = GameState.getAmountCash();
		Island.open("button_social", SspMenu.class);
		Island.click("option_gifts");
		redeem(friend.key);
		SocialSteps.untilShown(SocialSteps.string("you_received"));
		// The redeemer receives friendCash, and the same amount is recorded on the friend as a
		// reward to collect.
		assertEquals(cash + StandInServer.friendCash, GameState.getAmountCash());
		assertEquals(StandInServer.friendCash, friend.friendRewardCash);
		SocialSteps.closeAll();

		// a friend redeemed this player's code: the next server check brings the reward
		SocialSteps.drainPopups();
		// The amount is read after the queued popups are closed, so only the friend reward changes
		// it from here on.
		final long before = GameState.getAmountCash();
		synchronized (StandInServer.class) {
			// The server now holds 3000 in friend rewards for this player's own key.
			StandInServer.users.get(SSActivity.game.getUserKey()).friendRewardCash = 3000;
		}
		ApiManager.forceNextApiCallToServer();
		// other queued windows (level-ups, rewards) go first: close them until the reward comes
		SocialSteps.until(new Callable<Boolean>() { public Boolean call() throws Exception {
			// Done once the money window shows the new-friends text; any other window is closed,
			// and an open money window without that text is given time.
			if (MoneyReceived.isOpen() && Island.texts().contains(SocialSteps.string("reward_new_friends"))) return true;
			if (managers.WindowManager.isAnyWindowVisible() && !MoneyReceived.isOpen()) SocialSteps.closeAll();
			else if (MoneyReceived.isOpen()) Island.wait(500);
			return false;
		} });
		assertEquals(before + 3000, GameState.getAmountCash());
		SocialSteps.closeAll();
	}

	@Test
	public void giftsNeedTheNetwork() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) Island.game.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network the gifts option shows the no-connection message instead of the
		// redeem window; finally restores the connection for later tests.
		shadowOf(cm).setActiveNetworkInfo(null);
		try {
			Island.open("button_social", SspMenu.class);
			Island.click("option_gifts");
			SocialSteps.untilShown(SocialSteps.string("no_internet_connection"));
			assertFalse(NewSocialRedeem.isOpen());
		} finally {
			shadowOf(cm).setActiveNetworkInfo(network);
			SocialSteps.closeAll();
		}
	}

	@Test
	public void newsletterStoresAValidAddressOnly() throws Exception {
		int stored = StandInServer.newsletter.size();
		Island.open("button_social", SspMenu.class);
		Island.click("option_newsletter");
		// An invalid address brings up the enter-address error and stores nothing.
		Island.type("register_emailaddress_value", "not-an-address");
		Island.click("register_ok");
		SocialSteps.untilShown(SocialSteps.string("register_enter_emailaddress"));
		assertEquals(stored, StandInServer.newsletter.size());
		ErrorMessage.close();
		Island.wait(300);

		// The spaces around the address are trimmed, as the stored entry shows.
		Island.type("register_emailaddress_value", " pilot@mail.example ");
		// the request runs off the UI thread: the click returns with the window still open
		Island.shown("register_ok").performClick();
		assertTrue(RegisterAweber.isOpen());
		SocialSteps.untilShown(SSActivity.string("register_success_confirmation", "pilot@mail.example"));
		assertEquals("pilot@mail.example", StandInServer.newsletter.get(stored));
		SocialSteps.closeAll();
	}

	@Test
	public void moreGamesAndTheOtherLinksOpenTheirPages() throws Exception {
		Island.open("button_social", SspMenu.class);
		Island.click("option_more_games");
		SocialSteps.untilShown("Railway Builder");
		assertTrue(Island.texts().contains("Harbor Builder"));

		Island.click("download");
		// The download link opens the store page with a URL-encoded referrer naming this game and
		// the more-games list.
		assertEquals("market://details?id=example.games.railway&referrer=utm_source%3Dcom.soldarix.cityislandairport2%26utm_medium%3Dsparksoc_moregames%26utm_campaign%3Dsparksoc_moregames", nextUrl());
		// The more-games window closes once the store page is opened.
		assertFalse(SparkSocGames.isOpen());

		// the other pages
		Island.open("button_social", SspMenu.class);
		Island.click("option_faq");
		assertEquals("http://www.game-studio.example/gamefaq", nextUrl());
		Island.click("option_gifts");
		Island.click("googleplay_button");
		assertEquals("market://details?id=com.soldarix.cityislandairport2", nextUrl());
		SocialSteps.closeAll();

		Island.open("button_settings", Settings.class);
		Island.click("terms_of_service");
		assertEquals(SocialSteps.string("SSP_TOS_URL"), nextUrl());
		Island.click("privacy_policy");
		assertEquals(SocialSteps.string("SSP_PP_URL"), nextUrl());
		SocialSteps.closeAll();

		// Each pair is a loading screen view id name and the page that view must open.
		String[][] loadingScreen = { { "sparkling_logo", "http://www.brightfieldgames.example" }, { "facebook", SocialSteps.string("FACEBOOK_URL") }, { "twitter", SocialSteps.string("TWITTER_URL") } };
		for (String[] link : loadingScreen) {
			// The view id is looked up by name through the resources, then the view is clicked
			// directly.
			SSActivity.mLoadingScreen.findViewById(Island.game.getResources().getIdentifier(link[0], "id", Island.game.getPackageName())).performClick();
			assertEquals(link[1], nextUrl());
		}
	}

	@Test
	public void sandCastleUnlocksOnlyOnceThePublishersAppsAreInstalled() throws Exception {
		while (XpManager.getCurrentLevel() < 3) XpManager.addXP(100);
		SocialSteps.drainPopups();

		ConstructionOption.open("sand_castle");
		Island.wait(600);
		Island.click("button_ok");
		// Without the apps installed, confirming shows the install window and no object is picked
		// up for placing.
		assertTrue(UnlockWithInstalls.isOpen());
		assertNull(GameState.getDraggingObject());
		SocialSteps.closeAll();

		for (String pkg : new String[] { "example.games.harbor", "example.games.railway" }) {
			PackageInfo info = new PackageInfo();
			info.packageName = pkg;
			info.applicationInfo = new android.content.pm.ApplicationInfo();
			info.applicationInfo.packageName = pkg;
			// Robolectric's package manager shadow registers each app as installed.
			shadowOf(Island.game.getPackageManager()).installPackage(info);
		}
		// coming back from the store
		UnlockWithInstalls.resetList();

		// After the list is reset, confirming skips the install window and picks up the sand
		// castle for placing.
		ConstructionOption.open("sand_castle");
		Island.wait(600);
		Island.click("button_ok");
		assertFalse(UnlockWithInstalls.isOpen());
		assertEquals("sand_castle", ((objects.StaticUnit) GameState.getDraggingObject()).getKey());
		// The castle is dropped, the HUD icons reset and the apps removed, so later tests start
		// without them.
		SSActivity.game.releaseDraggedObjects();
		SSActivity.hud.hideConfirmIcons();
		SSActivity.hud.showActionIcons();
		for (String pkg : new String[] { "example.games.harbor", "example.games.railway" })
			shadowOf(Island.game.getPackageManager()).removePackage(pkg);
		UnlockWithInstalls.resetList();
	}
}
