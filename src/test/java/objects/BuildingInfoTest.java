/*
 * Taps the fuel pump's info bubble and checks that the building window shows the pump's name and a
 * fuel profit line, then closes the window with its close button.
 */
package objects;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import game.Airside;
import game.Island;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BuildingInfoTest {
	@Test
	public void infoBubbleOpensTheBuildingWindowWithItsPropertiesAndCloses() throws Exception {
		Taps.play();
		FuelPump pump = Airside.find(FuelPump.class);
		Taps.tapBubble(pump, "info");
		List<String> texts = Island.texts();
		assertTrue(texts.toString(), texts.contains(pump.getName()));
		assertTrue(texts.toString(), texts.contains("Fuel profit"));
		assertTrue(gui.Building.isOpen());
		Island.click("close_building");
		assertFalse(gui.Building.isOpen());
	}
}
