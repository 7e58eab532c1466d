/*
 * Shows one advisor window with a single suggestion for the player. update runs a fixed, ordered
 * series of checks on game state. Each block begins with !ready, so the first check that matches
 * decides the text, the preview and what OK does, and the order of the blocks is their priority.
 * The OK listener is rebuilt in update from final copies of that choice. It closes all windows and
 * then opens construction options for a key, focuses a building, or opens a shop tab, tried in
 * that order. hide drops the static instance, so each open builds and inflates a new window.
 */
package gui;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarix.cia2basis.R;

import common.F;

import definitions.ObjectDefinition;
import definitions.RewardDefinition;

import game.Game;
import game.GameState;

import gui.component.Button;

import interfaces.Buildable;

import managers.ObjectManager;
import managers.ResourceManager;
import managers.WindowManager;
import managers.XpManager;

import objects.Accomodation;
import objects.Attraction;
import objects.FuelPump;
import objects.FuelSilo;
import objects.GridObject;
import objects.Hangar;
import objects.House;
import objects.Runway;
import objects.StaticUnit;
import objects.Terminal;
import objects.TrafficTower;

public class Advisor extends Window {
    
    private static Advisor instance = null;   
    private TextView description; 
    private ImageView preview;
    private Button ok, cancel;   
    
    private Advisor() {
        super(R.layout.advisor, Window.AnimationStart.FROM_BOTTOM, Window.AnimationEnd.TO_BOTTOM, false);
    }
    
    //Launch from other places    
    public static void open() {
        // A call while the advisor is visible is ignored, so the current suggestion is not
        // recomputed.
        if (!Advisor.isOpen()) {
            Advisor.checkInstance();
            instance.update();
            instance.show();
        }
    }  
    
    public static void close() {
        if (Advisor.instance != null) Advisor.instance.hide();
    } 
    
    public void hide() {
        super.hide();
        // Clearing the static reference makes isOpen false and lets the next open create a fresh
        // window.
        Advisor.instance = null;
    }
    
    public static void checkInstance() {
        if (Advisor.instance == null) {
            instance = new Advisor();
            instance.inflate();
        }
    }
    
    public static boolean isOpen() {
        return (instance != null && WindowManager.isVisible(Advisor.class.getName()));
    } 
    
    public void getElements() {
        View view = getView();
        preview = (ImageView) view.findViewById(R.id.preview);
        description = (TextView) view.findViewById(R.id.description);
        ok = (Button) view.findViewById(R.id.ok);
        cancel = (Button) view.findViewById(R.id.cancel);
    }
    
    public void update() {        
        // These are filled by whichever check wins, and a null or zero value means that output is
        // unused. The OK handler acts on the first of constructionOption, object and shopmenuType
        // that is non-null.
        String description = null, constructionOption = null;
        Bitmap previewBitmap = null;
        int previewResourceId = 0;
        GridObject object = null;
        ShopMenu.Type shopmenuType = null;
        boolean focus = false;
        
        // Once ready is set, every later block is skipped. Inside loops the !ready test also stops
        // later items from overwriting the first match.
        boolean ready = false;
        
        //Tell player more workers are needed
        if (!ready && GameState.getPopulation() < GameState.getJobs()) {
            // This check comes first: it fires when there are more jobs than population. For
            // example, 40 people and 50 jobs give this hint, and OK opens the city shop.
            description = Game.string(R.string.advisor_more_workers_needed);
            shopmenuType = ShopMenu.Type.CITY;
            previewResourceId = R.drawable.worker;
            ready = true;
        }
        
        //Give suggestion to build landmark
        if (!ready) for (String key : GridObject.getLandmarkKeys()) {
            // A landmark qualifies when the player's medals reach its requirement and none of it
            // has been built. The first such key in iteration order wins.
            if (!ready && ObjectManager.medalsNeededToBuild(key) <= GameState.getAmountMedals() && 
               GameState.countFacilities(key) == 0) {
                description = Game.string(R.string.advisor_landmark_available);
                previewBitmap = ObjectManager.getBitmapUnscaled(key);
                constructionOption = key;
                ready = true;
            }
        }
        
        //Tell player to upgrade terminal
        if (!ready && Terminal.isUpgradeAvailableAndDependenciesClearedAndHasEnoughCash()) {
            description = Game.string(R.string.advisor_upgrade_terminal);
            previewBitmap = ObjectManager.getBitmapUnscaled("terminal");
            object = Terminal.get();
            // focus makes the OK handler store the building in Game.focused as well as calling
            // focus on it.
            focus = true;
            ready = true;
        }
        
        //Tell player to upgrade traffic tower
        if (!ready && TrafficTower.isUpgradeAvailableAndDependenciesClearedAndHasEnoughCash()) {
            description = Game.string(R.string.advisor_upgrade_traffictower);
            previewBitmap = ObjectManager.getBitmapUnscaled("traffictower");
            object = TrafficTower.get();
            focus = true;
            ready = true;
        }
        
        //Give suggestion to build more hangars
        if (!ready && TrafficTower.get() != null && GameState.countFacilities(Hangar.class) < TrafficTower.get().getMaxHangars()) {
            long hangarCost = F.toLong(ObjectDefinition.getProperty("hangar", "constructionCash"), 0);
            // The empty branch means an unaffordable hangar gives no suggestion here, and control
            // moves on to the next check.
            if (hangarCost > GameState.getAmountCash()) {
            } else {
                description = Game.string(R.string.advisor_buy_hangar);
                previewBitmap = ObjectManager.getBitmapUnscaled("hangar");
                constructionOption = "hangar";
                ready = true;
            }
        }
        
        //Give suggestion to buy more fuel hydrants
        if (!ready) {
            // From level 10, a fuel pump is suggested while pumps are fewer than hangars and the
            // pump limit is not reached. For example, 3 hangars and 2 pumps give this hint if a
            // pump is affordable.
            if (XpManager.getCurrentLevel() >= 10 && !ObjectManager.maximumFacilitiesReached("fuelpump") &&
                 GameState.countFacilities("fuelpump") < GameState.countFacilities("hangar")) {
                long fuelpumpCost = F.toLong(ObjectDefinition.getProperty("fuelpump", "constructionCash"), 0);
                if (fuelpumpCost > GameState.getAmountCash()) {
                } else {
                    description = Game.string(R.string.advisor_buy_fuelpump);
                    previewBitmap = ObjectManager.getBitmapUnscaled("fuelpump");
                    constructionOption = "fuelpump";
                    ready = true;
                }
            }
        }
        
        //Give suggestion to buy fuel silos
        if (!ready) {
            // The same rule applies one step down the chain: fuel silos are suggested while they
            // are fewer than fuel pumps.
            if (XpManager.getCurrentLevel() >= 10 && !ObjectManager.maximumFacilitiesReached("fuelsilo") && 
                  GameState.countFacilities("fuelsilo") < GameState.countFacilities("fuelpump")) {
                long fuelsiloCost = F.toLong(ObjectDefinition.getProperty("fuelsilo", "constructionCash"), 0);
                if (fuelsiloCost > GameState.getAmountCash()) {
                } else {
                    description = Game.string(R.string.advisor_buy_fuelsilo);
                    previewBitmap = ObjectManager.getBitmapUnscaled("fuelsilo");
                    constructionOption = "fuelsilo";
                    ready = true;
                }
            }
        }
                
        //Give suggestion to buy a bigger runway
        if (!ready) {
            // A null result means no bigger runway is suggested. Otherwise the returned key serves
            // as both the preview and the construction option.
            String result = Runway.whichBiggerRunwayCanBePurchased();
            if (result != null) {
                description = Game.string(R.string.advisor_buy_bigger_runway);
                previewBitmap = ObjectManager.getBitmapUnscaled(result);
                constructionOption = result;
                ready = true;
            }
        }
         
        //Give suggestion to build accomodations
        if (!ready) for (String key : GridObject.getAccomodationKeys()) {
            // The first unlocked, not yet maxed and affordable accommodation key triggers the
            // hint. OK then opens the city shop tab rather than that specific key.
            if (!ready && !ObjectManager.isLocked(key) && !ObjectManager.maximumFacilitiesReached(key)) {
                long accomodationCost = F.toLong(ObjectDefinition.getProperty(key, "constructionCash"), 0);
                if (accomodationCost <= GameState.getAmountCash()) {
                    description = Game.string(R.string.advisor_build_accommodations);
                    shopmenuType = ShopMenu.Type.CITY;
                    previewResourceId = R.drawable.cash;
                    ready = true;
                }
            }
        }
          
        //Guide player to upgrading a low level accommodation, unless more than one is in state 4 or above level 2
        if (!ready && XpManager.getCurrentLevel() >= 8) {
            // Units in state 4, or above upgrade level 2, count as current upgrades.
            // pendingUpgrade keeps the last state-3 unit at level 2 or below whose upgrade cash is
            // affordable, because the loop never stops early.
            Accomodation pendingUpgrade = null;
            int currentUpgrades = 0;
            for (Buildable unit : GameState.getUnits()) {
                if ((unit instanceof StaticUnit) && (unit instanceof Accomodation)){
                    if (unit.getState() != 4 && unit.getCurrentUpgradeLevel() <= 2) {
                        if (unit.getState() == 3 && ((StaticUnit)unit).getUpgradeCostCash() <= GameState.getAmountCash()) {
                            pendingUpgrade = (Accomodation)unit;
                        }
                    } else currentUpgrades++;
                }
            }
            // For example, two units in state 4 make currentUpgrades 2, so no low-level upgrade is
            // suggested even when pendingUpgrade is set.
            if (currentUpgrades <= 1 && pendingUpgrade != null) {
                ready = true;
                description = Game.string(R.string.advisor_upgrade_accommodation);
                // Upgrade hints use a shared upgrade image from ResourceManager rather than the
                // unit's own bitmap.
                previewBitmap = ResourceManager.getBitmapUnscaled("images/upgrade_available_big.png");
                object = pendingUpgrade;
                focus = true;
            }
        }
        
       //Guide player to upgrading a low level house, unless more than one is in state 4 or above level 1
       if (!ready && XpManager.getCurrentLevel() >= 8) {
            // This block works the same as the accommodation block but for houses, with level 1 as
            // the cut-off instead of 2.
            House pendingUpgrade = null;
            int currentUpgrades = 0;
            for (Buildable unit : GameState.getUnits()) {
                if ((unit instanceof StaticUnit) && (unit instanceof House)){
                    if (unit.getState() != 4 && unit.getCurrentUpgradeLevel() <= 1) {
                        if (unit.getState() == 3 && ((StaticUnit)unit).getUpgradeCostCash() <= GameState.getAmountCash()) {
                            pendingUpgrade = (House)unit;
                        }
                    } else currentUpgrades++;
                }
            }
            if (currentUpgrades <= 1 && pendingUpgrade != null) {
                ready = true;
                description = Game.string(R.string.advisor_upgrade_house);
                previewBitmap = ResourceManager.getBitmapUnscaled("images/upgrade_available_big.png");
                object = pendingUpgrade;
                focus = true;
            }
        }
        
       //Guide player to upgrading a low level attraction, unless more than one is in state 4 or above level 1
       if (!ready && XpManager.getCurrentLevel() >= 8) {
            // Attractions follow the same pattern, also with level 1 as the cut-off.
            Attraction pendingUpgrade = null;
            int currentUpgrades = 0;
            for (Buildable unit : GameState.getUnits()) {
                if ((unit instanceof StaticUnit) && (unit instanceof Attraction)){
                    if (unit.getState() != 4 && unit.getCurrentUpgradeLevel() <= 1) {
                        if (unit.getState() == 3 && ((StaticUnit)unit).getUpgradeCostCash() <= GameState.getAmountCash()) {
                            pendingUpgrade = (Attraction)unit;
                        }
                    } else currentUpgrades++;
                }
            }
            if (currentUpgrades <= 1 && pendingUpgrade != null) {
                ready = true;
                description = Game.string(R.string.advisor_upgrade_attraction);
                previewBitmap = ResourceManager.getBitmapUnscaled("images/upgrade_available_big.png");
                object = pendingUpgrade;
                focus = true;
            }
        }
       
       //Give suggestion to build attractions when happiness is below 90% of what the terminal upgrade needs
       if (!ready && XpManager.getCurrentLevel() >= 10 && Terminal.get() != null &&
              Terminal.get().getCurrentUpgradeLevel() < Terminal.get().getUpgradeMaxLevel() &&
              GameState.getHappiness() < (Terminal.get().getHappinessNeededForUpgrading() * 90L) / 100L) {
            // This block needs level 10, a terminal below its max upgrade level, and happiness
            // under 90% of what the terminal upgrade needs. Multiplying by 90L before dividing
            // keeps the threshold exact: a need of 1000 gives 1000 * 90 / 100 = 900, so happiness
            // 899 triggers the hint and 900 does not. The first unlocked, not maxed and affordable
            // attraction key then opens the city shop.
            for (String key : GridObject.getAttractionKeys()) {
                if (!ready && !ObjectManager.isLocked(key) && !ObjectManager.maximumFacilitiesReached(key)) {
                    long attractionCost = F.toLong(ObjectDefinition.getProperty(key, "constructionCash"), 0);
                    if (attractionCost <= GameState.getAmountCash()) {
                        description = Game.string(R.string.advisor_build_attractions);
                        shopmenuType = ShopMenu.Type.CITY;
                        previewResourceId = R.drawable.smiley_happy;
                        ready = true;
                    }
                }
            }
        } 
                
        //Tell player to upgrade fuel hydrant if needed
        if (!ready) {
            for (Buildable unit : GameState.getUnits()) {
                // The !ready test inside the loop means the first qualifying pump wins.
                if (!ready && (unit instanceof FuelPump)) {
                    // Pumps in state 2, 3 or 4 are skipped. For the rest, an upgrade is suggested
                    // when the pump is below its max level, its dependencies are cleared and cash
                    // is strictly greater than the cost, unlike the <= used for other units.
                    if (unit.getState() == 3 || unit.getState() == 4 ||
                       	unit.getState() == 2) continue;
                	FuelPump fuelpump = (FuelPump) unit;
                	if (fuelpump.getCurrentUpgradeLevel() < fuelpump.getUpgradeMaxLevel() && 
                            fuelpump.getUpgradeCostCash() < GameState.getAmountCash() &&
                            fuelpump.areUpgradeDependenciesCleared()) {
                		description = Game.string(R.string.advisor_upgrade_fuelpump);
		        	previewBitmap = ObjectManager.getBitmapUnscaled("fuelpump");
		    	        object = fuelpump;
		    	        focus = true;
		    	        ready = true;
                	}
                }
            }
        }
                
        //Tell player to upgrade fuel silo if needed
        if (!ready) {
            for (Buildable unit : GameState.getUnits()) {
                if (!ready && (unit instanceof FuelSilo)) {
                    // Fuel silos use the same state filter and upgrade test as fuel pumps.
                    if (unit.getState() == 3 || unit.getState() == 4 ||
                       	unit.getState() == 2) continue;
                	FuelSilo fuelsilo = (FuelSilo) unit;
                	if (fuelsilo.getCurrentUpgradeLevel() < fuelsilo.getUpgradeMaxLevel() && 
                            fuelsilo.getUpgradeCostCash() < GameState.getAmountCash() &&
                            fuelsilo.areUpgradeDependenciesCleared()) {
                		description = Game.string(R.string.advisor_upgrade_fuelsilo);
		        	previewBitmap = ObjectManager.getBitmapUnscaled("fuelsilo");
		    	        object = fuelsilo;
		    	        focus = true;
		    	        ready = true;
                	}
                }
            }
        }
        
        //If receive incoming flight is not yet given to player
        if (!ready && !(TrafficTower.get() == null || (RewardDefinition.getCurrentValue("RECEIVE_INCOMING_FLIGHTS") >= 5L))) {
            // The condition reads as: a traffic tower exists and the RECEIVE_INCOMING_FLIGHTS
            // reward value is below 5. focus is not set here, so OK focuses the tower without
            // storing it in Game.focused.
            description = Game.string(R.string.advisor_incoming_flights);
            previewBitmap = ResourceManager.getBitmapUnscaled("images/icon_airplane.png");
            object = TrafficTower.get();
            ready = true;
        }
        
        //Give suggestion to build more runways while there are at most three
        if (!ready) {
            // Runways are counted from the built units. With 0 to 3 of them, any airport key
            // starting with runway gives the airport shop hint.
            int numberOfRunways = 0;
            for (Buildable unit : GameState.getUnits()) {
                if (unit instanceof Runway) numberOfRunways++;
            }
            if (numberOfRunways <= 3) {
                for (String key : GridObject.getAirportKeys()) {
                    if (!ready && key.startsWith("runway")) {
                        description = Game.string(R.string.advisor_build_more_runways);
                        shopmenuType = ShopMenu.Type.AIRPORT;
                        previewResourceId = R.drawable.shop_airport;
                        ready = true;
                    }
                }
            }
        }
        
        //Guide player to upgrading any upgradable accommodation
        if (!ready && XpManager.getCurrentLevel() >= 8) {
            for (Buildable unit : GameState.getUnits()) {
                if ((unit instanceof StaticUnit) && (unit instanceof Accomodation)) {
                    // Unlike the low-level blocks above, any accommodation in state 3 that is
                    // below its max level and has an affordable upgrade cost qualifies, and the
                    // first one found wins.
                    if (!ready && unit.getState() == 3 && 
                       unit.getCurrentUpgradeLevel() < ((StaticUnit)unit).getUpgradeMaxLevel() &&
                       ((StaticUnit)unit).getUpgradeCostCash() <= GameState.getAmountCash()) {
                        object = (Accomodation)unit;
                        description = Game.string(R.string.advisor_upgrade_accommodation);
                        previewBitmap = ResourceManager.getBitmapUnscaled("images/upgrade_available_big.png");
                        focus = true;
                        ready = true;
                    }
                }
            }
        }
        
        //Guide player to upgrading any upgradable house
        if (!ready && XpManager.getCurrentLevel() >= 8) {
            for (Buildable unit : GameState.getUnits()) {
                if ((unit instanceof StaticUnit) && (unit instanceof House)) {
                    // Houses use the same any-level test, and the first match wins.
                    if (!ready && unit.getState() == 3 && 
                       unit.getCurrentUpgradeLevel() < ((StaticUnit)unit).getUpgradeMaxLevel() &&
                       ((StaticUnit)unit).getUpgradeCostCash() <= GameState.getAmountCash()) {
                        object = (House)unit;
                        description = Game.string(R.string.advisor_upgrade_house);
                        previewBitmap = ResourceManager.getBitmapUnscaled("images/upgrade_available_big.png");
                        focus = true;
                        ready = true;
                    }
                }
            }
        }
        
        //Guide player to upgrading any upgradable attraction
        if (!ready && XpManager.getCurrentLevel() >= 8) {
            for (Buildable unit : GameState.getUnits()) {
                if ((unit instanceof StaticUnit) && (unit instanceof Attraction)) {
                    // Attractions use the same any-level test.
                    if (!ready && unit.getState() == 3 && 
                       unit.getCurrentUpgradeLevel() < ((StaticUnit)unit).getUpgradeMaxLevel() &&
                       ((StaticUnit)unit).getUpgradeCostCash() <= GameState.getAmountCash()) {
                        object = (Attraction)unit;
                        description = Game.string(R.string.advisor_upgrade_attraction);
                        previewBitmap = ResourceManager.getBitmapUnscaled("images/upgrade_available_big.png");
                        focus = true;
                        ready = true;
                    }
                }
            }
        }
       
        //Otherwise suggest building more runways
        if (!ready) {
            // This is the fallback, with no limit on the runway count. If no airport key starts
            // with runway, nothing is chosen and every output stays unset.
            for (String key : GridObject.getAirportKeys()) {
                if (!ready && key.startsWith("runway")) {
                    description = Game.string(R.string.advisor_build_more_runways);
                    shopmenuType = ShopMenu.Type.AIRPORT;
                    previewResourceId = R.drawable.shop_airport;
                    ready = true;
                }
            }
        }
    
        //Set description        
        if (description != null) {
            this.description.setText(description);
        } else {
            // With no suggestion the text view is hidden. Because hide discards this instance and
            // open builds a new one, the hidden state does not carry over to the next open.
            this.description.setVisibility(View.GONE);
        }      
        
        //Set preview
        if (previewBitmap != null) {
            // The preview uses a bitmap first, then a drawable resource id above 0, and otherwise
            // the image is hidden.
            setDirtyBitmap(preview, previewBitmap);
        } else if (previewResourceId > 0) {
            preview.setImageResource(previewResourceId);
        } else {
            preview.setVisibility(View.GONE);
        }        
        
        // Final copies are needed because the anonymous listener captures them, and the original
        // locals are reassigned above.
        final boolean useFocus = focus;
        final String key = constructionOption;
        final GridObject building = object;
        final ShopMenu.Type type = shopmenuType;
        
        //Set button ... call correct functions, if nothing set, just close the window
        ok.setOnClickListener(new View.OnClickListener() {
            // The listener is set here rather than in addListeners because the action depends on
            // this update's choice. Each call replaces the previous listener.
            public void onClick(View view) {
                if (hasFocus()) {
                    // Closing all windows first keeps the construction option or shop opened next
                    // from being closed by this call.
                    WindowManager.closeAll();
                    if (key != null) ConstructionOption.open(key); 
                    else if (building != null) {
                        // focus(true) runs for every building choice, but Game.focused is only
                        // assigned for hints that set focus.
                        building.focus(true);
                        if (useFocus) Game.focused = building;
                    }
                    else if (type != null) ShopMenu.showType(type);
	        }
            }           
        });       
    }
    
    public void addListeners() {
        // Cancel only hides this window and takes no other action.
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (hasFocus()) hide();
            }
        });
    } 
    
}
