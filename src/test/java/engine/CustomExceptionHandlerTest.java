/*
 * Installs a recording default handler before the game starts, then starts the game and lets a
 * fresh thread die with an IllegalStateException. After a short wait it checks three results: the
 * exception reaches the earlier handler, StandInServer holds a crash report for it, and the last
 * notification posted starts with "Game crashed!".
 */
package engine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import game.Island;
import server.StandInServer;

/**
 * A crash in any thread of the running game is reported to the crash URL of the stand-in
 * server, announced in the status bar and then handed to the handler that was there before.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomExceptionHandlerTest {
	@Test
	public void aCrashIsReportedAndHandedOn() throws Exception {
		final List<Throwable> handedOn = new ArrayList<Throwable>();
		// This must come before Island.start so that the handler the game puts in place wraps this
		// one. Island.start returns early once the game is running, so the wrapping only happens
		// if this test is the first to start the game in the JVM.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
		Island.start();
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CustomExceptionHandler);

		Thread crashing = new Thread(() -> {
			throw new IllegalStateException("runway on fire");
		});
		crashing.start();
		crashing.join(20000);
		// join only waits for the thread to end, so the main looper runs another 300 ms for the
		// report and the notification to arrive.
		Island.wait(300);

		// The last throwable handed on is the one checked; an empty list fails here with an index
		// error instead of an assertion.
		assertEquals("runway on fire", handedOn.get(handedOn.size() - 1).getMessage());
		Map<String, String> report = null;
		// The crash list is scanned under the StandInServer class lock, and of several matching
		// reports the last one is kept.
		synchronized (StandInServer.class) {
			for (Map<String, String> r : StandInServer.crashReports)
				if (r.get("stacktrace").contains("IllegalStateException: runway on fire")) report = r;
		}
		assertNotNull(report);
		assertEquals("1.7.2", report.get("game_version"));
		assertNotNull(report.get("model"));

		List<Notification> shown = shadowOf((NotificationManager) Island.game.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertTrue(shown.get(shown.size() - 1).extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("Game crashed!"));
	}
}
