/*
 * A visiting airplane built from a GuestFlight that starts in the air, lands, pays out once and
 * leaves for good. On the runway after landing, a click charges the flight's fuel cost and credits
 * its cash, or, when stored fuel falls short, opens a fuel exchange priced in diamonds. After
 * payment, loading runs, and a click once it is ready starts the take-off animation. checkState,
 * run repeatedly, derives the state from the loading timer and the movement progress, and removes
 * the plane once it is back in the air with its movement done.
 */
package vehicles;

import common.F;
import common.Point;

import definitions.Variables;

import drawables.Image;
import drawables.ProfitLabel;

import game.GameState;
import game.Sfx;

import gui.FuelExchange;

import java.util.ArrayList;

import managers.RewardManager;
import managers.SoundManager;

import objects.Destination;
import objects.GuestFlight;
import objects.MoveModifier;

public class GuestAirplane extends Airplane {

	/**
	 * Set once the arrival payout has been taken. checkState uses it to choose ON_RUNWAY_IN or
	 * ON_RUNWAY_OUT after the plane stops moving.
	 */
	private boolean profitCollected = false;
	private long cashToCollect = 0;
	private GuestFlight flightData;
	
	public GuestAirplane(GuestFlight flightData){
		super(flightData.getAirplaneKey());
		
		this.flightData = flightData;
		this.profitCollected = false;
		
		this.setDestination(flightData.getDestination());
			
		// Guest planes begin airborne, so the first stage is the landing approach rather than
		// departure.
		this.state = State.IN_AIR;
			
		this.updateImage();
	}

	public boolean click() {
		boolean return_val = false;
		// When the plane is ready to leave, the first click starts loading if no loading timer
		// exists yet, and a click after that takes off.
		if(this.state == State.ON_RUNWAY_OUT){
			if (this.loadingTimer == null){
				this.startLoading();
			}else{
				this.takeOff();
			}
			return_val = true;
		}
		else if(this.state == State.ON_RUNWAY_IN){

			if (!this.profitCollected){
				
				long fuelCost = flightData.getFuelCost();
				if (fuelCost > GameState.getAmountFuel()){
					// not enough fuel
					long diff = fuelCost - GameState.getAmountFuel();
					// Diamond price for the missing fuel: the share of the payout that the
					// shortfall represents, doubled, then turned into diamonds. For example,
					// profit 1000, cost 200 and 150 held give diff 50, so 1000*50*2/200 = 500;
					// with 100 cash per diamond that is 5. Integer division can reach 0, which is
					// raised to 1.
					long needed = ((flightData.getProfitCash() * diff *2) / fuelCost) / Variables.getDiamondsToCash();
					if (needed <= 0){
						needed = 1;
					}
					FuelExchange.fuelNeeded(fuelCost - GameState.getAmountFuel(), needed);
				}else{
					// Marked as collected before crediting, so a repeated click in this state
					// cannot pay out twice.
					this.profitCollected = true;
					this.state = State.ON_RUNWAY_OUT;
					
					ArrayList<ProfitLabel> pairs = new ArrayList<ProfitLabel>();
					long cash = flightData.getProfitCash();
					if (cash > 0){
						this.cashToCollect = cash;
						pairs.add(new ProfitLabel(Image.fromCache("images/icon_cash.png"), cash));
					}
					
					// cashToCollect stays 0 when the flight has no positive cash, so the credit is
					// then a no-op.
					GameState.addCash(this.cashToCollect, false);
					this.cashToCollect = 0;
					GameState.substractFuel(fuelCost);

					this.startLoading();
					
					if(pairs.size() > 0){
						this.createLabels(pairs);
						this.animateProfitLabels();
					}
					
					Sfx.collect();
					RewardManager.guestAirplaneReceived();
				}
			}
			return_val = true;
		}
		return return_val;
	}
	
	public boolean startLanding(){
		boolean return_val = false;
		if (super.startLanding()){
			Sfx.prepareForLanding();
			return_val = true;
		}else{
			F.debug("!super.startLanding()");
		}
		return return_val;
	}
	
	public boolean setDestination(Destination toDestination){
		this.destination = toDestination;
		return true;
	}
	
	public void takeOff(){
		// Only a plane ready to depart can take off. If no runway can be found, nothing happens.
		if (this.state == State.ON_RUNWAY_OUT){
			if (this.runway == null){
				this.setOnRunway();
			}
			if(this.runway != null){
				Point runwayStart = this.getLocationOnRunwayStart(this.runway);
				Point runwayEnd = this.getLocationOnRunwayEnd(this.runway);
				
				// Exit point past the runway end, above the top edge, so the plane flies off
				// screen. The shadow's exit uses half the height and a y of half the runway end,
				// keeping it below the plane.
				Point offMap = new Point(
						runwayEnd.x + runwayEnd.y + this.getHeight(),
						-this.getHeight());
				
				Point offMapShadow = new Point(
						runwayEnd.x + runwayEnd.y + this.getHeight()/2,
						runwayEnd.y/2 - this.getHeight()/2);
				
				this.setImageIndex(1);
				this.setLocation(runwayStart);
				this.setZindex();

				// Two chained legs, each lasting 10 units per pixel of horizontal travel: a start
				// x of 100 and an end x of 300 give 2000. The shadow's second leg reuses the
				// plane's horizontal distance, so both finish together.
				MoveModifier movement = new MoveModifier(runwayStart.x, runwayStart.y, runwayEnd.x, runwayEnd.y, Math.abs(runwayEnd.x - runwayStart.x)*10,new MoveModifier(runwayEnd.x, runwayEnd.y, offMap.x, offMap.y, Math.abs(offMap.x - runwayEnd.x)*10));
				this.setMoveModifier(movement);
				shadowNorth.setMoveModifier(new MoveModifier(runwayStart.x, runwayStart.y, runwayEnd.x, runwayEnd.y, Math.abs(runwayEnd.x - runwayStart.x)*10,new MoveModifier(runwayEnd.x, runwayEnd.y, offMapShadow.x, offMapShadow.y, Math.abs(offMap.x - runwayEnd.x)*10)));
				
				// Clearing the loading timer lets checkState fall through to its movement-based
				// branches.
				this.loadingTimer = null;
				
				this.state = State.TAKING_OFF;
				
				SoundManager.playSfx(this.getTakeOffSoundResourceId());
				
				this.icon.setImagePath("images/icon_transparent.png");
			}
		}
	}
	
	public void checkState(){
		// While a loading timer exists, it alone decides between LOADING and ON_RUNWAY_OUT. The
		// take-off sound cue plays only on the transition into ready.
		if(this.loadingTimer != null){
			if(this.loadingTimer.isExpired()){
				if(this.state != State.ON_RUNWAY_OUT){
					Sfx.readyForTakeoff();
				}
				this.state = State.ON_RUNWAY_OUT;
			}else{
				this.state = State.LOADING;
			}
		}else if(this.state == State.TAKING_OFF && this.moveModifier != null && this.moveModifier.isFinished() && (this.moveModifier.afterMoveModifier == null || this.moveModifier.afterMoveModifier.isFinished())){
			this.state = State.IN_AIR;
		}else if((this.moveModifier == null) || 
				( 
				 this.moveModifier != null && this.moveModifier.isFinished() && (this.moveModifier.afterMoveModifier == null || this.moveModifier.afterMoveModifier.isFinished()) 
				)
			){
				if (this.state == State.IN_AIR){
					GameState.removeAirplane(this);
				} else if(!this.profitCollected){
					if(this.state != State.ON_RUNWAY_IN){
						this.state = State.ON_RUNWAY_IN;
					}
				}else{
					this.state = State.ON_RUNWAY_OUT;
				}
		}
	}


	@Override
	public void onSceneUpdate() {
		super.onSceneUpdate();
		
		// Removes and clears the plane whenever isInAir() holds after the base scene update.
		if (this.isInAir()){
			F.debug("clear airplane");
			GameState.removeAirplane(this);
			clear();
		}
	}
}
