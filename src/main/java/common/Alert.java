package common;

/**
 * A deadline on the wall clock, kept as a yyyyMMddHHmmss timestamp so it can be stored and
 * restored.
 */
public class Alert {
	private long expirationTimeStamp;

	public Alert(long expirationTimeStamp) {
		this.expirationTimeStamp = expirationTimeStamp;
	}

	public static Alert setRelativeExpirationSeconds(long seconds) {
		return new Alert(F.getYYYYMMDDHHSS(seconds));
	}

	public boolean isExpired() {
		return getTimeLeftSeconds() <= 0;
	}

	// negative once the deadline has passed
	public long getTimeLeftSeconds() {
		return F.getSecondsDiff(F.getYYYYMMDDHHSS(), expirationTimeStamp);
	}

	public long getExpirationTimeStamp() {
		return expirationTimeStamp;
	}

	public void speedUpSeconds(long seconds) {
		expirationTimeStamp = F.reduceSeconds(expirationTimeStamp, seconds);
	}
}
