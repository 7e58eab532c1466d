package game;

import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import engine.Engine;
import gui.ConstructionOption;
import interfaces.Buildable;
import managers.WindowManager;
import objects.MovingUnit;
import objects.StaticUnit;
import vehicles.Vehicle;

/** The heartbeat runs construction timers, city stats, vehicles and the HUD. */
@RunWith(RobolectricTestRunner.class)
public class RunIslandTest {
	private static void until(BooleanSupplier condition, int millis) throws Exception {
		assertTrue(Island.until(condition::getAsBoolean, millis));
	}

	@Test
	public void constructionEndsAndCityStatsHudAndVehiclesFollow() throws Exception {
		Island.start();
		Island.wait(1000);
		long population = GameState.getPopulation();
		long jobs = GameState.getJobs();

		// a house bought in the shop and dragged next to the road (41,18)
		Engine.viewport.setCenter(Game.grid.getTile(41, 19).getX(), Game.grid.getTile(41, 19).getY());
		WindowManager.closeAll();
		ConstructionOption.open("house1");
		Island.wait(300);
		WindowManager.getFocusedWindow().getView().findViewById(com.soldarix.cia2basis.R.id.button_ok).performClick();
		final StaticUnit house = (StaticUnit) GameState.getDraggingObject();
		house.snapToTile(Game.grid.getTile(41, 19));
		WindowManager.closeAll();
		Island.click("button_ok");
		assertEquals(2, house.getState());
		Island.wait(1500);
		assertEquals(population, GameState.getPopulation());

		// house1 builds in 10 s; then its 8 residents count, and the HUD shows the new share
		until(() -> house.getState() == 3, 30000);
		until(() -> GameState.getPopulation() == population + 8, 5000);
		assertEquals(String.valueOf(population + 8), Game.dcm.getGameStateProperty("_population"));
		Island.wait(1500);
		assertTrue(Island.texts().contains((population + 8) * 100 / jobs + "%"));

		// three more roads make 15: a vehicle is added within 10 s and drives
		WindowManager.closeAll();
		Island.click("button_build_roads");
		for (int x = 48; x <= 50; x++) {
			Island.tapScene(Game.grid.getTile(x, 18).getX() + 32, Game.grid.getTile(x, 18).getY() + 16);
		}
		WindowManager.closeAll();
		Island.click("button_ok");
		assertEquals(15, GameState.countFacilities(objects.Road.class));
		until(() -> MovingUnit.getAllObjects().size() == 1, 20000);
		Vehicle vehicle = (Vehicle) MovingUnit.getAllObjects().get(0);
		int x = vehicle.getX(), y = vehicle.getY();
		until(() -> vehicle.getX() != x || vehicle.getY() != y, 5000);
	}
}
