/*
 * Checks two purchase paths that must leave the balances unchanged. In the first, the default
 * store from Island.start never pays a pack the player picks. In the second, SSActivity is
 * re-initialised with its beta flag, and the game then offers no packs and refuses to buy.
 */
package engine;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.soldarix.cia2basis.R;

import game.GameState;
import game.Island;
import game.Steps;
import gui.MoneyReceived;
import gui.ShopMenu;
import gui.component.TwoWayGridView;
import managers.ApiManager;
import managers.WindowManager;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	/**
	 * Opens the market, waits up to 5 s for ShopMenu, and returns the grid of the focused window.
	 */
	private static TwoWayGridView openCurrencyTab() throws Exception {
		Island.click("button_market");
		Steps.waitFor(() -> ShopMenu.isOpen(), 5000);
		return (TwoWayGridView) WindowManager.getFocusedWindow().getView().findViewById(R.id.grid);
	}

	@Test
	public void unpaidPackIsNotCredited() throws Exception {
		Steps.ready();
		long cash = GameState.getAmountCash(), diamonds = GameState.getAmountDiamonds();
		TwoWayGridView grid = openCurrencyTab();
		String sku = ApiManager.getPricePointsDiamonds(Island.game).get(0).name;
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// The purchase intent logged on the server for the first diamond price point shows the buy
		// attempt reached it.
		Steps.waitFor(() -> StandInServer.purchaseIntents.stream().anyMatch(p -> sku.equals(p.get("sku"))), 5000);

		Steps.closeWindows(5000);
		assertFalse(MoneyReceived.isOpen());
		assertEquals(cash, GameState.getAmountCash());
		assertEquals(diamonds, GameState.getAmountDiamonds());
		assertTrue(SSActivity.dcm.getPurchases().isEmpty());
		assertTrue(StandInServer.purchases.isEmpty());
	}

	@Test
	public void betaOffersNoPacksAndRefusesToBuy() throws Exception {
		Steps.ready();
		// The fifth argument set to true is the beta setting this test needs. The finally block
		// repeats the call with false so later tests see the normal setup.
		SSActivity.init(new com.soldarix.cityislandairport2.Alarm(), SSActivity.getAppId(), SSActivity.Platform.GOOGLE_PLAY, "1.7.2", true, false, false);
		try {
			TwoWayGridView grid = openCurrencyTab();
			assertEquals(3, grid.getAdapter().getCount()); // only the diamonds to cash exchanges
			int intents = StandInServer.purchaseIntents.size();
			Island.game.purchase(ApiManager.getPricePointsDiamonds(Island.game).get(0));
			Island.wait(500);
			assertTrue(Island.texts().contains("Not available during beta test"));
			// No new purchase intent is logged: the refusal happens before the server is asked.
			assertEquals(intents, StandInServer.purchaseIntents.size());
		} finally {
			SSActivity.init(new com.soldarix.cityislandairport2.Alarm(), SSActivity.getAppId(), SSActivity.Platform.GOOGLE_PLAY, "1.7.2", false, false, false);
			Steps.closeWindows(300);
		}
	}
}
