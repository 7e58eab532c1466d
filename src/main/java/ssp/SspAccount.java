/*
 * Handles the install and account side of a login service. The constructor runs via init() into
 * the static instance. It registers the install when no stored id and secret exist, then logs in,
 * first with a refresh token and otherwise as a guest, throttled by a shared Timer. Stored keys
 * get a _DEV suffix in a development environment, so each environment keeps separate values. A
 * server reply saying the account was not found triggers forceCleanInstall(), which blanks the
 * stored values, registers again and logs in as a guest.
 */
package ssp;

import android.annotation.SuppressLint;
import android.util.Log;

import common.Timer;

import engine.SSActivity;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class SspAccount extends SspLoginService {
	private static final String SERVICE_NAME = "Account";
	private static final String dbPropertyInstallSecret = "SSU_installSecret" + (SspConfig.isDevelopmentEnvironment() ? "_DEV" : "");
	private static final String dbPropertySAGID = "SSU_SAGID" + (SspConfig.isDevelopmentEnvironment() ? "_DEV" : "");
	private static final String dbPropertySalt = "SSU_Salt" + (SspConfig.isDevelopmentEnvironment() ? "_DEV" : "");

	public static SspAccount instance;
	private static Timer attempt;
	/**
	 * The minimum gap, in seconds, that the constructor enforces between two login attempts.
	 */
	private static final int secondsBetweenTwoLoginAttempts = 5;

	private static final String ERROR_ACCOUNT_NOT_FOUND = "account not found";

	public static void init() {

		instance = new SspAccount();
	}

	@Override
	public void logout() {
		// Logging out falls straight back to a guest session that uses the stored id and secret.
		super.logout();
		loginAsGuest(getSAGID(), getInstallSecret());
	}

	private SspAccount() {
		super(SERVICE_NAME, "https://usernames.studio.example/login/accounts", false);

		// Nothing happens without a non-blank friend code and game id.
		if (getFriendcode() != null && !getFriendcode().trim().equals("") && getGameId() != null && !getGameId().trim().equals("")) {
			if (isRegistered() && isLoggedIn()) {

				l("Already logged in");

			} else {

				// allow at most one attempt per few seconds

				if (attempt == null || attempt.getProgressSeconds() >= secondsBetweenTwoLoginAttempts) {
					// A new Timer marks this attempt. If the first attempt starts at 0 s, a
					// construction at 3 s returns early, while one at 6 s proceeds.
					attempt = new Timer();
				} else {
					return;
				}

				// only ask for registration if not done yet

				if (!isRegistered()) {

					// Registration stores the id and the secret, so isRegistered() below reflects
					// whether it succeeded.
					registerInstall();
				}

				// only ask for guest login if not done yet

				if (isRegistered() && !isLoggedIn()) {

					// first attempt to log in with refresh_token (if available)

					if (!super.loginWithRefreshToken()) {

						// try to log in as guest automatically if login with refresh_token didn't start
						
						super.loginAsGuest(getSAGID(), getInstallSecret());
					}
				}
			}
		}
	}

	@Override
	protected boolean handleResponse(JSONArray data) {

		boolean result = true;

		String message = getString(data, "message");
		// The message is matched case-insensitively anywhere in its text.
		if (message != null && message.toLowerCase().contains(ERROR_ACCOUNT_NOT_FOUND.toLowerCase())) {

			Log.e(SspAccount.class.getSimpleName(), "invalid username or password, clearing all SSP variables");
			forceCleanInstall();

			result = false;
		} else {

			// Otherwise the reply counts as success, and only non-blank username and sauid values
			// overwrite the stored ones.
			String username = getString(data, "username");
			if (username != null && !username.trim().equals("")) {
				setUsername(username);
			}

			String sauid = getString(data, "sauid");
			if (sauid != null && !sauid.trim().equals("")) {
				setSAUID(sauid);
			}
		}

		return result;
	}

	public String getSAGID() {
		return SSActivity.dcm.getGameStateProperty(dbPropertySAGID, null);
	}

	public String getSalt() {
		// The salt is generated once as a random UUID and persisted. Later calls return the same
		// value until forceCleanInstall() blanks it.
		String result = SSActivity.dcm.getGameStateProperty(dbPropertySalt);
		if (result == null || result.trim().equals("")) {
			result = UUID.randomUUID().toString();
			SSActivity.dcm.setGameStateProperty(dbPropertySalt, result);
		}
		return result;
	}

	public String getInstallSecret() {
		return SSActivity.dcm.getGameStateProperty(dbPropertyInstallSecret, null);
	}

	public String getFriendcode() {
		return SSActivity.game.getUserKey();
	}

	@Override
	public void loggedInSuccessfullyWithSspName(String sspUsername) {

		l("loggedInSuccessfullyWithSspName");

		setUsername(sspUsername);

		String body = "{ "
				+ "\"install_secret\": \"" + getInstallSecret() + "\" "
				+ " }";
		String apiResponse;
		try {
			// Links this install to the logged-in account, sending the install secret in the body
			// and the access token as a query parameter.
			apiResponse = getApiResponseWithJSON("https://usernames.studio.example/installs/link/" + getSAGID() + "?access_token=" + getAccessToken(), body);
			if (apiResponse != null) {
				JSONObject rec = toJSONArray(apiResponse).getJSONObject(0);

				// The account id comes from the first present key among accountUuid, sauId and
				// sauid, and a blank value is not stored.
				String sauId = rec.optString("accountUuid", null);
				if (sauId == null) {

					sauId = rec.optString("sauId", null);
				}
				if (sauId == null) {
					sauId = rec.optString("sauid", null);
				}

				if (sauId != null && !sauId.equals("")) {
					setSAUID(sauId);
				}
			}
		} catch (Exception e) {
			// Any network or JSON failure is only printed, and the username set above stays.
			e.printStackTrace();
		}

	}

	public boolean isRegistered() {
		// Both the id and the secret must be non-blank. After forceCleanInstall() blanks them,
		// this returns false until registerInstall() succeeds.
		return getSAGID() != null && !getSAGID().trim().equals("") && getInstallSecret() != null && !getInstallSecret().trim().equals("");
	}

	protected boolean registerInstall() {
		l("Calling registerInstall()");
		boolean result = false;
		String body = "{\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t  \"legacyFacebookId\": \"\"\t\t\t, \"legacyFriendCode\": \"" + getFriendcode()
				+ "\"\t\t\t, \"gameId\": \"" + getGameId()
				+ "\"\t\t\t\t\t\t, \"deviceVendorId\": \"" + getSADID()
				+ "\"\t\t\t\t, \"deviceInfo\": {\t\t\t\t\t\t\t\t\t\t\t\t\t  \"deviceType\": \"" + getDeviceName()
				+ "\"\t\t\t\t\t\t, \"deviceHardware\": \"" + getDeviceHardware()
				+ "\"\t\t\t\t, \"deviceOs\": \"" + android.os.Build.VERSION.SDK_INT
				+ "\"\t\t\t\t\t, \"devicePlatform\": \"Android\"\t\t\t\t\t\t  }\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t}";

		String apiResponse;
		try {
			apiResponse = getApiResponseWithJSON("https://usernames.studio.example/installs", body);

			if (apiResponse != null) {
				JSONObject rec = toJSONArray(apiResponse).getJSONObject(0);

				// getString throws when a key is missing, and the catch turns that into a false
				// result. Both values are saved only when both are non-blank.
				String sagId = rec.getString("sagId");
				String installSecret = rec.getString("secret");

				if (sagId != null && !sagId.trim().equals("") && installSecret != null && !installSecret.trim().equals("")) {
					SSActivity.dcm.setGameStateProperty(dbPropertySAGID, sagId);
					SSActivity.dcm.setGameStateProperty(dbPropertyInstallSecret, installSecret);

					result = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public String getSADID() {
		// Concatenates each non-null Build field, adds SERIAL from API 9 on, and passes the whole
		// string to SSActivity.md5.
		String fullHash = "";

		if (android.os.Build.BOARD != null) {
			fullHash += android.os.Build.BOARD;
		}
		if (android.os.Build.BRAND != null) {
			fullHash += android.os.Build.BRAND;
		}
		if (android.os.Build.CPU_ABI != null) {
			fullHash += android.os.Build.CPU_ABI;
		}
		if (android.os.Build.DEVICE != null) {
			fullHash += android.os.Build.DEVICE;
		}
		if (android.os.Build.DISPLAY != null) {
			fullHash += android.os.Build.DISPLAY;
		}
		if (android.os.Build.FINGERPRINT != null) {
			fullHash += android.os.Build.FINGERPRINT;
		}
		if (android.os.Build.HOST != null) {
			fullHash += android.os.Build.HOST;
		}
		if (android.os.Build.ID != null) {
			fullHash += android.os.Build.ID;
		}
		if (android.os.Build.MANUFACTURER != null) {
			fullHash += android.os.Build.MANUFACTURER;
		}
		if (android.os.Build.MODEL != null) {
			fullHash += android.os.Build.MODEL;
		}
		if (android.os.Build.PRODUCT != null) {
			fullHash += android.os.Build.PRODUCT;
		}
		if (android.os.Build.TAGS != null) {
			fullHash += android.os.Build.TAGS;
		}
		if (android.os.Build.TYPE != null) {
			fullHash += android.os.Build.TYPE;
		}
		if (android.os.Build.USER != null) {
			fullHash += android.os.Build.USER;
		}

		if (android.os.Build.VERSION.SDK_INT >= 9) {
			fullHash += android.os.Build.SERIAL;
		}

		return (fullHash == null) ? "" : SSActivity.md5(fullHash);
	}

	@Override
	protected void forceCleanInstall() {
		l("Calling forceCleanInstall()");
		// Blanks the stored values after the base reset, then registers again and logs in as a
		// guest with whatever registerInstall() stored.
		super.forceCleanInstall();
		SSActivity.dcm.setGameStateProperty(dbPropertySAGID, "");
		SSActivity.dcm.setGameStateProperty(dbPropertyInstallSecret, "");
		SSActivity.dcm.setGameStateProperty(dbPropertySalt, "");

		registerInstall();
		loginAsGuest(getSAGID(), getInstallSecret());
	}

	public static String getDeviceHardware() {
		// Board and display build id separated by a space, sent as deviceHardware during
		// registration.
		return android.os.Build.BOARD + " " + android.os.Build.DISPLAY;
	}

	public static String getDeviceName() {
		// Manufacturer, model and device separated by spaces, sent as deviceType during
		// registration.
		return android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL + " " + android.os.Build.DEVICE;

	}

}
