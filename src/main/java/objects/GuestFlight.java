/*
 * An offered incoming passenger flight: a randomly drawn airplane that some free runway can serve,
 * a destination near the player's level, and a fuel cost and cash profit derived from both. The
 * offer expires after a random 40 to 90 seconds. toString writes destination, plane, fuel and
 * profit separated by semicolons, and fromString rebuilds a flight from that text with a fresh
 * timer. When no plane fits a free runway, the flight has no plane or destination, and isValid
 * returns false.
 */
package objects;

import android.graphics.Bitmap;
import android.widget.ImageView;

import common.Alert;
import common.F;

import definitions.ObjectDefinition;

import java.util.ArrayList;
import java.util.Collections;

import managers.XpManager;

import vehicles.Airplane;

/**
 * This object represents an incoming plane with guests. It is based on an
 * airplane and a destination. Its fuel cost and profit depend on the
 * airplane and the flight time to the destination.
 */
public class GuestFlight {

	private Alert				timer;
	private String				plane;
	private int					minimumRunwayLevel;
	private DestinationForPassengers	destination;
	private long				fuelCost;
	private long				profitCash;

	// Creates an empty flight, filled in by fromString
	private GuestFlight(Void v) {
		
	}
	
	public GuestFlight() {
		timer = Alert.setRelativeExpirationSeconds(F.getRandom(40, 90));

		ArrayList<String> list = new ArrayList<String>();
		list.addAll(GridObject.getDestinationKeys());
		Collections.shuffle(list);

		ArrayList<String> airplanes = new ArrayList<String>();
		airplanes.addAll(GridObject.getAirplaneKeys());
		Collections.shuffle(airplanes);

		// Draws shuffled airplanes until one has a free runway of at least its minimum type; plane
		// stays null if none fits.
		while (airplanes != null && airplanes.size() > 0 && plane == null) {
			String key = airplanes.remove(0);
			int min = F.toInt(ObjectDefinition.getProperty(key, "minRunwayType"), 0);
			
			// Test if player has free runway capable to serve that plane
			if (Runway.getFree(min) != null) {
				plane = key;
				minimumRunwayLevel = min;
			}
		}

		if (plane != null) {
			// Draws destinations until one unlocks at most five levels above the player's level;
			// if every one is higher, the last one drawn is kept.
			while (list != null && list.size() > 0 && (destination == null || destination.getUnlockLevel() > XpManager.getCurrentLevel() + 5)) {
				destination = new DestinationForPassengers(list.remove(0));
			}
	
			// Flight time in whole minutes, at least 1.
			int minutes = Math.max(1, destination.getFlightTimeSeconds() / 60);
			int cashPerMinute = F.toInt(ObjectDefinition.getProperty(plane, "cashPerHour"), 0) / 60;
			// Per-minute rates use integer division first, e.g. fuelPerHour 600 gives 10 per
			// minute; 30 minutes at factor 20 gives 10 * 30 * 20 / 100 = 60, never below 2. Profit
			// works the same way with a 7..15 percent factor, with a random 50..140 as its floor.
			fuelCost = Math.max(2, F.toInt(ObjectDefinition.getProperty(plane, "fuelPerHour"), 0) / 60 * minutes * F.getRandom(15, 25) / 100);
			profitCash = Math.max(F.getRandom(50, 140), cashPerMinute * minutes * F.getRandom(7, 15) / 100);
		}
	}
	
	public boolean isValid() {
		return (timer != null && !timer.isExpired() && destination != null && plane != null);
	}

	public boolean isExpired() {
		return timer.isExpired();
	}

	public Bitmap getBitmap() {
		return Airplane.getPreviewBitmap(plane);
	}

	public String getName() {
		return destination.getName();
	}
	
	public String getAirplaneKey() {
		return plane;
	}
	
	public DestinationForPassengers getDestination() {
		return destination;
	}
	
	public long getFuelCost() {
		return fuelCost;
	}

	public long getProfitCash() {
		return profitCash;
	}
	
	public long getMinimumRunwayLevel() {
		return minimumRunwayLevel;
	}
	
	public boolean isRunwayFree() {
		return (Runway.getFree(minimumRunwayLevel) != null);
	}
	
	@Override
	public String toString() {
		return "" + destination.getKey() + ";" + plane + ";" + fuelCost + ";" + profitCash;
	}

	/**
	 * Needs at least four fields, a destination with a non-empty name, and positive fuel and cash;
	 * otherwise null is returned. The minimum runway level is not stored, so it is looked up again
	 * from the plane key.
	 */
	public static GuestFlight fromString(String string) {
		if (string != null && !string.trim().equals("")) {
			String data[] = string.split(";");
			if (data.length < 4)
				return null;
			
			DestinationForPassengers destination = new DestinationForPassengers(data[0]);
			int fuel = F.toInt(data[2], 0);
			int cash = F.toInt(data[3], 0);
			if (destination.getName() != null && !destination.getName().equals("") && fuel > 0 && cash > 0) {
				GuestFlight flight = new GuestFlight(null);
				// No timer is saved, so a restored flight gets a fresh 40 to 90 second expiry.
				flight.timer = Alert.setRelativeExpirationSeconds(F.getRandom(40, 90));
				flight.plane = data[1];
				flight.minimumRunwayLevel = F.toInt(ObjectDefinition.getProperty(data[1], "minRunwayType"), 0);
				flight.destination = destination;
				flight.fuelCost = fuel;
				flight.profitCash = cash;
				return flight;
			}
		}
		return null;
	}
	
	public void setFacebookPicture(ImageView view) {
	}
	
}
