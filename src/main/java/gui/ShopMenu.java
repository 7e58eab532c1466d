/*
 * Singleton shop window that switches between a main option panel and a grid of items for one
 * category. The static open, setType and showType methods all go through checkInstance, which
 * lazily creates and inflates the single instance. setType posts its view changes to the UI
 * thread. The static activeType is the shared state that decides what the window shows. hide
 * resets activeType to MAIN and clears the instance. Choosing CURRENCIES also records the current
 * session count in game state and tracks a pageview while the window is open.
 */
package gui;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.soldarix.cia2basis.R;

import common.F;

import game.Game;

import gui.component.Button;
import gui.component.TwoWayGridView;

import managers.WindowManager;

public class ShopMenu extends Window {

	public enum Type {
		MAIN,
		CURRENCIES,
		AIRPORT,
		CITY,
		DECORATIONS_LANDMARKS,
	}
	
	/**
	 * The one window object, or null before it is first built and again after hide.
	 */
	private static ShopMenu instance;
	
	/**
	 * Category currently shown; static so the static setType and trackPageview can read it without
	 * an instance.
	 */
	private static Type activeType = Type.MAIN;
	private View iconCurrencies;
	private View iconAirport;
	private View iconCity;
	private View iconDecorations;
	private View close;
	private View back;
	private View options;
	private Button button;
	private TwoWayGridView grid;
	private TextView title;
	private TextView description;
	
	private ShopMenu() {
		super(R.layout.shopmenu, false);
	}
	
	/**
	 * Does nothing if the window is already visible; otherwise reapplies the stored category
	 * before showing.
	 */
	public static void open() {
		if (!ShopMenu.isOpen()) {
			checkInstance();
			setType(activeType);
			// Until the tutorial is finished the currencies option is hidden and the description
			// text is shown instead.
			instance.iconCurrencies.setVisibility(Tutorial.isFinished() ? View.VISIBLE : View.GONE);
			instance.description.setVisibility(Tutorial.isFinished() ? View.GONE : View.VISIBLE);
			
			instance.show();
			
			trackPageview();
		}
    }

    public static void close() {
        if (instance != null) {
            instance.hide();
        }
    }
    
    /**
     * Returns to MAIN, detaches the grid adapter and drops both grid caches. It then clears the
     * static state so the next open builds a fresh window starting at MAIN.
     */
    @Override
    public void hide() {
    	setType(Type.MAIN);
    	if (grid != null) {
    		grid.setAdapter(null);
    	}
    	
        super.hide();
        
        GridViewObjects.dropCache();
    	GridViewTreasures.dropCache();
    	
    	activeType = Type.MAIN;
    	instance = null;
    }

    public static void checkInstance() {
        if (instance == null) {
            instance = new ShopMenu();
            instance.inflate();
        }
    }
    
    /**
     * Needs both a live instance and WindowManager reporting it visible, so it is false after hide
     * has cleared the instance.
     */
    public static boolean isOpen() {
        return (instance != null && WindowManager.isVisible(ShopMenu.class.getName()));
    }
    
	@Override
	public void getElements() {
		View view = getView();

		iconCurrencies = view.findViewById(R.id.option1);
		iconAirport = view.findViewById(R.id.option2);
		iconCity = view.findViewById(R.id.option3);
		iconDecorations = view.findViewById(R.id.option4);
		close = view.findViewById(R.id.close_shopmenu);
		// The R.id.button view is only shown or hidden by setType, while the click handler that
		// returns to MAIN sits on R.id.button_back.
		back = view.findViewById(R.id.button);
		options = view.findViewById(R.id.options);
		button = (Button)view.findViewById(R.id.button_back);
		grid = (TwoWayGridView)view.findViewById(R.id.grid);
		title = (TextView)view.findViewById(R.id.title);
		description = (TextView)view.findViewById(R.id.shopmenu_description);
		
		setType(activeType);
	}
	
	/**
	 * Every handler acts only while this window has focus, and category handlers skip the current
	 * category so the grid is not rebuilt for nothing.
	 */
	@Override
	public void addListeners() {
		// Before hiding, the close button restores the HUD action icons and hides the confirm
		// icons.
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasFocus()) {
					Game.hud.showActionIcons();
					Game.hud.hideConfirmIcons();
					hide();
				}
			}
		});
		
		iconCurrencies.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasFocus() && activeType != Type.CURRENCIES) {
					setType(Type.CURRENCIES);
					Game.trackClickEvent("Diamonds icon in shop menu");
				}
			}
		});
		
		iconAirport.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasFocus() && activeType != Type.AIRPORT) {
					setType(Type.AIRPORT);
				}
			}
		});
		
		iconCity.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasFocus() && activeType != Type.CITY) {
					setType(Type.CITY);
				}
			}
		});
		
		iconDecorations.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasFocus() && activeType != Type.DECORATIONS_LANDMARKS) {
					setType(Type.DECORATIONS_LANDMARKS);
				}
			}
		});
		
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasFocus() && activeType != Type.MAIN) {
					setType(Type.MAIN);
				}
			}
		});
	}
	
	public static Type getActiveType() {
		return activeType;
	}
	
	public static void setType(final Type type) {
		setType(type, false);
	}
	
	/**
	 * Skips work only when the type is already active and the window is open, so a closed window
	 * is always rebuilt. For example, with activeType CITY and the window closed, setType(CITY)
	 * still runs.
	 */
	public static void setType(final Type type, final boolean open) {
		if (!type.equals(activeType) || !isOpen()) {
			// The changes run later on the UI thread, so activeType has not changed yet when this
			// method returns.
			Game.executeOnUiThread(new Runnable() {
				@Override
				public void run() {
					checkInstance();
					// The cached object grid is dropped before any grid is attached for the new
					// category.
					GridViewObjects.dropCache();
			        activeType = type;
			        
			        if (activeType == Type.MAIN) {
			        	instance.options.setVisibility(View.VISIBLE);
			        	instance.back.setVisibility(View.GONE);
			        	instance.grid.setVisibility(View.GONE);
			        	instance.title.setText(Game.string(R.string.shop_title));
			        }
			        else {
			        	instance.options.setVisibility(View.GONE);
			        	instance.back.setVisibility(View.VISIBLE);
			        	instance.grid.setVisibility(View.VISIBLE);
			        	
			        	if (activeType == Type.CURRENCIES) {
				        	instance.title.setText(Game.string(R.string.shop_title));
							GridViewTreasures.attach(Game.instance, instance.grid);
							
				        	// Marks treasures as seen only if already visible; when the window is
				        	// opening instead, open calls trackPageview, which does the same.
				        	if (isOpen()) {
				        		treasuresAreVisible();
				        	}
				        }
				        else {
				        	if (activeType == Type.AIRPORT) {
								instance.title.setText(Game.string(R.string.shop_airport));
							}
							else if (activeType == Type.CITY) {
								instance.title.setText(Game.string(R.string.shop_city));
							}
							else if (activeType == Type.DECORATIONS_LANDMARKS) {
								instance.title.setText(Game.string(R.string.shop_decorations));
							}
							
				        	GridViewObjects.attach(Game.instance, instance.grid, activeType);
				        }
			        	
			        }
			        
					// With open true, open() shows the window, and returns early if it is already
					// visible. Otherwise a visible window only gets its pageview tracked.
					if (open) {
						open();
					}
					else if (isOpen()) {
						trackPageview();
					}
				}
			});
		}
    }
	
	public static void showType(Type type) {
		setType(type, true);
	}
	
	/**
	 * Copies the current sessions counter from game state into lastSessionTreasuresAreShown,
	 * passing 0 as the fallback for the counter.
	 */
	private static void treasuresAreVisible() {
		int sessions = F.toInt(Game.dcm.getGameStateProperty("sessions", ""), 0);
		Game.dcm.setGameStateProperty("lastSessionTreasuresAreShown", sessions);
	}

	/**
	 * Only the currency category is tracked, and tracking it also marks the treasures as seen.
	 */
	private static void trackPageview() {
		if (activeType == Type.CURRENCIES) {
    		Game.trackPageview("Currency menu");
    		treasuresAreVisible();
    	}
	}
}
