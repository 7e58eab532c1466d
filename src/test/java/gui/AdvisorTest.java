/*
 * Asks the advisor twice. First it asks on the started island, where the hangar tip is expected
 * and OK opens that construction window. Then it asks after the only house is demolished, where
 * the workers tip is expected and OK opens the city shop. askAdvisor closes every window before
 * pressing the HUD button and checks that the advisor has focus.
 */
package gui;

import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.soldarix.cia2basis.R;

import definitions.ObjectDefinition;
import engine.Engine;
import game.Game;
import game.GameState;
import game.Island;
import interfaces.Buildable;
import managers.WindowManager;
import objects.House;

/** The city advisor picks the first rule that holds, and OK leads to it. */
@RunWith(RobolectricTestRunner.class)
public class AdvisorTest {
	private static void until(BooleanSupplier condition, int millis) throws Exception {
		assertTrue(Island.until(condition::getAsBoolean, millis));
	}

	private static void askAdvisor() throws InterruptedException {
		WindowManager.closeAll();
		Island.click("button_advisor");
		assertTrue(WindowManager.hasFocus(Advisor.class.getName()));
	}

	@Test
	public void tipOkOpensTheAdvisedBuildingOrShop() throws Exception {
		Island.start();
		Island.wait(1000);

		// enough workers, one hangar of the tower's allowance: build a hangar
		askAdvisor();
		assertTrue(Island.texts().contains(Game.string(R.string.advisor_buy_hangar)));
		Island.click("ok");
		assertTrue(WindowManager.hasFocus(ConstructionOption.class.getName()));
		assertTrue(Island.texts().contains(ObjectDefinition.getProperty("hangar", "name")));

		// the only house demolished: more workers are needed first, OK opens the city shop
		House house = null;
		// The loop keeps the last House in the unit list, and the viewport is then centred on it
		// so the tap lands on it.
		for (Buildable unit : GameState.getUnits()) if (unit instanceof House) house = (House) unit;
		Engine.viewport.setCenter(house.getX() + house.getWidth() / 2, house.getY() + house.getHeight() / 2);
		WindowManager.closeAll();
		Island.click("button_destroy");
		Island.tapOn(house);
		assertTrue(house.isMarkedForDemolishing());
		WindowManager.closeAll();
		Island.click("button_ok");
		// The test plays on for up to 5 s until population falls below jobs, the condition the
		// workers tip is checked under.
		until(() -> GameState.getPopulation() < GameState.getJobs(), 5000);
		askAdvisor();
		assertTrue(Island.texts().contains(Game.string(R.string.advisor_more_workers_needed)));
		Island.click("ok");
		assertTrue(WindowManager.hasFocus(ShopMenu.class.getName()));
		assertEquals(ShopMenu.Type.CITY, ShopMenu.getActiveType());
	}
}
