package game;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import com.soldarix.cityislandairport2.SplashActivity;

import engine.Engine;
import engine.LoadingScreenProgress;
import engine.SSActivity;
import gui.Tutorial;
import managers.WindowManager;
import objects.SpriteHolder;

/**
 * Starts the game as Android does (launcher SplashActivity, then the Game activity it opens),
 * with the stand-in server answering the game's calls, and plays it forward in real time.
 * The game keeps its state in statics, so a JVM (one test class, see the pom) starts it once.
 */
public class Island {
	public static com.soldarix.cityislandairport2.Game game;

	public static com.soldarix.cityislandairport2.Game start() throws Exception {
		return start(new Binder());
	}

	/** Starts the game and presses Play; the given store answers the game's billing bind. */
	public static com.soldarix.cityislandairport2.Game start(IBinder store) throws Exception {
		if (game != null) return game;
		load(store);
		View play = SSActivity.mLoadingScreen.findViewById(com.soldarix.sslib.R.id.play);
		play.performClick();
		wait(500);
		return game;
	}

	/**
	 * Starts the game up to its loading screen with the Play button shown. The store is the
	 * billing service bound for the Play Store's intent: a remote binder stands for the store,
	 * which the billing stand-in answers as unpaid. A config file named by -Dserver.config (see
	 * StandInServer) gives the stand-in server its data; a directory named by -Ddata gives the app
	 * its data directory, as a last run left it (see Play).
	 */
	public static void load(IBinder store) throws Exception {
		ShadowLog.stream = System.out;
		server.StandInServer.start(8765);
		if (System.getProperty("server.config") != null) server.StandInServer.configure(new File(System.getProperty("server.config")));
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "InAppBillingService"), store);
		if (System.getProperty("data") != null) copy(new File(System.getProperty("data")), RuntimeEnvironment.getApplication().getDataDir());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = shadowOf(splash).getNextStartedActivity();
		game = Robolectric.buildActivity(com.soldarix.cityislandairport2.Game.class, next).setup().get();
		game.onWindowFocusChanged(true);
		long end = System.currentTimeMillis() + 60000;
		while (!LoadingScreenProgress.isReady() && System.currentTimeMillis() < end) wait(100);
		wait(300);
	}

	/** Copies what a directory holds into another, replacing files of the same name; a missing one holds nothing. */
	public static void copy(File from, File to) throws IOException {
		if (!from.isDirectory()) return;
		try (java.util.stream.Stream<Path> paths = Files.walk(from.toPath())) {
			for (Path p : (Iterable<Path>) paths::iterator) {
				Path target = to.toPath().resolve(from.toPath().relativize(p));
				if (Files.isDirectory(p)) Files.createDirectories(target);
				else Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	/** A finger down and up at a screen pixel, through the activity: the views under it first, then the scene. */
	public static void tap(int screenX, int screenY) throws InterruptedException {
		long now = android.os.SystemClock.uptimeMillis();
		game.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, screenX, screenY, 0));
		game.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, screenX, screenY, 0));
		wait(300);
	}

	/**
	 * A tap on a scene pixel, which the view is first moved to put in the middle of the screen (as
	 * a player scrolls to what they tap: the HUD's views would take a tap at the edges).
	 */
	public static void tapScene(int sceneX, int sceneY) throws InterruptedException {
		Engine.viewport.setCenter(sceneX, sceneY);
		common.Point p = screenPoint(sceneX, sceneY);
		tap(p.x, p.y);
	}

	/** The screen pixel of a scene pixel (the inverse of Viewport.getPoint). */
	public static common.Point screenPoint(int sceneX, int sceneY) {
		common.Point p0 = Engine.viewport.getPoint(0, 0), p1 = Engine.viewport.getPoint(10000, 10000);
		return new common.Point((sceneX - p0.x) * 10000 / (p1.x - p0.x), (sceneY - p0.y) * 10000 / (p1.y - p0.y));
	}

	/** A tap in the middle of a unit's sprite. */
	public static void tapOn(SpriteHolder unit) throws InterruptedException {
		tapScene(unit.getX() + unit.getWidth() / 2, unit.getY() + unit.getHeight() / 2);
	}

	/** The topmost shown view with the given id name (a hidden view may share the id), or null. */
	public static View shown(String idName) {
		return shown(game.getWindow().getDecorView(), game.getResources().getIdentifier(idName, "id", game.getPackageName()));
	}

	private static View shown(View v, int id) {
		if (!v.isShown()) return null;
		View found = v.getId() == id ? v : null;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View child = shown(((ViewGroup) v).getChildAt(i), id);
				if (child != null) found = child;
			}
		}
		return found;
	}

	/** Clicks the shown view with the given id name. */
	public static void click(String idName) throws InterruptedException {
		View view = shown(idName);
		if (view == null) throw new AssertionError("no shown view " + idName);
		view.performClick();
		wait(300);
	}

	/** Types the text into the shown text field with the given id name. */
	public static void type(String idName, String text) {
		((TextView) shown(idName)).setText(text);
	}

	/** Clicks a HUD button until the window it opens is shown (a queued window may pop up first and block the HUD). */
	public static void open(String buttonId, Class<?> window) throws Exception {
		for (int i = 0; !WindowManager.isVisible(window.getName()); i++) {
			if (i == 10) throw new AssertionError(window.getSimpleName() + " not opened: " + texts());
			WindowManager.closeAll();
			wait(600);
			click(buttonId);
		}
	}

	/** Marks the tutorial's steps done: a player who has finished it. */
	public static void finishTutorial() {
		for (String step : new String[] { Tutorial.WELCOME, Tutorial.BUILD_SOMETHING, Tutorial.HOW_ARE_YOU_DOING, Tutorial.CITY_ADVISOR, Tutorial.FINAL_MESSAGE })
			Tutorial.stepCompleted(step);
		Game.dcm.setGameStateProperty("isTutorialFinished", 1);
	}

	/** Plays on until the condition holds or the time is up; says whether it holds. */
	public static boolean until(Callable<Boolean> condition, int timeoutMillis) throws Exception {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) return false;
			wait(100);
		}
		return true;
	}

	/** The texts of every shown TextView, and the values of the HUD's bars. */
	public static List<String> texts() {
		List<String> out = new ArrayList<String>();
		collectTexts(game.getWindow().getDecorView(), out);
		return out;
	}

	private static void collectTexts(View v, List<String> out) {
		if (!v.isShown()) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof gui.component.Currency) {
			try {
				java.lang.reflect.Field f = gui.component.Currency.class.getDeclaredField("text");
				f.setAccessible(true);
				if (f.get(v) != null) out.add((String) f.get(v));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectTexts(((ViewGroup) v).getChildAt(i), out);
		}
	}

	/**
	 * Runs the main looper for about the given time while the game's own threads run; the
	 * looper's clock moves with the real one.
	 */
	public static void wait(int millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
	}
}
