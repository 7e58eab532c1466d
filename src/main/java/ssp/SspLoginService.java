/*
 * Keeps an OAuth-style login session for one named service, storing tokens through SSActivity.dcm
 * game-state properties and talking to a token endpoint with form-encoded POSTs. Guest login
 * (loginAsGuest) or a stored refresh token comes first, and player login (loginAsSspPlayer) needs
 * that session unless sspUsersOnly is set. Every token-producing path goes through login(), which
 * stores or clears the tokens. createUsername then uses the stored access token to register an
 * account and saves the returned SAUID and username. The stored properties are the shared state:
 * most methods re-read them rather than trust the fields.
 */
package ssp;

import android.annotation.SuppressLint;
import android.util.Log;

import com.soldarix.sslib.R;

import common.F;

import engine.SSActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a service that you can use for your API endpoint.
*/
@SuppressLint("DefaultLocale")
public class SspLoginService {
	/**
	 * Username and SAUID keys get only the "_DEV" suffix in development, so they are shared by
	 * every service instance, unlike the token keys, which also get dbPropertySuffix.
	 */
	private static final String dbPropertyUsername = "SSU_Username"+(SspConfig.isDevelopmentEnvironment()?"_DEV":"");
	private static final String dbPropertySAUID = "SSU_SAUID"+(SspConfig.isDevelopmentEnvironment()?"_DEV":"");
	
	/**
	 * Token keys are always used with dbPropertySuffix appended; for a service named "Chat" in
	 * development the access token key becomes "SSU_AccessToken_DEV_Chat", so each service keeps
	 * its own tokens.
	 */
	private static final String dbPropertyRefreshToken = "SSU_RefreshToken"+(SspConfig.isDevelopmentEnvironment()?"_DEV":"");
	private static final String dbPropertyAccessToken = "SSU_AccessToken"+(SspConfig.isDevelopmentEnvironment()?"_DEV":"");
	private static final String dbPropertyExpiresIn = "SSU_ExpiresIn"+(SspConfig.isDevelopmentEnvironment()?"_DEV":"");
	private static final String dbPropertyTimestamp = "SSU_Timestamp"+(SspConfig.isDevelopmentEnvironment()?"_DEV":"");
	
	/**
	 * Cached copies of the last loaded or received token values; the stored properties stay
	 * authoritative, and logout resets these to null.
	 */
	private String accessToken;
	private Long accessTokenExpirationSeconds;
	private Long accessTokenTimestamp;
	private String refreshToken;
	
	/**
	 * When true, player login is tried without first needing a valid guest or refresh-token
	 * session.
	 */
	private boolean sspUsersOnly;
	
	private String serviceName;
	private String dbPropertySuffix;
	private String serverUrl;
	
	/**
	 * The service name both suffixes the token keys and forms the log tag, so two instances with
	 * the same name share tokens.
	 */
	public SspLoginService(String sspServiceName, String serverUrl, boolean sspUsersOnly) {
		this.dbPropertySuffix = "_"+sspServiceName;
		this.serviceName = sspServiceName;
		this.serverUrl = serverUrl;
		this.sspUsersOnly = sspUsersOnly;
	}
	
	
    public String getGameId() { // SSP App ID
    	return SSActivity.getSsuGameId();
    }
    
    /**
     * Decided from the stored username alone; no token is checked, so this can be true while
     * isLoggedIn is false.
     */
    public boolean isLoggedInAsSsp() {
    	return(getUsername()!=null && !"".equals(getUsername().trim()));
    }
    
    public void setUsername(String username) {
    	l("setUsername: "+username);
    	SSActivity.dcm.setGameStateProperty(dbPropertyUsername, username);
    }
    
    public String getUsername() {
    	return(SSActivity.dcm.getGameStateProperty(dbPropertyUsername, null));
    }    
    
    public void setSAUID(String sauid) {
    	l("setSAUID: "+sauid);
    	SSActivity.dcm.setGameStateProperty(dbPropertySAUID, sauid);
    }
    
    public String getSAUID() {
    	return(SSActivity.dcm.getGameStateProperty(dbPropertySAUID, null));
    }    
    
    /**
     * Returns the stored value with no expiry check; an empty string after logout or a failed
     * login.
     */
    public String getAccessToken() {
    	return(SSActivity.dcm.getGameStateProperty(dbPropertyAccessToken+dbPropertySuffix, null));
    }
    
    /**
     * Reloads token, lifetime and timestamp into the fields, with missing values read as 0. With
     * expires_in 3600 the token counts as valid only while F.getSecondsDiff between the stored
     * timestamp and now is below 3570, so renewal starts 30 seconds early.
     */
    private boolean hasValidAccessToken() {
    	final long renewalSeconds = 30;
    	accessToken = SSActivity.dcm.getGameStateProperty(dbPropertyAccessToken+dbPropertySuffix, null);
    	accessTokenExpirationSeconds = F.toLong(SSActivity.dcm.getGameStateProperty(dbPropertyExpiresIn+dbPropertySuffix, null), 0);
    	accessTokenTimestamp = F.toLong(SSActivity.dcm.getGameStateProperty(dbPropertyTimestamp+dbPropertySuffix, null), 0);

    	long now = F.getYYYYMMDDHHSS();
    	return(accessToken!=null && !"".equals(accessToken.trim()) && accessTokenExpirationSeconds > 0 && accessTokenTimestamp > 0 && F.getSecondsDiff(accessTokenTimestamp, now) < (accessTokenExpirationSeconds-renewalSeconds));
    }
    
    
    /**
     * May make a network request: an invalid token triggers a refresh, and the second check
     * re-reads whatever the refresh stored.
     */
    public boolean isLoggedIn() {
    	if (!hasValidAccessToken()) {
        	loginWithRefreshToken();
    	}
    	
    	return(hasValidAccessToken());
    }            
	
	/**
	 * Clears this service's tokens and the shared username but leaves the SAUID in place.
	 */
	public void logout() {
		SSActivity.dcm.setGameStateProperty(dbPropertyRefreshToken+dbPropertySuffix, "");
    	SSActivity.dcm.setGameStateProperty(dbPropertyAccessToken+dbPropertySuffix, "");
    	SSActivity.dcm.setGameStateProperty(dbPropertyExpiresIn+dbPropertySuffix, "");
    	SSActivity.dcm.setGameStateProperty(dbPropertyTimestamp+dbPropertySuffix, "");
    	
    	setUsername("");
    	
		this.refreshToken = null;
		this.accessToken = null;
		this.accessTokenExpirationSeconds = null;
		this.accessTokenTimestamp = null;
	}
	
    /**
     * With no stored refresh token, no request is made and the method falls through to the failure
     * branch, which stores an empty refresh token.
     */
    public boolean loginWithRefreshToken() {
    	boolean success = false;
    	
		refreshToken = SSActivity.dcm.getGameStateProperty(dbPropertyRefreshToken+dbPropertySuffix, null);
    	
    	JSONArray data = null;
		if (refreshToken!=null && !"".equals(refreshToken.trim())) {
    		l("loginWithRefreshToken");
			
			ArrayList<NameValuePair> nvp = new ArrayList<NameValuePair>();
   			nvp.add(new BasicNameValuePair("refresh_token", refreshToken));
			nvp.add(new BasicNameValuePair("grant_type", "refresh_token"));
			nvp.add(new BasicNameValuePair("scope", "read-write"));    			
    		
    		data = login(nvp);
    	}
		
    	// Success needs only a refresh_token in the response; if access_token or expires_in is
    	// absent, nothing is stored here and the method still returns true.
    	if (data != null && getString(data, "refresh_token")!=null) {
    		if (getString(data, "access_token")!=null && getString(data, "expires_in")!=null) {
	    		refreshToken = getString(data, "refresh_token");
	    		accessToken = getString(data, "access_token");
	    		accessTokenExpirationSeconds = getLong(data, "expires_in");
	    		// The fresh timestamp is stored again after login() has already stored one, so the
	    		// expiry window counts from this moment.
	    		accessTokenTimestamp = F.getYYYYMMDDHHSS();
	    		
	    		SSActivity.dcm.setGameStateProperty(dbPropertyRefreshToken+dbPropertySuffix, refreshToken);
	    		SSActivity.dcm.setGameStateProperty(dbPropertyAccessToken+dbPropertySuffix, accessToken);
	    		SSActivity.dcm.setGameStateProperty(dbPropertyExpiresIn+dbPropertySuffix, accessTokenExpirationSeconds);
	    		SSActivity.dcm.setGameStateProperty(dbPropertyTimestamp+dbPropertySuffix, accessTokenTimestamp);
    		}
    		
    		success = true;
    	} else {
    		l("loginWithRefreshToken failed");
    		
    		SSActivity.dcm.setGameStateProperty(dbPropertyRefreshToken+dbPropertySuffix, "");
    		success = false;
    	}
    	
    	return(success);
    }    
    
    
    /**
     * Returns null on success, or a localized message; empty input is rejected before any request,
     * username first.
     */
    public String loginWithUsernameAndPassword(String username, String password) {
		l("loginWithUsernameAndPassword");
		
		String errorMessage = null;
		if (username!=null && !"".equals(username.trim()) ) {
			if (password!=null && !"".equals(password.trim()) ) {
				boolean ok = loginAsSspPlayer(username, password);
				if (!ok) {
					errorMessage = SSActivity.instance.getApplicationContext().getString(R.string.SSP_INVALID_USERNAME_OR_PASSWORD);
				}
			} else {
				errorMessage = SSActivity.instance.getApplicationContext().getString(R.string.SSP_PASSWORD_EMPTY);
			}
		} else {
			errorMessage = SSActivity.instance.getApplicationContext().getString(R.string.SSP_USERNAME_EMPTY);
		}
		
		return(errorMessage);
    }
    
    
    /**
     * The final success flag ignores the first assignment; it is set from either the pre-check or
     * the response.
     */
    public boolean loginAsSspPlayer(String sspUsername, String sspPassword) {
    	boolean success = true;
    	
		l("loginAsSspPlayer");
		
		// Without sspUsersOnly, a guest or refreshed session must exist first; isLoggedIn may
		// itself refresh over the network.
		if (sspUsersOnly || isLoggedIn()) {
			this.accessToken = SSActivity.dcm.getGameStateProperty(dbPropertyAccessToken+dbPropertySuffix, null);    	
			this.accessTokenExpirationSeconds = F.toLong(SSActivity.dcm.getGameStateProperty(dbPropertyExpiresIn+dbPropertySuffix, null), 0);
			this.accessTokenTimestamp = F.toLong(SSActivity.dcm.getGameStateProperty(dbPropertyTimestamp+dbPropertySuffix, null), 0);
			
			JSONArray data = null;
			// Blank username or password leaves data null, so the method returns false without a
			// request.
			if (sspUsername!=null && !"".equals(sspUsername.trim()) ) {
				if (sspPassword!=null && !"".equals(sspPassword.trim()) ) {
	    			ArrayList<NameValuePair> nvp = new ArrayList<NameValuePair>();
	    			nvp.add(new BasicNameValuePair("username", sspUsername));
        			nvp.add(new BasicNameValuePair("password", sspPassword));
        			nvp.add(new BasicNameValuePair("grant_type", "password"));
        			nvp.add(new BasicNameValuePair("scope", "read-write"));
        			
        			data = login(nvp);
				}
			}
	    	
	    	// Through login(), a response with expires_in above 0 replaces the stored session
	    	// tokens with the player's. A rejected response clears them, so a failed player login
	    	// also drops the guest session.
	    	if (data != null && getString(data, "access_token")!=null) {
	    		success = true;
	    		
	    		loggedInSuccessfullyWithSspName(sspUsername);
	    	} else {
	    		success = false;
	    	}
		} else {
			success = false;
			l("login first as guest");
		}
    	
    	return(success);
    }
    
    
    /**
     * Empty hook called after a successful player login; subclasses can override it to react to
     * the name.
     */
    public void loggedInSuccessfullyWithSspName(String username) {
    	
    }
    
    
    /**
     * A stored refresh token is tried first; only when it fails are the install credentials sent
     * as a password grant.
     */
    public boolean loginAsGuest(String gameInstallId, String sagInstallSecret) {
    	boolean success = true;
    	
    	if (loginWithRefreshToken()) {
    		success = true;
    	} else {
    		this.refreshToken = SSActivity.dcm.getGameStateProperty(dbPropertyRefreshToken+dbPropertySuffix, null);
    		this.accessToken = SSActivity.dcm.getGameStateProperty(dbPropertyAccessToken+dbPropertySuffix, null);    	
    		this.accessTokenExpirationSeconds = F.toLong(SSActivity.dcm.getGameStateProperty(dbPropertyExpiresIn+dbPropertySuffix, null), 0);
    		this.accessTokenTimestamp = F.toLong(SSActivity.dcm.getGameStateProperty(dbPropertyTimestamp+dbPropertySuffix, null), 0);
    		
    		ArrayList<NameValuePair> nvp = new ArrayList<NameValuePair>();
    		nvp.add(new BasicNameValuePair("username", gameInstallId));
			nvp.add(new BasicNameValuePair("password", sagInstallSecret));
			nvp.add(new BasicNameValuePair("grant_type", "password"));
			nvp.add(new BasicNameValuePair("scope", "read-write"));
			
			JSONArray data = login(nvp);
			
			// Success depends on handleResponse, which returns true in this class, so any parsed
			// response counts unless a subclass checks more.
			if (data != null && handleResponse(data)) {
				l("loginAsGuest: success");
			} else {
				l("loginAsGuest: failed");
				success = false;
			}
    	}
    	
    	return(success);
    }
    
    /**
     * Returns the parsed response whatever its content, so callers inspect fields themselves.
     * Tokens and a new timestamp are stored only when expires_in is above 0 and the message does
     * not contain "Invalid token", matched case-insensitively; otherwise all four token properties
     * are emptied.
     */
    private JSONArray login(ArrayList<NameValuePair> nvp) {
    	l("login");
    	JSONArray data = null;
    	try {
			String dataStr = getApiResponse(serverUrl, nvp);
			data = SspLoginService.toJSONArray(dataStr);
			
			String msg = getString(data, "message");
			// If expires_in is absent this is null, and the comparison below throws on unboxing.
			// The catch then leaves the stored tokens untouched while data is still returned.
			Long expiresIn = getLong(data, "expires_in");
			if (expiresIn>0 && (msg==null || !msg.toLowerCase().contains(ERROR_INVALID_TOKEN.toLowerCase()))) {
				this.accessToken = getString(data, "access_token");
                this.refreshToken = getString(data, "refresh_token");
                this.accessTokenExpirationSeconds = expiresIn;
				
				SSActivity.dcm.setGameStateProperty(dbPropertyRefreshToken+dbPropertySuffix, this.refreshToken);
				SSActivity.dcm.setGameStateProperty(dbPropertyAccessToken+dbPropertySuffix, this.accessToken);
				SSActivity.dcm.setGameStateProperty(dbPropertyExpiresIn+dbPropertySuffix, this.accessTokenExpirationSeconds);
				SSActivity.dcm.setGameStateProperty(dbPropertyTimestamp+dbPropertySuffix, Long.valueOf(F.getYYYYMMDDHHSS()));
			} else {
				this.accessToken = null;
                this.refreshToken = null;
				
				SSActivity.dcm.setGameStateProperty(dbPropertyRefreshToken+dbPropertySuffix, "");
		    	SSActivity.dcm.setGameStateProperty(dbPropertyAccessToken+dbPropertySuffix, "");
		    	SSActivity.dcm.setGameStateProperty(dbPropertyExpiresIn+dbPropertySuffix, "");
				SSActivity.dcm.setGameStateProperty(dbPropertyTimestamp+dbPropertySuffix, "");
			}
    	} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	return(data);
    }
    
    
    /**
     * Returns null on success or when the credentials already log in as an existing player;
     * otherwise it returns a localized error.
     */
    public String createUsername(String sspUsername, String sspPassword) {
		String errorMessage = null;
    	l("createUsername");
		
		if (loginAsSspPlayer(sspUsername, sspPassword)) {
    		l("loginAsSspPlayer == true");
    	} else {
    		String sagInstallAccessToken = getAccessToken();
    		// Account creation is authorized with the token from a prior guest login, so without
    		// one it stops with a generic error.
    		if (sagInstallAccessToken == null || "".equals(sagInstallAccessToken.trim())) {
    			l("accessToken == null");
    			errorMessage = SSActivity.instance.getApplicationContext().getString(R.string.SSP_ERROR);
    		} else {
    			// Values are quoted and escaped so they cannot break the JSON body
    			String json = "{\t\t\t\t\t\t\t\t\t\t\t  " +
    							"\"username\": "+JSONObject.quote(sspUsername) +
    							"\t\t, \"password\": "+JSONObject.quote(sspPassword) +
    							"\t\t, \"aweberSubscription\": false" +
    							"\t\t}";
    			
    			// The access token travels in the query string; getApiResponseWithJSON adds app
    			// and v after it with "&".
    			String apiUrl = "https://usernames.gamestudio.example/accounts?access_token="+sagInstallAccessToken;
    			try {
    				String dataStr = getApiResponseWithJSON(apiUrl, json);
    				if (dataStr == null) {
    					l("getApiResponseWithJSON == null");
    					errorMessage = SSActivity.instance.getApplicationContext().getString(R.string.SSP_ERROR);
    				} else {
    					JSONArray data = SspLoginService.toJSONArray(dataStr);
    					
    					String msg = getString(data, "message");
    					// The install id is tied to an account already, so identity and tokens are
    					// wiped and creation is retried. The retry starts with no stored access
    					// token, so it ends with SSP_ERROR unless its nested loginAsSspPlayer
    					// succeeds or stores a new token.
    					if (msg != null && msg.toLowerCase().contains(ERROR_SAGID_IN_USE.toLowerCase())) {
    						forceCleanInstall();
    						errorMessage = createUsername(sspUsername, sspPassword);
    					} else if (msg != null && msg.toLowerCase().contains(ERROR_DUPLICATE_USER.toLowerCase())) { 
    						errorMessage = SSActivity.instance.getApplicationContext().getString(R.string.SSP_DUPLICATE_USER);
    					} else {
	        				String sauId = getString(data, "sauId");
		    				if (sauId!=null && !"".equals(sauId.trim())) {
		    					// The username saved is the one the server returns, which may
		    					// differ from what was submitted.
		    					sspUsername = getString(data, "username");
		    					if (sspUsername!=null && !"".equals(sspUsername.trim())) {
		    						setSAUID(sauId);
		    						setUsername(sspUsername);
		                        } else {
		                        	l("sspUsername == null");
									errorMessage = SSActivity.instance.getApplicationContext().getString(R.string.SSP_ERROR);
		                        }
		    				} else {
                            	l("sauId == null");
								errorMessage = SSActivity.instance.getApplicationContext().getString(R.string.SSP_ERROR);
		    				}
	        			}
		    		}
    			} catch (Exception e) {
					e.printStackTrace();
					errorMessage = SSActivity.instance.getApplicationContext().getString(R.string.SSP_ERROR);
				}
    		}
    	}
		
		
		return(errorMessage);
	}
    
    
    /**
     * Hook for subclasses to inspect a guest-login response; returning false makes loginAsGuest
     * report failure.
     */
    protected boolean handleResponse(JSONArray response) {
    	return(true);
    }
    
    
	/**
	 * Each is matched as a case-insensitive substring of the server's "message" field.
	 */
	private static final String ERROR_DUPLICATE_USER = "Duplicate user name";
    private static final String ERROR_INVALID_TOKEN = "Invalid token";
    private static final String ERROR_SAGID_IN_USE = "SAGID already bound to an account";
    
    /**
     * JSONArray helpers
     */
    protected String getString(JSONArray array, String property) {
    	// Returns the value from the first element holding the key, or null. A null array or an
    	// element that is not an object throws inside the try and gives null, unless a match came
    	// earlier.
    	String value = null;
    	try {
    		for (int i=0; i<array.length(); i++) {
    			JSONObject o = array.getJSONObject(i);
    			if (o.has(property)) {
    				value = o.getString(property);
    				break;
    			}
    		}
    	} catch (Exception e) {
			e.printStackTrace();
		}
    	return(value);
    }
    
    /**
     * Same search as getString, but numeric. A value that cannot be read as a long throws and
     * yields null, which callers that unbox must handle.
     */
    protected Long getLong(JSONArray array, String property) {
    	Long value = null;
    	try {
    		for (int i=0; i<array.length(); i++) {
    			JSONObject o = array.getJSONObject(i);
    			if (o.has(property)) {
    				value = o.getLong(property);
    				break;
    			}
    		}
    	} catch (Exception e) {
			e.printStackTrace();
		}
    	return(value);
    }

    /**
     * A single object such as {"a":1} becomes [{"a":1}], so callers can search one shape. The
     * input is wrapped only when it neither starts with "[" nor ends with "]". An empty string
     * becomes "[]", an empty array, while null or unparseable input returns null.
     */
    protected static JSONArray toJSONArray(String str) {
		JSONArray data = null;
		if (str != null) {
			str = str.trim();
			String json = str;
    		// If it is not an array, then wrap it in an array
    		if (!json.startsWith("[") && !json.endsWith("]")) {
    			json = '['+json+']';
    		}
    		try {
    			data = new JSONArray(json);
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    	}
		return(data);
	}

    
	/**
     * API calls
     */
    protected String getApiResponseWithJSON(String apiUrl, String json) throws UnsupportedEncodingException {
    	// A "?" is always present after this, so the substring below never gets -1 from indexOf.
    	apiUrl += (apiUrl.contains("?") ? "&" : "?") + "app="+SSActivity.getSsuGameId()+"&v="+SSActivity.getVersion();
    	// The query and the body may carry credentials, so only the path is logged
    	l("Calling URL: "+apiUrl.substring(0, apiUrl.indexOf('?')));

    	HttpPost httpPost = new HttpPost(apiUrl);
    	StringEntity entity = new StringEntity(json, "UTF-8");		
    	httpPost.setHeader("Content-type", "application/json");
    	httpPost.setEntity(entity);
    	
    	String response = getApiResponse(httpPost);
    	
    	return(response);
    }
    
    
    /**
     * The app and v pairs are added to the caller's list, so the list passed in grows by two
     * entries.
     */
    private String getApiResponse(String apiUrl, ArrayList<NameValuePair> nvp) throws UnsupportedEncodingException {
    	nvp.add(new BasicNameValuePair("app", SSActivity.getSsuGameId()));
    	nvp.add(new BasicNameValuePair("v", SSActivity.getVersion()));
    	
    	l("Calling URL: "+apiUrl);

    	HttpPost httpPost = new HttpPost(apiUrl);
    	httpPost.setEntity(new UrlEncodedFormEntity(nvp, "UTF-8"));
    	
    	String response = getApiResponse(httpPost);
    	
    	return(response);
    }
    
    
    /**
     * Each line gets a leading newline, so a non-empty response starts with "\n". Any failure
     * returns the empty string, or whatever was read before it, never null.
     */
    protected String getApiResponseGET(String apiUrl){
    	apiUrl += (apiUrl.contains("?") ? "&" : "?") + "app="+SSActivity.getSsuGameId()+"&v="+SSActivity.getVersion();
    	l("Calling URL: " + apiUrl);
    	
    	String response = "";
    	BufferedReader in = null;
        try {
            URL url = new URL(apiUrl);
            in = new BufferedReader(new InputStreamReader(url.openStream()));
     
            String inputLine;
            while ((inputLine = in.readLine()) != null) {
            	response += "\n"+inputLine;
            }
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            if (in != null) {
                try { in.close(); } catch (IOException e) { e.printStackTrace(); }
            }
        }
    	
    	return(response);
    }
    
    
    /**
     * Returns the trimmed body with lines joined without separators, or null if the request
     * throws. The status code is only logged, so error responses are returned like any other body,
     * and the connection manager is shut down on every path.
     */
    private String getApiResponse(HttpPost post) {
    	int timeoutConnection = 60000;
    	int timeoutSocket = 60000;
    	
    	HttpParams httpParameters = new BasicHttpParams();
    	HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
    	HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

    	String content = null;
    	DefaultHttpClient client = new DefaultHttpClient(httpParameters);
    	try {
    		HttpResponse httpResponse = client.execute(post);
    		if (httpResponse!=null) {
    			int httpStatus = httpResponse.getStatusLine().getStatusCode();

    			InputStream responseStream = httpResponse.getEntity().getContent();
    			if (responseStream!=null) {
    				InputStreamReader reader = new InputStreamReader(responseStream);
    				if (reader != null) {
    					BufferedReader responseReader = new BufferedReader(reader);
    					StringBuilder responseStringBuilder = new StringBuilder();

    					try {
    						String cur;
    						while ((cur = responseReader.readLine()) != null) {
    							responseStringBuilder.append(cur);
				    		}
    					} catch (IOException e) {
    						e.printStackTrace();
    					}
			    	    
    					content = responseStringBuilder.toString();
    					content = content.trim();
    					
    					l("  --> HTTP STATUS CODE: "+httpStatus);
			    	    try {
			    	    	l("  --> SERVER JSON RESPONSE: ");
			            	// Unparseable content makes data null, so data.length() throws and the
			            	// catch logs the raw content instead of the keys.
			            	JSONArray data = SspLoginService.toJSONArray(content);
			            	for (int i=0; i<data.length(); i++) {
			            		JSONObject obj = data.getJSONObject(i);
			            		Iterator<?> iter = obj.keys();
			            		while(iter.hasNext()) {
			            		    String key = (String)iter.next();
			            		    // Values are left out, they may hold tokens
			            		    l("  \t\t* "+key);
			            		}
			            	}
				    	} catch (Exception e) {
				    		l("  --> SERVER RESPONSE: "+content);
			    	    }
		    		}
    			}
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	} finally {
    		client.getConnectionManager().shutdown();
    	}
    	
    	return(content);
    }
    
    
    /**
     * Logs only in debuggable builds, tagged "SSP_" plus the service name.
     */
    protected void l(String str) {
    	if (SSActivity.isDebuggable() && str!=null) {
    		Log.i("SSP_"+serviceName, str);
    	}
    }
    
    
    /**
     * Unlike logout, this also clears the SAUID and the shared username, so the install starts
     * with no identity for any service.
     */
    protected void forceCleanInstall() {
    	SSActivity.dcm.setGameStateProperty(dbPropertyUsername, "");
    	SSActivity.dcm.setGameStateProperty(dbPropertySAUID, "");
    	
    	SSActivity.dcm.setGameStateProperty(dbPropertyRefreshToken+dbPropertySuffix, "");
    	SSActivity.dcm.setGameStateProperty(dbPropertyAccessToken+dbPropertySuffix, "");
    	SSActivity.dcm.setGameStateProperty(dbPropertyExpiresIn+dbPropertySuffix, "");
    	SSActivity.dcm.setGameStateProperty(dbPropertyTimestamp+dbPropertySuffix, "");
    }    
}
