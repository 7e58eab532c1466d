package objects;

import static org.junit.Assert.*;

import game.Game;
import game.GameState;
import game.Airside;
import game.Island;
import interfaces.Buildable;
import managers.WindowManager;
import managers.XpManager;

/** Plays the running island as a player: tutorial done, windows closed, taps on clear pixels. */
public class Taps {

	/** The running island with the tutorial done and no window open. */
	public static void play() throws Exception {
		Island.start();
		Island.finishTutorial();
		closeWindows();
	}

	/** Closes windows until none has come up for 4 s (the window queue runs every 2 s). */
	public static void closeWindows() throws Exception {
		long quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() - quietSince < 4000) {
			if (WindowManager.isAnyWindowVisible()) {
				WindowManager.closeAll();
				quietSince = System.currentTimeMillis();
			}
			Island.wait(100);
		}
	}

	public static void raiseLevelTo(int level) {
		while (XpManager.getCurrentLevel() < level)
			GameState.addXP(Math.max(1, XpManager.getTotalXpNeededToCompleteThisLevel() - XpManager.getXP()));
	}


	/** Focuses the object with a tap, then taps its upgrade bubble. */
	public static void tapUpgradeBubble(GridObject object) throws Exception {
		tapBubble(object, "upgrade");
	}

	/** Focuses the object with a tap, then taps its info, upgrade or speedup bubble. */
	public static void tapBubble(GridObject object, String bubble) throws Exception {
		closeWindows();
		tapClear(object);
		// a tap that collects production does not focus: the next one does
		if (Game.focused != object) {
			Island.wait(600);
			tapClear(object);
		}
		assertSame(object, Game.focused);
		Island.tapOn(bubble.equals("info") ? object.optionInfo : bubble.equals("speedup") ? object.optionSpeedup : object.optionUpgrade);
	}

	/** Taps a pixel where only the object's own sprite is opaque, clear of every icon. */
	public static void tapClear(StaticUnit object) throws Exception {
		for (int y = object.getY() + object.getHeight() / 2; y > object.getY(); y -= 4) {
			for (int x = object.getX() + 4; x < object.getX() + object.getWidth(); x += 4) {
				boolean clear = opaque(object, x, y) == 9;
				for (Buildable b : GameState.getUnits()) {
					if (!(b instanceof StaticUnit)) continue;
					StaticUnit o = (StaticUnit) b;
					clear &= o == object || !o.isVisible() || opaque(o, x, y) == 0;
					clear &= o.icon == null || !o.icon.isVisible() || !contains(o.icon, x, y);
				}
				for (game.ExpansionBlock block : game.Grid.getBlocks()) {
					java.lang.reflect.Field sign = game.ExpansionBlock.class.getDeclaredField("sign");
					sign.setAccessible(true);
					clear &= !block.isSignVisible() || !contains((SpriteHolder) sign.get(block), x, y);
				}
				if (clear) {
					Island.tapScene(x, y);
					return;
				}
			}
		}
		fail("no clear pixel on " + object);
	}

	/** How many of nine pixels around the given one the object's sprite covers. */
	public static int opaque(StaticUnit o, int x, int y) {
		if (!contains(o, x, y)) return 0;
		android.graphics.Bitmap alpha = o.getAlphaBitmap();
		int hits = 0;
		for (int dx = -6; dx <= 6; dx += 6)
			for (int dy = -6; dy <= 6; dy += 6) {
				int px = x + dx - o.getX(), py = y + dy - o.getY();
				if (px >= 0 && py >= 0 && px < alpha.getWidth() && py < alpha.getHeight() && alpha.getPixel(px, py) != 0) hits++;
			}
		return hits;
	}

	public static boolean contains(SpriteHolder o, int x, int y) {
		return x >= o.getX() - 8 && x <= o.getX() + o.getWidth() + 8 && y >= o.getY() - 8 && y <= o.getY() + o.getHeight() + 8;
	}

	public static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		assertTrue(Island.until(condition, 20000));
	}
}
