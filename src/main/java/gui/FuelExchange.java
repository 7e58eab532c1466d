/*
 * Offers to trade diamonds for a fuel shortfall in one shared popup. fuelNeeded runs on the UI
 * thread: it creates the window, fills in the diamond price and fuel amount, binds OK to the trade
 * and then opens the window. If the player has too few diamonds, OK closes all windows and opens
 * the currency shop instead. Cancel hides the window, and hide clears the instance, so each
 * request rebuilds it.
 */
package gui;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarix.cia2basis.R;

import game.Game;
import game.GameState;

import gui.component.Button;

import managers.WindowManager;

public class FuelExchange extends Window {

	TextView title;
	ImageView inputImage,outputImage;
	TextView outputValue;
	Button ok;
	private ImageView cancel;
	
	static FuelExchange instance;
	
	private FuelExchange() {
		super(R.layout.exchange, true);
	}
	
	public static void open() {
		if (!isOpen()) {
			checkInstance();
			instance.show();
		}
	}

	public static void close() {
		if (instance != null) {
			instance.hide();
		}
	}
	
	@Override
	public void hide() {
		super.hide();
		instance = null;
	}
	
	public static void checkInstance () {
		if (instance == null) {
			instance = new FuelExchange();
			instance.inflate();
		}
	}
	
	public static boolean isOpen () {
		return instance != null && WindowManager.isVisible(FuelExchange.class.getName());
	}

	@Override
	public void getElements() {
		View v = getView();
		title = (TextView) v.findViewById(R.id.exchange_title);
		inputImage = (ImageView) v.findViewById(R.id.button_currency_image);
		outputImage = (ImageView) v.findViewById(R.id.exchange_output_image);
		outputValue = (TextView) v.findViewById(R.id.exchange_output_value);
		ok = (Button) v.findViewById(R.id.exchange_ok);
		cancel = (ImageView) v.findViewById(R.id.close_exchange);
	}

	@Override
	public void addListeners() {
		cancel.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (hasFocus()) {
					hide();
				}
			}
		});
	}
	
	/**
	 * All content is set before open. If the window is already showing, its texts and OK listener
	 * are replaced even though open itself does nothing.
	 */
	public static void fuelNeeded (final long fuelNeeded, final long diamondsCost) {
		Game.executeOnUiThread(new Runnable() {
			@Override
			public void run() {
				checkInstance();
				instance.title.setText(Game.string(R.string.you_need_more_fuel));
				instance.inputImage.setImageResource(R.drawable.diamond_small);
				instance.ok.setText(String.valueOf(diamondsCost));
				instance.outputImage.setImageResource(R.drawable.fuel_small);
				instance.outputValue.setText(String.valueOf(fuelNeeded));
				instance.ok.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						// Taps are ignored while another window holds focus.
						if (WindowManager.hasFocus(FuelExchange.class.getName())) {
							// A cost equal to the balance still trades. For example, a price of 5
							// with 5 diamonds trades, while 4 diamonds sends the player to the
							// shop.
							if (diamondsCost > GameState.getAmountDiamonds()) {
								WindowManager.closeAll();
								ShopMenu.showType(ShopMenu.Type.CURRENCIES);
								Game.buttonClicked("Currency menu", "Fuel exchange");
							} else {
								// The trade takes the diamonds, adds the fuel and closes this
								// window, then reports the spend through two Game calls.
								GameState.substractDiamonds(diamondsCost);
								GameState.addFuel(fuelNeeded, true);
								close();
								Game.diamondsSpentOnExchangeToFuel(diamondsCost);
								Game.trackDiamondsEvent("Exchange to fuel", diamondsCost);
							}
						}
					}
				});
				open();
			}
		});
	}
}
