package gui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import common.F;
import game.Game;
import game.GameState;
import game.Island;
import game.Steps;
import managers.XpManager;

/**
 * One test: the question is asked once per session, and Robolectric records started activities
 * only in the test that started the island.
 */
@RunWith(RobolectricTestRunner.class)
public class RateGameTest {
	private static final String STAMP = "lastTimeStampOfRateGamePopup";
	private static final String ALLOW = "allowRateGameWindow";

	@Test
	public void askedFromLevelTenAfterAMinuteWhenAllowedEveryTwoWeeksThenStoreOrMail() throws Exception {
		Steps.ready();
		Game.dcm.setGameStateProperty(STAMP, F.getYYYYMMDDHHSS(-13 * 24 * 3600));
		RateGame.allow();
		assertFalse(RateGame.check()); // level 1

		while (XpManager.getCurrentLevel() < 10) GameState.addXP(1000);
		Steps.waitFor(() -> Island.game.getMinutesPlayedInThisSession() >= 1, 70000);
		Steps.closeWindows(25000); // one level-up window per level
		assertEquals("1", Game.dcm.getGameStateProperty(ALLOW)); // a level up allows the question
		assertFalse(RateGame.check()); // asked 13 days ago

		Game.dcm.setGameStateProperty(STAMP, F.getYYYYMMDDHHSS(-15 * 24 * 3600));
		Game.dcm.setGameStateProperty(ALLOW, 0);
		assertFalse(RateGame.check()); // not allowed
		assertFalse(RateGame.isOpen());

		RateGame.allow();
		Steps.waitFor(() -> RateGame.isOpen(), 10000); // the window queue asks
		assertEquals("0", Game.dcm.getGameStateProperty(ALLOW));
		assertTrue(F.getSecondsDiff(Long.parseLong(Game.dcm.getGameStateProperty(STAMP)), F.getYYYYMMDDHHSS()) < 60);

		Island.click("ok"); // yes, I like it
		Island.click("ok"); // will do
		Intent store = shadowOf(Island.game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.soldarix.cityislandairport2", store.getDataString());
		Island.click("cancel");
		Steps.waitFor(() -> !RateGame.isOpen(), 5000);

		Game.dcm.setGameStateProperty(STAMP, F.getYYYYMMDDHHSS(-15 * 24 * 3600));
		RateGame.allow();
		Island.wait(4500);
		assertFalse(RateGame.isOpen()); // once per session

		RateGame.open();
		Island.click("cancel"); // not really
		Island.click("ok"); // will do
		Intent mail = shadowOf(Island.game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertEquals("feedback@studio.example", mail.getData().getSchemeSpecificPart());
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("Friendcode: " + Island.game.getUserKey()));
		Island.click("cancel");
		Steps.waitFor(() -> !RateGame.isOpen(), 5000);
	}
}
