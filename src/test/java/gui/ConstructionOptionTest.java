/*
 * Builds through the shop and ConstructionOption and checks the charges and the messages that stop
 * a build. A build is chosen with Chores.shop or ConstructionOption.open, its OK makes the object
 * the dragged one, and the HUD OK places it. A refused build shows its reason and leaves nothing
 * dragged.
 */
package gui;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.soldarix.cia2basis.R;

import definitions.Variables;
import game.Chores;
import game.Game;
import game.GameState;
import game.Island;
import interfaces.Buildable;
import managers.ObjectManager;
import managers.WindowManager;
import managers.XpManager;
import objects.StaticUnit;

/** Building from the shop, with the price and dependency rules of building. */
@RunWith(RobolectricTestRunner.class)
public class ConstructionOptionTest {

	private static StaticUnit newest(String key) {
		StaticUnit found = null;
		for (Buildable b : GameState.getUnits()) {
			if (b instanceof StaticUnit && key.equals(((StaticUnit) b).getKey()) && (found == null || ((StaticUnit) b).getId() > found.getId())) found = (StaticUnit) b;
		}
		return found;
	}

	@Test
	public void buildsAHouseBoughtInTheShop() throws Exception {
		Chores.startPastTutorial();
		long cash = GameState.getAmountCash(), xp = GameState.getAmountXP();
		int rows = Game.dcm.getObjectCount(), houses = Game.dcm.objectCount("house1");
		Chores.shop("option3", "House 1");
		Island.click("button_ok");
		Buildable dragged = GameState.getDraggingObject();
		assertEquals("house1", ((StaticUnit) dragged).getKey());
		Chores.hud("button_ok");
		// House 1 is expected to cost 500 cash, give 10 XP, add one saved object row and stand in
		// state 2 right after placing.
		assertEquals(cash - 500, GameState.getAmountCash());
		assertEquals(xp + 10, GameState.getAmountXP());
		assertEquals(rows + 1, Game.dcm.getObjectCount());
		assertEquals(houses + 1, Game.dcm.objectCount("house1"));
		assertEquals(2, ((StaticUnit) dragged).getState());
	}

	@Test
	public void anUnmetDependencyShowsItsStepAndBuildsNothing() throws Exception {
		Chores.startPastTutorial();
		// At level 12 each key below still has a rule that refuses it, and the table pairs the key
		// with text the shown window must contain.
		XpManager.setMinimumXPlevel(12);
		String[][] cases = {
			{ "statue_liberty", "more medals" },
			{ "runway4", Game.string(R.string.will_be_unlocked_at, 20) },
			{ "runway3", Game.string(R.string.own_x_airplanes, 2) },
			{ "runway2", Game.string(R.string.terminal_upgrade_to, 2) },
			{ "fuelpump", Game.string(R.string.fuel_pump_build_limit) },
			{ "fuelsilo", Game.string(R.string.fuel_silo_build_limit) },
		};
		for (String[] c : cases) {
			Chores.closeWindows();
			ConstructionOption.open(c[0]);
			Island.wait(300);
			Island.click("button_ok");
			String shown = Island.texts().toString();
			assertTrue(c[0] + ": " + shown, shown.contains(c[1]));
			// No dragged object means the refusal stopped the build before placing.
			assertNull(c[0], GameState.getDraggingObject());
		}
		// A second hangar fits under the traffic tower's limit of two; a third does not.
		Chores.closeWindows();
		ConstructionOption.open("hangar");
		Island.wait(300);
		Island.click("button_ok");
		assertEquals("hangar", ((StaticUnit) GameState.getDraggingObject()).getKey());
		Chores.hud("button_ok");
		Chores.closeWindows();
		ConstructionOption.open("hangar");
		Island.wait(300);
		Island.click("button_ok");
		// The message is polled for up to 5 s, and the failure text reports the dragged object and
		// the hangar count.
		assertTrue(Island.texts() + " dragging " + GameState.getDraggingObject() + " hangars " + GameState.countFacilities("hangar"), Island.until(() -> Island.texts().contains(Game.string(R.string.need_to_upgrade_traffic_tower_to_build_more_hangars)), 5000));
		assertNull(GameState.getDraggingObject());
	}

	@Test
	public void pastTheMaximumAFacilityCostsDiamondsWithAQuarterMorePerExtraCopy() throws Exception {
		Chores.startPastTutorial();
		// Runway 1 is bought until ObjectManager reports its maximum, so the next copy is priced
		// in diamonds.
		while (!ObjectManager.maximumFacilitiesReached("runway1")) {
			Chores.shop("option2", "Runway 1");
			Island.click("button_ok");
			Chores.hud("button_ok");
		}
		// The test takes 3 as the maximum; beyond counts the copies past it.
		int beyond = GameState.countFacilities("runway1") - 3;
		long base = 5000 * 4 / Variables.getDiamondsToCash() + 50;
		// Each extra copy adds a quarter of the base, with integer division after the product. At
		// a rate of 1000 the base is 20000/1000+50 = 70, and one extra copy gives 70 + 70/4 = 87.
		long price = base + beyond * base / 4;
		assertEquals(price, ObjectManager.getDiamondsCostWhenMaximumReached("runway1"));
		// A costpercentage of 200 doubles the price. It is set back to 100 so the purchase below
		// pays the plain price.
		Game.dcm.setApiProperty("costpercentage", "200");
		assertEquals(price * 2, ObjectManager.getDiamondsCostWhenMaximumReached("runway1"));
		Game.dcm.setApiProperty("costpercentage", "100");

		long cash = GameState.getAmountCash(), diamonds = GameState.getAmountDiamonds();
		Chores.shop("option2", "Runway 1");
		assertTrue(Island.texts().contains(String.valueOf(price)));
		Island.click("button_ok");
		Chores.hud("button_ok");
		assertEquals(diamonds - price, GameState.getAmountDiamonds());
		assertEquals(cash, GameState.getAmountCash());
		// The bought copy raises the next price by one more quarter of the base.
		assertEquals(base + (beyond + 1) * base / 4, ObjectManager.getDiamondsCostWhenMaximumReached("runway1"));
	}

	@Test
	public void aLandmarkNeedsMedalsForItsFirstCopyOnly() throws Exception {
		Chores.startPastTutorial();
		XpManager.setMinimumXPlevel(5);
		assertEquals(1, ObjectManager.medalsNeededToBuild("bigben_clocktower"));
		// One medal meets the one Big Ben needs. The first copy then costs no cash and opens no
		// Buy window, and later copies need no medals.
		Game.dcm.setGameStateProperty("totalMedals", 1);
		long cash = GameState.getAmountCash();
		Chores.shop("option4", "Big Ben");
		Island.click("button_ok");
		assertEquals("bigben_clocktower", ((StaticUnit) GameState.getDraggingObject()).getKey());
		Chores.hud("button_ok");
		assertEquals(1, Game.dcm.objectCount("bigben_clocktower"));
		assertEquals(cash, GameState.getAmountCash());
		assertEquals(0, ObjectManager.medalsNeededToBuild("bigben_clocktower"));
		assertFalse(WindowManager.isVisible(Buy.class.getName()));
	}
}
