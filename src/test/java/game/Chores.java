package game;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import gui.Tutorial;
import managers.WindowManager;

/** Test-side steps shared by the building tests: a player past the tutorial, windows closed, shop tiles. */
public class Chores {

	/** Starts the island for a player who has done the tutorial, with no window open. */
	public static void startPastTutorial() throws Exception {
		Island.start();
		for (String step : new String[] { Tutorial.WELCOME, Tutorial.BUILD_SOMETHING, Tutorial.HOW_ARE_YOU_DOING, Tutorial.CITY_ADVISOR, Tutorial.FINAL_MESSAGE }) {
			Game.dcm.setGameStateProperty("TUTORIAL_STEP_COMPLETED_" + step, 1);
		}
		Game.dcm.setGameStateProperty("isTutorialFinished", 1);
		closeWindows();
	}

	/** Closes every shown window (level-ups, rewards …) until none is left. */
	public static void closeWindows() throws InterruptedException {
		do {
			WindowManager.closeAll();
			Island.wait(300);
		} while (WindowManager.isAnyWindowVisible());
	}

	/** Opens the shop on the given tab (option2 airport, option3 city, option4 decorations) and taps the tile. */
	public static void shop(String tab, String title) throws Exception {
		closeWindows();
		Island.click("button_shop_menu");
		Island.click(tab);
		tapShopTile(title);
	}

	/**
	 * Clicks the HUD's ok (or cancel) until the mode is back to default; a window that pops up in
	 * between (a reward, a level-up) is closed first.
	 */
	public static void hud(String button) throws Exception {
		for (int i = 0; i < 5 && engine.SSActivity.instance.getMode() != engine.SSActivity.Mode.DEFAULT; i++) {
			closeWindows();
			click(button);
		}
	}

	/** Waits up to 20 s for the condition. */
	public static boolean until(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) return false;
			Island.wait(100);
		}
		return true;
	}

	/** Taps the shop tile with the given title in the open shop tab. */
	public static void tapShopTile(String title) throws InterruptedException {
		ViewGroup grid = (ViewGroup) Island.game.getWindow().getDecorView().findViewById(id("grid"));
		for (int i = 0; i < grid.getChildCount(); i++) {
			View tile = grid.getChildAt(i);
			if (((TextView) tile.findViewById(id("building_title"))).getText().toString().equals(title)) {
				tile.performClick();
				Island.wait(300);
				return;
			}
		}
		throw new AssertionError("no shop tile " + title);
	}

	/** Clicks the shown view with the given id name, also where a hidden view higher up shares the id. */
	public static void click(String idName) throws InterruptedException {
		View view = findShown(Island.game.getWindow().getDecorView(), id(idName));
		if (view == null) throw new AssertionError("no shown view " + idName);
		view.performClick();
		Island.wait(300);
	}

	private static View findShown(View v, int id) {
		if (!v.isShown()) return null;
		if (v.getId() == id) return v;
		if (v instanceof ViewGroup) {
			for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
				View found = findShown(((ViewGroup) v).getChildAt(i), id);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** A finger put down on one scene pixel, moved to another in small steps, and lifted. */
	public static void dragScene(int fromX, int fromY, int toX, int toY) throws InterruptedException {
		long now = android.os.SystemClock.uptimeMillis();
		int steps = 10;
		Island.game.onTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, screenX(fromX), screenY(fromY), 0));
		for (int i = 1; i <= steps; i++) {
			Island.game.onTouchEvent(android.view.MotionEvent.obtain(now, now + i * 20, android.view.MotionEvent.ACTION_MOVE, screenX(fromX + (toX - fromX) * i / steps), screenY(fromY + (toY - fromY) * i / steps), 0));
		}
		Island.game.onTouchEvent(android.view.MotionEvent.obtain(now, now + steps * 20 + 20, android.view.MotionEvent.ACTION_UP, screenX(toX), screenY(toY), 0));
		Island.wait(300);
	}

	private static int screenX(int sceneX) {
		common.Point p0 = engine.Engine.viewport.getPoint(0, 0), p1 = engine.Engine.viewport.getPoint(10000, 10000);
		return (sceneX - p0.x) * 10000 / (p1.x - p0.x);
	}

	private static int screenY(int sceneY) {
		common.Point p0 = engine.Engine.viewport.getPoint(0, 0), p1 = engine.Engine.viewport.getPoint(10000, 10000);
		return (sceneY - p0.y) * 10000 / (p1.y - p0.y);
	}

	public static int id(String name) {
		return Island.game.getResources().getIdentifier(name, "id", Island.game.getPackageName());
	}
}
