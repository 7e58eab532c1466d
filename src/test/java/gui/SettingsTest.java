/*
 * Tests the settings window reached from the HUD button: toggling music, sounds and push
 * notifications, choosing a language, and logging out of the account. Before each test, open()
 * seeds a save for a returning player if no island is running yet, starts the island and opens the
 * settings. After each test, close() shuts every window. openSettings is also used by NewGameTest
 * to reach the same window.
 */
package gui;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Locale;

import android.widget.GridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import engine.SSActivity;
import data.Database;
import game.Game;
import game.Island;
import managers.DataManager;
import managers.SoundManager;
import managers.WindowManager;

/**
 * The settings window opened from the HUD: music, sounds, push notifications and language.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Before
	public void open() throws Exception {
		// The seed is written only while Island.game is still null; after that the running game
		// keeps its own state.
		if (Island.game == null) {
			// a returning player: past the tutorial, known to the server
			Database.setContext(RuntimeEnvironment.getApplication());
			// A DataManager on the application context writes the save before Island.start, with
			// xp 0, the tutorial finished and a user key set.
			DataManager earlier = new DataManager();
			earlier.init(RuntimeEnvironment.getApplication());
			earlier.setGameStateProperty("xp", 0);
			earlier.setGameStateProperty("isTutorialFinished", 1);
			earlier.setGameStateProperty("userKey", "RETURNING");
		}
		Island.start();
		openSettings();
	}

	/** The HUD button works while no other window (a tip, an offer) is shown. */
	static void openSettings() throws Exception {
		// A window that pops up in between can take the click, so each of up to ten tries closes
		// all windows first; the assert fails if none of the tries opened the settings.
		for (int i = 0; i < 10 && !Settings.isOpen(); i++) {
			WindowManager.closeAll();
			Island.wait(300);
			Island.click("button_settings");
		}
		assertTrue(Settings.isOpen());
	}

	@After
	public void close() throws Exception {
		WindowManager.closeAll();
		Island.wait(500);
	}

	@Test
	public void togglesMusicSoundsAndPushNotifications() throws Exception {
		// The tests share one game, so the starting values are read first and the expected states
		// are their opposites.
		boolean music = SoundManager.isMusicOn(), sfx = SoundManager.isSfxOn(), push = SSActivity.pushNotificationsEnabled();

		Island.click("button_music");
		Island.click("button_sfx");
		Island.click("button_pushnotifications");

		assertEquals(!music, SoundManager.isMusicOn());
		// The stored value names the new state, so music that was on is stored as "off".
		assertEquals(music ? "off" : "on", Game.dcm.getGameStateProperty("music"));
		assertEquals(!sfx, SoundManager.isSfxOn());
		assertEquals(push ? "off" : "on", Game.dcm.getGameStateProperty("pushNotifications"));
		assertTrue(Island.texts().contains(SSActivity.string(music ? "option_music_off" : "option_music_on")));
		assertTrue(Island.texts().contains(SSActivity.string(sfx ? "option_sfx_off" : "option_sfx_on")));
		assertTrue(Island.texts().contains(SSActivity.string(push ? "option_push_notifications_off" : "option_push_notifications_on")));

		// A second click flips music back, and its label follows.
		Island.click("button_music");
		assertEquals(music, SoundManager.isMusicOn());
		assertTrue(Island.texts().contains(SSActivity.string(music ? "option_music_on" : "option_music_off")));
	}

	@Test
	public void aChosenLanguageIsKeptAndShown() throws Exception {
		Island.click("button_language");
		assertTrue(LanguageSelector.isOpen());
		// The grid positions follow the order of getAvailableLanguages, so the index of "de" is
		// the position clicked.
		int de = Arrays.asList(SSActivity.game.getAvailableLanguages()).indexOf("de");
		int id = Island.game.getResources().getIdentifier("language_grid", "id", Island.game.getPackageName());
		GridView grid = (GridView) Island.game.getWindow().getDecorView().findViewById(id);
		// performItemClick with a null view still runs the grid's item click listener for that
		// position.
		grid.performItemClick(null, de, de);
		Island.wait(1000);

		assertFalse(LanguageSelector.isOpen());
		assertEquals("de", Game.dcm.getGameStateProperty("locale"));
		assertEquals("de", SSActivity.instance.getActiveLocale());
		// The choice is stored, made the active locale and applied to the resources'
		// configuration.
		assertEquals("de", Island.game.getResources().getConfiguration().locale.getLanguage());

		openSettings();
		// Reopened settings show the chosen language's display name.
		assertTrue(Island.texts().contains(new Locale("de").getDisplayLanguage()));

		// a language listed after a regional one (es_LA) is matched as well
		Island.click("button_language");
		int fr = Arrays.asList(SSActivity.game.getAvailableLanguages()).indexOf("fr");
		grid = (GridView) Island.game.getWindow().getDecorView().findViewById(id);
		grid.performItemClick(null, fr, fr);
		Island.wait(1000);
		assertEquals("fr", SSActivity.instance.getActiveLocale());
		openSettings();
		assertTrue(Island.texts().contains(new Locale("fr").getDisplayLanguage()));
	}

	@Test
	public void logoutEndsTheAccountSessionAfterConfirming() throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!ssp.SspAccount.instance.isLoggedIn() && System.currentTimeMillis() < end) Island.wait(500);
		WindowManager.closeAll();
		openSettings();
		String token = ssp.SspAccount.instance.getAccessToken();

		Island.click("button_logout_ssp");
		assertTrue(Island.texts().contains(Island.game.getString(com.soldarix.sslib.R.string.settings_logout_confirm)));
		Island.click("dialog_ok");

		assertFalse(Settings.isOpen());
		// A changed access token shows the logout ended the session.
		assertNotEquals(token, ssp.SspAccount.instance.getAccessToken());
	}
}
