/*
 * Drives the social account windows against StandInServer. A guest install registers itself, an
 * account can be created or logged into, bad forms are refused before the server stores anything,
 * and the heartbeat posts the score to the leaderboard. The tests share the account and
 * leaderboard singletons, so the setup logs out of any account first. Names carry a counter and a
 * time suffix, so accounts from earlier tests in the run do not collide.
 */
package gui;

import static org.junit.Assert.*;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import game.Island;
import managers.XpManager;
import server.StandInServer;
import ssp.SspAccount;
import ssp.SspGameLeaderboard;

@RunWith(RobolectricTestRunner.class)
public class SspAccountTest {
	/**
	 * Counter for newName. It only grows, so each call in a run gets a different prefix.
	 */
	private static int names = 0;

	@Before
	public void island() throws Exception {
		SocialSteps.ready();
		// each test starts as a guest
		if (SspAccount.instance.isLoggedInAsSsp()) {
			SspAccount.instance.logout();
			SspGameLeaderboard.instance.logout();
		}
	}

	private static String newName() {
		return "pilot" + (++names) + System.nanoTime() % 1000;
	}

	/**
	 * Without create, the same menu path shows the login form for a guest and the status window
	 * for a logged-in account; the first test relies on both.
	 */
	private static void openAccountForm(boolean create) throws Exception {
		Island.open("button_social", SspMenu.class);
		Island.click("option_you");
		if (create) Island.click("create");
	}

	/**
	 * Accounts are keyed by the lower-cased name, so this lookup ignores case, and it gives null
	 * for an unknown name.
	 */
	private static StandInServer.Account serverAccount(String name) {
		synchronized (StandInServer.class) {
			return StandInServer.accounts.get(name.toLowerCase());
		}
	}

	/**
	 * Adds an account directly on the server under the same lock and key rule. Its sauId is "sau-"
	 * plus the name, which the login test later checks on the install.
	 */
	private static void addServerAccount(String name, String password) {
		StandInServer.Account a = new StandInServer.Account();
		a.sauId = "sau-" + name;
		a.username = name;
		a.password = password;
		synchronized (StandInServer.class) {
			StandInServer.accounts.put(name.toLowerCase(), a);
		}
	}

	@Test
	public void guestInstallCreatesAnAccountThatShowsItsStatusAndLogsOut() throws Exception {
		// the fresh install registered itself and plays as a guest
		String sagId = SspAccount.instance.getSAGID();
		assertTrue(StandInServer.installs.containsKey(sagId));
		assertTrue(SspAccount.instance.isLoggedIn());

		final String name = newName();
		openAccountForm(true);
		Island.type("username_value", name);
		Island.type("password_value", "secret1");
		Island.click("tos_checkbox");
		Island.click("ok");
		SocialSteps.untilShown(SocialSteps.string("SSP_ACCOUNT_CREATED"));
		assertNotNull(serverAccount(name));
		assertEquals(name, SspAccount.instance.getUsername());
		// The client takes its sauId from the account the server created.
		assertEquals(serverAccount(name).sauId, SspAccount.instance.getSAUID());
		assertTrue(SspGameLeaderboard.instance.isLoggedIn());
		SocialSteps.closeAll();

		openAccountForm(false);
		assertTrue(SspStatus.isOpen());
		assertTrue(Island.texts().contains(name));
		Island.click("logout_button");
		Island.click("dialog_ok");
		assertFalse(SspAccount.instance.isLoggedInAsSsp());
		assertFalse(SspGameLeaderboard.instance.isLoggedIn());
		// the install goes on as a guest
		assertTrue(SspAccount.instance.isLoggedIn());
	}

	@Test
	public void logInRefusesAWrongPasswordAndAcceptsTheRightOne() throws Exception {
		String name = newName();
		addServerAccount(name, "rightpass");

		openAccountForm(false);
		Island.type("username_value", name);
		Island.type("password_value", "wrongpass");
		Island.click("ok");
		SocialSteps.untilShown(SocialSteps.string("SSP_INVALID_USERNAME_OR_PASSWORD"));
		// A refused login does not switch the client to the typed username.
		assertFalse(name.equals(SspAccount.instance.getUsername()));
		ErrorMessage.close();

		Island.type("username_value", name);
		Island.type("password_value", "rightpass");
		Island.click("ok");
		SocialSteps.untilShown(name);
		assertEquals(name, SspAccount.instance.getUsername());
		assertTrue(SspGameLeaderboard.instance.isLoggedIn());
		// the install is linked to the account
		assertEquals("sau-" + name, StandInServer.installs.get(SspAccount.instance.getSAGID()).sauId);
		SocialSteps.closeAll();
	}

	@Test
	public void createAccountRefusesBadFormsAndATakenName() throws Exception {
		String taken = newName();
		addServerAccount(taken, "theirpass");
		int accounts = StandInServer.accounts.size();
		openAccountForm(true);

		// Each row is a name, a password and the expected error key. The terms box stays unticked
		// throughout, yet the first two rows report length errors, so the length checks come
		// before the terms check. Here "ab" is the short name and "abc" the short password.
		String[][] cases = { { "ab", "secret1", "SSP_NAME_LENGTH_ERROR" }, { newName(), "abc", "SSP_PASSWORD_LENGTH_ERROR" }, { newName(), "secret1", "SSP_TOS_ACCEPT" } };
		for (String[] c : cases) {
			Island.type("username_value", c[0]);
			Island.type("password_value", c[1]);
			Island.click("ok");
			SocialSteps.untilShown(SocialSteps.string(c[2]));
			ErrorMessage.close();
			Island.wait(300);
		}
		// None of the refused forms reached the server's account table.
		assertEquals(accounts, StandInServer.accounts.size());

		Island.click("tos_checkbox");
		Island.type("username_value", taken);
		Island.type("password_value", "secret1");
		Island.click("ok");
		SocialSteps.untilShown(SocialSteps.string("SSP_DUPLICATE_USER"));
		assertEquals(accounts, StandInServer.accounts.size());
		// The taken account keeps its own password, so the duplicate attempt did not overwrite it.
		assertEquals("theirpass", serverAccount(taken).password);
		SocialSteps.closeAll();
	}

	@Test
	public void heartbeatPostsTheScoreAndTheLeaderboardShowsIt() throws Exception {
		final String name = newName();
		addServerAccount(name, "secret1");
		openAccountForm(false);
		Island.type("username_value", name);
		Island.type("password_value", "secret1");
		Island.click("ok");
		SocialSteps.untilShown(name);
		SocialSteps.closeAll();
		XpManager.addXP(7);

		// Polls the server's records until one carries this name and a primary score equal to the
		// current XP, which includes the 7 just added.
		SocialSteps.until(new Callable<Boolean>() { public Boolean call() {
			for (StandInServer.Record r : StandInServer.records.values())
				if (name.equals(r.username) && r.primaryScore == XpManager.getXP()) return true;
			return false;
		} });

		Island.open("leaderboard", Leaderboard.class);
		SocialSteps.untilShown(name);
		assertTrue(Leaderboard.isOpen());
		// The name shows both in the tab the leaderboard opens on and in the local tab.
		Island.click("tab_local");
		SocialSteps.untilShown(name);
	}
}
