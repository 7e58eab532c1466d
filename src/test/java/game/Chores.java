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
		Island.finishTutorial();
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
	 * Clicks the HUD's ok (or cancel) until the mode is back to default and nothing is dragged (a
	 * unit that changes state sets the mode back to default while another is dragged); a window
	 * that pops up in between (a reward, a level-up) is closed first.
	 */
	public static void hud(String button) throws Exception {
		for (int i = 0; i < 5 && (engine.SSActivity.instance.getMode() != engine.SSActivity.Mode.DEFAULT || GameState.getDraggingObject() != null); i++) {
			closeWindows();
			Island.click(button);
		}
	}

	/** Waits up to 20 s for the condition. */
	public static boolean until(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		return Island.until(condition, 20000);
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

	/** A finger put down on one scene pixel, moved to another in small steps, and lifted. */
	public static void dragScene(int fromX, int fromY, int toX, int toY) throws InterruptedException {
		long now = android.os.SystemClock.uptimeMillis();
		int steps = 10;
		Island.game.onTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, Island.screenPoint(fromX, fromY).x, Island.screenPoint(fromX, fromY).y, 0));
		for (int i = 1; i <= steps; i++) {
			Island.game.onTouchEvent(android.view.MotionEvent.obtain(now, now + i * 20, android.view.MotionEvent.ACTION_MOVE, Island.screenPoint(fromX + (toX - fromX) * i / steps, fromY + (toY - fromY) * i / steps).x, Island.screenPoint(fromX + (toX - fromX) * i / steps, fromY + (toY - fromY) * i / steps).y, 0));
		}
		Island.game.onTouchEvent(android.view.MotionEvent.obtain(now, now + steps * 20 + 20, android.view.MotionEvent.ACTION_UP, Island.screenPoint(toX, toY).x, Island.screenPoint(toX, toY).y, 0));
		Island.wait(300);
	}

	public static int id(String name) {
		return Island.game.getResources().getIdentifier(name, "id", Island.game.getPackageName());
	}
}
