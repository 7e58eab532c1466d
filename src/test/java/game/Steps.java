package game;

import java.util.function.BooleanSupplier;

import gui.Tutorial;
import managers.WindowManager;

/** Shared preconditions of the job tests: a started island whose tutorial is done, and waiting. */
public class Steps {
	/** Starts the island and marks the tutorial done (its own job), with no window left open. */
	public static void ready() throws Exception {
		finishTutorial();
		closeWindows(300);
		waitFor(() -> Tutorial.isFinished(), 10000);
	}

	/** Starts the island and marks the tutorial done; its screen may still be open. */
	public static void finishTutorial() throws Exception {
		Island.start();
		Island.finishTutorial();
	}

	/** Keeps hiding every window for about the given time (the window queue may bring more). */
	public static void closeWindows(int millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			WindowManager.closeAll();
			Island.wait(100);
		} while (System.currentTimeMillis() < end || (WindowManager.isAnyWindowVisible() && System.currentTimeMillis() < end + 30000));
	}

	/** Plays on until the condition holds; fails after the timeout. */
	public static void waitFor(BooleanSupplier condition, int timeoutMillis) throws Exception {
		if (!Island.until(condition::getAsBoolean, timeoutMillis)) throw new AssertionError("condition not reached in " + timeoutMillis + " ms; on top: " + WindowManager.getFocusedWindow() + " " + Island.texts());
	}
}
