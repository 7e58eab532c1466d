/*
 * Decides, through check, whether a sale should be advertised, and shows it. Currency sales send
 * the player to the currency tab of the shop, while expansion sales fill and open this
 * notification window. Each kind is throttled by a timestamp stored as a game-state property, and
 * the notification is a single static instance that hide discards.
 */
package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarix.cia2basis.R;

import common.F;

import game.Game;

import gui.component.Button;

import managers.ApiManager;
import managers.SaleManager;
import managers.WindowManager;

public class SaleNotification extends Window {

	private static SaleNotification instance;

	private Button button;
	private ImageView image;
	private ImageView close;
	private TextView header;
	private TextView text;

	private SaleNotification() {
		super(R.layout.sale_notification, AnimationStart.FROM_LEFT, AnimationEnd.TO_RIGHT, true);
	}
	
	public static void open() {
		if (!isOpen()) {
			checkInstance();
			instance.show();
		}
	}

	public static void close() {
		if (instance != null)
			instance.hide();
	}
	
	@Override
	public void hide() {
		super.hide();
		instance = null;
	}

	public static void checkInstance() {
		if (instance == null) {
			instance = new SaleNotification();
			instance.inflate();
		}
	}

	public static boolean isOpen() {
		return instance != null && WindowManager.isVisible(SaleNotification.class.getName());
	}

	@Override
	public void getElements() {
		View view = getView();
		button = (Button) view.findViewById(R.id.button);
		image = (ImageView) view.findViewById(R.id.image);
		close = (ImageView) view.findViewById(R.id.close);
		header = (TextView) view.findViewById(R.id.header);
		text = (TextView) view.findViewById(R.id.text1);
	}

	@Override
	public void addListeners() {

		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasFocus()) {
					hide();
				}
			}
		});

	}
	
	public static boolean check() {
		// Never interrupts a visible window; in that case it returns false without checking for
		// sales.
		if (WindowManager.isAnyWindowVisible())
			return false;
		
		SaleManager.checkForSale();
		
		if (ApiManager.isPrivateSale() || ApiManager.isDiamondsSale()) {
			final String dbTimeStamp 	= "diamondSaleShownLastTimeStamp";	// db flag
		    long now 					= F.getYYYYMMDDHHSS(); 				// Now	
			long then 					= F.toLong(Game.dcm.getGameStateProperty(dbTimeStamp), 0); // Then	
			// A stored value of 0 means no earlier showing, so the shop opens at once; otherwise
			// more than 300 seconds must have passed since then.
			if (then == 0 || F.getSecondsDiff(then, now) > 5 * 60) { 		// Make sure the time difference between now and then is more than 5 minutes
				// The timestamp is written before anything is shown, so a repeated check within
				// the interval returns false.
				Game.dcm.setGameStateProperty(dbTimeStamp, now); 			// Set timestamp to now
				ShopMenu.showType(ShopMenu.Type.CURRENCIES);
				return true;
			}
		}
		else if (ApiManager.isExpansionSale()) {
			final String dbTimeStamp 	= "expansionSaleShownLastTimeStamp";// db flag
		    long now 					= F.getYYYYMMDDHHSS(); 				// Now	
			long then 					= F.toLong(Game.dcm.getGameStateProperty(dbTimeStamp), 0); // Then	
			// Same throttle with 7200 seconds; at exactly 7200 seconds it is still skipped,
			// because the test is strictly greater.
			if (then == 0 || F.getSecondsDiff(then, now) > 2 * 60 * 60) { 	// Make sure the time difference between now and then is more than 2 hours
				Game.dcm.setGameStateProperty(dbTimeStamp, now); 			// Set timestamp to now
				// The window is created and filled before open, which then reuses this instance
				// instead of building a new one.
				checkInstance();
				instance.header.setText(Game.string(R.string.sale_expansions));
				instance.text.setText(Game.string(R.string.sale_expansions_description));
				instance.image.setImageResource(R.drawable.buy_land);
				instance.button.setText(Game.string(R.string.continue_message));
				instance.button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// hide sets instance to null, so it is checked here in case the window was
						// already closed.
						if (instance != null)
							instance.hide();
						Game.trackClickEvent("Sale notification (expansion sale)");
					}
				});
				open();
				return true;
			}
		}
		
		return false;
	}
}
