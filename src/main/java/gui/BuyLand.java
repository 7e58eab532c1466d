/*
 * Lets the player unlock an expansion block with diamonds or cash. open stores the block in a
 * static field, creates and inflates the window, shows each payment option only when its cost is
 * positive, and toggles a sale banner according to ApiManager. The buttons pass the cost to
 * Buy.exec, whose success callback unlocks the block and closes this window. When funds are short,
 * Buy shows its own window instead.
 */
package gui;

import android.view.View;
import android.widget.TextView;

import com.soldarix.cia2basis.R;

import common.F;

import definitions.ExpansionDefinition;
import definitions.Variables;

import game.ExpansionBlock;
import game.Game;

import gui.component.Button;

import managers.ApiManager;
import managers.WindowManager;

public class BuyLand extends Window
{
	private static BuyLand instance;
	/**
	 * Static and read at click time by the listeners; it is set in open and not cleared by hide.
	 */
	private static ExpansionBlock block; 
	private View sale;
	private View option_diamonds;
	private View option_cash;
	private Button button_diamonds;
	private Button button_cash;
	private Button cancel;
	private TextView button_diamonds_text;
	private TextView button_cash_text;
	
	private BuyLand()
	{
		super(R.layout.buy_land, true);
	}
	
	public static void open(ExpansionBlock b)
	{	
		// Ignored while the window is open, so the block on screen cannot change underneath it.
		if (isOpen()) return;

		block = b;
		checkInstance();
		
		// The option rows are configured only for a locked block; for an unlocked block they keep
		// their inflated state.
		if (!block.isUnlocked())
		{
			final long diamonds = block.getCostDiamonds();
			long cash = block.getCostCash();
			
			// A zero cost hides that option, so a block priced only in cash offers no diamond
			// button.
			if (diamonds > 0L)
			{
				instance.option_diamonds.setVisibility(View.VISIBLE);
				instance.button_diamonds_text.setText(Game.string(R.string.buy_with_diamonds, new Object[]{String.valueOf(diamonds)}));
			}
			else instance.option_diamonds.setVisibility(View.GONE);
			
			if (cash > 0L)
			{
				instance.option_cash.setVisibility(View.VISIBLE);
				instance.button_cash_text.setText(Game.string(R.string.buy_with_cash, new Object[]{F.numberFormat(cash, false)}));
			}
			else instance.option_cash.setVisibility(View.GONE);
		}
		
		instance.sale.setVisibility(ApiManager.isExpansionSale() ? View.VISIBLE : View.GONE);

		instance.show();
	}
	
	public static void close()
	{
		if (instance != null) instance.hide();
	}

	@Override
	public void hide() {
		super.hide();
		instance = null;
	}
	
	public static void checkInstance()
	{
		if (instance == null)
		{
			instance = new BuyLand();
			instance.inflate();
		}
	}
	
	public static boolean isOpen()
	{
		return (instance != null && WindowManager.isVisible(BuyLand.class.getName()));
	}
	
	@Override
	public void getElements()
	{
		View v = getView();
		sale = v.findViewById(R.id.sale);
		option_diamonds = v.findViewById(R.id.option_diamonds);
		option_cash = v.findViewById(R.id.option_cash);
		button_diamonds = (Button) v.findViewById(R.id.button_diamonds);
		button_cash = (Button) v.findViewById(R.id.button_cash);
		cancel = (Button) v.findViewById(R.id.button_cancel);
		button_diamonds_text = (TextView) v.findViewById(R.id.button_diamonds_text);
		button_cash_text = (TextView) v.findViewById(R.id.button_cash_text);
	}
	
	@Override
	public void addListeners()
	{
		button_diamonds.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) {

				if (!hasFocus()) return;
				// The cost is read from the block at click time and captured for tracking inside
				// the callback.
				final long diamonds = block.getCostDiamonds();
				
				Runnable r = new Runnable()
				{
					@Override
					public void run() 
					{
						// Closes the window and records the purchase only when the unlock
						// succeeds; if the unlock fails, this window stays open.
						if (block.unlockWithDiamonds())
						{
							hide();
							ExpansionBlock.boughtWithDiamonds();
							
							Game.trackDiamondsEvent("Expansion", diamonds);
							Game.diamondsSpentOnExpansion(ExpansionDefinition.expansionsExecuted(), diamonds);
						}
					}
				};
				
				// Buy charges the diamonds and runs r when the player can afford them, and
				// otherwise shows its own window; this overload passes no cancel callback.
				Buy.exec(Variables.Currency.DIAMONDS, diamonds, r);
			}
		});
		
		button_cash.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) {

				if (!hasFocus()) return;
				final long cash = block.getCostCash();
				
				Runnable r = new Runnable()
				{
					@Override
					public void run() 
					{
						if (block.unlockWithCash())
						{
							hide();
							ExpansionBlock.boughtWithCash();
							Game.trackCashEvent("Expansion", cash);
						}
					}
				};
					
				// This overload enables diamond alternatives, so for a cash shortage the Buy
				// window may also offer to pay with diamonds.
				Buy.exec(Variables.Currency.CASH, cash, r);
			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) {
				
				if (!hasFocus()) return;
				hide();
			}
		});
	}
}
