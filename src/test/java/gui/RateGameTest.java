package gui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import common.F;
import game.Game;
import game.GameState;
import game.Island;
import game.Steps;
import managers.XpManager;

@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RateGameTest {
	private static final String STAMP = "lastTimeStampOfRateGamePopup";
	private static final String ALLOW = "allowRateGameWindow";

	@Test
	public void a_askingWaitsForLevelTenAMinutePermissionAndFourteenDays() throws Exception {
		Steps.ready();
		Game.dcm.setGameStateProperty(STAMP, F.getYYYYMMDDHHSS(-13 * 24 * 3600));
		RateGame.allow();
		assertFalse(RateGame.check()); // level 1

		while (XpManager.getCurrentLevel() < 10) GameState.addXP(1000);
		Steps.closeWindows(15000);
		Steps.waitFor(() -> Island.game.getMinutesPlayedInThisSession() >= 1, 70000);
		assertEquals("1", Game.dcm.getGameStateProperty(ALLOW)); // a level up allows the question
		assertFalse(RateGame.check()); // asked 13 days ago

		Game.dcm.setGameStateProperty(STAMP, F.getYYYYMMDDHHSS(-15 * 24 * 3600));
		Game.dcm.setGameStateProperty(ALLOW, 0);
		assertFalse(RateGame.check()); // not allowed
		assertFalse(RateGame.isOpen());
	}

	@Test
	public void b_likingTheGameLeadsToTheStore() throws Exception {
		Steps.ready();
		Steps.waitFor(() -> XpManager.getCurrentLevel() >= 10 && Island.game.getMinutesPlayedInThisSession() >= 1, 1000);
		RateGame.allow();
		Steps.waitFor(() -> RateGame.isOpen(), 10000);
		assertEquals("0", Game.dcm.getGameStateProperty(ALLOW));
		long asked = Long.parseLong(Game.dcm.getGameStateProperty(STAMP));
		assertTrue(F.getSecondsDiff(asked, F.getYYYYMMDDHHSS()) < 60);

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
	}

	@Test
	public void c_notLikingTheGameLeadsToAFeedbackMail() throws Exception {
		Steps.ready();
		RateGame.open();
		System.out.println("XX " + managers.WindowManager.getFocusedWindow() + " " + Island.texts());
		Island.click("cancel"); // not really
		System.out.println("XX " + managers.WindowManager.getFocusedWindow() + " " + Island.texts());
		Island.click("ok"); // will do
		System.out.println("XX " + managers.WindowManager.getFocusedWindow() + " " + Island.texts());
		Intent chooser = shadowOf(Island.game).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:feedback@studio.example", mail.getDataString());
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("Friendcode: " + Island.game.getUserKey()));
		Island.click("cancel");
		Steps.waitFor(() -> !RateGame.isOpen(), 5000);
	}
}
