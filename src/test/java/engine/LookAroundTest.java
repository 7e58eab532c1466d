package engine;

import static org.junit.Assert.*;

import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import game.Game;
import game.Island;
import gui.Building;
import managers.WindowManager;
import objects.GridObject;
import objects.SpriteHolder;
import objects.Terminal;

/** Pan, pinch-zoom, tap a building for its bubbles, back key. */
@RunWith(RobolectricTestRunner.class)
public class LookAroundTest {
	private static long downTime;

	private static void touch(int action, int... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		Island.game.onTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void pansZoomsFocusesAndBackClosesThenQuits() throws Exception {
		Island.start();
		Island.wait(1000);
		WindowManager.closeAll();
		Game.unfocus();
		downTime = SystemClock.uptimeMillis();

		// one finger dragged 60 px right, 20 px down: the view follows the finger, no tap
		int x0 = Engine.viewport.x, y0 = Engine.viewport.y;
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		touch(MotionEvent.ACTION_MOVE, 130, 110);
		touch(MotionEvent.ACTION_MOVE, 160, 120);
		touch(MotionEvent.ACTION_UP, 160, 120);
		int expected = 60 * Engine.viewport.getWidth() / 320;
		assertTrue(x0 + " -> " + Engine.viewport.x, Math.abs(Engine.viewport.x - x0 - expected) <= 2);
		assertTrue(Engine.viewport.y > y0 && Engine.viewport.y <= 0);
		assertNull(Game.focused);

		// two fingers spread to twice their distance: zoom in, stopped at the minimum
		double zoom = Engine.viewport.getZoom();
		int width = Engine.viewport.getWidth();
		touch(MotionEvent.ACTION_DOWN, 100, 200);
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 200, 200);
		touch(MotionEvent.ACTION_MOVE, 100, 200, 200, 200);
		touch(MotionEvent.ACTION_MOVE, 50, 200, 250, 200);
		assertEquals(Math.max(Viewport.MIN_ZOOM, zoom / 2), Engine.viewport.getZoom(), 0.001);
		assertTrue(Engine.viewport.getWidth() < width);
		// and pinched together again: zoom out, stopped at the maximum
		touch(MotionEvent.ACTION_MOVE, 140, 200, 160, 200);
		assertEquals(Viewport.MAX_ZOOM, Engine.viewport.getZoom(), 0.001);
		touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 140, 200, 160, 200);
		touch(MotionEvent.ACTION_UP, 140, 200);
		assertNull(Game.focused);
		Engine.viewport.setZoom(Viewport.DEFAULT_ZOOM);

		// a tap on the terminal focuses it and shows its option bubbles; the info bubble opens its window
		Terminal terminal = Terminal.get();
		Engine.viewport.setCenter(terminal.getX() + terminal.getWidth() / 2, terminal.getY() + terminal.getHeight() / 2);
		WindowManager.closeAll();
		Island.tapOn(terminal);
		assertSame(terminal, Game.focused);
		java.lang.reflect.Field f = GridObject.class.getDeclaredField("optionInfo");
		f.setAccessible(true);
		SpriteHolder info = (SpriteHolder) f.get(terminal);
		long end = System.currentTimeMillis() + 5000;
		while (!info.isVisible() && System.currentTimeMillis() < end) Island.wait(100);
		assertTrue(info.isVisible());
		WindowManager.closeAll();
		Island.tapOn(info);
		assertTrue(WindowManager.hasFocus(Building.class.getName()));

		// back closes the focused window; with none shown it quits
		Island.game.onBackPressed();
		Island.wait(300);
		assertFalse(WindowManager.isVisible(Building.class.getName()));
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		WindowManager.closeAll();
		Island.game.onBackPressed();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
