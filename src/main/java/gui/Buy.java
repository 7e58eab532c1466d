/*
 * Charges a price in cash or diamonds, or opens a window offering ways to cover the shortage when
 * the player cannot afford it. exec pays directly and runs the success callback when the balance
 * suffices. Otherwise it builds a fresh window and sets up the available actions: pay with cash
 * plus diamonds, pay fully in diamonds, buy a cash or diamond pack from the store's price points,
 * or go to the shop. The cancel callback is kept in a static field and run by hide, unless a
 * successful payment has cleared it first.
 */
package gui;

import android.view.View;
import android.widget.TextView;

import com.soldarix.cia2basis.R;

import common.F;

import definitions.Variables;

import engine.PricePoint;

import game.Game;
import game.GameState;

import java.util.ArrayList;

import managers.ApiManager;
import managers.WindowManager;

public class Buy extends Window
{
	/**
	 * Non-null only while the window exists; hide resets it, so every exec that needs the window
	 * inflates a new one.
	 */
	private static Buy instance;
	/**
	 * Shared by all click handlers; success paths set it to null before hiding, so hide does not
	 * report a cancel.
	 */
	private static Runnable runIfCancelled;
	
	private Buy()
	{
		super(R.layout.buy, true);
	}
	
	/**
	 * These overloads default to allowing diamonds as a cash alternative and to having no cancel
	 * callback.
	 */
	public static void exec(Variables.Currency currency, long price, final Runnable runIfSucces)
	{
		exec(currency, price, runIfSucces, null);
	}
	
	public static void exec(Variables.Currency currency, long price, boolean enableDiamondsAsAlternativeForCash, final Runnable runIfSucces)
	{
		exec(currency, price, enableDiamondsAsAlternativeForCash, runIfSucces, null);
	}
	
	public static void exec(Variables.Currency currency, long price, final Runnable runIfSucces, Runnable _runIfCancelled)
	{
		exec(currency, price, true, runIfSucces, _runIfCancelled);
	}
	
	public static void exec(Variables.Currency currency, long price, boolean enableDiamondsAsAlternativeForCash, final Runnable runIfSucces, Runnable _runIfCancelled)
	{	
		// A request made while the window is already open is dropped entirely, and neither
		// callback runs.
		if (isOpen()) return;
		runIfCancelled = _runIfCancelled;
		
		// With enough funds the price is charged at once and no window appears. A price equal to
		// the balance counts as affordable, because the difference is 0.
		if (currency == Variables.Currency.CASH && price - GameState.getAmountCash() <= 0L)
		{
			GameState.substractCash(price);
			runIfSucces.run();
			runIfCancelled = null;
			return;
		}
		
		if (currency == Variables.Currency.DIAMONDS && price - GameState.getAmountDiamonds() <= 0L)
		{
			GameState.substractDiamonds(price);
			runIfSucces.run();
			runIfCancelled = null;
			return;
		}
		
		// Listeners are attached below on every call, because the window is rebuilt after each
		// hide.
		if (instance == null)
		{
			instance = new Buy();
			instance.inflate();
		}
		
		View v = instance.getView();
		View buy_with_cash_and_diamonds = v.findViewById(R.id.buy_with_cash_and_diamonds);
		View buy_with_diamonds = v.findViewById(R.id.buy_with_diamonds);
		View purchase_cash = v.findViewById(R.id.purchase_cash);
		View purchase_diamonds = v.findViewById(R.id.purchase_diamonds);
		View go_to_bank = v.findViewById(R.id.go_to_bank);
		View earn_diamonds = v.findViewById(R.id.earn_diamonds);
		View close = v.findViewById(R.id.close);
		TextView title = (TextView) v.findViewById(R.id.title);
		
		TextView buy_with_cash_and_diamonds_cash_value = (TextView) v.findViewById(R.id.buy_with_cash_and_diamonds_cash_value);
		TextView buy_with_cash_and_diamonds_diamonds_value = (TextView) v.findViewById(R.id.buy_with_cash_and_diamonds_diamonds_value);
		
		TextView buy_with_diamonds_diamonds_value = (TextView) v.findViewById(R.id.buy_with_diamonds_diamonds_value);
		
		TextView purchase_cash_cash_value = (TextView) v.findViewById(R.id.purchase_cash_cash_value);
		TextView purchase_cash_price = (TextView) v.findViewById(R.id.purchase_cash_price);
		
		TextView purchase_diamonds_diamonds_value = (TextView) v.findViewById(R.id.purchase_diamonds_diamonds_value);
		TextView purchase_diamonds_price = (TextView) v.findViewById(R.id.purchase_diamonds_price);
		
		title.setText(currency == Variables.Currency.CASH ? R.string.you_need_more_cash : R.string.you_need_more_diamonds);
		earn_diamonds.setVisibility(View.GONE);
		
		close.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				if (instance.hasFocus()) instance.hide();
			}
		});
		
		// Diamond alternatives apply only to cash prices; for diamond prices both of these rows
		// are hidden.
		if (currency == Variables.Currency.CASH && enableDiamondsAsAlternativeForCash)
		{
			// Use the available cash and cover the rest with diamonds
			long cashPart;
			// The player's whole cash balance is used only if it is worth at least one diamond; a
			// smaller or negative balance contributes nothing, and the full price is converted.
			if (GameState.getAmountCash() >= 0L && GameState.getAmountCash() >= Variables.translateDiamondsToCash(1L))
			{
				cashPart = GameState.getAmountCash();
			}
			else
			{
				cashPart = 0L;
			}
			// diamondsPart covers the remaining shortage and is at least 1; the total is the fully
			// converted price and is never below that part. For example, at 100 cash per diamond
			// with exact division, a price of 1,000 with 400 cash gives a diamondsPart of 6 and a
			// total of 10.
			final long diamondsPart = Math.max(1L, Variables.translateCashToDiamonds(price - cashPart));
			final long totalDiamondsPrice = Math.max(diamondsPart, Variables.translateCashToDiamonds(price));

			// The mixed offer appears only when it costs fewer diamonds than paying fully, some
			// cash is used, and the player holds enough diamonds.
			if (diamondsPart < totalDiamondsPrice && cashPart > 0L && diamondsPart <= GameState.getAmountDiamonds())
			{
				buy_with_cash_and_diamonds_cash_value.setText(F.numberFormat(cashPart, false));
				buy_with_cash_and_diamonds_diamonds_value.setText(F.numberFormat(diamondsPart, false));
				buy_with_cash_and_diamonds.setVisibility(View.VISIBLE);
				
				final long cashToUse = cashPart;
				
				buy_with_cash_and_diamonds.setOnClickListener(new View.OnClickListener() 
				{
					public void onClick(View v) 
					{
						if (instance.hasFocus()) 
						{
							// Both currencies are charged before the success callback runs, and
							// the cancel callback is cleared before hide, so hide does not run it.
							GameState.substractCash(cashToUse);
							GameState.substractDiamonds(diamondsPart);
							runIfSucces.run();
							runIfCancelled = null;
							
							Game.trackDiamondsEvent("Cash alternative", diamondsPart);
							Game.diamondsSpentOnExchangeInBuyMenu(diamondsPart);
							
							if (instance != null) instance.hide();
						}
					}
				});
			}
			else buy_with_cash_and_diamonds.setVisibility(View.GONE);
			
			// Offered whenever the fully converted price fits the diamond balance, independent of
			// the mixed offer.
			if (totalDiamondsPrice <= GameState.getAmountDiamonds())
			{
				buy_with_diamonds_diamonds_value.setText(F.numberFormat(totalDiamondsPrice, false));
				buy_with_diamonds.setVisibility(View.VISIBLE);
				
				buy_with_diamonds.setOnClickListener(new View.OnClickListener() 
				{
					public void onClick(View v) 
					{
						if (instance.hasFocus()) 
						{
							GameState.substractDiamonds(totalDiamondsPrice);
							runIfSucces.run();
							runIfCancelled = null;
							
							Game.trackDiamondsEvent("Cash alternative", totalDiamondsPrice);
							Game.diamondsSpentOnExchangeInBuyMenu(totalDiamondsPrice);
							
							if (instance != null) instance.hide();
						}
					}
				});
			}
			else buy_with_diamonds.setVisibility(View.GONE);
		}
		else
		{
			buy_with_cash_and_diamonds.setVisibility(View.GONE);
			buy_with_diamonds.setVisibility(View.GONE);
		}
		
		if (currency == Variables.Currency.CASH)
		{
			// The shortage to cover; it is positive here, because affordable cash prices returned
			// earlier.
			long cashNeeded = price - GameState.getAmountCash();
			ArrayList<PricePoint> pricePoints = ApiManager.getPricePointsCash(Game.instance);
			
			if (pricePoints != null && pricePoints.size() > 0)
			{
				// Defaults to the last price point, which is used when no pack exceeds the
				// shortage.
				PricePoint PP = pricePoints.get(pricePoints.size()-1);
				
				// First price point that covers the shortage, else the last one
				boolean found = false;
				// Picks the first point in list order whose amount is strictly above the shortage.
				// With packs of 500, 2,000 and 10,000, a shortage of 1,500 chooses 2,000, and a
				// shortage of 2,000 chooses 10,000.
				for (PricePoint pp : pricePoints)
				{
					if (!found && pp.cashAmount > cashNeeded)
					{
						PP = pp;
						found = true;
					}
				}
				
				purchase_cash_cash_value.setText(F.numberFormat(PP.cashAmount, false));
				purchase_cash_price.setText("($"+PP.dollarPrice+")");
				
				purchase_cash.setVisibility(View.VISIBLE);
				
				final PricePoint pp = PP;
				
				purchase_cash.setOnClickListener(new View.OnClickListener() 
				{
					public void onClick(View v) 
					{
						if (instance.hasFocus()) 
						{
							// Buying a pack does not complete the original purchase: the cancel
							// callback is run, and the store purchase of the chosen pack starts
							// after the window is hidden.
							if (runIfCancelled != null) runIfCancelled.run();
							instance.hide();
							Game.instance.purchase(pp);
						}
					}
				});
			}
			else purchase_cash.setVisibility(View.GONE);
		}
		else purchase_cash.setVisibility(View.GONE);
		
		if (currency == Variables.Currency.DIAMONDS)
		{
			// The same selection as in the cash branch, compared against diamondsAmount.
			long diamondsNeeded = price - GameState.getAmountDiamonds();
			ArrayList<PricePoint> pricePoints = ApiManager.getPricePointsDiamonds(Game.instance);
			
			if (pricePoints != null && pricePoints.size() > 0)
			{
				PricePoint PP = pricePoints.get(pricePoints.size()-1);
				
				boolean found = false;
				for (PricePoint pp : pricePoints)
				{
					if (!found && pp.diamondsAmount > diamondsNeeded)
					{
						PP = pp;
						found = true;
					}
				}
				
				purchase_diamonds_diamonds_value.setText(F.numberFormat(PP.diamondsAmount, false));
				purchase_diamonds_price.setText("($"+PP.dollarPrice+")");
				
				purchase_diamonds.setVisibility(View.VISIBLE);
				
				final PricePoint pp = PP;
				
				purchase_diamonds.setOnClickListener(new View.OnClickListener() 
				{
					public void onClick(View v) 
					{
						if (instance.hasFocus()) 
						{
							if (runIfCancelled != null) runIfCancelled.run();
							instance.hide();
							Game.instance.purchase(pp);
						}
					}
				});
			}
			else purchase_diamonds.setVisibility(View.GONE);
		}
		else purchase_diamonds.setVisibility(View.GONE);
		
		go_to_bank.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// Closes this window and opens the shop on its currencies page.
				if (instance != null && instance.hasFocus())
				{
					instance.hide();
					ShopMenu.showType(ShopMenu.Type.CURRENCIES);
					Game.buttonClicked("Currency menu", "Cash exchange");
				}
			}
		});

		instance.show();
	}
	
	public static void close()
	{
		if (instance != null) instance.hide();
	}

	@Override
	public void hide() {
		super.hide();
		// Runs for any close that did not follow a successful payment, since a successful payment
		// clears the callback.
		if (runIfCancelled != null) runIfCancelled.run();
		instance = null;
		runIfCancelled = null;
	}
	
	public static boolean isOpen()
	{
		return (instance != null && WindowManager.isVisible(Buy.class.getName()));
	}
}
