/*
 * Offers to finish a timed job on a grid object at once, either a hangar airplane's flight or the
 * object's own construction, upgrade or demolition, paid with diamonds or with a video ad. open()
 * inflates the lazily created singleton, binds the object and calls update(), which fills in the
 * title, remaining time and cost and decides whether the video option applies. update()
 * reschedules itself every 300 ms through reload() while the window is open and nothing has been
 * clicked. The ok listener uses isFlight() and the static videoSpeedup left by the last update()
 * to choose which speed-up to apply.
 */
package gui;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarix.cia2basis.R;

import common.F;

import definitions.Variables;

import engine.SSActivity;

import game.Game;
import game.GameState;

import gui.component.Button;

import managers.AdManager;
import managers.WindowManager;

import objects.GridObject;
import objects.Hangar;

import vehicles.OwnAirplane;

public class Speedup extends Window{
	private ImageView image;
	private TextView title, time, diamondsValue;
	private Button ok, cancel;
	
	private static Speedup instance;
	private GridObject object;
	
	/**
	 * Static, so the choice made by the latest update() is what the ok listener reads at click
	 * time.
	 */
	private static boolean videoSpeedup = false;
	
	/**
	 * Once the ok button sets this, update() stops refreshing the labels and stops scheduling
	 * further reloads.
	 */
	private boolean clicked = false;
	
	private Speedup(){
		super(R.layout.speedup, true);
	}
	public static void open(GridObject _object){
		if(!Speedup.isOpen()){
			Speedup.checkInstance();
			Speedup.instance.object = _object;
			Speedup.instance.update();
			Speedup.instance.show();
		}
	}
	public static void close(){
		if(Speedup.instance != null){
			Speedup.instance.hide();
		}
	}
	@Override
	public void hide(){
		super.hide();
		Speedup.instance = null;
		// Together with clearing instance, this makes isOpen() false, so a pending reload tick
		// does not update the closed window.
		this.object = null;
	}
	public static void checkInstance(){
		if(Speedup.instance == null){
			Speedup.instance = new Speedup();
			Speedup.instance.inflate();
		}
	}
	public static boolean isOpen(){
		return	Speedup.instance!=null && WindowManager.isVisible(Speedup.class.getName());
	}
	
	@Override
	public void getElements(){
		View view = getView();
		this.title = (TextView) view.findViewById(R.id.title);
		this.time = (TextView) view.findViewById(R.id.time);
		this.image = (ImageView) view.findViewById(R.id.button_ok_image);
		this.diamondsValue = (TextView) view.findViewById(R.id.button_ok_text);
		this.ok = (Button) view.findViewById(R.id.button_ok);
		this.cancel = (Button) view.findViewById(R.id.button_cancel);		
	}	
	public void update(){
		if(!clicked){
			if(isFlight()){
				OwnAirplane plane = ((Hangar)object).getAirplane();
				long seconds = plane.getArrivalTimeSecondsLeft();
				long diamondCost = plane.getSpeedupDiamondsCost();

				// Video is offered only after the tutorial, from level 3, with at most 1800
				// seconds (30 minutes) left, a diamond cost of 15 or less, and an ad video
				// available; e.g. 1200 s at 10 diamonds qualifies, 1900 s does not.
				videoSpeedup = Tutorial.isFinished() 
								&&
								SSActivity.game.getUserLevel()>=3 
								&&
								seconds<=30*60
								&&
								diamondCost <= 15
								&&
								AdManager.isVideoAvailable();		 
				
				this.title.setText(R.string.speedup_flight);
				this.time.setText(F.timeFormat(seconds));
				if(Speedup.videoSpeedup){
					// With the video option the cost label shows "1" next to the video icon, one
					// video in place of diamonds.
					this.diamondsValue.setText("1");
					this.image.setImageResource(R.drawable.watch_videos);
				}else{
					this.diamondsValue.setText(F.numberFormat(diamondCost, false));
					this.image.setImageResource(R.drawable.diamond);
				}
			}else{
				long seconds = this.object.getSpeedUpSeconds();
				long diamondCost = this.object.getSpeedUpCostDiamonds();
				
				Speedup.videoSpeedup = Tutorial.isFinished() 
						&&
						SSActivity.game.getUserLevel()>=3 
						&&
						seconds<=30*60
						&&
						diamondCost <= 15
						&&
						AdManager.isVideoAvailable();		 

				this.title.setText(R.string.speedup);
				this.time.setText(F.timeFormat(seconds));
				if(Speedup.videoSpeedup){
					this.diamondsValue.setText("1");
					this.image.setImageResource(R.drawable.watch_videos);
				}else{
					this.diamondsValue.setText(F.numberFormat(diamondCost, false));
					this.image.setImageResource(R.drawable.diamond);
				}
			}
			// Each pass queues the next one, so the countdown keeps refreshing until the window
			// closes or ok is clicked.
			reload();
		}
	}
	private boolean isFlight(){
		// A hangar counts as a flight only when the building itself is idle (not upgrading,
		// constructing or demolishing) and its plane is in the air with a positive diamond cost;
		// otherwise the building's own timer is sped up.
		return this.object instanceof Hangar
		&&
		!this.object.isUpgrading()
		&&
		!this.object.isConstructing()
		&&
		!this.object.isDestroying()
		&&
		((Hangar)this.object).getAirplane().isInAir()
		&&
		((Hangar)this.object).getAirplane().getSpeedupDiamondsCost()>0;
	}
	
	@Override
	public void addListeners(){
		this.ok.setOnClickListener(new View.OnClickListener(){public void onClick(View v) {
			if(hasFocus()){
				clicked = true;
				if(Speedup.videoSpeedup){
					// SPEED UP		
					if(isFlight()){
						// SPEED UP FLIGHT					
						final OwnAirplane plane = ((Hangar)Speedup.this.object).getAirplane();	
						plane.speedUp();			            
					}else{
						// SPEED UP OBJECT, LEAVING 5 SECONDS		
						Speedup.this.object.speedUp(Speedup.this.object.getSpeedUpSeconds()-5);
						Speedup.this.object.focus();
					}
					
					// The speed-up has already been applied before the video starts and the
					// completion callback does nothing, so the result does not depend on how the
					// video ends.
					AdManager.showVideo(new Runnable(){public void run() {
						// DO NOTHING
					}});
		        }else{
		        	// SPEEDUP USING DIAMONDS
		        	if(isFlight()){	
			            // SPEED UP FLIGHT				
			            final OwnAirplane plane = ((Hangar)Speedup.this.object).getAirplane();
			            // The cost is captured at click time, so the tracking calls in the
			            // runnable report this amount.
			            final long diamondsCost = plane.getSpeedupDiamondsCost();
			            Runnable runnable = new Runnable(){public void run() {
			            	plane.speedUp();
			            	
			            	Game.diamondsSpentOnUpspeedingAFlight(plane.getDestination().getKey(), diamondsCost);
			            	Game.trackDiamondsEvent("Speedup flight", diamondsCost);
			            	WindowManager.closeAll();
			            }};			            
			            Buy.exec (Variables.Currency.DIAMONDS, diamondsCost, runnable);
			        }else{
			        	// SPEED UP OBJECT		            
			            final long diamondsCost = Speedup.this.object.getSpeedUpCostDiamonds();
			            Runnable runnable = new Runnable(){public void run() {
			            	// Only the first running timer is reported, checked in the order
			            	// construction, upgrade, demolition; a null or zero stamp counts as
			            	// not running.
			            	if (Speedup.this.object.getConstructionExpirationTimeStamp() != null && Speedup.this.object.getConstructionExpirationTimeStamp()> 0){
			            		Game.diamondsSpentOnUpspeedingConstruction(Speedup.this.object.getKey(), diamondsCost);
				            }else if (Speedup.this.object.getUpgradeExpirationTimeStamp() != null && Speedup.this.object.getUpgradeExpirationTimeStamp()> 0){
				            	Game.diamondsSpentOnUpspeedingAnUpgrade(Speedup.this.object.getKey(), diamondsCost);
				            }else if (Speedup.this.object.getDemolishExpirationTimeStamp() != null && Speedup.this.object.getDemolishExpirationTimeStamp()> 0){
				                Game.diamondsSpentOnUpspeedingDestroy(Speedup.this.object.getKey(), diamondsCost);
				            }
			            	
			            	GameState.substractDiamonds(diamondsCost);			            
			            	// The whole remaining time is skipped here, unlike the video path,
			            	// which leaves 5 seconds.
			            	Speedup.this.object.speedUp(Speedup.this.object.getSpeedUpSeconds());			            	
			            	Game.trackDiamondsEvent("Speedup", diamondsCost);
			            	
			            	WindowManager.closeAll();			            	
			            }};			            
			            Buy.exec (Variables.Currency.DIAMONDS, diamondsCost, runnable);			            
			        }
		        }
			}		
		}});
		this.cancel.setOnClickListener(new View.OnClickListener(){public void onClick(View v) {
			if(hasFocus()){
				hide();	
			}			
		}});
	}
	
	private void reload(){			
		// The tick re-checks instance and isOpen(), so the refresh chain ends once the window is
		// hidden.
		new Handler().postDelayed(new Runnable(){public void run() {
			if(Speedup.instance != null && Speedup.isOpen()){
				Speedup.instance.update();
			}    
		}}, 300);
	}
}
