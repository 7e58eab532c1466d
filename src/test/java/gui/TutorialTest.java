package gui;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.soldarix.cia2basis.R;

import game.Game;
import game.GameState;
import game.Island;
import managers.WindowManager;
import objects.House;

/** The tutorial leads through its steps, each done by the player's own action, and gates the HUD. */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {
	private static void until(BooleanSupplier condition, int millis) throws Exception {
		assertTrue(Island.until(condition::getAsBoolean, millis));
	}

	/** Waits for the tutorial with the given text (closing any other pop-up as a player would), then continues. */
	private static void step(int text, String progress) throws Exception {
		until(() -> {
			Window w = WindowManager.getFocusedWindow();
			if (w != null && !(w instanceof Tutorial)) w.hide();
			return Tutorial.isOpen() && Island.texts().contains(Game.string(text));
		}, 15000);
		assertTrue(Island.texts().contains(progress));
		Island.click("tutorial_continue");
		assertFalse(Tutorial.isOpen());
	}

	private static View hud(int id) {
		return HUD.getView().findViewById(id);
	}

	/** The view the tutorial points at is drawn above the dim overlay: a later child of the overlay's parent. */
	private static boolean aboveOverlay(int id) {
		ViewGroup parent = (ViewGroup) hud(R.id.black).getParent();
		return hud(id).getParent() == parent && parent.indexOfChild(hud(id)) > parent.indexOfChild(hud(R.id.black));
	}

	@Test
	public void stepsFollowThePlayersActionsAndOpenTheHud() throws Exception {
		Island.start();
		step(R.string.tutorial_start, "1/4");
		assertFalse(Tutorial.isFinished());
		assertEquals(View.GONE, hud(R.id.quests).getVisibility());
		assertEquals(View.GONE, hud(R.id.leaderboard).getVisibility());

		// the build step points at the shop button; building a house completes it
		step(R.string.tutorial_build_something, "1/4");
		assertEquals(View.VISIBLE, hud(R.id.black).getVisibility());
		assertTrue(aboveOverlay(R.id.button_shop_menu));
		Island.click("button_shop_menu");
		assertEquals(View.GONE, hud(R.id.black).getVisibility());
		WindowManager.closeAll();
		ConstructionOption.open("house1");
		Island.wait(300);
		WindowManager.getFocusedWindow().getView().findViewById(R.id.button_ok).performClick();
		assertTrue(GameState.getDraggingObject() instanceof House);
		WindowManager.closeAll();
		Island.click("button_ok");
		assertTrue(Tutorial.isStepCompleted(Tutorial.BUILD_SOMETHING));

		// the status step is done by tapping the happiness bar
		step(R.string.tutorial_how_are_you_doing, "2/4");
		assertFalse(Tutorial.isStepCompleted(Tutorial.HOW_ARE_YOU_DOING));
		assertTrue(aboveOverlay(R.id.happiness) && aboveOverlay(R.id.workers));
		Island.click("happiness");
		assertTrue(Tutorial.isStepCompleted(Tutorial.HOW_ARE_YOU_DOING));

		// the advisor step by opening the advisor
		step(R.string.tutorial_city_advisor, "3/4");
		assertTrue(aboveOverlay(R.id.button_advisor));
		// raised, the advisor keeps its place left of the shop button
		assertTrue(hud(R.id.button_advisor).getRight() <= hud(R.id.button_shop_menu).getLeft());
		Island.click("button_advisor");
		assertTrue(WindowManager.isVisible(Advisor.class.getName()));
		assertTrue(Tutorial.isStepCompleted(Tutorial.CITY_ADVISOR));
		Island.click("cancel");

		// the final message once; the tutorial is finished and stored, and the HUD opens up
		step(R.string.tutorial_complete, "4/4");
		assertTrue(Tutorial.isFinished());
		assertEquals("1", Game.dcm.getGameStateProperty("isTutorialFinished"));
		until(() -> hud(R.id.leaderboard).getVisibility() == View.VISIBLE, 3000);
		Island.wait(12000);
		assertFalse(Tutorial.isOpen());
	}
}
