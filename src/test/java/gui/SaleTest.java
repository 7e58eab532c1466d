/*
 * Checks how sales reach the player. These are a diamond sale and an item sale announced by the
 * server through api properties, and a personal sale the game schedules in its game state. start()
 * launches the island and gives the server a two-hour diamond sale with two items on sale;
 * serverCheck() makes the game fetch changed properties at once. The tests run in name order and
 * move stored time stamps forward or back to cross each prompt's interval without waiting. Times
 * are the long stamps F.getYYYYMMDDHHSS gives for an offset in seconds from now, and
 * F.getSecondsDiff measures between them.
 */
package gui;

import static org.junit.Assert.*;

import android.widget.TextView;

import java.util.Properties;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import com.soldarix.cia2basis.R;

import common.F;
import game.Game;
import game.Island;
import game.Steps;
import managers.ApiManager;
import managers.SaleManager;
import managers.WindowManager;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaleTest {
	/** The server runs a diamond sale for two more hours and has two items on sale. */
	private static void start() throws Exception {
		Properties api = new Properties();
		api.setProperty("api.sale_diamonds", "1");
		// The sale ends 7200 seconds from now; the first test expects a countdown between 7000 and
		// 7200 seconds.
		api.setProperty("api.sale_end", String.valueOf(F.getYYYYMMDDHHSS(2 * 60 * 60)));
		api.setProperty("api.sale_items", "1");
		api.setProperty("api.items_on_sale", "cinema,bowling");
		Island.start();
		serverCheck(api);
	}

	/** The game asks the server at once, after the server's api properties change. */
	private static void serverCheck(Properties api) {
		StandInServer.configure(api);
		// The force flag is set before check, so this one check goes to the server just
		// configured.
		ApiManager.forceNextApiCallToServer();
		ApiManager.check(Island.game);
	}

	@Test
	public void a_serverSaleOpensTheCurrencyTabThenTheItemSaleWithTheCountdownShown() throws Exception {
		start();
		Steps.finishTutorial();
		Tutorial.close();
		// With a diamond sale running, finishing the tutorial leads to the shop menu, and the time
		// it was shown is stored.
		Steps.waitFor(() -> ShopMenu.isOpen(), 10000);
		assertTrue(Game.dcm.getGameStateProperty("diamondSaleShownLastTimeStamp", "").length() > 0);
		TextView countdown = (TextView) HUD.getView().findViewById(R.id.sale_timeleft);
		assertTrue(countdown.isShown());
		long left = ApiManager.saleSecondsLeft();
		// The countdown must lie between 7000 and 7200, allowing up to 200 seconds to have passed
		// since start() set the end.
		assertTrue(left > 7000 && left <= 7200);
		String shown = countdown.getText().toString(); // the HUD may have drawn it a second earlier
		assertTrue(shown, shown.equals(F.timeFormat(left)) || shown.equals(F.timeFormat(left + 1)));

		Island.click("close_shopmenu");
		Steps.waitFor(() -> ItemSaleNotification.isOpen(), 10000);
		assertTrue(Island.texts().toString(), Island.texts().contains("** " + Island.game.getString(R.string.discount) + " **"));
		Steps.closeWindows(300);
		Island.wait(5000);
		assertFalse(WindowManager.isAnyWindowVisible()); // the sale prompts wait for their intervals
	}

	@Test
	public void b_diamondSaleIsShownAgainOnlyAfterFiveMinutes() throws Exception {
		start();
		Steps.ready();
		Steps.closeWindows(300);
		// 290 seconds ago is inside the five-minute interval, so check declines; 310 seconds ago
		// is past it, so check opens the shop menu.
		Game.dcm.setGameStateProperty("diamondSaleShownLastTimeStamp", F.getYYYYMMDDHHSS(-290));
		assertFalse(SaleNotification.check());
		Game.dcm.setGameStateProperty("diamondSaleShownLastTimeStamp", F.getYYYYMMDDHHSS(-310));
		assertTrue(SaleNotification.check());
		Steps.waitFor(() -> ShopMenu.isOpen(), 5000);
		Steps.closeWindows(300);
	}

	@Test
	public void c_personalSaleIsScheduledDaysAheadAndRunsHalfADay() throws Exception {
		start();
		Steps.ready();
		String[] keys = { "SaleManager_SaleType", "SaleManager_SaleStartDateTime", "SaleManager_EndStartDateTime" };
		// Empty values clear any schedule, so checkForSale has to make a new one.
		for (String key : keys) Game.dcm.setGameStateProperty(key, "");
		SaleManager.checkForSale();
		long start = Long.parseLong(Game.dcm.getGameStateProperty(keys[1]));
		long end = Long.parseLong(Game.dcm.getGameStateProperty(keys[2]));
		long now = F.getYYYYMMDDHHSS();
		// The start lies 60 to 84 hours ahead, with 5 seconds of slack at the low end, and the
		// sale lasts 12 to 14 hours.
		assertTrue(F.getSecondsDiff(now, start) >= 60 * 3600 - 5 && F.getSecondsDiff(now, start) <= 84 * 3600);
		assertTrue(F.getSecondsDiff(start, end) >= 12 * 3600 && F.getSecondsDiff(start, end) <= 14 * 3600);
		assertFalse(SaleManager.isSaleActive());
		// a purchase before the sale drops its schedule; one during the sale keeps it
		SaleManager.purchaseComplete("cash_100000");
		// A purchase before the start clears the sale type.
		assertEquals("", Game.dcm.getGameStateProperty(keys[0], ""));
		Game.dcm.setGameStateProperty(keys[0], "cash");
		// A start a minute ago and an end in an hour put the sale in progress, leaving 3500 to
		// 3600 seconds.
		Game.dcm.setGameStateProperty(keys[1], F.getYYYYMMDDHHSS(-60));
		Game.dcm.setGameStateProperty(keys[2], F.getYYYYMMDDHHSS(3600));
		// ApiManager reports the cash sale set in the game state, and no gold sale.
		assertTrue(ApiManager.isCashSale());
		assertFalse(ApiManager.isGoldSale());
		long left = SaleManager.getSaleSecondsLeft();
		assertTrue(left > 3500 && left <= 3600);
		SaleManager.purchaseComplete("cash_100000");
		// A purchase during the sale keeps its type.
		assertTrue(SaleManager.isCashSale());

		// an ended sale makes way for the next one
		Game.dcm.setGameStateProperty(keys[2], F.getYYYYMMDDHHSS(-1));
		assertFalse(SaleManager.isSaleActive());
		SaleManager.checkForSale();
		// The new start lies after the earlier now, so a fresh schedule replaced the ended one.
		assertTrue(Long.parseLong(Game.dcm.getGameStateProperty(keys[1])) > now);
	}

	@Test
	public void d_itemsPutOnSaleLaterBringUpTheItemSaleWindowAtMostEveryTwoHours() throws Exception {
		start();
		Steps.ready();
		Properties items = new Properties();
		items.setProperty("api.sale_items", "0");
		serverCheck(items);
		// 7201 seconds ago is just past the two-hour interval, so only the lack of items on sale
		// keeps the window away.
		Game.dcm.setGameStateProperty("lastSaleNotificationShownStamp", F.getYYYYMMDDHHSS(-7201));
		Steps.closeWindows(3000); // the window queue finds no item sale

		items.setProperty("api.sale_items", "1");
		serverCheck(items);
		Steps.waitFor(() -> ItemSaleNotification.isOpen(), 10000);
		Steps.closeWindows(300);
		// A further check with items still on sale does not bring the window back, because it was
		// shown moments ago.
		serverCheck(items);
		Island.wait(5000);
		assertFalse(ItemSaleNotification.isOpen()); // shown less than two hours ago
	}
}
