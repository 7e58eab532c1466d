/*
 * Clicks HUD bars and checks which help text is visible, then toggles the eye and upgrades buttons
 * and checks the view type and what the terminal and a road show. clickBar closes every window
 * before each click. help returns a help view's text only while it is visible, so a null checks
 * that opening one bar hid the previous one's help.
 */
package gui;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.soldarix.cia2basis.R;

import engine.Engine;
import engine.SSActivity;
import game.Game;
import game.GameState;
import game.Island;
import interfaces.Buildable;
import managers.WindowManager;
import objects.DestinationForPassengers;
import objects.House;
import objects.Road;
import objects.Terminal;

/** The HUD bars explain themselves; the eye shows the surfaces, the upgrades button the levels. */
@RunWith(RobolectricTestRunner.class)
public class HudHelpAndViewsTest {
	private static void until(BooleanSupplier condition, int millis) throws Exception {
		assertTrue(Island.until(condition::getAsBoolean, millis));
	}

	private static String help(int id) {
		TextView view = (TextView) HUD.getView().findViewById(id);
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	private static void clickBar(String id) throws InterruptedException {
		WindowManager.closeAll();
		Island.click(id);
	}

	@Test
	public void barsShowTheHelpThatFitsTheCity() throws Exception {
		Island.start();
		Island.wait(1000);

		clickBar("xp");
		assertEquals(Game.string(R.string.help_xp), help(R.id.xp_help));
		// happiness 58 of the 50 the terminal needs, more residents than jobs
		clickBar("happiness");
		assertNull(help(R.id.xp_help));
		assertEquals(Game.string(R.string.help_happiness_high_workers_high), help(R.id.happiness_help));
		clickBar("medals");
		assertNull(help(R.id.happiness_help));
		// The medals help is filled with the five flight counts from FLIGHTS_NEEDED_FOR_A_MEDAL.
		int[] n = DestinationForPassengers.FLIGHTS_NEEDED_FOR_A_MEDAL;
		assertEquals(Game.string(R.string.help_medals, n[0], n[1], n[2], n[3], n[4]), help(R.id.medals_help));

		// without the house the jobs stay empty: both bars say so
		House house = null;
		for (Buildable unit : GameState.getUnits()) if (unit instanceof House) house = (House) unit;
		// The viewport is centred on the house so that tapOn reaches it in destroy mode.
		Engine.viewport.setCenter(house.getX() + house.getWidth() / 2, house.getY() + house.getHeight() / 2);
		WindowManager.closeAll();
		Island.click("button_destroy");
		Island.tapOn(house);
		WindowManager.closeAll();
		Island.click("button_ok");
		// A profit percentage below 100 is taken as the sign that the demolition has gone through
		// before the bars are read.
		until(() -> GameState.getProfitPercentage() < 100, 5000);
		clickBar("workers");
		assertEquals(Game.string(R.string.help_workers_low), help(R.id.workers_help));
		clickBar("happiness");
		assertNull(help(R.id.workers_help));
		// Happiness still reads high while workers now read low, so its help switches to the other
		// variant.
		assertEquals(Game.string(R.string.help_happiness_high_workers_low), help(R.id.happiness_help));
	}

	@Test
	public void eyeAndUpgradesToggleTheViews() throws Exception {
		Island.start();
		Island.wait(1000);
		Terminal terminal = Terminal.get();
		Road road = null;
		for (Buildable unit : GameState.getUnits()) if (unit instanceof Road) road = (Road) unit;

		// surfaces: buildings hidden, roads stay
		clickBar("button_eye");
		assertEquals(SSActivity.ViewType.SURFACES, SSActivity.instance.getViewType());
		assertFalse(terminal.isVisible());
		assertTrue(road.isVisible());
		clickBar("button_eye");
		assertEquals(SSActivity.ViewType.DEFAULT, SSActivity.instance.getViewType());
		assertTrue(terminal.isVisible());

		// upgrade labels, also straight from the surfaces view
		clickBar("button_eye");
		clickBar("button_upgrades");
		assertEquals(SSActivity.ViewType.UPGRADES, SSActivity.instance.getViewType());
		assertTrue(terminal.isVisible());
		// The terminal's icon path carries its current upgrade level, and leaving the view swaps
		// it for the transparent icon.
		assertEquals("images/icon_level" + terminal.getCurrentUpgradeLevel() + ".png", terminal.getIcon().getImagePath());
		clickBar("button_upgrades");
		assertEquals(SSActivity.ViewType.DEFAULT, SSActivity.instance.getViewType());
		assertEquals("images/icon_transparent.png", terminal.getIcon().getImagePath());
	}
}
