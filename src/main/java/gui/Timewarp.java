/*
 * Sells a time skip for diamonds: a window lists up to three priced options, and buying one
 * advances every unit and own airplane in the game state by a number of seconds. open builds the
 * singleton if needed, then update derives the prices from hourly cash profit before show. The
 * click handlers pass their minutes and price to useTimewarp, which wraps the warp in a Runnable
 * and hands it with the price to Buy.exec. Each executed warp increments a counter kept as a
 * game-state property.
 */
package gui;

import android.view.View;
import android.widget.TextView;

import com.soldarix.cia2basis.R;

import common.F;

import definitions.Variables;

import game.Game;
import game.GameState;

import gui.component.Button;

import interfaces.Buildable;

import java.util.ArrayList;

import managers.WindowManager;

import vehicles.OwnAirplane;

public class Timewarp extends Window {
	private static Timewarp instance;
	
	private View close;
	private View option2;
	private View option3;
	private Button option10minutes;
	private Button option20minutes;
	private Button option30minutes;
	private TextView cost10minutes;
	private TextView cost20minutes;
	private TextView cost30minutes;
	/**
	 * Diamond prices of the three options, set by update and read later by the click handlers.
	 */
	private long diamonds1;
	private long diamonds2;
	private long diamonds3;
	
	private Timewarp() {
		super(R.layout.timewarp, true);
	}
	
	public static void open() {
		if(!isOpen()) {
			checkInstance();
			
			instance.update();
			
			instance.show();
		}
	}
	
	public static void close() {
		if(instance != null) {
			instance.hide();
		}
	}
	
	public void hide() {
		super.hide();
		
		instance = null;
	}
	
	public static void checkInstance() {
		if(instance == null) {
			instance = new Timewarp();
			instance.inflate();
		}
	}
	
	public static boolean isOpen() {
		return (instance != null && WindowManager.isVisible(Timewarp.class.getName()));
	}

	@Override
	public void getElements() {
		View parentView = getView();

		close = parentView.findViewById(R.id.close);
		option2 = parentView.findViewById(R.id.option2);
		option3 = parentView.findViewById(R.id.option3);
		option10minutes = (Button)parentView.findViewById(R.id.option10minutes);
		option20minutes = (Button)parentView.findViewById(R.id.option20minutes);
		option30minutes = (Button)parentView.findViewById(R.id.option30minutes);
		cost10minutes = (TextView) parentView.findViewById(R.id.cost10minutes);
		cost20minutes = (TextView) parentView.findViewById(R.id.cost20minutes);
		cost30minutes = (TextView) parentView.findViewById(R.id.cost30minutes);
	}
	
	public void update() {
		// The base price is 80% of hourly cash profit, divided by 6 and converted with the
		// diamonds-to-cash rate, with a floor of 5; a zero profit or zero rate gives 5 and avoids
		// dividing by zero. Example: profit 60000 and rate 100 give 48000 / 6 = 8000, then / 100 =
		// 80 diamonds.
		diamonds1 = (GameState.getHourlyCashProfit() == 0 || Variables.getDiamondsToCash() == 0 ? 
			5 : Math.max(5, (GameState.getHourlyCashProfit() * 80 / 100) / 6 / Variables.getDiamondsToCash()));
		// The other two options cost 3 times the base at 75% and 6 times the base at 50%, with
		// integer truncation: base 80 gives 180 and 240, base 5 gives 11 and 15.
		diamonds2 = 3 * diamonds1 * 75 / 100;
		diamonds3 = 6 * diamonds1 * 50 / 100;
		
		cost10minutes.setText(F.numberFormat(diamonds1, false));
		// An option is hidden instead of priced when it would not cost more than the option before
		// it.
		if(diamonds2 > diamonds1) {
			cost20minutes.setText(F.numberFormat(diamonds2, false));
		} else {
			option2.setVisibility(View.GONE);
		}
		if(diamonds3 > diamonds2) {
			cost30minutes.setText(F.numberFormat(diamonds3, false));
		} else {
			option3.setVisibility(View.GONE);
		}
	}

	@Override
	public void addListeners() {
		option10minutes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(hasFocus()) {
					useTimewarp(10, diamonds1);
				}
			}
		});

		option20minutes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(hasFocus()) {
					useTimewarp(30, diamonds2);
				}
			}
		});

		option30minutes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(hasFocus()) {
					useTimewarp(60, diamonds3);
				}
			}
		});

		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(hasFocus()) {
					hide();
				}
			}
		});
	}

	private void useTimewarp(final int minutes, final long diamondsCost) {
		Runnable purchasedAction = new Runnable() {
			@Override
			public void run() {
				// Ids already warped are tracked so an object listed more than once is advanced
				// once per list; null entries and entries with a null id are skipped, and the list
				// is cleared between units and airplanes.
				ArrayList<Integer> warped = new ArrayList<Integer>();
		    	
		    	// Warp effect
		    	for(Buildable unit : GameState.getUnits()) {
		    		if(unit != null && unit.getId() != null && !warped.contains(unit.getId())) {
		    			unit.warpSeconds(minutes * 60);
		    			warped.add(unit.getId());
		    		}
		    	}
		    	warped.clear();
		    	for(OwnAirplane airplane : GameState.getOwnAirplanes()) {
		    		if(airplane != null && airplane.getId() != null && !warped.contains(airplane.getId())) {
		    			airplane.warpSeconds(minutes * 60);
		    			warped.add(airplane.getId());
		    		}
		    	}
		    	warped.clear();
		    	
		    	WindowManager.closeAll();
				ErrorMessage.show(Game.string(R.string.timewarp_executed) + " (" + F.timeFormat(minutes * 60) + ")");
				
				Game.trackDiamondsEvent("Timewarp", diamondsCost);
				Game.diamondsSpentOnTimewarp(minutes * 60, diamondsCost);
				
				// Stores the previous count plus one; amountExecuted reads it back with 0 when the
				// property is absent or unparsable by F.toLong.
				Game.dcm.setGameStateProperty("timewarpsExecuted", amountExecuted() + 1);
			}
		};
		
		Buy.exec(Variables.Currency.DIAMONDS, diamondsCost, purchasedAction);
	}
	
	private long amountExecuted() {
		return F.toLong(Game.dcm.getGameStateProperty("timewarpsExecuted"), 0);
	}
}
