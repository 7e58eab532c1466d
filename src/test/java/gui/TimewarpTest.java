/*
 * Checks the HUD time warp. Its button is hidden at the start and shows at level 5. The ten-minute
 * option charges a price derived from hourly cash profit, moves the pump's upgrade timer on by
 * about 600 s, and adds one to the stored count of warps.
 */
package gui;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.view.View;

import definitions.Variables;
import common.F;
import game.Game;
import game.GameState;
import game.Airside;
import game.Island;
import objects.FuelPump;
import objects.Taps;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TimewarpTest {
	/**
	 * Waits 1.5 s for the HUD to settle, then reports whether the timewarp view exists and is on
	 * screen.
	 */
	static boolean timewarpButtonShown() throws Exception {
		Island.wait(1500);
		View b = Island.game.getWindow().getDecorView().findViewById(com.soldarix.cia2basis.R.id.button_timewarp);
		return b != null && b.isShown();
	}

	@Test
	public void hudTimewarpFromLevel5WarpsEveryTimerForItsDiamonds() throws Exception {
		Taps.play();
		assertFalse(timewarpButtonShown());
		Taps.raiseLevelTo(5);
		Taps.closeWindows();
		// the HUD buttons are refreshed when the shop closes
		Island.click("button_shop_menu");
		Island.click("close_shopmenu");
		assertTrue(timewarpButtonShown());

		FuelPump pump = Airside.find(FuelPump.class);
		Taps.tapUpgradeBubble(pump);
		Island.click("button");
		assertEquals(4, pump.getState());
		Taps.closeWindows();
		long left = pump.getSpeedUpSeconds();

		long profit = GameState.getHourlyCashProfit();
		// This is the price the window must show: 5 diamonds with no profit, otherwise 80 % of the
		// hourly profit divided by 6, converted to diamonds and never below 5. With 3000 profit
		// and 10 cash per diamond, integer steps give 2400, then 400, then 40.
		long price = profit == 0 ? 5 : Math.max(5, profit * 80 / 100 / 6 / Variables.getDiamondsToCash());
		long executed = F.toLong(Game.dcm.getGameStateProperty("timewarpsExecuted"), 0);
		Island.click("button_timewarp");
		assertTrue(Timewarp.isOpen());
		assertTrue(Island.texts().toString(), Island.texts().contains(String.valueOf(price)));
		long diamonds = GameState.getAmountDiamonds();
		Island.click("option10minutes");
		assertFalse(Timewarp.isOpen());
		assertEquals(diamonds - price, GameState.getAmountDiamonds());
		// Ten minutes is 600 s, and the check accepts anything from 595 s of warp.
		assertTrue(left - pump.getSpeedUpSeconds() >= 600 - 5);
		assertEquals(executed + 1, F.toLong(Game.dcm.getGameStateProperty("timewarpsExecuted"), 0));
	}
}
