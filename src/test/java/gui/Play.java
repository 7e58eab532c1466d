package gui;

import java.util.concurrent.Callable;

import android.view.View;
import android.widget.TextView;

import engine.SSActivity;
import game.Island;
import managers.WindowManager;
import ssp.SspAccount;

/** Test steps shared by the account and social tests. */
class Play {
	/** The island with the tutorial done, the install registered with the account service and no window open. */
	static void ready() throws Exception {
		Island.start();
		for (String step : new String[] { Tutorial.WELCOME, Tutorial.BUILD_SOMETHING, Tutorial.HOW_ARE_YOU_DOING, Tutorial.CITY_ADVISOR, Tutorial.FINAL_MESSAGE })
			Tutorial.stepCompleted(step);
		SSActivity.dcm.setGameStateProperty("isTutorialFinished", 1);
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

	/** The shown view with the given id name. */
	static View shown(String idName) {
		int id = Island.game.getResources().getIdentifier(idName, "id", Island.game.getPackageName());
		return find(Island.game.getWindow().getDecorView(), id);
	}

	private static View find(View v, int id) {
		if (!v.isShown()) return null;
		View found = v.getId() == id ? v : null;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				View child = find(((android.view.ViewGroup) v).getChildAt(i), id);
				if (child != null) found = child;
			}
		return found;
	}

	/** Clicks the shown view with the given id name where a hidden one of the same name comes first. */
	static void click(String idName) throws InterruptedException {
		View v = shown(idName);
		if (v == null) throw new AssertionError("no shown view " + idName);
		v.performClick();
		Island.wait(300);
	}

	static void until(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			Island.wait(200);
		}
	}

	/** Waits until a shown text holds the given one. */
	static void untilShown(final String text) throws Exception {
		try {
			until(new Callable<Boolean>() { public Boolean call() { return Island.texts().toString().contains(text); } });
		} catch (AssertionError e) {
			throw new AssertionError("\"" + text + "\" not shown in " + Island.texts());
		}
	}

	/** Clicks a HUD button until the window it opens is shown (a queued window may pop up first and block the HUD). */
	static void hud(String idName, final Class<?> window) throws Exception {
		for (int i = 0; !WindowManager.isVisible(window.getName()); i++) {
			if (i == 10) throw new AssertionError(window.getSimpleName() + " not opened: " + Island.texts());
			closeAll();
			Island.click(idName);
		}
	}

	static void type(String idName, String text) {
		((TextView) shown(idName)).setText(text);
	}

	static String string(String name) {
		return SSActivity.string(name);
	}
}
