/*
 * Drives Buy at set balances. exec pays at once when the balance covers the price; otherwise it
 * opens a window whose options are clicked by id, and each test checks both balances and which
 * callbacks ran. setCash moves cash to an exact amount by adding or subtracting the difference,
 * then waits 300 ms. count returns a callback that bumps a counter, so a test can tell paid from
 * cancelled.
 */
package gui;

import static org.junit.Assert.*;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.soldarix.cia2basis.R;

import definitions.Variables;
import game.Chores;
import game.Game;
import game.GameState;
import game.Island;
import managers.WindowManager;
import objects.StaticUnit;

/** Paying an in-game price, at once or through the shortfall window. */
@RunWith(RobolectricTestRunner.class)
public class BuyTest {

	private static void setCash(long amount) throws InterruptedException {
		if (GameState.getAmountCash() < amount) GameState.addCash(amount - GameState.getAmountCash(), false);
		else if (GameState.getAmountCash() > amount) GameState.substractCash(GameState.getAmountCash() - amount);
		Island.wait(300);
	}

	private static Runnable count(final AtomicInteger counter) {
		return new Runnable() {
			public void run() {
				counter.incrementAndGet();
			}
		};
	}

	@Test
	public void aMotelBuiltShortOfCashIsPaidWithAllTheCashAndTheRestInDiamonds() throws Exception {
		Chores.startPastTutorial();
		long rate = Variables.getDiamondsToCash();
		// Cash of one diamond's rate plus 100 is too little for the 2500 the test takes as the
		// motel's price, so the HUD OK opens the shortfall window.
		setCash(rate + 100);
		long diamonds = GameState.getAmountDiamonds();
		int motels = Game.dcm.objectCount("03-motel");
		Chores.shop("option3", "Motel");
		Island.click("button_ok");
		Chores.closeWindows();
		Island.click("button_ok");
		assertTrue(Island.texts().contains(Game.string(R.string.you_need_more_cash)));
		// The mixed option spends all the cash and buys the rest in diamonds, rounded up. With a
		// rate of 1000, cash is 1100 and the rest is 1400, so ceil(1.4) gives 2 diamonds.
		long diamondsPart = (long) Math.ceil((2500 - rate - 100) / (double) rate);
		assertTrue(Island.texts().toString(), Island.texts().contains(String.valueOf(diamondsPart)));
		// the price of the cash offer, with the one dollar sign the window adds
		assertTrue(Island.texts().toString(), Island.texts().contains("($0.99)"));
		Island.click("buy_with_cash_and_diamonds");
		assertEquals(0, GameState.getAmountCash());
		assertEquals(diamonds - diamondsPart, GameState.getAmountDiamonds());
		assertEquals(motels + 1, Game.dcm.objectCount("03-motel"));
		assertFalse(WindowManager.isAnyWindowVisible());
	}

	@Test
	public void enoughBalancePaysAtOnceWithoutAWindow() throws Exception {
		Chores.startPastTutorial();
		AtomicInteger paid = new AtomicInteger();
		setCash(5000);
		// Cash exactly equal to the price is enough, so the callback runs with no window and the
		// balance ends at 0.
		Buy.exec(Variables.Currency.CASH, 5000, count(paid));
		long diamonds = GameState.getAmountDiamonds();
		Buy.exec(Variables.Currency.DIAMONDS, 7, count(paid));
		assertEquals(2, paid.get());
		assertEquals(0, GameState.getAmountCash());
		assertEquals(diamonds - 7, GameState.getAmountDiamonds());
		assertFalse(Buy.isOpen());
	}

	@Test
	public void withoutCashWorthADiamondOnlyTheAllDiamondsOptionIsOffered() throws Exception {
		Chores.startPastTutorial();
		long rate = Variables.getDiamondsToCash();
		setCash(rate - 1);
		long diamonds = GameState.getAmountDiamonds();
		AtomicInteger paid = new AtomicInteger(), cancelled = new AtomicInteger();
		// With rate-1 cash the mixed option is hidden. Paying 3*rate+1 all in diamonds costs 4,
		// one per rate rounded up, and the cash stays untouched.
		Buy.exec(Variables.Currency.CASH, 3 * rate + 1, count(paid), count(cancelled));
		Island.wait(300);
		assertTrue(Buy.isOpen());
		android.view.View mixed = Island.game.findViewById(Chores.id("buy_with_cash_and_diamonds"));
		assertEquals(android.view.View.GONE, mixed.getVisibility());
		Island.click("buy_with_diamonds");
		assertEquals(1, paid.get());
		assertEquals(0, cancelled.get());
		assertEquals(diamonds - 4, GameState.getAmountDiamonds());
		assertEquals(rate - 1, GameState.getAmountCash());
		assertFalse(Buy.isOpen());
	}

	@Test
	public void goingToTheBankCancelsThePurchaseAndOpensTheCurrencies() throws Exception {
		Chores.startPastTutorial();
		long diamonds = GameState.getAmountDiamonds();
		AtomicInteger paid = new AtomicInteger(), cancelled = new AtomicInteger();
		// Ten more diamonds than are held opens the diamonds shortfall window. Going to the bank
		// runs the cancel callback once, spends nothing and opens the currencies shop.
		Buy.exec(Variables.Currency.DIAMONDS, diamonds + 10, count(paid), count(cancelled));
		Island.wait(300);
		assertTrue(Island.texts().contains(Game.string(R.string.you_need_more_diamonds)));
		Island.click("go_to_bank");
		Island.wait(300);
		assertEquals(0, paid.get());
		assertEquals(1, cancelled.get());
		assertEquals(diamonds, GameState.getAmountDiamonds());
		assertTrue(ShopMenu.isOpen());
		assertEquals(ShopMenu.Type.CURRENCIES, ShopMenu.getActiveType());
	}
}
