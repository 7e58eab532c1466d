package gui;

import java.util.concurrent.Callable;

import android.view.View;

import engine.SSActivity;
import game.Island;
import managers.WindowManager;
import ssp.SspAccount;

/** Test steps shared by the account and social tests. */
class SocialSteps {
	/** The island with the tutorial done, the install registered with the account service and no window open. */
	static void ready() throws Exception {
		Island.start();
		Island.finishTutorial();
		until(new Callable<Boolean>() { public Boolean call() { return SspAccount.instance.isRegistered(); } });
		closeAll();
		SSActivity.hud.showActionIcons();
		Island.wait(300);
	}

	static void closeAll() throws InterruptedException {
		WindowManager.closeAll();
		Island.wait(600);
	}

	/** Closes the windows the game queues (level-ups, rewards) until none comes for a few seconds. */
	static void drainPopups() throws InterruptedException {
		for (int i = 0; i < 10 && WindowManager.isAnyWindowVisible() | i == 0; i++) {
			closeAll();
			Island.wait(2500);
		}
		closeAll();
	}

	static void until(Callable<Boolean> condition) throws Exception {
		if (!Island.until(condition, 60000)) throw new AssertionError("timed out");
	}

	/** Waits until a shown text holds the given one. */
	static void untilShown(final String text) throws Exception {
		try {
			until(new Callable<Boolean>() { public Boolean call() { return Island.texts().toString().contains(text); } });
		} catch (AssertionError e) {
			throw new AssertionError("\"" + text + "\" not shown in " + Island.texts());
		}
	}

	static String string(String name) {
		return SSActivity.string(name);
	}
}
