/*
 * Keeps a game leaderboard: it posts the player's HMAC-signed score to a leaderboard server and
 * fetches pages of top scores, worldwide and for the player's country, caching each page on disk
 * for up to an hour. All state is static and shared; init or postScore creates the single
 * instance, whose login session authorizes every request. postScore records the player's score and
 * the ranks the server returns. The fetch methods use those ranks to add a short slice of the
 * board around the player, and they overwrite the player's own row with the latest known score.
 * Boards are sorted by primary then secondary score, and tied rows share a rank.
 */
package ssp;

import android.annotation.SuppressLint;

import common.Alert;
import common.F;

import engine.MetaData;
import engine.SSActivity;

import gui.SspLoginCreateAccount;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import managers.ApiManager;
import managers.ResourceManager;
import managers.WindowManager;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class SspGameLeaderboard extends SspLoginService {

   /**
    * Compared in getScoresFromServer against the seconds since a page was last fetched, so a
    * cached page lives for 60*60 = 3600 seconds.
    */
   private static final int CACHE_VALIDITY_MINUTES = 60;
   /**
    * Turns a rank into a page number; for example, rank 137 lands on page 7.
    */
   private static final int PAGE_SIZE_FROM_SERVER = 20; 
   private static final String SERVICE_NAME = "GLB";
   public static SspGameLeaderboard instance;
   private static ArrayList<Score> scoresGlobalCache;
   private static ArrayList<Score> scoresLocalCache;
   /**
    * Game-state key holding the last successfully posted score as "primary|secondary"; the
    * development environment uses a separate key.
    */
   private static final String dbPropertyGLBScore = "SSP_GLB_Score"+(SspConfig.isDevelopmentEnvironment() ? "_DEV" : "");
   /**
    * Set from the server's reply in postScore and cleared on logout; while null, no around-me
    * slice is built and the unchanged-score check cannot skip a post.
    */
   private static Integer myGlobalRanking = null; 
   private static Integer myLocalRanking = null;
   /**
    * Recorded on every postScore call that reaches that point, even when logged out, so
    * cleanUpScores can show the new score before the server has it.
    */
   private static Integer myPrimaryScore = null;
   private static Integer mySecondaryScore = null;
   /**
    * While set and not expired, further posts are skipped: 30 seconds after a success, 60 after an
    * exception.
    */
   private static Alert scoreAlert = null;
   private static boolean isLoading = true; 
   /**
    * One-shot flag: the next getScoresFromServer call bypasses the disk cache and clears it, so
    * only the first page fetched afterwards is refreshed.
    */
   private static boolean skipCache = false;
   /**
    * Limits the login popup to once per process.
    */
   private static boolean loginPopupShown = false;
   
   
   /**
    * Creates the instance and fetches both boards, up to ten server pages, before clearing
    * isLoading.
    */
   public static void init() {
      if (instance == null) instance = new SspGameLeaderboard();
      getGlobalHighScores();
      getLocalHighScores();
      isLoading = false;
   }
   
   public static boolean isLoadingComplete() {
      return !isLoading;
   }

   /**
    * If an account exists but this service has no session yet, logs in with the stored refresh
    * token.
    */
   private SspGameLeaderboard() {
      super(SERVICE_NAME, "https://leaderboards.example/login/leaderboards", true); 
      if (SspAccount.instance != null && !isLoggedIn()) {
         super.loginWithRefreshToken();
      }
   }
   
   /**
    * Dropping the ranks and the local score stops both the around-me slices and the overwrite of
    * the player's row.
    */
   @Override
   public void logout() {
      super.logout();
      myGlobalRanking = null;
      myLocalRanking = null;
      myPrimaryScore = null;
      mySecondaryScore = null;
   }

   /**
    * A zero primary score is ignored before anything else happens. An empty signature key returns
    * before the score is recorded.
    */
   public static void postScore(String signatureKey, int primaryScore, int secondaryScore) {

      if (primaryScore == 0) {
         if (instance != null) instance.l("primaryScore == 0");
         return;
      }
      
      if (instance == null) {
         instance = new SspGameLeaderboard();
      }
      
      if (signatureKey == null || signatureKey.trim().equals("")) {
         instance.l("signatureKey == empty");
         return;
      }
      
      
      myPrimaryScore = primaryScore;
      mySecondaryScore = secondaryScore;
     
      // When logged out nothing is posted; a logged-in SSP account that has played for at least a
      // minute gets the login form on the UI thread, and only when no other window is open.
      if (!instance.isLoggedIn()) {
         instance.l("!SspGameLeaderboard.isLoggedIn()");
         
         // show the login/createAccount popup once, after the user has played for at least a minute
         if (   
               SspAccount.instance != null &&
               SspAccount.instance.isLoggedInAsSsp() &&
               SSActivity.game.getMinutesPlayedInThisSession() >= 1 &&
               !loginPopupShown && !WindowManager.isAnyWindowVisible()
            ) {
            loginPopupShown = true;
            SSActivity.executeOnUiThread (new Runnable () {
               @Override
               public void run () {
                  SspLoginCreateAccount.showLoginForm(SspAccount.instance.getUsername());
               }
            });
         }
         
      } else if (scoreAlert == null || scoreAlert.isExpired()) {
         
         // no need to re-post an un-changed score
         String scoreAsString = primaryScore + "|" + secondaryScore;
         // The skip applies only while both ranks are known, so after logout or a restart the same
         // score is posted again to recover them.
         String currentScore = SSActivity.dcm.getGameStateProperty(dbPropertyGLBScore, null);
         if (myGlobalRanking != null &&
             myLocalRanking != null &&
             currentScore != null &&
             scoreAsString.equals(currentScore)) {
            instance.l("score hasn't changed");
            return;
         }
         
         
         // prep the signed data and the json string 
         String data = ""+String.valueOf(primaryScore)+String.valueOf(secondaryScore)+String.valueOf(0)+String.valueOf(0)+(ApiManager.isCheater() ? "1" : "0")+getCountryCode()+SspAccount.instance.getGameId()+SspAccount.instance.getSAGID()+"3";
         try { 
            String signature =null;
            signature = F.getRFC2104HMAC(data, signatureKey);

            // The tabs are whitespace only and do not change the parsed JSON.
            String json = "{";                                                     
            json += "\t\t\t\t\t\t\t\t\t\t\t  \"username\": \""+SspAccount.instance.getUsername()+"\"\t";
            json += "\t, \"sauid\": \""+SspAccount.instance.getSAUID()+"\"\t";
            json += "\t, \"sagid\": \""+SspAccount.instance.getSAGID()+"\"\t";
            json += "\t, \"gameUuid\": \""+SspAccount.instance.getGameId()+"\"\t";
            json += "\t, \"countryCode\": \""+getCountryCode()+"\"\t";
            json += "\t, \"primaryScore\": "+primaryScore+"\t";
            json += "\t, \"secondaryScore\": "+secondaryScore+"\t";
            json += "\t, \"tertiaryScore\": 0";
            json += "\t, \"quaternaryScore\": 0";
            json += "\t, \"isCheater\": "+(ApiManager.isCheater() ? "true" : "false");
            json += "\t, \"signature\": \""+signature+"\"\t";
            json += "}";
            
            // The access token travels as a query parameter.
            String url = "https://leaderboards.example/leaderboards/records"+"?access_token="+instance.getAccessToken();
            String response = instance.getApiResponseWithJSON(url, json);
            instance.l(response);
            
            // Success means some returned record carries the posted primary score; its gameRank
            // and countryRank become the player's ranks. If no record matches, nothing is stored
            // and scoreAlert stays as it was, so the next call posts again.
            JSONArray j = toJSONArray(response);
            if (j != null && j.length() > 0) {
               for (int i=0; i<j.length(); i++) {
                  JSONObject rec = j.getJSONObject(i);
                  if (rec.has("primaryScore") && rec.getInt("primaryScore") == primaryScore) {
                     instance.l("Posting score was a success!");
                     SSActivity.dcm.setGameStateProperty(dbPropertyGLBScore, scoreAsString);
                     myGlobalRanking = rec.getInt("gameRank");
                     myLocalRanking = rec.getInt("countryRank");
                     scoreAlert = Alert.setRelativeExpirationSeconds(30);
                  }
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
            scoreAlert = Alert.setRelativeExpirationSeconds(60);
         }
      }
   }
   
   
   @SuppressLint("UseSparseArrays")
   public static ArrayList<Score> getLocalHighScores() {
      return getLocalHighScores(1);
   }
   @SuppressLint("UseSparseArrays")
   private static ArrayList<Score> getLocalHighScores(int tries) {
      ArrayList<Score> result = new ArrayList<Score>();

      // cache the data if needed
      if (scoresLocalCache == null) {
         scoresLocalCache = new ArrayList<Score>(); 
      }
      // Fills the cache from pages 1 to 5, at most 100 rows at 20 per page, skipping empty pages.
      // An empty cache counts as unfilled, so a board with no rows is requested again on each
      // call.
      if (scoresLocalCache == null || scoresLocalCache.size() == 0) {
         ArrayList<Score> scores = new ArrayList<Score>();
         for (int i=1; i <= 5; i++) {
            ArrayList<Score> s = getScoresFromServer(i, getCountryCode());
            if (s != null && s.size() > 0) {
               scores.addAll(s); 
            }
         }
         scoresLocalCache = scores;
      }
      
      // get ready to return results
      result.addAll(cleanUpScores(scoresLocalCache, false));
      // Logged-out callers get only the top pages, with no retry.
      if (instance == null || !instance.isLoggedIn()) return result;
      ArrayList<Score> aroundMe = getScoresAroundMeLocal();
      if (aroundMe != null && aroundMe.size() > 0) {
         result.add(null);
         result.addAll(aroundMe);
      }
      
      // if the user is not present in the table, retry once without using the cache
      boolean found = false;
      for (Score s : result) {
         if (s != null && s.isMe()) found = true;
      }
      // If the player appears nowhere, the first call drops the memory cache, sets skipCache and
      // recurses once with tries = 2. The second result is returned whether or not the player is
      // found.
      if (!found && tries == 1) {
         skipCache = true;
         scoresLocalCache = null;
         result = getLocalHighScores(tries + 1);
      }
      
      return result;
   }

   @SuppressLint("UseSparseArrays")
   public static ArrayList<Score> getGlobalHighScores() {
      return getGlobalHighScores(1);
   }
   @SuppressLint("UseSparseArrays")
   private static ArrayList<Score> getGlobalHighScores(int tries) {
      ArrayList<Score> result = new ArrayList<Score>();

      // cache the data if needed
      if (scoresGlobalCache == null) {
         scoresGlobalCache = new ArrayList<Score>(); 
      }
      if (scoresGlobalCache == null || scoresGlobalCache.size() == 0) {
         ArrayList<Score> scores = new ArrayList<Score>();
         for (int i=1; i <= 5; i++) {
            ArrayList<Score> s = getScoresFromServer(i, null);
            if (s != null && s.size() > 0) {
               scores.addAll(s); 
            }
         }
         scoresGlobalCache = scores;
      }
      
      // get ready to return results
      result.addAll(cleanUpScores(scoresGlobalCache, true));
      if (instance == null || !instance.isLoggedIn()) return result;
      ArrayList<Score> aroundMe = getScoresAroundMeGlobal();
      if (aroundMe != null && aroundMe.size() > 0) {
         result.add(null);
         result.addAll(aroundMe);
      }
      
      
      // if the user is not present in the table, retry once without using the cache
      boolean found = false;
      for (Score s : result) {
         if (s != null && s.isMe()) found = true;
      }
      if (!found && tries == 1) {
         skipCache = true;
         scoresGlobalCache = null;
         result = getGlobalHighScores(tries + 1);
      }
      
      return result;
   }

   
   
   
   /**
    * Runs only for ranks above 100, since pages 1 to 5 already hold the top 100. The loop computes
    * the ceiling of rank / 20: for rank 137, seven subtractions take it from 137 to -3, giving
    * page 7 (ranks 121 to 140). The page is cleaned, then strip keeps up to five rows around the
    * player, or none if the player is not on it.
    */
   @SuppressLint("UseSparseArrays")
   private static ArrayList<Score> getScoresAroundMeGlobal() {
      if (myGlobalRanking == null || myGlobalRanking <= 100) {
         return null;
      }
      
      
      int pageNumber = 0;
      int ranking = myGlobalRanking;
      while (ranking > 0) {
         ranking -= PAGE_SIZE_FROM_SERVER;
         pageNumber++;
      }
      
      ArrayList<Score> scores = getScoresFromServer(pageNumber, null);
      scores = cleanUpScores(scores, true);
      scores = strip(scores);
   
      return scores;
   }
   
   
   
   @SuppressLint("UseSparseArrays")
   private static ArrayList<Score> getScoresAroundMeLocal() {
     
      if (myLocalRanking == null || myLocalRanking <= 100) {
         return null;
      }
      
      
      int pageNumber = 0;
      int ranking = myLocalRanking;
      while (ranking > 0) {
         ranking -= PAGE_SIZE_FROM_SERVER;
         pageNumber++;
      }
      
      ArrayList<Score> scores = getScoresFromServer(pageNumber, getCountryCode());
      scores = cleanUpScores(scores, false);
      scores = strip(scores);
   
      return scores;
      
   }
   
   
   
   
   
   @SuppressLint("DefaultLocale")
   private static ArrayList<Score> getScoresFromServer(int pagenumber, String countryCode) {

      // Page numbers below 1 become 1, and an empty country code means the worldwide board.
      if (pagenumber <= 0) pagenumber = 1;
      if (countryCode != null && countryCode.equals("")) countryCode = null;
      if (instance == null) instance = new SspGameLeaderboard();
      String cacheFile = SSActivity.instance.getApplicationInfo().dataDir.toString()+"/cache/"+SSActivity.getAppId()+"/"+"SspGameLeaderboard_"+(countryCode==null ? "global" : countryCode)+"_p"+pagenumber+(SspConfig.isDevelopmentEnvironment() ? "_DEV" : "");
      String json = ResourceManager.getFileContents(cacheFile); 
      String dpProperty = cacheFile+"_lastUpdateStamp";
      
      instance.l("cacheFile: "+cacheFile);
      
      
      
      long now = F.getYYYYMMDDHHSS();
      long lastServerCall = F.toLong(SSActivity.dcm.getGameStateProperty(dpProperty), 0); 
      long secondsSinceLastServerCall = F.getSecondsDiff(lastServerCall, now);

      if (skipCache || lastServerCall == 0 || secondsSinceLastServerCall > (CACHE_VALIDITY_MINUTES*60) || json == null || json.trim().equals("")) {
         skipCache = false;
         json = instance.getApiResponseGET("https://leaderboards.example/leaderboards/boards/"+instance.getGameId()+"/"+(countryCode==null ? "" : countryCode.toLowerCase()+"/")+pagenumber);
         ResourceManager.writeToFile(cacheFile, json);
         SSActivity.dcm.setGameStateProperty(dpProperty, now);
               
      }
      
      ArrayList<Score> scores = new ArrayList<Score>();
      try {
         
         JSONArray j = toJSONArray(json);

         for (int i=0; i<j.length(); i++) {
            JSONObject rec = j.getJSONObject(i);
            // Rows missing any of these four fields are skipped. sagid, countryCode and
            // countryRank are read strictly, so a row lacking one throws and ends the loop.
            if (rec.has("username") && rec.has("gameRank") && rec.has("primaryScore") && rec.has("secondaryScore")) {
               scores.add(new Score (
                        rec.getString("username"),
                        rec.getString("sagid"),
                        rec.getString("countryCode"),
                        rec.getInt("gameRank"),
                        rec.getInt("countryRank"),
                        rec.getInt("primaryScore"),
                        rec.getInt("secondaryScore")
                  ));
            }
         }
         
      } catch (Exception e) {
         e.printStackTrace();
      }
      return scores;
   }
   
   

   
   /**
    * Takes the last index holding the player and copies from two rows before it, up to five rows.
    * The player at index 10 gives rows 8 to 12; at index 1 it gives rows 0 to 4. If the player is
    * not found, the list is empty.
    */
   private static ArrayList<Score> strip (ArrayList<Score> scores) {
      ArrayList<Score> result = new ArrayList<Score>();
      Integer myPositon = null;
      for (int i=0; i<scores.size(); i++) {
         if (scores.get(i) != null && scores.get(i).isMe()) myPositon = i;
      }
      if (myPositon != null) {
         int startPosition = myPositon - 2;
         if (startPosition < 0) startPosition = 0;
         for (int i=startPosition; i<scores.size() && i < startPosition + 5; i++) {
            result.add(scores.get(i));
         }
      }
      return result;
   }
   /**
    * Sorts the given list in place, so cached lists are reordered too. Re-ranking starts from the
    * first sorted row's server rank, the game rank or the country rank. Each row takes its
    * position-based rank, but a row tied with the one before keeps the earlier rank: starting at
    * 1, rows 50|3, 50|3, 40|0 get 1, 1, 3. The result is written into gameRank for both boards.
    */
   private static ArrayList<Score> cleanUpScores(ArrayList<Score> scores, boolean isGlobal) {
      if (scores == null || scores.size() == 0) {
         return scores;
      }
      
      if (myPrimaryScore != null && mySecondaryScore != null) {
         
         // overwrite the user's own record with the locally known score so the board reflects it right away
         for (Score score : scores) {
            if (score.isMe()) {
               score.primaryScore = myPrimaryScore;
               score.secondaryScore = mySecondaryScore;
            }
         }
      }
      
      
      // sort the scores      
      Collections.sort(scores, comparator);

      // calculate ranking
      int i = isGlobal ? scores.get(0).gameRank : scores.get(0).countryRank;
      int rankToShow = i;
      String prev = null;
      for (Score score : scores) {
         String s = score.primaryScore+"|"+score.secondaryScore;
         if (prev != null && !s.equalsIgnoreCase(prev)) {
            rankToShow = i;
         }
         score.gameRank = rankToShow;
         i++;
         prev = s;
      }
      return scores;
   }

   /**
    * One board row; cleanUpScores changes its scores and gameRank after construction.
    */
   public static class Score {
      
      private String username;
      private String sagId;
      private String countrycode;
      private int gameRank;
      private int countryRank;
      private int primaryScore;
      private int secondaryScore;
      
      public Score(String username, String sagId, String countrycode, int gameRank, int countryRank, int primaryScore, int secondaryScore) {
         super();
         this.username = username;
         this.sagId = sagId;
         this.countrycode = countrycode;
         this.gameRank = gameRank;
         this.countryRank = countryRank;
         this.primaryScore = primaryScore;
         this.secondaryScore = secondaryScore;
      }
      public String getUsername() {
         return username;
      }
      public String getSagId() {
         return sagId;
      }
      public String getCountrycode() {
         return countrycode;
      }
      public int getGameRank() {
         return gameRank;
      }
      public int getCountryRank() {
         return countryRank;
      }
      public int getPrimaryScore() {
         return primaryScore;
      }
      public int getSecondaryScore() {
         return secondaryScore;
      }
      /**
       * True only when an account exists with non-null SAGID and username, and both match this row
       * case-insensitively.
       */
      public boolean isMe() {
          return 
          (
                (sagId != null && SspAccount.instance != null && SspAccount.instance.getSAGID() != null && SspAccount.instance.getUsername() != null) && 
                (sagId.equalsIgnoreCase(SspAccount.instance.getSAGID()) && username.equalsIgnoreCase(SspAccount.instance.getUsername()))
          );
      }
   }
   
   
   /**
    * Uses the device metadata code, trimmed and lowercased, or "us" when it is missing or blank.
    */
   private static String getCountryCode() {
      String countryCode = MetaData.getCountryCode();
      if (countryCode == null || countryCode.trim().equals("")) { 
         countryCode = "us";
      } else {
         countryCode = countryCode.trim().toLowerCase();
      }
      return countryCode;
   }
   
   
   /**
    * Orders rows by primary score descending, then secondary descending; only rows equal on both
    * scores compare as 0.
    */
   private static Comparator<Score> comparator = new Comparator<SspGameLeaderboard.Score>() {
      @Override
      public int compare(Score o1, Score o2) {
         if (o1.primaryScore > o2.primaryScore) return -1;
         if (o1.primaryScore == o2.primaryScore) {
            if(o1.secondaryScore > o2.secondaryScore) return -1;
            if(o1.secondaryScore == o2.secondaryScore) return 0;
         }
         return 1;
      }
   }; 
   
   
   
   

}
