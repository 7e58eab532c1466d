/*
 * Drives the game's periodic work from repeated calls to runThreadedTask. Each call first runs any
 * Runnables that other threads queued through add, then, when loading is done and the game has
 * focus, fires four timer-gated jobs. These are unit and HUD updates each second, popup checks
 * every two seconds, a server save and vehicle top-up every ten seconds, and a server check every
 * thirty seconds. startUp cleans up airplanes at load, gameResumed and gamePaused reset the
 * play-time timer, and alarmReceived sends at most one push notification from a background alarm.
 */
package game;

import android.content.Context;

import com.soldarix.cia2basis.R;

import common.Constants;
import common.F;
import common.Timer;

import engine.Scene;

import gui.AddCurrency;
import gui.FriendReward;
import gui.ItemSaleNotification;
import gui.LevelUp;
import gui.MaxedOut;
import gui.RateGame;
import gui.Reward;
import gui.SaleNotification;
import gui.SparkSocGames;
import gui.SparkSocPromo;
import gui.Tutorial;

import interfaces.Alarm;
import interfaces.Buildable;

import java.util.ArrayList;

import managers.ApiManager;
import managers.DataManager;
import managers.SaleManager;
import managers.WindowManager;

import objects.DestinationForPassengers;
import objects.MovingUnit;
import objects.Road;
import objects.StaticUnit;
import objects.TreasureChest;

import vehicles.OwnAirplane;
import vehicles.Vehicle;

public class Tasks 
{
	/**
	 * Measures the current minute of play and is cleared on pause, so paused time is never
	 * counted.
	 */
	private static Timer timePlayed;
	
	private final static Timer task1 = new Timer();
	private final static Timer task2 = new Timer();
	private final static Timer task3 = new Timer();
	private final static Timer task4 = new Timer();
	/**
	 * Accessed only under its own lock, because add can be called from other threads while
	 * runThreadedTask drains the list.
	 */
	private static ArrayList<Runnable> tasks = new ArrayList<Runnable>();
	
	public static void add(Runnable task)
	{
		synchronized (tasks)
		{
			tasks.add(task);
		}
	}
	
	public static void startUp() 
	{
		TreasureChest.addTreasureChestsToTheIsland();
		
		DestinationForPassengers.checkMedals();
		
		// Remove airplanes that share a hangar with another airplane
		ArrayList<OwnAirplane> toRemove = new ArrayList<OwnAirplane>();
		// The two lists are compared by identity of the hangar object, so every plane sharing its
		// hangar ends up in toRemove once for each other plane sharing it.
		ArrayList<OwnAirplane> planes1 = GameState.getOwnAirplanes();
		ArrayList<OwnAirplane> planes2 = GameState.getOwnAirplanes();
		for(OwnAirplane plane1 : planes1)
		{
			if (plane1 == null || plane1.getHangar() == null || plane1.getHangar().getId() == null) 
				continue;
			for(OwnAirplane plane2 : planes2)
			{
				if (plane2 == null || plane2.getHangar() == null || plane2.getHangar().getId() == null) 
					continue;
				
				if (plane1 != plane2)
				{
					if (plane1.getHangar() == plane2.getHangar())
					{
						toRemove.add(plane2);
					}
				}
			}
		}
		
		// Removal waits until both loops finish, and each plane is dropped from game state, from
		// the scene and from the database.
		for(OwnAirplane plane : toRemove)
		{
			F.debug("remove plane with id " + plane.getId());
			GameState.removeAirplane(plane);
			Scene.remove(plane);
			plane.removeFromDb();
		}
		
		GameState.updateAllUnits(true);
		addVehicles();
		
	}
	
	public static void quit()
	{
		// Records the exit time as a game state property in the data manager.
		Game.dcm.setGameStateProperty("datetimeOfLastExit", F.getYYYYMMDDHHSS());
	}
	
	public static void gameResumed() 
	{
		timePlayed = new Timer();
		timePlayed.start();
	}
	
	public static void gamePaused() 
	{
		timePlayed = null;
	}

	public static void alarmReceived(Alarm alarm, Context context)
	{
		// Initialise the data manager if the game has not done so yet
		if (Game.dcm == null)
		{
			Game.dcm = new DataManager();
			Game.dcm.init(context);
		}
		
		// Send purchases to server
		ApiManager.sendPurchaseSuccessToServer(Game.instance);	
		
		
		// Each check below runs only while notified is false, so a notification that succeeds
		// suppresses all later ones for this alarm.
		boolean notified = false;
		
		// Check if a sale is active
		SaleManager.checkForSale();
		
		// Send current status notification
		if (!notified && alarm.pushNotificationsEnabled() && SaleManager.isGoldSale() && !SaleManager.isNotificationShown())
		{
			notified = alarm.showNotification(context, 10, Constants.NotificationId.ID0, context.getResources().getString(R.string.sale_gold_description));
			// The sale is marked as notified even when showNotification fails, so the same sale is
			// never announced twice.
			SaleManager.onNotificationShow();
		}
		
		if (!notified && alarm.pushNotificationsEnabled() && SaleManager.isCashSale() && !SaleManager.isNotificationShown())
		{
			notified = alarm.showNotification(context, 11, Constants.NotificationId.ID1, context.getResources().getString(R.string.sale_cash_description));
			SaleManager.onNotificationShow();
		}

		// Airplanes ready to fly?
		if (!notified && alarm.pushNotificationsEnabled())
		{
			if (GameState.allAirplanesAreReady(30))
				notified = alarm.showNotification(context, 12, Constants.NotificationId.ID2, context.getResources().getString(R.string.notification_airplanes_ready));
		}
		
		// Accomodations profit to collect?
		if (!notified && alarm.pushNotificationsEnabled())
		{
			// This last result is not stored, because no check follows it.
			if (GameState.allProfitIsCollectable(30))
				alarm.showNotification(context, 13, Constants.NotificationId.ID3, context.getResources().getString(R.string.notification_accomodations_ready));
		}
	}
	
	public static void runThreadedTask()
	{
		// Check if any tasks are added from other thread
		if (tasks!=null)
		{
			while(true)
			{
				Runnable task;
				// Each task is taken under the lock but run outside it, so other threads can keep
				// adding; tasks queued during the drain run in this same call.
				synchronized (tasks)
				{
					if (tasks.isEmpty()) break;
					task = tasks.remove(0);
				}
				task.run();
			}
		}
		
		// Only if game has focus and loading has been completed
		if (Game.isLoadingCompleted() && Game.hasFocus()) 
		{
			// Task 1 gets executed every second
			if (task1.getProgressMillis() >= 1000)
			{
				task1.start();
				
				// Start timer for time played minutes calculation
				if (timePlayed == null)
				{
					timePlayed = new Timer();
					timePlayed.start();
				}
				// Every 59 seconds of focused play counts as one minute and restarts the timer.
				if (timePlayed != null  && timePlayed.getProgressSeconds() >= 59)
				{
					timePlayed.start();					
					Game.minutePlayedInThisSession();					
				}
				
				// Update units, city stats, vehicles and HUD
				GameState.updateAllUnits();
				GameState.updateCityStats();
				Vehicle.update();
				Game.hud.update();
			}
			
			// Task 2: update windows (show/hide)
			if (task2.getProgressMillis() >= 2000)
			{
				task2.start();		
				
				TreasureChest.check();
								
				Game.executeOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// Show at most one window per check
						boolean tutorialIsFinished = Tutorial.isFinished();
						WindowManager.isAnyWindowVisible();
						boolean windowIsShown = Tutorial.check();
						// Each check runs only if no earlier one showed a window, so at most one
						// window opens per two-second run, with the tutorial taking priority.
						if (!windowIsShown) windowIsShown = AddCurrency.check();
						if (!windowIsShown) windowIsShown = FriendReward.check();
						if (!windowIsShown && tutorialIsFinished && !Game.isBeta()) 
							windowIsShown = SaleNotification.check();
						if (!windowIsShown && tutorialIsFinished && !Game.isBeta()) 
							windowIsShown = ItemSaleNotification.check();
						if (!windowIsShown && tutorialIsFinished && !Game.isBeta()) 
							windowIsShown = RateGame.check();
						if (!windowIsShown) 
							windowIsShown = Reward.check();
						if (!windowIsShown) 
							windowIsShown = LevelUp.check();
						if (!windowIsShown) 
							windowIsShown = MaxedOut.check();
						if (!windowIsShown && tutorialIsFinished) 
							windowIsShown = SparkSocGames.check();
						if (!windowIsShown && tutorialIsFinished) 
							SparkSocPromo.check();
					}
				});	
				
			}

			// Task 3: send purchases, save game to server and add vehicles
			if (task3.getProgressMillis() >= 10000)
			{
				task3.start();				
				ApiManager.sendPurchaseSuccessToServer(Game.instance);
				ApiManager.saveGameToServer(Game.instance);
				addVehicles();				
			}

			// Task 4: server check
			if (task4.getProgressMillis() >= 30000)
			{
				task4.start();				
				ApiManager.check(Game.instance);
			}
			
		}
		
	}
	
	private static void addVehicles()	
	{
		if (MovingUnit.getAllObjects()!=null)
		{
			try
			{
				int added = MovingUnit.getAllObjects().size();
				
				// One vehicle is targeted per 15 roads, minus the moving units that already exist,
				// and the result is capped at 20. For example, 330 roads give 22, and 5 existing
				// units leave 17. A negative result skips the loop.
				int vehicleCount = Math.max(0, GameState.countFacilities(Road.class) / 15) - added;
				vehicleCount = Math.min(20, vehicleCount);
				
				String[] keys=new String[] {"bus_1", "bus_2", "bus_3", "bus_4", "bus_5", "car_1", "car_2", "car_3", "car_4", "car_5"};
				for (int i = 0; i < vehicleCount; i++) 
					new Vehicle(keys[F.getRandom(0, keys.length-1)]);
			}
			catch(Exception e)
			{
				// Failures are only logged, so a bad vehicle key never interrupts the periodic
				// task.
				F.debug(e); 
			}
		}
	}
	
	public static void demolishMarkedObjects()
	{
		Game.executeOnUiThread(new Runnable() {
            @Override
            public void run() 
            {
                ArrayList<Buildable> list = GameState.getUnits();
    			// The size is taken once before the loop.
    			int len = list.size();
        		for(int i=0;i<len;i++) 
        		{
        			if (list.get(i) instanceof StaticUnit) 
        			{
        				StaticUnit object = (StaticUnit)list.get(i);
        				if (object!=null && object.isMarkedForDemolishing())
        				{
        					// Roads are removed at once, while other marked units begin their
        					// demolition process.
        					if (object instanceof Road)
            					object.demolish();
        					else
        						object.startDemolish();
        				}
        			}
        		}
            }
        });
	} 	
}
