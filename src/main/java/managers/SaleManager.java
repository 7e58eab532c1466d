/*
 * Schedules and tracks a personal sale window stored as game-state properties through
 * SSActivity.dcm. checkForSale creates a new window whenever start, end or type is missing, using
 * cooldown and duration ranges from the personalSale object properties. The query methods call it
 * first, so a schedule exists before they read it. isSaleActive tests the window against the
 * current timestamp and clears it once it has ended, which lets the next check schedule the
 * following sale. The notification flag is set to "no" for each new window.
 */
package managers;

import common.F;

import engine.SSActivity;

public class SaleManager {

	
	/**
	 * Keys of the four game-state properties that together describe one scheduled sale.
	 */
	private static final String propertySaleType = "SaleManager_SaleType";
	private static final String propertySaleStartDateTime = "SaleManager_SaleStartDateTime";
	private static final String propertySaleEndDateTime = "SaleManager_EndStartDateTime";
	private static final String propertyNotificationShown = "SaleManager_NotificationShown";
	
	
	
	public static boolean isSaleActive() {
		
		checkForSale();		
		long start = F.toLong(SSActivity.dcm.getGameStateProperty(propertySaleStartDateTime, null), 0);
		long end = F.toLong(SSActivity.dcm.getGameStateProperty(propertySaleEndDateTime, null), 0);
		String type = SSActivity.dcm.getGameStateProperty(propertySaleType, null);
		long now = F.getYYYYMMDDHHSS();
		// Once the end has passed the stored window is cleared, yet this call still returns false
		// from the local values; the next checkForSale then schedules a new window.
		if (end < now) {
			reset();
		}
		// Active only strictly between start and end, compared as the numeric values returned by
		// F.getYYYYMMDDHHSS.
		return (start > 0 && end > 0 && type != null && !type.equals("")) && (now > start && now < end);		
	}
	
	
	public static boolean isCashSale() {

		checkForSale();
		String type = SSActivity.dcm.getGameStateProperty(propertySaleType, null);		
		return isSaleActive() && type.toLowerCase().trim().equals("cash");
	}
	

	public static boolean isGoldSale() {

		checkForSale();
		String type = SSActivity.dcm.getGameStateProperty(propertySaleType, null);
		return isSaleActive() && type.toLowerCase().trim().equals("gold");
	}
	
	
	public static long getSaleSecondsLeft() {

		long seconds = 0;
		checkForSale();
		if (isSaleActive()) {
			long end = F.toLong(SSActivity.dcm.getGameStateProperty(propertySaleEndDateTime, null), 0);
			long now = F.getYYYYMMDDHHSS();
			// Clamped at 0 so a negative difference never reaches the caller.
			seconds = Math.max(0, F.getSecondsDiff(now, end));
		}
		return seconds;
	}
	
	
	public static String getSaleTimeLeft() {

		checkForSale();
		return F.timeFormat(getSaleSecondsLeft());
	}
	
	
	public static boolean isNotificationShown() {		
		
		// A missing flag defaults to an empty string, which reads as not shown.
		return SSActivity.dcm.getGameStateProperty(propertyNotificationShown, "").trim().equalsIgnoreCase("yes");
	}
	
	
	public static void onNotificationShow() {

		SSActivity.dcm.setGameStateProperty(propertyNotificationShown, "yes");
	}



	public static void checkForSale() {

		
		long start = F.toLong(SSActivity.dcm.getGameStateProperty(propertySaleStartDateTime, null), 0);
		long end = F.toLong(SSActivity.dcm.getGameStateProperty(propertySaleEndDateTime, null), 0);
		String type = SSActivity.dcm.getGameStateProperty(propertySaleType, null);
		
		// An existing complete schedule, including one still waiting for its start, is kept
		// unchanged.
		if(start > 0 && end > 0 && type != null && !type.equals("")) {
			return;
		}

		int minCooldown = F.toInt(SSActivity.dcm.getObjectProperty("personalSale", "minCooldownHours"), 60);
		int maxCooldown = F.toInt(SSActivity.dcm.getObjectProperty("personalSale", "maxCooldownHours"), 84);
		
		int minDurationHours = F.toInt(SSActivity.dcm.getObjectProperty("personalSale", "minDurationHours"), 12);
		int maxDurationHours = F.toInt(SSActivity.dcm.getObjectProperty("personalSale", "maxDurationHours"), 14);
		
		// Hours are converted to seconds; for example, a draw of 70 gives 252000 seconds before
		// the sale starts.
		long cooldown = F.getRandom(minCooldown, maxCooldown) * 60 * 60;
		
		long saleStart = F.getYYYYMMDDHHSS(cooldown);
		// The end is offset by the same cooldown plus a random duration, which with the defaults
		// is drawn from 12 to 14 hours.
		long saleEnd = F.getYYYYMMDDHHSS(cooldown + (F.getRandom(minDurationHours, maxDurationHours) * 60 * 60));
		
		// The type is gold when the draw is below 5 and cash otherwise.
		String saleType = F.getRandom(0, 10) < 5 ? "gold" : "cash";
		
		SSActivity.dcm.setGameStateProperty(propertySaleStartDateTime, saleStart);
		SSActivity.dcm.setGameStateProperty(propertySaleEndDateTime, saleEnd);
		SSActivity.dcm.setGameStateProperty(propertySaleType, saleType);
		SSActivity.dcm.setGameStateProperty(propertyNotificationShown, "no");
	}
	
	
	public static String getSaleTime() {		
		
		long saleStart = F.toLong(SSActivity.dcm.getGameStateProperty(propertySaleStartDateTime, null), 0);
		long saleEnd = F.toLong(SSActivity.dcm.getGameStateProperty(propertySaleEndDateTime, null), 0);
		String saleType = SSActivity.dcm.getGameStateProperty(propertySaleType, null);

		return saleType+": "+saleStart+" - "+saleEnd;
	}



	private static void reset() {		
		
		// Empty strings make the type fail the non-empty check in checkForSale, so the next check
		// schedules a new window.
		SSActivity.dcm.setGameStateProperty(propertySaleStartDateTime, "");
		SSActivity.dcm.setGameStateProperty(propertySaleEndDateTime, "");
		SSActivity.dcm.setGameStateProperty(propertySaleType, "");
		SSActivity.dcm.setGameStateProperty(propertyNotificationShown, "");
	}


	
	public static void purchaseComplete(String sku) {
		
		// A purchase made outside an active sale, of an SKU without ".sale", clears the schedule
		// so that a fresh cooldown starts; a null SKU leaves the schedule untouched.
		if (!isSaleActive() && sku != null && !sku.toLowerCase().contains(".sale")) {
			reset();
		}
	}
}
