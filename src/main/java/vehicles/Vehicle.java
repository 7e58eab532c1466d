package vehicles;

import common.Alert;
import common.F;

import drawables.Image;
import drawables.ProfitLabel;

import game.Game;
import game.GameState;
import game.Sfx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;

import objects.MovingUnit;
import objects.Road;

/**
 * Road vehicles that can carry a clickable diamond balloon, with at most one balloon shown across
 * all vehicles at a time. The static update() waits for a random delay and then gives a diamond to
 * one randomly chosen vehicle. checkClicked hands out 1 to 2 diamonds when that vehicle is tapped
 * and restarts a longer delay. The static counter DIAMONDS and the static timer ALERT are shared
 * by every vehicle and tie the two methods together.
 */
public class Vehicle extends MovingUnit{

	/**
	 * Timer for the next balloon. It is set to 30–60 s when first needed and to 90–300 s after
	 * each collection.
	 */
	private static Alert ALERT;
   		
	private static int DIAMONDS = 0;
	private boolean hasDiamond = false;
	
	public Vehicle(String name) {
		super("vehicles/"+ name, 1500, Road.class);
	}
	
	public void addDiamond(){
		Vehicle.DIAMONDS++;
		this.hasDiamond = true;
		// The very high z-index keeps the balloon icon drawn above other scene objects.
		this.getIcon().setZindex(9999999);
		this.getIcon().setSprite(Image.fromCache("images/balloon_diamond.png"));
		this.getIcon().setVisible(true);
	}

	public void removeDiamond(){
		Vehicle.DIAMONDS--;
		this.hasDiamond = false;
		this.getIcon().setSprite(Image.fromCache("images/icon_transparent.png"));
		this.getIcon().setVisible(false);
	}
	
	public static boolean checkClicked(int scene_x, int scene_y){
		try{
			boolean return_value = true;
			// Iterates a copy of the unit list. A ConcurrentModificationException raised while
			// copying is caught, and the method then returns false.
			ArrayList<MovingUnit> clone = (ArrayList<MovingUnit>) getAllObjects().clone();
			for(MovingUnit object : clone){
				if(object instanceof Vehicle){
					Vehicle v = (Vehicle)object;
					if (v.hasDiamond && v.isCLicked(scene_x, scene_y)){
						// Restarting the timer here is what spaces out balloons, because update()
						// only creates a timer when none exists.
						Vehicle.ALERT = Alert.setRelativeExpirationSeconds(F.getRandom(90, 300));
						int diamonds = F.getRandom(1, 2);
						GameState.addDiamonds(diamonds);
						Game.diamondsReceivedFromBusOrCar(diamonds);
				    	v.removeDiamond();

				    	ArrayList<ProfitLabel> pairs = new ArrayList<ProfitLabel>();
				    	pairs.add(new ProfitLabel(Image.fromCache("images/icon_diamond.png"), diamonds));
				    	
				    	Vehicle vehicle = v;
				    	if(vehicle != null){
				    		try{
				    			vehicle.createLabels(pairs);
				    			vehicle.animateProfitLabels();
				    		}catch(Exception e){}
				    	}
				    	Sfx.collect();
				    	
						return return_value;
					}
				}
			}
			clone.clear();
		}catch(ConcurrentModificationException e){
		
		}
		return false;
	}
	
	public static void update(){
		
		// A new balloon is considered only when none is out and the timer has expired. The
		// shuffled order picks a random vehicle, and the DIAMONDS == 0 test stops at the first one
		// given a diamond.
		if ((Vehicle.DIAMONDS <= 0)){
			if(Vehicle.ALERT == null) Vehicle.ALERT = Alert.setRelativeExpirationSeconds(F.getRandom(60/2, 120/2));
			
			if (Vehicle.ALERT.isExpired()){
				ArrayList<MovingUnit> clone = new ArrayList<MovingUnit>();
				clone.addAll(MovingUnit.getAllObjects());
				Collections.shuffle(clone);
				
				for(MovingUnit o : clone){
					if(Vehicle.DIAMONDS == 0 && o != null && o instanceof Vehicle){
						Vehicle v = (Vehicle)o;
						if (!v.hasDiamond){
					    	v.addDiamond();
						}
					}
				}
				
				clone.clear();
			}
		}
	}
}
