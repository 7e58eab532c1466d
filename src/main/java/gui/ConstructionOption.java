/*
 * Shows a purchase dialog for one buildable object type, identified by a string key, and starts
 * placing it on the map when the player confirms. A single static instance and the static
 * activeKey are shared by every method: open stores the key, creates and inflates the window if
 * needed, fills it through update and shows it, and hide clears both statics again. update reads
 * the object's definition properties to choose a cost currency and up to five property rows with a
 * description. The buy listener runs the unlock and dependency checks, and if they pass it adds a
 * new unit to the game state and hands control to the HUD's confirm icons.
 */
package gui;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarix.cia2basis.R;

import common.F;

import data.DataCollection;

import definitions.ObjectDefinition;

import game.Game;
import game.GameState;

import gui.component.Button;

import interfaces.Buildable;

import managers.ObjectManager;
import managers.WindowManager;

import objects.DestinationForPassengers;
import objects.FuelPump;
import objects.FuelSilo;
import objects.Hangar;
import objects.StaticUnit;
import objects.Terminal;
import objects.TrafficTower;

/**
 * Only one dialog exists at a time; the private constructor keeps creation inside checkInstance.
 */
public class ConstructionOption extends Window {
	/**
	 * Set by checkInstance and reset to null by hide, so each open after a hide inflates fresh
	 * views.
	 */
	private static ConstructionOption instance = null;
	/**
	 * The definition key of the object being offered; null whenever the window has been hidden.
	 */
	private static String activeKey = null;

	/**
	 * Cached per instance and loaded on the first update only; a new instance after hide loads it
	 * again.
	 */
	private Bitmap previewBitmap = null;
	
	private TextView title;
	private TextView description;
	private TextView cost;
	
	private ImageView currency;

	private ImageView preview;
	/**
	 * Five fixed slots of icon, name and value; update fills slot i from index i of its arrays or
	 * hides it.
	 */
	private ImageView property1Icon, property2Icon, property3Icon,
			property4Icon, property5Icon;
	private TextView property1Name, property2Name, property3Name, property4Name,
			property5Name;
	private TextView property1Value, property2Value, property3Value,
			property4Value, property5Value;

	private Button buy;
	private Button cancel;

	private ConstructionOption() {
		super(R.layout.construction_option_menu, false);
	}

	/**
	 * An open call while isOpen is true is ignored, so the key is not replaced; callers that
	 * switch to another object call WindowManager.closeAll first.
	 */
	public static void open(String key) {
		// Don't reopen an already visible window.
		if (isOpen()) {
			return;
		}

		// The key must be stored before update runs, because update and the buy listener read it
		// from the static field.
		activeKey = key;
		checkInstance();
		ConstructionOption.instance.update();
		ConstructionOption.instance.show();
	}

	public static void close() {
		if (ConstructionOption.instance != null) {
			ConstructionOption.instance.hide();
		}
	}

	/**
	 * Besides hiding the view, drops the singleton and the key, so any code reading activeKey
	 * after this point sees null.
	 */
	@Override
	public void hide() {
		super.hide();

		ConstructionOption.instance = null;
		activeKey = null;
	}

	/**
	 * Creates and inflates the instance only when none exists; an existing instance is reused as
	 * it is.
	 */
	public static void checkInstance() {
		if (ConstructionOption.instance == null) {
			ConstructionOption.instance = new ConstructionOption();
			ConstructionOption.instance.inflate();
		}
	}

	/**
	 * True only when an instance exists and WindowManager also reports this class's window as
	 * visible.
	 */
	public static boolean isOpen() {
		return (ConstructionOption.instance != null && WindowManager
				.isVisible(ConstructionOption.class.getName()));
	}

	@Override
	public void getElements() {
		View view = this.getView();

		this.title = (TextView) view.findViewById(R.id.name);
		this.description = (TextView) view.findViewById(R.id.description);
		this.cost = (TextView) view.findViewById(R.id.cost);
		
		this.currency = (ImageView) view.findViewById(R.id.currency);

		this.preview = (ImageView) view.findViewById(R.id.preview);
		this.property1Icon = (ImageView) view.findViewById(R.id.property1_icon);
		this.property2Icon = (ImageView) view.findViewById(R.id.property2_icon);
		this.property3Icon = (ImageView) view.findViewById(R.id.property3_icon);
		this.property4Icon = (ImageView) view.findViewById(R.id.property4_icon);
		this.property5Icon = (ImageView) view.findViewById(R.id.property5_icon);
		this.property1Name = (TextView) view.findViewById(R.id.property1_name);
		this.property2Name = (TextView) view.findViewById(R.id.property2_name);
		this.property3Name = (TextView) view.findViewById(R.id.property3_name);
		this.property4Name = (TextView) view.findViewById(R.id.property4_name);
		this.property5Name = (TextView) view.findViewById(R.id.property5_name);
		this.property1Value = (TextView) view.findViewById(R.id.property1_value);
		this.property2Value = (TextView) view.findViewById(R.id.property2_value);
		this.property3Value = (TextView) view.findViewById(R.id.property3_value);
		this.property4Value = (TextView) view.findViewById(R.id.property4_value);
		this.property5Value = (TextView) view.findViewById(R.id.property5_value);

		this.buy = (Button) view.findViewById(R.id.button_ok);
		this.cancel = (Button) view.findViewById(R.id.button_cancel);
	}

	@Override
	public void addListeners() {
		// Closes only while this window has focus, so a tap on it while another window is on top
		// does nothing.
		this.cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ConstructionOption.this.hasFocus()) {
					hide();
				}
			}
		});

		this.buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks focus through WindowManager by class name, unlike the cancel listener,
				// which asks the window itself.
				if (WindowManager.hasFocus(ConstructionOption.class.getName())) {
					// Check if already a object is in the queue.
					Buildable previousObject = GameState.getDraggingObject();
					// Removes any object still being dragged from an earlier purchase, so at most
					// one new object is being placed.
					if (previousObject != null) {
						GameState.removeUnit(previousObject);
					}

					// When the key needs installs and they are not yet completed, the install
					// dialog opens instead and nothing is bought.
					if (ObjectManager.unlockWithInstalls(
							ConstructionOption.activeKey)
							&& !UnlockWithInstalls.completed()) {
						UnlockWithInstalls.open();
					} else {
						// Add component to gamestate.
						if (ConstructionOption.areConstructionDependenciesCleared()) {
							// The record carries only the key; ObjectManager builds the object
							// from it and its definition.
							DataCollection.Record record = new DataCollection.Record();
							record.setValue("key", activeKey);

							StaticUnit object = ObjectManager
									.getObject(1, record);
							// Replaces the icon image with the arrow image while the object is
							// still being placed, when the object has an icon.
							if (object.getIcon() != null) {
								object.getIcon().setImagePath(
										"images/icon_arrow.png");
							}
							// The unit is added before findSuitableBuildSpot is called, and that
							// call is what places it somewhere the player can move it from.
							GameState.addUnit(object);

							// Find a free spot in which the user can move this new object.
							object.findSuitableBuildSpot();

							Game.hud.hideActionIcons();
							Game.hud.showConfirmIcons(true);

							// activeKey has already been read by this point; once hide runs it
							// becomes null.
							WindowManager.closeAll();
						}
					}
				}
			}
		});
	}

	/**
	 * Builds the whole dialog content from ObjectDefinition properties of activeKey; a null or
	 * empty key leaves the views untouched.
	 */
	private void update() {
		
		if (activeKey == null || activeKey.equals("")) {
			return;
		}
			
		String name = ObjectDefinition.getProperty(activeKey, "name");

		ConstructionOption.instance.title.setText(name);

		// The bitmap is loaded once per instance, so a later update of the same instance keeps the
		// first preview.
		if (this.previewBitmap == null) {
			this.previewBitmap = ObjectManager
					.getBitmapUnscaled(activeKey);
		}
		ConstructionOption.instance.setDirtyBitmap(
				ConstructionOption.instance.preview, this.previewBitmap);
		
		// Show cost.
		long costCash = F.toLong(
				ObjectDefinition.getProperty(activeKey, "constructionCash"), 0);
		// Missing or unreadable construction costs fall back to 0 through the default passed to
		// F.toLong.
		long costDiamonds = F.toLong(
				ObjectDefinition
						.getProperty(activeKey, "constructionDiamonds"), 0);
		long medalsNeeded = ObjectManager.medalsNeededToBuild(activeKey);

		// At the facility limit, cash is ignored and the diamond cost comes from
		// getDiamondsCostWhenMaximumReached instead of the definition.
		if (ObjectManager.maximumFacilitiesReached(activeKey)) {
			costCash = 0;
			costDiamonds = ObjectManager
					.getDiamondsCostWhenMaximumReached(activeKey);
		}
		
		// Exactly one currency is shown, in priority order medals, diamonds, cash. For example, 0
		// medals, 0 diamonds and 500 cash shows the cash icon with 500; any diamonds above 0 hide
		// the cash amount.
		if (medalsNeeded > 0) {
			this.currency.setImageResource(R.drawable.medal);
			this.cost.setText(F.numberFormat(medalsNeeded, false));
		} else if (costDiamonds > 0) {
			this.currency.setImageResource(R.drawable.diamond);
			this.cost.setText(F.numberFormat(costDiamonds, false));
		} else {
			this.currency.setImageResource(R.drawable.cash);
			this.cost.setText(F.numberFormat(costCash, false));
		}

		// Get properties.
		String propertyDescription = null;
		String[] propertyNames = null;
		String[] propertyValues = null;
		Integer[] propertyIcons = null;
		String boost = ObjectDefinition.getProperty(activeKey, "boost");
		
		// Accommodations get all five rows: cash and XP profit, time to collect, jobs as workers,
		// and construction XP.
		if (ObjectManager.isAccomodation(activeKey)) {
			propertyNames = new String[5];
			propertyNames[0] = Game.string(R.string.property_profit_cash);
			propertyNames[1] = Game.string(R.string.property_profit_xp);
			propertyNames[2] = Game.string(R.string.property_time_to_collect);
			propertyNames[3] = Game.string(R.string.property_workers);
			propertyNames[4] = Game.string(R.string.property_construction_xp);

			propertyValues = new String[5];
			propertyValues[0] = F.numberFormat(
					F.toLong(ObjectDefinition.getProperty(activeKey, "profitCash"), 0), false);
			propertyValues[1] = F.numberFormat(
					F.toLong(ObjectDefinition.getProperty(activeKey, "profitXP"), 0), false);
			propertyValues[2] = F.timeFormat(
					F.toLong(ObjectDefinition.getProperty(activeKey, "profitTime"), 0));
			propertyValues[3] = F.numberFormat(
					F.toLong(ObjectDefinition.getProperty(activeKey, "jobs"), 0), false);
			propertyValues[4] = F.numberFormat(
					F.toLong(ObjectDefinition.getProperty(activeKey, "constructionXP"), 0), false);

			propertyIcons = new Integer[] { R.drawable.cash_small,
					R.drawable.xp_small, R.drawable.clock, R.drawable.worker_small, R.drawable.xp_small };
		} else if (ObjectManager.isAttraction(activeKey) &&
				(boost != null && !boost.equals(""))) {
			// The boost percentage defaults to 5 when the definition gives none, so a "fuel" boost
			// without boostPercentage is shown with "5%".
			long boostPercentage = F.toLong(ObjectDefinition.getProperty(activeKey, "boostPercentage"), 5);
			// An unknown boost value sets no description, and the description view is hidden
			// further down.
			if (boost.equals("xp_flights")) {
				propertyDescription  = Game.string(R.string.landmark_xp_boost_flights, boostPercentage + "%");
			} else if (boost.equals("xp_buildings")) {
				propertyDescription  = Game.string(R.string.landmark_xp_boost_accommodations, boostPercentage + "%");
			} else if (boost.equals("cash_flights")) {
				propertyDescription  = Game.string(R.string.landmark_cash_boost_flights, boostPercentage + "%");
			} else if (boost.equals("cash_buildings")) {
				propertyDescription  = Game.string(R.string.landmark_cash_boost_accommodations, boostPercentage + "%");
			} else if (boost.equals("happiness")) {
				propertyDescription  = Game.string(R.string.landmark_happiness_boost, boostPercentage + "%");
			} else if (boost.equals("fuel")) {
				propertyDescription  = Game.string(R.string.landmark_fuel_boost, boostPercentage + "%");
			}
			
			propertyNames = new String[1];
			propertyNames[0] = Game.string(R.string.property_happiness);
			
			propertyValues = new String[1];
			propertyValues[0] = F.numberFormat(F.toLong(ObjectDefinition.getProperty(activeKey, "happiness"), 0), false);
			
			propertyIcons = new Integer[] { R.drawable.happiness_small };
		} else if (!ObjectManager.isAttraction(activeKey) &&
				!ObjectManager.isDecoration(activeKey)) {
			if (ObjectManager.isHouse(activeKey)) {
				propertyNames = new String[2];
				propertyNames[0] = Game.string(R.string.property_workers);
				propertyNames[1] = Game.string(R.string.property_construction_xp);
				
				propertyValues = new String[2];
				propertyValues[0] = F.numberFormat(
						F.toLong(ObjectDefinition.getProperty(activeKey,
								"people"), 0), false);
				propertyValues[1] = F.numberFormat(
						F.toLong(ObjectDefinition.getProperty(activeKey,
								"constructionXP"), 0), false);
	
				propertyIcons = new Integer[] { R.drawable.worker_small, R.drawable.xp_small };
			} else if (ObjectManager.isLandmark(activeKey)) {
				propertyNames = new String[1];
				propertyNames[0] = Game.string(R.string.property_construction_xp);
	
				propertyValues = new String[1];
				propertyValues[0] = F.numberFormat(
						F.toLong(ObjectDefinition.getProperty(activeKey,
								"constructionXP"), 0), false);
	
				propertyIcons = new Integer[] { R.drawable.xp_small };
				
				// This branch reads boost without the non-empty test used for attractions and uses
				// the same percentage default of 5.
				long boostPercentage = F.toLong(ObjectDefinition.getProperty(activeKey, "boostPercentage"), 5);
				if (boost.equals("xp_flights")) {
					propertyDescription  = Game.string(R.string.landmark_xp_boost_flights, boostPercentage + "%");
				} else if (boost.equals("xp_buildings")) {
					propertyDescription  = Game.string(R.string.landmark_xp_boost_accommodations, boostPercentage + "%");
				} else if (boost.equals("cash_flights")) {
					propertyDescription  = Game.string(R.string.landmark_cash_boost_flights, boostPercentage + "%");
				} else if (boost.equals("cash_buildings")) {
					propertyDescription  = Game.string(R.string.landmark_cash_boost_accommodations, boostPercentage + "%");
				} else if (boost.equals("happiness")) {
					propertyDescription  = Game.string(R.string.landmark_happiness_boost, boostPercentage + "%");
				} else if (boost.equals("fuel")) {
					propertyDescription  = Game.string(R.string.landmark_fuel_boost, boostPercentage + "%");
				}
			} else if (activeKey.equals("fuelpump")) {
				propertyNames = new String[2];
				propertyNames[0] = Game.string(R.string.property_profit_fuel);
				propertyNames[1] = Game.string(R.string.property_time_to_collect);

				propertyValues = new String[2];
				propertyValues[0] = F.numberFormat(FuelPump.CONFIG[0][1], false);
				propertyValues[1] = F.timeFormat(FuelPump.CONFIG[0][0] * 60);

				propertyIcons = new Integer[] { R.drawable.fuel_small,
						R.drawable.clock };
			} else if (activeKey.equals("fuelsilo")) {
				propertyNames = new String[1];
				propertyNames[0] = Game.string(R.string.property_fuel_storage);

				propertyValues = new String[1];
				// Storage shown is the first row, first column of FuelSilo.CONFIG.
				propertyValues[0] = F.numberFormat(FuelSilo.CONFIG[0][0], false);

				propertyIcons = new Integer[] { R.drawable.fuel_small };
			} else if (activeKey.equals("hangar")) {
				propertyDescription = Game.string(R.string.hangar_construction_description);
			} else if (activeKey.startsWith("runway")) {
				propertyDescription = Game.string(R.string.runway_construction_description);
			}
		} else {
			propertyNames = new String[2];
			propertyNames[0] = Game.string(R.string.property_happiness);
			propertyNames[1] = Game.string(R.string.property_construction_xp);
			
			propertyValues = new String[2];
			propertyValues[0] = F.numberFormat(
					F.toLong(ObjectDefinition.getProperty(activeKey,
							"happiness"), 0), false);
			propertyValues[1] = F.numberFormat(
					F.toLong(ObjectDefinition.getProperty(activeKey,
							"constructionXP"), 0), false);

			propertyIcons = new Integer[] { R.drawable.happiness_small, R.drawable.xp_small };
		}

		// Set properties.
		if (propertyNames != null && propertyNames.length > 0
				&& propertyNames[0] != null && !propertyNames[0].equals("")) {
			this.property1Name.setText(propertyNames[0]);
		} else {
			// No branch here sets a view back to VISIBLE, so a slot hidden once stays hidden for
			// the life of this instance.
			this.property1Name.setVisibility(View.GONE);
		}

		if (propertyNames != null && propertyNames.length > 1
				&& propertyNames[1] != null && !propertyNames[1].equals("")) {
			this.property2Name.setText(propertyNames[1]);
		} else {
			this.property2Name.setVisibility(View.GONE);
		}

		if (propertyNames != null && propertyNames.length > 2
				&& propertyNames[2] != null && !propertyNames[2].equals("")) {
			this.property3Name.setText(propertyNames[2]);
		} else {
			this.property3Name.setVisibility(View.GONE);
		}

		if (propertyNames != null && propertyNames.length > 3
				&& propertyNames[3] != null && !propertyNames[3].equals("")) {
			this.property4Name.setText(propertyNames[3]);
		} else {
			this.property4Name.setVisibility(View.GONE);
		}

		if (propertyNames != null && propertyNames.length > 4
				&& propertyNames[4] != null && !propertyNames[4].equals("")) {
			this.property5Name.setText(propertyNames[4]);
		} else {
			this.property5Name.setVisibility(View.GONE);
		}

		if (propertyValues != null && propertyValues.length > 0
				&& propertyValues[0] != null && !propertyValues[0].equals("")) {
			this.property1Value.setText(propertyValues[0]);
		} else {
			this.property1Value.setVisibility(View.GONE);
		}

		if (propertyValues != null && propertyValues.length > 1
				&& propertyValues[1] != null && !propertyValues[1].equals("")) {
			this.property2Value.setText(propertyValues[1]);
		} else {
			this.property2Value.setVisibility(View.GONE);
		}

		if (propertyValues != null && propertyValues.length > 2
				&& propertyValues[2] != null && !propertyValues[2].equals("")) {
			this.property3Value.setText(propertyValues[2]);
		} else {
			this.property3Value.setVisibility(View.GONE);
		}

		if (propertyValues != null && propertyValues.length > 3
				&& propertyValues[3] != null && !propertyValues[3].equals("")) {
			this.property4Value.setText(propertyValues[3]);
		} else {
			this.property4Value.setVisibility(View.GONE);
		}

		if (propertyValues != null && propertyValues.length > 4
				&& propertyValues[4] != null && !propertyValues[4].equals("")) {
			this.property5Value.setText(propertyValues[4]);
		} else {
			this.property5Value.setVisibility(View.GONE);
		}

		// Icons need only a non-null entry; there is no empty test as for the strings.
		if (propertyIcons != null && propertyIcons.length > 0
				&& propertyIcons[0] != null) {
			this.property1Icon.setImageResource(propertyIcons[0]);
		} else {
			this.property1Icon.setVisibility(View.GONE);
		}

		if (propertyIcons != null && propertyIcons.length > 1
				&& propertyIcons[1] != null) {
			this.property2Icon.setImageResource(propertyIcons[1]);
		} else {
			this.property2Icon.setVisibility(View.GONE);
		}

		if (propertyIcons != null && propertyIcons.length > 2
				&& propertyIcons[2] != null) {
			this.property3Icon.setImageResource(propertyIcons[2]);
		} else {
			this.property3Icon.setVisibility(View.GONE);
		}

		if (propertyIcons != null && propertyIcons.length > 3
				&& propertyIcons[3] != null) {
			this.property4Icon.setImageResource(propertyIcons[3]);
		} else {
			this.property4Icon.setVisibility(View.GONE);
		}

		if (propertyIcons != null && propertyIcons.length > 4
				&& propertyIcons[4] != null) {
			this.property5Icon.setImageResource(propertyIcons[4]);
		} else {
			this.property5Icon.setVisibility(View.GONE);
		}

		// Set description.
		if (propertyDescription != null && !propertyDescription.equals("")) {
			this.description.setText(propertyDescription);
		} else {
			this.description.setVisibility(View.GONE);
		}
	}

	/**
	 * Null while no dialog is open, since hide clears the key.
	 */
	public static String getActiveKey() {
		return activeKey;
	}
	
	/**
	 * Tests purchase requirements in a fixed order and reacts to the first one that fails only: an
	 * error message or a Dependency dialog, after releasing dragged objects, then false. Returns
	 * true only when none fails. Reordering the branches changes which requirement the player is
	 * told about first.
	 */
	private static boolean areConstructionDependenciesCleared() {
		boolean result = false;
		
		int terminalLevelNeeded = F.toInt(ObjectDefinition.getProperty(
				ConstructionOption.activeKey, "terminalLevel"), 0);
		int planesNeeded = F.toInt(ObjectDefinition.getProperty(
				ConstructionOption.activeKey, "planes"), 0);
		// Missing definition values count as 0, which the "> 0" checks below treat as no
		// requirement.
		int medals = ObjectManager.medalsNeededToBuild(activeKey);

		// The message states the shortfall: needing 3 medals while owning 1 reports 2, followed by
		// the five entries of FLIGHTS_NEEDED_FOR_A_MEDAL.
		if (medals > 0 && medals > GameState.getAmountMedals()) {
			ErrorMessage.show(Game.string(R.string.not_enough_medals_how_to_receive,
					medals - GameState.getAmountMedals(), 
					DestinationForPassengers.FLIGHTS_NEEDED_FOR_A_MEDAL[0],
					DestinationForPassengers.FLIGHTS_NEEDED_FOR_A_MEDAL[1],
					DestinationForPassengers.FLIGHTS_NEEDED_FOR_A_MEDAL[2],
					DestinationForPassengers.FLIGHTS_NEEDED_FOR_A_MEDAL[3],
					DestinationForPassengers.FLIGHTS_NEEDED_FOR_A_MEDAL[4]));
			GameState.releaseDraggedObjects();
		} else if (ObjectManager.isLocked(ConstructionOption.activeKey)) {
			
			ErrorMessage
					.show(Game.string(R.string.will_be_unlocked_at,
							ObjectManager
									.getUnlockLevel(ConstructionOption.activeKey)));
			GameState.releaseDraggedObjects();
		} else if (planesNeeded > 0 && GameState.countOwnAirplanes() < planesNeeded) {
			GameState.releaseDraggedObjects();
			
			Dependency.setTitle(Game.string(R.string.steps_to_complete_to_be_able_to_purchase_this_building));
			Dependency.setDependency(Game.string(R.string.own_x_airplanes, planesNeeded),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							WindowManager.closeAll();
							ConstructionOption.open("hangar");
						}
					});
			Dependency.open();
		} else if (terminalLevelNeeded > 0 && (Terminal.get() == null)) {
			GameState.releaseDraggedObjects();
			
			Dependency.setTitle(Game.string(R.string.steps_to_complete_to_be_able_to_purchase_this_building));
			Dependency.setDependency(Game.string(R.string.terminal_build),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							WindowManager.closeAll();
							ConstructionOption.open("terminal");
						}
					});
			Dependency.open();
		}
		else if (terminalLevelNeeded > 0 && (Terminal.get() != null) &&
				(Terminal.get().getCurrentUpgradeLevel() < terminalLevelNeeded)) {
			GameState.releaseDraggedObjects();
			
			Dependency.setTitle(Game.string(R.string.steps_to_complete_to_be_able_to_purchase_this_building));
			Dependency.setDependency(Game.string(R.string.terminal_upgrade_to, terminalLevelNeeded),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							WindowManager.closeAll();
							
							// The terminal's building window opens 500 ms after focus is called,
							// through a Handler on the thread running this click listener.
							final Terminal terminal = Terminal.get();
							terminal.focus(true);
							
			        		Handler handler = new Handler();
			        		handler.postDelayed(new Runnable() {
		                        @Override
		                        public void run() {
		                        	Building.open(terminal);
		                        }
		                    }, 500);
						}
					});
			Dependency.open();
		} else if (ConstructionOption.activeKey.equals("fuelpump") &&
				(GameState.countFacilities(FuelPump.class) >= 
				GameState.countFacilities(Hangar.class))) {
			GameState.releaseDraggedObjects();
			
			Dependency.setTitle(Game.string(R.string.steps_to_complete_to_be_able_to_purchase_this_building));
			Dependency.setDependency(Game.string(R.string.fuel_pump_build_limit),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							WindowManager.closeAll();
							
							Handler handler = new Handler();
			        		handler.postDelayed(new Runnable() {
		                        @Override
		                        public void run() {
		                        	ConstructionOption.open("hangar");
		                        }
		                    }, 500);
						}
					});
			Dependency.open();
		} else if (ConstructionOption.activeKey.equals("fuelsilo") &&
			(GameState.countFacilities(FuelSilo.class) >= 
			GameState.countFacilities(FuelPump.class))) {
		GameState.releaseDraggedObjects();
		
		Dependency.setTitle(Game.string(R.string.steps_to_complete_to_be_able_to_purchase_this_building));
		Dependency.setDependency(Game.string(R.string.fuel_silo_build_limit),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						WindowManager.closeAll();
						
						Handler handler = new Handler();
		        		handler.postDelayed(new Runnable() {
	                        @Override
	                        public void run() {
	                        	ConstructionOption.open("fuelpump");
	                        }
	                    }, 500);
					}
				});
			Dependency.open();
		} else if (ConstructionOption.activeKey.startsWith("hangar") &&
			(TrafficTower.get() == null || GameState.countFacilities(Hangar.class) >= 
			TrafficTower.get().getMaxHangars())) {
			GameState.releaseDraggedObjects();
			
			Dependency.setTitle(Game.string(R.string.steps_to_complete_to_be_able_to_purchase_this_building));
			Dependency.setDependency(Game.string(R.string.need_to_upgrade_traffic_tower_to_build_more_hangars),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							WindowManager.closeAll();
							
							TrafficTower tower = TrafficTower.get();
							// Focuses the existing tower, or offers to build one when there is
							// none.
							if (tower != null) {
								tower.focus(true);
							} else {
								ConstructionOption.open("traffictower");
							}
						}
					});
			Dependency.open();
		} else {
			result = true;
		}
		
		return result;
	}
	
}
