package ssp;

public class SspConfig {

	/**
	 * The production services; a development build keeps its SSP data under "_DEV" names
	 */
	public static boolean isDevelopmentEnvironment() {
		return false;
	}
}
