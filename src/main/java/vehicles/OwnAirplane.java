/*
 * The player's own airplane, which cycles between a hangar, a runway and a flight, and persists
 * itself after every change. It is rebuilt from saved properties: a future or past arrival
 * timestamp restores it in flight, and a destination without a timestamp puts it back on the
 * runway loading. setDestination sends a plane from its hangar, charging fuel and starting
 * loading. takeOff starts the arrival timer for the flight time, checkState triggers landing when
 * that timer expires, and click on the runway pays cash and XP and returns the plane to its
 * hangar. Writes to the database are skipped until game loading has completed.
 */
package vehicles;

import com.soldarix.cia2basis.R;

import common.Alert;
import common.F;
import common.Point;

import data.DataCollection;

import definitions.Variables;

import drawables.Image;
import drawables.ProfitLabel;

import game.Game;
import game.GameState;
import game.Sfx;

import gui.ErrorMessage;

import interfaces.Buildable;

import java.util.ArrayList;
import java.util.HashMap;

import managers.DataManager;
import managers.RewardManager;
import managers.SoundManager;
import managers.XpManager;

import objects.Destination;
import objects.DestinationForPassengers;
import objects.Hangar;
import objects.MoveModifier;

public class OwnAirplane extends Airplane{

	private Hangar hangar;
	/**
	 * Guards click so that a collection in progress is not started again.
	 */
	private boolean isCollecting = false;
	private long cashToCollect = 0;
	private long xpToCollect = 0;
	private Integer id;
	private Integer hangarId;
	
	public OwnAirplane(Integer id, String key, HashMap<String, String> props){
		super(key);

		this.id = id;
		
		// The hangar is kept only as an id here; getHangar resolves it to an object lazily.
		this.hangarId = F.toInt(props.get("hangarId"), null);
		
		if(props.get("destination") != null && !props.get("destination").equals("")){
			DestinationForPassengers toDestination = new DestinationForPassengers(props.get("destination"));
			if(toDestination != null && toDestination.isValid()){
				this.destination = toDestination;
			}
		}
		
		// Registered in the game state before checkState and saving, which may depend on the plane
		// being listed.
		GameState.addAirplane(this);

		long arrivalTimeStamp = F.toLong(props.get("arrivalTimeStamp"), 0);
		if(this.destination != null && arrivalTimeStamp > 0){
			// Remaining flight time, clamped at zero. A timestamp already in the past still gets a
			// 5-second timer, so the plane lands shortly after the load instead of instantly.
			long secondsFromNow = Math.max(0, F.getSecondsDiff(F.getYYYYMMDDHHSS(), arrivalTimeStamp));
			if(secondsFromNow > 0){
				this.arrivalTimer = Alert.setRelativeExpirationSeconds(secondsFromNow);
			}else{
				this.arrivalTimer = Alert.setRelativeExpirationSeconds(5);
			}
			this.state = State.IN_AIR;
		}else if(this.destination != null && arrivalTimeStamp == 0){
			this.state = State.ON_RUNWAY_OUT;
			this.startLoading();
		}
		
		this.saveToDb();
		
		this.checkState();
	}

	public void setUpgradeLevel(int level){
		// The key encodes the level, for example level 3 becomes "plane3". It is saved and the
		// image is refreshed so both follow the new key.
		this.key = "plane" + level;
		this.saveToDb();
		this.updateImage();
	}
	
	public Integer getId(){
		return this.id;
	}
	
	/**
	 * 
	 * @return
	 * seconds left while flying, the full flight time while waiting on the runway,
	 * 0 otherwise
	 */
	public long getArrivalTimeSecondsLeft(){
		// While the plane is on the runway before take-off, no timer exists yet, so the full
		// flight time is shown.
		return (this.destination != null) 
				? (this.arrivalTimer != null)
					? Math.max(0, this.arrivalTimer.getTimeLeftSeconds())
					: (this.state == State.ON_RUNWAY_OUT) 
							? this.destination.getFlightTimeSeconds()
							: 0
				: 0;
	}
	
	public void warpSeconds(long seconds){
		if (this.arrivalTimer != null){
			this.arrivalTimer.speedUpSeconds(seconds);
		}
		this.saveToDb();
	}
	
	public Hangar getHangar(){
		// Looks for a unit whose key starts with "hangar" and whose id matches. If none exists
		// once loading is complete, it claims a free hangar and persists that choice. The result
		// is cached until setHangar clears it.
		if(this.hangar == null && this.hangarId != null){
			ArrayList<Buildable> objects = GameState.getUnits();
			for(Buildable object : objects){
				if(object.getKey().startsWith("hangar") && object.getId().intValue() == this.hangarId.intValue()){
					this.hangar = (Hangar)object;
				}
			}
			if(this.hangar == null && Game.isLoadingCompleted()){
				this.hangar = Hangar.getFree(this);
				if(this.hangar != null){
					F.debug(" *** PUT IN NEW HANGAR ***");
					this.saveToDb();
				}
			}
		}
		
		return this.hangar;
	}
	
	public void setHangar(Hangar hangar){
		this.hangarId = hangar.getId();
		// Drops the cached object so the next getHangar call resolves the new id.
		this.hangar = null;
		this.saveToDb();
	}
	
	public long getSpeedupDiamondsCost(){

		long cost = 0;	
		if(this.destination != null && this.arrivalTimer != null){
		
			long totalSeconds = this.destination.getFlightTimeSeconds();
			long leftSeconds = this.arrivalTimer.getTimeLeftSeconds();
	
			long priceMultiplier = 13;
			long profit = this.destination.getProfitCash(this);
			long diamondValue = Variables.getDiamondsToCash();
			// Cost scales with the profit still to come, weighted by the remaining fraction of the
			// flight, and is at least 2. Then 2% per level above 1 is added. Example: profit 1000,
			// 600 of 1200 s left, 100 cash per diamond gives 1000*600*13/(100*1200) = 65. At level
			// 6 this adds 5*130/100 = 6, for 71.
			cost = Math.max(2, ((profit * leftSeconds * priceMultiplier) / (diamondValue * totalSeconds)));
			cost += (XpManager.getCurrentLevel()-1) * (cost * 2) / 100;
		}
		
		return cost;
	}
	
	public void speedUp(){
		long arriveTime = this.getArrivalTimeSecondsLeft();
		if(arriveTime > 0 && this.arrivalTimer != null){
			// Advancing the timer by the full remaining time makes it expire, so the next
			// checkState starts the landing.
			this.arrivalTimer.speedUpSeconds(arriveTime);
		}
		this.saveToDb();
		RewardManager.speedUpExecuted();
		Sfx.fairy();
	}

	public void putInHangar(){
		// Flight state is cleared only when a hangar is available. checkState then sees all four
		// fields null and sets IN_HANGAR.
		if (this.getHangar() != null){
			this.setVisible(false);
			runway = null;
			destination = null;
			loadingTimer = null;
			arrivalTimer = null;
			this.saveToDb();
		}
		
		this.checkState();
	}

	public void recoverState(Destination destination, State state, long arrivalTimeSeconds){
		
		this.destination = destination;
		this.setState(state);
		
		if(destination != null){
			// A null destination leaves any existing arrival timer untouched.
			this.arrivalTimer = Alert.setRelativeExpirationSeconds(arrivalTimeSeconds);
		}
	}
	
	public boolean setDestination(Destination newDestination){
		
		boolean retValue = true;
		
		// Only passenger destinations are accepted. The plane must also be in its hangar, and the
		// destination must be valid and unlocked.
		if(!(newDestination instanceof DestinationForPassengers)){
			return false;
		}
		
		DestinationForPassengers toDestination = (DestinationForPassengers)newDestination;
		
		if (!this.isInHangar() || toDestination == null || !toDestination.isValid() || !toDestination.isUnlocked()){
			return false;
		}
		
		// A runway must be claimed first. Otherwise the player sees an error naming the minimum
		// runway level, and the plane stays in the hangar.
		if (this.setOnRunway()){
			this.destination = toDestination;
		}else{
			ErrorMessage.show(Game.string(R.string.no_runway_of_type_n_or_higher_available, getMinimumRunwayLevel()));
			this.putInHangar();
			return false;
		}

		// Fuel is charged when the plane departs; GuestAirplane, in contrast, charges on arrival.
		GameState.substractFuel(toDestination.getFuelCost(this));

		this.startLoading();

		this.saveToDb();
		
		return retValue;
	}
	
	
	public void takeOff(){
		
		if(this.state != State.ON_RUNWAY_OUT){
			return;
		}
		

		if (this.runway == null){
			this.setOnRunway();
		}
		if(this.runway == null){
			// Without a runway the plane is returned to the hangar and no animation starts.
			this.putInHangar();
		}
		
		if(this.runway != null){
			Point runwayStart = this.getLocationOnRunwayStart(this.runway);
			Point runwayEnd = this.getLocationOnRunwayEnd(this.runway);
			
			if(runwayStart != null && runwayEnd != null){
				// Only created when missing, so a timer restored from a save keeps its original
				// expiry.
				if (this.arrivalTimer == null){
					this.arrivalTimer = Alert.setRelativeExpirationSeconds(this.destination.getFlightTimeSeconds());
				}
				
				Point offMap = new Point(
						runwayEnd.x + runwayEnd.y + this.getHeight(),
						-this.getHeight());
				
				Point offMapShadow = new Point(
						runwayEnd.x + runwayEnd.y + this.getHeight()/2,
						runwayEnd.y/2 - this.getHeight()/2);
				
				this.setImageIndex(1);
				this.setLocation(runwayStart);
				this.setZindex();

				MoveModifier movement = new MoveModifier(runwayStart.x, runwayStart.y, runwayEnd.x, runwayEnd.y, Math.abs(runwayEnd.x - runwayStart.x)*10,new MoveModifier(runwayEnd.x, runwayEnd.y, offMap.x, offMap.y, Math.abs(offMap.x - runwayEnd.x)*10));
				this.setMoveModifier(movement);
				shadowNorth.setMoveModifier(new MoveModifier(runwayStart.x, runwayStart.y, runwayEnd.x, runwayEnd.y, Math.abs(runwayEnd.x - runwayStart.x)*10,new MoveModifier(runwayEnd.x, runwayEnd.y, offMapShadow.x, offMapShadow.y, Math.abs(offMap.x - runwayEnd.x)*10)));
				
				this.loadingTimer = null;
				
				this.state = State.TAKING_OFF;
				
				// Saved so the arrival timestamp is persisted as soon as the flight starts.
				this.saveToDb();
				
				SoundManager.playSfx(this.getTakeOffSoundResourceId());

				this.icon.setImagePath("images/icon_transparent.png");
			}
		}
	}
	
	public boolean startLanding(){
		boolean return_val = false;
		if (super.startLanding()){
			this.saveToDb();
			return_val = true;
		}
		return return_val;
	}
	
	public boolean click(){
		boolean return_val = true;
		if(this.state == State.ON_RUNWAY_OUT){
			if (this.loadingTimer == null){
				this.startLoading();
			}else{
				this.takeOff();
			}
			
		}
		else if(this.state == State.ON_RUNWAY_IN && this.destination != null){
			
			if (!this.isCollecting){
				this.isCollecting = true;
				ArrayList<ProfitLabel> pairs = new ArrayList<ProfitLabel>();

				// The bonus is added only when the base cash profit is positive. XP is granted
				// only if positive and the player is not at the XP cap.
				if (this.destination.getProfitCash(this) > 0){
					this.cashToCollect = this.destination.getProfitCash(this) + this.destination.getProfitCashBonus(this);
					pairs.add(new ProfitLabel(Image.fromCache("images/icon_cash.png"), this.cashToCollect));
				}
				
				if (this.destination.getProfitXP(this) > 0 && !XpManager.isMaxedOut()){
					this.xpToCollect = this.destination.getProfitXP(this) + this.destination.getProfitXPBonus(this);
					pairs.add(new ProfitLabel(Image.fromCache("images/icon_xp.png"), this.xpToCollect));
				}
				
				// Amounts are zeroed after crediting, so a category skipped on a later collection
				// credits nothing instead of repeating an earlier value.
				GameState.addCash(this.cashToCollect, true);
				GameState.addXP(this.xpToCollect);
				this.cashToCollect = 0;
				this.xpToCollect = 0;
				
				if(pairs.size() > 0){
					this.createLabels(pairs);
					this.animateProfitLabels();
				}
				
				Sfx.collect();
				// putInHangar clears the destination, so checkState then reports IN_HANGAR and
				// later clicks take the false branch.
				this.destination.completed();
				this.putInHangar();
				this.isCollecting = false;
				
				this.saveToDb();
			}
			return_val = true;
		}
		else{
			return_val = false;
		}
		return return_val;
	}
	
	public void checkState(){
		// State is left frozen while the loading screen is up.
		if(Game.isLoadingscreenVisible()){
			return;					
		}
		
		// Checks run in priority order, and the first match wins: empty flight data means hangar,
		// then take-off completion, then the end of loading, then arrival handling for a valid
		// destination.
		if(this.runway == null && this.destination == null && this.arrivalTimer == null && this.loadingTimer == null){
			this.state = State.IN_HANGAR;
		}else if(this.state == State.TAKING_OFF && this.moveModifier != null && this.moveModifier.isFinished()
				&& (this.moveModifier.afterMoveModifier == null || this.moveModifier.afterMoveModifier.isFinished())){
			this.state = State.IN_AIR;
		}else if(this.state == State.LOADING && this.loadingTimer != null && this.loadingTimer.isExpired()){
			this.state = State.ON_RUNWAY_OUT;
			Sfx.readyForTakeoff();
		}else if(this.destination != null && this.destination.isValid()){
			// An expired arrival timer with no movement starts the landing. Once all movement legs
			// have finished, the plane waits on the runway for collection.
			if(this.arrivalTimer != null && this.arrivalTimer.isExpired()){
				// arrived: land first, then wait on the runway
				if(this.moveModifier == null){
					this.startLanding();
				}else if(this.moveModifier.isFinished()
						&& (this.moveModifier.afterMoveModifier == null || this.moveModifier.afterMoveModifier.isFinished())
						&& this.state != State.ON_RUNWAY_IN){
					this.state = State.ON_RUNWAY_IN;
				}
			}else if(this.arrivalTimer != null && !this.arrivalTimer.isExpired()
					&& (this.moveModifier == null || this.moveModifier.isFinished())
					&& (this.moveModifier == null || this.moveModifier.afterMoveModifier == null || this.moveModifier.afterMoveModifier.isFinished())){
				this.state = State.IN_AIR;
			}
		}
	}
	
	public HashMap<String, String> getProperties(){
		
		HashMap<String, String> props = new HashMap<String, String>();
		props.put("key", this.getKey());
		// Missing values are written as the text "null", which the constructor's destination check
		// and timestamp parsing receive on reload.
		props.put("arrivalTimeStamp", (this.arrivalTimer == null) ? "null" : String.valueOf(this.arrivalTimer.getExpirationTimeStamp()));
		props.put("destination", (this.destination == null) ? "null" : String.valueOf(this.destination.getKey()));
		// getHangar may claim and save a free hangar as a side effect. The hangarId is omitted
		// when no hangar resolves.
		if(this.getHangar() != null && this.getHangar().getId() != null) props.put("hangarId", String.valueOf(this.getHangar().getId()));
		
		return props;
	}
	
	public static void loadFromDb(DataCollection.Record record){
		
		Integer id = F.toInt(record.getValue("id"), null);
		Integer hangarId = F.toInt(record.getValue("hangarId"), null);
		
		// Records without a hangarId are not restored.
		if(hangarId != null){
			new OwnAirplane(id, record.getValue("key"), record.getData());
		}
	}
	
    public void saveToDb(){
    		// Saves are no-ops during loading, and the id is assigned lazily on the first save
    		// after loading, with 0 treated like a missing id.
    		if(Game.isLoadingCompleted()){
	    		if(this.id == null || this.id == 0){
	    			this.id = DataManager.planes.getNewId();
	    		}
		    	((DataManager)Game.dcm).saveAirplane(this.id, this.getProperties());
    		}
    }
    
    public void removeFromDb(){
		((DataManager)Game.dcm).removeAirplane(this);
    }

	public String getStateName() {
		String nameStr = "";
		if(this.state == State.IN_HANGAR) {
			nameStr = "IN_HANGAR";
		}else {
			nameStr = super.getStateName();
		}
		return nameStr;
	}	
}
