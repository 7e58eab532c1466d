/*
 * Runs the game's activity lifecycle: it builds a full-screen landscape loading screen, then one
 * second later wires its buttons and starts the analytics tracker, the billing-service binding,
 * local price lookup and the image cache before the game takes over in startGame. Most state is
 * static and shared through instance, game, hud and dcm, so other classes read resources, send
 * analytics events and start purchases through static helpers. A purchase goes from purchase() to
 * a Play Store buy intent and comes back through onActivityResult, or through onServiceConnected
 * for items still owned, into handleOrder, which credits currency and records the order. The
 * static init must supply alarm and platform, and dcm must hold a manager, before onCreate,
 * because onCreate calls through both.
 */
package engine;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.StrictMode;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.purchase.InAppPurchaseResult;
import com.google.android.gms.ads.purchase.PlayStorePurchaseListener;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.soldarix.sslib.R;

import common.F;

import data.Database;

import gui.AddCurrency;
import gui.ErrorMessage;
import gui.ListViewMoreGamesLoadingscreen;
import gui.SparkSocGames;
import gui.UnlockWithInstalls;
import gui.Window;

import interfaces.Alarm;
import interfaces.Game;
import interfaces.HUD;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import managers.AdManager;
import managers.AdWordsConversionManager;
import managers.ApiManager;
import managers.DataCollectionManager;
import managers.IapOfferManager;
import managers.ResourceManager;
import managers.SaleManager;
import managers.SoundManager;
import managers.SparkSocAppManager;
import managers.WindowManager;

import org.json.JSONException;
import org.json.JSONObject;

import ssp.SspGameLeaderboard;

/**
 * Receives the ad library's in-app purchase results and rewarded-video callbacks itself, so those
 * arrive on this activity rather than on a separate listener object.
 */
public abstract class SSActivity extends Activity implements PlayStorePurchaseListener, RewardedVideoAdListener {

	/**
	 * Static, so the mode set through one activity instance is seen by every other reader; setMode
	 * and getMode only wrap this field.
	 */
	public static Mode												mode									= Mode.DEFAULT;
	public static ViewType											viewType								= ViewType.DEFAULT;
	/**
	 * Codes returned by getScreenOrientation, mapped from the platform's Configuration orientation
	 * values.
	 */
	public static final int											ORIENTATION_LANDSCAPE					= 0;
	public static final int											ORIENTATION_PORTRAIT					= 1;
	public static final int											ORIENTATION_SQUARE						= 2;
	public static final int											ORIENTATION_UNDEFINED					= 3;
	/**
	 * Assigned first thing in onCreate; the static resource helpers check it and return false, 0
	 * or "" while it is still null.
	 */
	public static SSActivity										instance;
	/**
	 * Read by checkStrictMode during startLoading; when true, thread violations are logged and
	 * shown in a dialog instead of being permitted.
	 */
	public static boolean											USE_STRICT_THREAD_POLICY				= false;

	/**
	 * Starts true so that the first resume() call passes its guard; pause() and resume() flip it
	 * so repeated lifecycle callbacks act only once.
	 */
	protected static boolean										mPaused									= true;
	protected static boolean										mLoadComplete							= false;
	protected static boolean										mOverrideOnKeyEvent						= false;
	/**
	 * Changed only through setLoadingCompleted, which also sets mKeepAlive to the opposite value.
	 */
	protected static boolean										mLoadingCompleted						= false;
	protected static boolean										mFocused								= false;
	/**
	 * When true, pause() skips the final onUserPaused and hud.drop step; keepAlive, purchase and
	 * an unfinished load set it, resume() clears it.
	 */
	protected static boolean										mKeepAlive								= true;
	protected static boolean										mIsFingerDown							= false;
	/**
	 * initContentView sets this to false, so with the code shown a pause during loading does not
	 * kill the process.
	 */
	protected static boolean										killAtPauseWhenLoadingNotCompleted		= true;
	private static boolean											isTablet								= false;
	private static boolean											LOG										= true;

	private static final int										PLUS_ONE_REQUEST_CODE					= 1718939;

	/**
	 * The start-screen view found in initContentView; startLoading and showGamesList look up all
	 * their child views inside it.
	 */
	public static View												mLoadingScreen;

	/**
	 * Set once by startGame and read by getSecondsSinceStartOfGame; zero means the game has not
	 * started.
	 */
	static long														startTimeInGame							= 0;
	/**
	 * The first updateTimePassedMillis call stores the clock here; later calls measure
	 * millisPassed from it.
	 */
	private static long												startTime								= 0;
	private static long												millisPassed							= 0;

	/**
	 * onCreate calls dcm.init, so this field must already hold a manager when the activity is
	 * created.
	 */
	public static DataCollectionManager								dcm;
	public static Game												game;
	public static HUD												hud;

	private static Platform											platform;
	private static Alarm											alarm;
	private static String											appID;
	private static String											version;
	private static boolean											isBeta;
	private static boolean											isPremium;
	private static LayoutInflater									layoutInflater;
	/**
	 * Request code given to startIntentSenderForResult in purchase and matched in onActivityResult
	 * to pick out billing results.
	 */
	private static final int										RC_BUY									= 134135516;
	/**
	 * Set in onServiceConnected and cleared on disconnect; every method that calls it wraps the
	 * call in a try block, so a call made before the service connects ends in that catch block.
	 */
	private static IInAppBillingService								mService;
	private static AdRequest										adMobAdRequest;
	private static Tracker											mTracker;
	private static String											googleAdvertisingId;
	/**
	 * Maps a trimmed, lowercased sku to its localized price string; created lazily and filled by
	 * checkLocalPrices.
	 */
	private static HashMap<String, String>							PRICES;

	private static long												isVideoAvailable_lastCheckedTime		= 0;
	private static boolean											isVideoAvailable_lastResult				= false;

	/**
	 * Cached lazily from integer resources; null or a value of zero or less makes the getter read
	 * the resource again.
	 */
	static Integer													BACKGROUND_WIDTH						= null;
	static Integer													BACKGROUND_HEIGHT						= null;

	static boolean													playButtonIsShown						= false;
	/**
	 * One-way latch set by startGame; isLoadingscreenVisible returns its negation, so the loading
	 * screen counts as visible until the game starts.
	 */
	private static boolean											gameStarted								= false;
	/**
	 * Set once showGamesList has either animated the list in or found no other apps, so later
	 * calls return early.
	 */
	private static boolean											gamesListLoaded							= false;
	protected int[]													mViewLocation							= new int[2];

	/**
	 * Thread that tracks its own running state; start() ignores calls while isRunning is true, and
	 * pause() clears that flag and interrupts the thread.
	 */
	class SimpleThread extends Thread {
		private boolean	isRunning	= false;
		private boolean	isPaused	= true;

		public boolean isRunning() {
			return isRunning;
		}

		/**
		 * Guards super.start, which throws if a Thread is started twice.
		 */
		public void start() {
			if (!isRunning) {
				isRunning = true;
				isPaused = false;
				super.start();
			}
		}

		public void run() {
			isRunning = true;
			isPaused = false;
			super.run();
		}

		/**
		 * Clears isRunning and interrupts the thread; the thread's body must react to the
		 * interrupt for the thread to actually stop.
		 */
		public void pause() {
			isRunning = false;
			isPaused = false;
			super.interrupt();
		}

		public boolean isPaused() {
			return isPaused;
		}
	}

	/**
	 * Builds the path from the external storage root; the file itself is neither created nor
	 * checked here.
	 */
	public static String getCaptureScreenPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/screen.jpg";
	}

	public void setMode(Mode _mode) {
		mode = _mode;
	}

	public Mode getMode() {
		return mode;
	}

	public void setViewType(ViewType _viewType) {
		viewType = _viewType;
	}

	public ViewType getViewType() {
		return viewType;
	}

	public boolean isValidPurchase(String sku) {
		return true;
	}

	@Override
	public void onInAppPurchaseFinished(InAppPurchaseResult result) {
		Log.e("IAP", "onInAppPurchaseFinished()");
		if (result.getResultCode() == Activity.RESULT_OK) {
			Log.e("IAP", "resultCode == Activity.RESULT_OK");
			// load the data from the returned intent
			Intent responseIntent = result.getPurchaseData();
			String purchaseData = responseIntent.getStringExtra("INAPP_PURCHASE_DATA");
			String dataSignature = responseIntent.getStringExtra("INAPP_DATA_SIGNATURE");
			final String sku = result.getProductId();

			F.debug("onInAppPurchaseFinished");

			try {
				// getString throws JSONException when orderId or developerPayload is absent; the
				// catch below then skips handleOrder for this purchase.
				JSONObject jo = new JSONObject(purchaseData);
				String orderId = jo.getString("orderId");
				String developerPayload = jo.getString("developerPayload");

				Log.e("IAP", "sku: " + sku);

				handleOrder(sku, orderId, developerPayload, purchaseData, dataSignature);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Called outside the try block, so the purchase is finished even when parsing or
			// crediting failed.
			result.finishPurchase();
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		log("* onCreate()");

		instance = this;

		super.onCreate(savedInstanceState);

		Database.setContext(this);

		dcm.init(this);

		// Permits disk and network access on the main thread until checkStrictMode, called from
		// startLoading, sets the policy again.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());

		setLoadingCompleted(false);
		mPaused = true;

		checkMetrics();
		// Uses the static alarm set by init; a null alarm would throw here.
		resetAlarm();
		// On the first call in a process this only records the start time; a recreated activity in
		// the same process updates millisPassed instead.
		updateTimePassedMillis();

		// string returns "" when the ERROR_API_URL resource is missing, so the handler may receive
		// an empty URL.
		Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(string("ERROR_API_URL")));

		initContentView();
	}

	/**
	 * Initializes the app manager, ad manager and leaderboard in that order; nothing in this class
	 * calls it.
	 */
	final void initSdks() {
		F.debug("*** initSdks()");

		SparkSocAppManager.initAll(false);
		AdManager.init();
		SspGameLeaderboard.init();
	}

	private static void loadAdMobRewardedVideo() {
		
	}

	public static boolean isAdmobRewardedVideoAvailable() {
		return false;
	}
	
	public static boolean showAdmobRewardedVideo() {
		return false;
	}

	@Override
	public void onRewardedVideoAdLeftApplication() {
		F.debug("AdMobVideo", "onRewardedVideoAdLeftApplication");
	}

	@Override
	public void onRewardedVideoAdClosed() {
		F.debug("AdMobVideo", "onRewardedVideoAdClosed");
		
		loadAdMobRewardedVideo();
	}

	@Override
	public void onRewardedVideoAdFailedToLoad(int errorCode) {
		F.debug("AdMobVideo", "onRewardedVideoAdFailedToLoad, error: " + errorCode);
		
		loadAdMobRewardedVideo();
	}

	@Override
	public void onRewardedVideoAdLoaded() {
		F.debug("AdMobVideo", "onRewardedVideoAdLoaded");
	}

	@Override
	public void onRewarded(RewardItem reward) {
		F.debug("AdMobVideo", "onRewarded! currency: " + reward.getType() + "  amount: " + reward.getAmount());
		
		game.videoAdWatched();
	}

	@Override
	public void onRewardedVideoAdOpened() {
		F.debug("AdMobVideo", "onRewardedVideoAdOpened");
	}

	@Override
	public void onRewardedVideoStarted() {
		F.debug("AdMobVideo", "onRewardedVideoStarted");
	}

	/**
	 * Hook that startLoading calls with the launch intent's data URI when it is not blank; the
	 * base version does nothing.
	 */
	public void followDeepLinkUrl(String deeplinkUrl) {
		
	}
	
	public static String getGoogleAdvertisingId() {
		return googleAdvertisingId;
	}

	@Override
	public void onResume() {
		log("* onResume()");
		super.onResume();
		resume();

		AdWordsConversionManager.onActivityResume();
		AdManager.onActivityResume();
	}

	@Override
	public void onPause() {
		log("* onPause()");
		super.onPause();
		pause();
		AdManager.onActivityPause();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		pause();
		AdManager.onActivityStop();
		super.onStop();
	}

	@Override
	public void onDestroy() {
		log("* onDestroy()");
		AdManager.onActivityDestroy();
		pause();
		dispose();
		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		log("* onWindowFocusChanged(" + (hasFocus ? "true" : "false") + ")");
		super.onWindowFocusChanged(hasFocus);
		mFocused = hasFocus;
		if (hasFocus)
			onUserResumed();
	}

	@Override
	public void onUserLeaveHint() {
		log("* onUserLeaveHint()");
		pause();
	}

	@Override
	public void onBackPressed() {
		log("* onBackPressed()");
		AdManager.onBackPressed();
		if (instance != null && mLoadingCompleted && WindowManager.isAnyWindowVisible()) {
			game.releaseDraggedObjects();
			WindowManager.hideFocusedWindow();
		} else {
			pause();
			killApp();
		}
	}

	/**
	 * A missing resource yields 0, which fails the positive check, so every call reads the
	 * resource again and returns 0.
	 */
	public static int getBackgroundTotalWidth() {
		if (BACKGROUND_WIDTH == null || BACKGROUND_WIDTH <= 0) {
			BACKGROUND_WIDTH = SSActivity.integer("BACKGROUND_WIDTH");
		}
		return BACKGROUND_WIDTH;
	}

	public static int getBackgroundTotalHeight() {
		if (BACKGROUND_HEIGHT == null || BACKGROUND_HEIGHT <= 0) {
			BACKGROUND_HEIGHT = SSActivity.integer("BACKGROUND_HEIGHT");
		}
		return BACKGROUND_HEIGHT;
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.d(getAppId(), "onActivityResult(" + requestCode + "," + resultCode + "," + data);

		AdManager.onActivityResult(requestCode, resultCode, data);

		if (data != null && requestCode == RC_BUY && platform == Platform.GOOGLE_PLAY) {
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

			F.debug("onActivityResult RC_BUY");

			if (resultCode == Activity.RESULT_OK) {
				try {
					JSONObject jo = new JSONObject(purchaseData);
					String sku = jo.getString("productId");
					String orderId = jo.getString("orderId");
					String developerPayload = jo.getString("developerPayload");

					handleOrder(sku, orderId, developerPayload, purchaseData, dataSignature);
					// Consuming after handleOrder lets the same sku be bought again; if parsing or
					// crediting throws, the consume is skipped and the still-owned item is
					// replayed by onServiceConnected the next time the service binds.
					mService.consumePurchase(3, getPackageName(), jo.getString("purchaseToken"));
				} catch (Exception e) {
					F.debug("Failed to handle purchase.");
					e.printStackTrace();
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				F.debug("CANCEL_PURCHASE");
				AdManager.showInterstitial(AdManager.InterstitialType.CANCEL_PURCHASE);
			}
		}
	}

	public View inflate(String resourceName) {
		return inflate(resourceName, null);
	}

	/**
	 * Resolves the layout name to an id; a name that doesn't resolve gives id 0, so the call
	 * returns null instead of throwing.
	 */
	public View inflate(String resourceName, ViewGroup parent) {
		return inflate(getLayoutResourceID(resourceName), parent);
	}

	public View inflate(int resourceId) {
		return inflate(resourceId, null);
	}

	/**
	 * Returns null for id 0. The inflater is cached in a static field on first use; with a null
	 * parent the inflated root view is returned unattached.
	 */
	public View inflate(int resourceId, ViewGroup parent) {
		if (resourceId == 0) {
			return null;
		} else {
			if (layoutInflater == null) {
				layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}
			View view = layoutInflater.inflate(resourceId, parent);
			return view;
		}
	}

	/**
	 * Reads the resource through instance without a null check, so it must only be called after
	 * onCreate.
	 */
	public static boolean disableSparkSocFeatures() {
		return instance.getResources().getBoolean(R.bool.DISABLE_SPARKSOC_FEATURES);
	}

	/**
	 * Makes the next pause() skip dropping the HUD; resume() clears the flag again.
	 */
	public static void keepAlive() {
		mKeepAlive = true;
	}

	public void sleep() {}
	public void wakeUp() {}

	public static boolean isLoadingCompleted() {
		return mLoadingCompleted;
	}

	/**
	 * While loading is incomplete, keep-alive is on, so a pause during loading never reaches the
	 * branch that drops the HUD.
	 */
	public static void setLoadingCompleted(boolean isLoadingCompleted) {
		mLoadingCompleted = isLoadingCompleted;
		mKeepAlive = !mLoadingCompleted;
	}

	public boolean isPaused() {
		return mPaused;
	}

	/**
	 * Runs only when paused: resumes sound, refreshes the HUD, clears the install-unlock list and
	 * turns keep-alive off. Hardware rendering is switched back on only once loading has finished
	 * and the HUD exists.
	 */
	public void resume() {
		if (mPaused) {
			log(" - resuming");
			mPaused = false;
			SoundManager.resume();
			onUserResumed();
			UnlockWithInstalls.resetList();
			mKeepAlive = false;

			if (isLoadingCompleted() && hud != null) {
				hud.setEnableHardwareRendering(true);
			}
		}
	}

	/**
	 * Runs only when not already paused. It schedules the alarm, quits the game, turns off
	 * hardware rendering after loading, and drops the HUD only when keep-alive is off and the
	 * window has lost focus, so a purchase flow or a focused window keeps the HUD in place.
	 */
	public void pause() {
		if (!mPaused) {
			log(" - pausing");
			mPaused = true;

			// killApp ends the process, so when this branch is taken none of the steps below run.
			if (!mLoadingCompleted && killAtPauseWhenLoadingNotCompleted) {
				killApp();
			}

			onUserPaused();

			SoundManager.pause();
			// Re-creates the alarm on every pause so notifications are scheduled while the player
			// is away.
			createAlarm();
			if (game != null) {
				game.quit();
				game.releaseDraggedObjects();
			}
			if (isLoadingCompleted() & (hud != null)) {
				hud.setEnableHardwareRendering(false);
			}

			UnlockWithInstalls.resetList();

			if (!mKeepAlive && !mFocused) {
				onUserPaused();
				if (hud != null) {
					hud.drop();
				}
			}
		}
	}

	/**
	 * All steps share one try block, so an exception from the database disconnect skips the flag
	 * resets and the billing unbind. The service is unbound only on Google Play, the only platform
	 * on which startLoading binds it.
	 */
	protected void dispose() {
		try {
			if (Database.instance != null) Database.instance.disconnect();
			mPaused = false;
			mFocused = false;
			AdManager.onActivityDestroy();
			if (platform == Platform.GOOGLE_PLAY) {
				if (mServiceConn != null) {
					unbindService(mServiceConn);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Schedules the alarm and disconnects the database before killing the process, because
	 * killProcess ends the app at once and onDestroy is not reached afterwards.
	 */
	public void killApp() {
		log("** KILLING APP **");
		createAlarm();
		if (Database.instance != null) Database.instance.disconnect();
		dispose();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Uses instance without a null check, so it requires a created activity.
	 */
	public static void openUrlInBrowser(String url) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		instance.startActivity(browserIntent);
	}

	/**
	 * Hides the loading progress on the UI thread, running it directly when already called from
	 * the main thread.
	 */
	public static void loadingComplete() {
		if (!playButtonIsShown) {
			executeOnUiThread(new Runnable() {
				@Override
				public void run() {
					F.log("----- SHOWING PLAY BUTTON -----");
					F.log("* Animating play button");
					LoadingScreenProgress.hide();
				}
			});
		}
	}

	/**
	 * Acts once per process because gameStarted is static and never reset; it records the start
	 * time, starts music, marks loading complete (turning keep-alive off) and clears status-bar
	 * notifications.
	 */
	public void startGame() {
		if (!gameStarted) {
			gameStarted = true;
			startTimeInGame = System.currentTimeMillis();
			SoundManager.playMusic();
			setLoadingCompleted(true);
			if (alarm != null) alarm.removeNotificationsFromStatusBar(this);

			if (game != null) {
				game.resetViewport();
			}
		}
	}

	public static boolean isLoadingscreenVisible() {
		return !gameStarted;
	}

	/**
	 * Each guard returns silently. While the app data is not loaded it reinitializes and retries
	 * every 500 ms, until the data arrives or a guard stops it, for example once the game has
	 * started. new Handler() binds to the calling thread's looper, so this must run on a looper
	 * thread such as the main thread.
	 */
	public static void showGamesList() {
		F.debug("showGamesList");

		if (!isSsuEnabled()) return;
		if (!isLoadingscreenVisible()) return;
		if (mLoadingScreen == null) return;
		if (mLoadingScreen.findViewById(R.id.list_games) == null) return;
		if (gamesListLoaded) return;

		if (!SparkSocAppManager.isDataLoaded()) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					SparkSocAppManager.initAll(true);
					showGamesList();
				}
			}, 500);
			return;
		}

		ArrayList<SparkSocAppManager.SparkSocApp> apps = SparkSocAppManager.getOtherApps();
		if (apps == null || apps.size() <= 0) {
			gamesListLoaded = true;
			return;
		}

		ListViewMoreGamesLoadingscreen.attach(instance, (ListView) mLoadingScreen.findViewById(R.id.list_games_list));

		final RelativeLayout view = (RelativeLayout) mLoadingScreen.findViewById(R.id.list_games);

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
		// Picks the list's vertical position at random: above 66 aligns it to the top, 34 to 66
		// centers it, and anything lower aligns it to the bottom; a roll of 50, for example,
		// centers it.
		int rand = F.getRandom(0, 100);
		if (rand > 66) layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		else if (rand > 33) layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		else layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		view.setLayoutParams(layoutParams);

		F.enableHardwareRendering(view);

		// Slides the list in from the left by its layout width over one second; the listener makes
		// it visible only when the animation starts, so it doesn't flash at its final position
		// first.
		Animation animation = new TranslateAnimation(Animation.ABSOLUTE, -view.getLayoutParams().width, Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		animation.setDuration(1000);
		animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(android.view.animation.Animation animation) {}

			public void onAnimationRepeat(android.view.animation.Animation animation) {}

			public void onAnimationStart(android.view.animation.Animation animation) {
				view.setVisibility(View.VISIBLE);
			}
		});
		view.startAnimation(animation);

		gamesListLoaded = true;
	}

	/**
	 * Runs one second after initContentView. It sets up analytics, binds the billing service on
	 * Google Play, queries prices, configures the image loader, reads the referrer and strict
	 * mode, follows any deep link, then wires the loading-screen buttons and starts the progress
	 * display.
	 */
	public void startLoading() {
		trackWindowEvent("Loadingscreen");

		GoogleAnalytics.getInstance(this).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);

		String trackingId = getString(R.string.ga_trackingId);

		if(trackingId != null) {
			mTracker = GoogleAnalytics.getInstance(this).newTracker(trackingId);

			mTracker.enableAdvertisingIdCollection(true);
		}

		if (platform == Platform.GOOGLE_PLAY) {
			Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
			intent.setPackage("com.android.vending");
			// bindService connects asynchronously, and onServiceConnected is delivered on the main
			// thread only after this method returns, so checkLocalPrices below only gets prices
			// when mService is still set from an earlier binding; otherwise
			// getLocalPrice(PricePoint) fetches them later on demand.
			getContext().bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE);
		}

		checkLocalPrices();

		// Memory cache of 2 * 1024 * 1024 = 2,097,152 bytes; disc cache of 50 MB, capped at 100
		// files, storing images at most 480 by 800 as JPEG at quality 75.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
		.discCacheExtraOptions(480, 800, Bitmap.CompressFormat.JPEG, 75, null)
		.denyCacheImageMultipleSizesInMemory()
		.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
		.memoryCacheSize(2 * 1024 * 1024)
		.memoryCacheSizePercentage(5)
		.discCacheSize(50 * 1024 * 1024)
		.discCacheFileCount(100)
		.writeDebugLogs()
		.build();
		ImageLoader.getInstance().init(config);

		checkReferrer();
		checkStrictMode();

		Intent intent = getIntent();
		if(intent != null) {
			Uri data = intent.getData();
			if(data != null) {
				String deeplinkUrl = data.toString();
				if(deeplinkUrl != null && !deeplinkUrl.trim().equals("")) {
					followDeepLinkUrl(deeplinkUrl);
				}
			}
		}

		mLoadingScreen.findViewById(R.id.sparkling_logo).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.brightfieldgames.example"));
				startActivity(intent);
				trackClickEvent("Startscreen: Brightfield Games logo");
			}
		});
		mLoadingScreen.findViewById(R.id.facebook).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(SSActivity.string("FACEBOOK_URL"))));
				trackClickEvent("Startscreen: Facebook button");
			}
		});
		mLoadingScreen.findViewById(R.id.twitter).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(SSActivity.string("TWITTER_URL"))));
				trackClickEvent("Startscreen: Twitter button");
			}
		});

		// The update banner is hidden only on the first launch after the stored version changes,
		// and the current version is then stored. For example, with "1.2" stored and "1.3" running
		// it stays hidden once; on the next launch both are "1.3" and it shows. With nothing
		// stored it shows.
		if (ApiManager.updateAvailable()) {
			boolean display = true;

			try {
				PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				String version = pInfo.versionName;
				String dbKey = "updateAvailableForVersion";
				String oldVersion = dcm.getGameStateProperty(dbKey, null);
				if (version != null && oldVersion != null && !version.equalsIgnoreCase(oldVersion)) {
					display = false;
				}
				dcm.setGameStateProperty(dbKey, version);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			if (display) {
				mLoadingScreen.findViewById(R.id.update_available).setVisibility(View.VISIBLE);
				mLoadingScreen.findViewById(R.id.update_available).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mLoadingScreen.findViewById(R.id.update_available).setVisibility(View.GONE);
						// Beta builds open the beta URL, Amazon builds open the Amazon app page
						// for this app id, and all others open the Play Store market URI.
						if (ApiManager.isBeta()) {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(SSActivity.string("BETA_URL"))));
						} else if (SSActivity.getPlatform() == Platform.AMAZON) {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?id=" + SSActivity.getAppId())));
						} else {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + SSActivity.getAppId())));
						}
					}
				});
			}
		} else {
			mLoadingScreen.findViewById(R.id.update_available).setVisibility(View.GONE);
		}

		TextView tos = (TextView) mLoadingScreen.findViewById(R.id.tos);
		if(tos != null) {
			// Adds the underline flag to the existing paint flags instead of replacing them.
			tos.setPaintFlags(tos.getPaintFlags()	| Paint.UNDERLINE_TEXT_FLAG);
			tos.findViewById(R.id.tos).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String tosUrl = instance.getResources().getString(R.string.SSP_TOS_URL);
					instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(tosUrl)));
					trackClickEvent("Startscreen: ToS button");
				}
			});
		}
		TextView pp = (TextView) mLoadingScreen.findViewById(R.id.pp);
		if(pp != null) {
			pp.setPaintFlags(pp.getPaintFlags()	| Paint.UNDERLINE_TEXT_FLAG);
			pp.findViewById(R.id.pp).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String tosUrl = instance.getResources().getString(R.string.SSP_PP_URL);
					instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(tosUrl)));
					trackClickEvent("Startscreen: Privacy Policy button");
				}
			});
		}

		// Kept hidden until showGamesList slides it in.
		mLoadingScreen.findViewById(R.id.list_games).setVisibility(View.GONE);

		// When the resource flag is set, the promotion and social views are hidden; otherwise only
		// the more-games button gets a click handler.
		if (disableSparkSocFeatures()) {
			if (mLoadingScreen.findViewById(R.id.offerwall1) != null) mLoadingScreen.findViewById(R.id.offerwall1).setVisibility(View.GONE);
			if (mLoadingScreen.findViewById(R.id.our_games) != null) mLoadingScreen.findViewById(R.id.our_games).setVisibility(View.GONE);
			if (mLoadingScreen.findViewById(R.id.wall_of_fame) != null) mLoadingScreen.findViewById(R.id.wall_of_fame).setVisibility(View.GONE);
			if (mLoadingScreen.findViewById(R.id.twitter) != null) mLoadingScreen.findViewById(R.id.twitter).setVisibility(View.GONE);
			if (mLoadingScreen.findViewById(R.id.facebook) != null) mLoadingScreen.findViewById(R.id.facebook).setVisibility(View.GONE);
			if (mLoadingScreen.findViewById(R.id.sparkling_logo) != null) mLoadingScreen.findViewById(R.id.sparkling_logo).setVisibility(View.GONE);
		} else {
			if (mLoadingScreen.findViewById(R.id.our_games) != null)
				mLoadingScreen.findViewById(R.id.our_games).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						SparkSocGames.showAllExcept(getAppId());
						trackClickEvent("Startscreen: More games button");
					}
				});
		}

		if ((TextView) mLoadingScreen.findViewById(R.id.gameversion) != null) {
			((TextView) mLoadingScreen.findViewById(R.id.gameversion)).setText(getResources().getString(R.string.your_game_version, SSActivity.version));
		}

		if ((TextView) mLoadingScreen.findViewById(R.id.friendcode) != null) {
			// game must be non-null here; a blank or null user key clears the friend-code text.
			if (game.getUserKey() != null && !game.getUserKey().trim().equals("")) {
				((TextView) mLoadingScreen.findViewById(R.id.friendcode)).setText(getResources().getString(R.string.social_your_friendcode) + " " + game.getUserKey());
			} else {
				((TextView) mLoadingScreen.findViewById(R.id.friendcode)).setText("");
			}
		}

		Window.setCustomFontToAllTextViews(mLoadingScreen);

		// Progress starts before showGamesList so the list animates in over a running loading
		// screen; the play button stays hidden while the start-screen layer is shown.
		LoadingScreenProgress.startProgress();

		showGamesList();

		mLoadingScreen.findViewById(R.id.play).setVisibility(View.GONE);
		mLoadingScreen.findViewById(R.id.startscreen_layer).setVisibility(View.VISIBLE);

		LoadingScreenProgress.update();
	}

	@SuppressLint("NewApi")
	public void initContentView() {
		F.debug("initContentView()");

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		requestWindowFeature(1);

		getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		if (Build.VERSION.SDK_INT < 16) {
			getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN, android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			final View decorView = getWindow().getDecorView();
			final ActionBar actionBar = getActionBar();
			if (actionBar != null) {
				actionBar.hide();
			}

			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN);
		}

		// Disables the kill-on-pause rule before loading starts, so a pause during loading only
		// pauses.
		killAtPauseWhenLoadingNotCompleted = false;
		setContentView(R.layout.main_ssu);
		// Applied after setContentView; if the stored locale differs, the posted runnable in
		// setLocale reloads the HUD.
		setPreferredLocale();

		View splash = findViewById(R.id.splash);
		View splashLogo = findViewById(R.id.splash_logo);
		splashLogo.setVisibility(View.GONE);
		mLoadingScreen = findViewById(R.id.startscreen);
		mLoadingScreen.setVisibility(View.VISIBLE);

		LoadingScreenProgress.setPaintingProgress(0);

		mLoadingScreen.findViewById(R.id.startscreen_layer).setVisibility(View.GONE);

		setTableImages((TableLayout) mLoadingScreen.findViewById(R.id.startscreen_back), "images/loadingscreen");
		Window.setCustomFontToAllTextViews(mLoadingScreen);
		getWindow().getDecorView().requestLayout();

		splash.setVisibility(View.GONE);

		// Delays startLoading by 1000 ms so the start screen is drawn before the heavier setup
		// runs.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				startLoading();
			}
		}, 1000);
	}

	/**
	 * Fills a 3 by 3 grid, each cell a third of the screen. Files are named base_row_col.jpg, for
	 * example "images/loadingscreen_1_2.jpg" for row 1, column 2. A 1920x1080 screen gives 640x360
	 * cells; integer division drops remainders, so 1366/3 gives 455. An exception stops the fill,
	 * leaving rows already added in place.
	 */
	public void setTableImages(TableLayout layout, String baseFilename) {
		try {
			int w = MetaData.getScreenWidthPixels(this) / 3;
			int h = MetaData.getScreenHeightPixels(this) / 3;

			TableLayout.LayoutParams rowLp = new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
			TableRow.LayoutParams cellLp = new TableRow.LayoutParams(w, h, 1.0f);

			for (int r = 0; r < 3; r++) {
				TableRow row = new TableRow(this);
				for (int c = 0; c < 3; c++) {
					ImageView view = new ImageView(this);
					String path = baseFilename + "_" + r + "_" + c + ".jpg";
					Bitmap bmp = ResourceManager.getBitmapUnscaled(path);
					view.setImageBitmap(bmp);
					view.setScaleType(ImageView.ScaleType.FIT_XY);
					row.addView(view, cellLp);
				}
				layout.addView(row, rowLp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public DisplayMetrics getDisplayMetrics() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}

	public Typeface getTypeface(String path) {
		return Typeface.createFromAsset(this.getAssets(), path);
	}

	public Context getContext() {
		return this;
	}

	public int getScreenOrientation() {
		Configuration config = getResources().getConfiguration();
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return ORIENTATION_LANDSCAPE;
		} else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			return ORIENTATION_PORTRAIT;
		} else if (config.orientation == Configuration.ORIENTATION_SQUARE) {
			return ORIENTATION_SQUARE;
		} else {
			return ORIENTATION_UNDEFINED;
		}
	}

	public static long getTimePassedMillis() {
		return millisPassed;
	}

	/**
	 * Integer division truncates; 90,500 ms since startGame gives 90. Returns 0 before the game
	 * starts.
	 */
	public static long getSecondsSinceStartOfGame() {
		if (startTimeInGame != 0) {
			return (System.currentTimeMillis() - startTimeInGame) / 1000;
		} else {
			return 0;
		}
	}

	/**
	 * The first call only stores the start time, so millisPassed stays 0 until a second call.
	 */
	public static void updateTimePassedMillis() {
		if (startTime == 0) {
			startTime = System.currentTimeMillis();
		} else {
			millisPassed = System.currentTimeMillis() - startTime;
		}
	}

	/**
	 * Reports the purchase as a screen view carrying product and transaction data; revenue is 70%
	 * of the price, so 4.99 euros records 3.493. Screen name and currency are set on the tracker
	 * and so also apply to its later hits until changed.
	 */
	public static void sendAnalyticsPurchase(String category, String orderId, String sku, double euros) {

		if(mTracker != null) {
			// Create a new Product instance with purchase details.
			Product product = new Product()
			.setId(orderId)
			.setName(sku)
			.setCategory(category)
			.setPrice(euros)
			.setQuantity(1);

			// Create a new ProductAction. Set the action to PRODUCT_ACTION_PURCHASE and
			// set the transaction ID and affiliation.
			ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE)
			.setTransactionId(orderId)
			.setTransactionAffiliation("In-App Store")
			.setTransactionRevenue(euros * 0.7);

			// Attach the Product and the ProductAction to a screen view.
			HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
			.addProduct(product)
			.setProductAction(productAction);

			// Send the purchase as a screen view. 

			mTracker.setScreenName("transaction");
			mTracker.set("&cu", "EUR");
			mTracker.send(builder.build());
		}
	}

	/**
	 * No-op while the tracker is null, that is before startLoading creates it.
	 */
	public static void sendAnalyticsEvent(String category, String action, String label, long value) {
		if (mTracker != null) mTracker.send(new HitBuilders.EventBuilder()
		.setCategory(category)
		.setAction(action)
		.setLabel(label)
		.setValue(value)
		.build());
	}

	public static void sendAnalyticsView(String screenName) {
		if (mTracker != null) {
			mTracker.setScreenName(screenName);
			mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
	}

	public static void trackPurchaseDiamondsEventV2(long amount) {
		// Labels the event with the player's XP level; game must be non-null although only
		// instance is checked.
		if (instance != null) sendAnalyticsEvent("Diamonds plus", "Purchase", "XP Level " + game.getUserLevel(), amount);
	}

	public static void trackPurchaseGoldEventV2(long amount) {
		if (instance != null) sendAnalyticsEvent("Gold plus", "Purchase", "XP Level " + game.getUserLevel(), amount);
	}

	public static void trackPurchaseCashEventV2(long amount) {
		if (instance != null) sendAnalyticsEvent("Cash plus", "Purchase", "XP Level " + game.getUserLevel(), amount);
	}

	public static void trackReceivedDiamondsFromServerEventV2(long amount) {
		if (instance != null) sendAnalyticsEvent("Diamonds plus", "Server (offerwall, giftcode, etc)", "XP Level " + game.getUserLevel(), amount);
	}

	public static void trackPageview(String appScreen) {
		if (instance != null) sendAnalyticsView(appScreen);
	}

	public static void trackSocialEvent(String labelName) {
		if (instance != null) sendAnalyticsEvent("Game Event", "Social", labelName, 1);
	}

	public static void trackClickEvent(String labelName) {
		// This and the following tracking helpers send nothing when the SKIP_OLD_ANALYTICS_EVENTS
		// resource is true.
		if (instance != null && !instance.getResources().getBoolean(R.bool.SKIP_OLD_ANALYTICS_EVENTS)) sendAnalyticsEvent("UI Event", "Click", labelName, 1);
	}

	public static void trackWindowEvent(String labelName) {
		if (instance != null && !instance.getResources().getBoolean(R.bool.SKIP_OLD_ANALYTICS_EVENTS)) sendAnalyticsEvent("UI Event", "Show window", labelName, 1);
	}

	public static void trackPurchaseEvent(String currency, long amount) {
		if (instance != null && !instance.getResources().getBoolean(R.bool.SKIP_OLD_ANALYTICS_EVENTS)) sendAnalyticsEvent("Game Event", "Purchase", currency, amount);
	}

	public static void trackLevelUpEvent(int newLevel, long minutesPlayed) {
		if (instance != null && !instance.getResources().getBoolean(R.bool.SKIP_OLD_ANALYTICS_EVENTS)) sendAnalyticsEvent("Game Event", "Level up", "Level: " + newLevel, 1);
	}

	public static void trackGameEvent(String category, String labelName) {
		trackGameEvent(category, labelName, 1);
	}

	public static void trackGameEvent(String category, String labelName, long value) {
		if (instance != null && !instance.getResources().getBoolean(R.bool.SKIP_OLD_ANALYTICS_EVENTS)) sendAnalyticsEvent("Game Event", category, labelName, value);
	}

	public static void trackCashEvent(String labelName, long cost) {
		if (instance != null && !instance.getResources().getBoolean(R.bool.SKIP_OLD_ANALYTICS_EVENTS)) sendAnalyticsEvent("Currency Event", "Cash", labelName, cost);
	}

	public static void trackCashProfitEvent(String labelName, long profit) {
		if (instance != null && !instance.getResources().getBoolean(R.bool.SKIP_OLD_ANALYTICS_EVENTS)) sendAnalyticsEvent("Currency Event", "Cash Profit", labelName, profit);
	}

	public static void trackGoldEvent(String labelName, long cost) {
		if (instance != null && !instance.getResources().getBoolean(R.bool.SKIP_OLD_ANALYTICS_EVENTS)) sendAnalyticsEvent("Currency Event", "Gold", labelName, cost);
	}

	public static void trackGoldProfitEvent(String labelName, long profit) {
		if (instance != null && !instance.getResources().getBoolean(R.bool.SKIP_OLD_ANALYTICS_EVENTS)) sendAnalyticsEvent("Currency Event", "Gold Profit", labelName, profit);
	}

	public static void trackDiamondsEvent(String labelName, long cost) {
		if (instance != null && !instance.getResources().getBoolean(R.bool.SKIP_OLD_ANALYTICS_EVENTS)) sendAnalyticsEvent("Currency Event", "Diamonds", labelName, cost);
	}

	public static void trackDiamondsProfitEvent(String labelName, long profit) {
		if (instance != null && !instance.getResources().getBoolean(R.bool.SKIP_OLD_ANALYTICS_EVENTS)) sendAnalyticsEvent("Currency Event", "Diamonds Profit", labelName, profit);
	}

	public static void trackXpProfitEvent(String labelName, long profit) {
		if (instance != null && !instance.getResources().getBoolean(R.bool.SKIP_OLD_ANALYTICS_EVENTS)) sendAnalyticsEvent("Currency Event", "XP Profit", labelName, profit);
	}

	public static boolean hasFocus() {
		return mFocused;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return onSceneTouchEvent(event);
	}

	/**
	 * The default returns false, so touch events fall through as not consumed; the synchronized
	 * modifier serializes touches with other synchronized methods on this instance.
	 */
	public synchronized boolean onSceneTouchEvent(MotionEvent event) {
		return false;
	}

	/**
	 * Must be called before the activity is created, because onCreate relies on alarm and later
	 * steps rely on platform.
	 */
	public static void init(Alarm _alarm, String _appID, Platform _platform, String _version, boolean _isBeta, boolean _isPremium, boolean enableFacebook) {
		platform = _platform;
		alarm = _alarm;
		appID = _appID;
		version = _version;
		isBeta = _isBeta;
		isPremium = _isPremium;
	}

	public static String getSsuGameId() {
		// string returns "" for a missing resource, which is treated like a blank value and gives
		// null, disabling the feature.
		String gameId = string("SSU_GAMEID");
		if(gameId == null || gameId.trim().equals("")) gameId = null;
		return gameId;
	}

	public static boolean isSsuEnabled() {
		return getSsuGameId() != null;
	}

	public static Platform getPlatform() {
		return platform;
	}

	public static String getAppId() {
		return appID;
	}

	public static String getVersion() {
		return version;
	}

	public static boolean isBeta() {
		return isBeta;
	}

	public static boolean isPremium() {
		return isPremium;
	}

	/**
	 * Clears shown notifications, resets the alarm and creates it again, all against instance, so
	 * it needs both alarm and instance set.
	 */
	public static void resetAlarm() {
		alarm.removeNotificationsFromStatusBar(instance);
		alarm.reset(instance);
		alarm.create(instance);
	}

	public static void createAlarm() {
		alarm.create(instance);
	}

	public static void showMessageInStatusbar(String message) {
		alarm.showMessageInStatusbar(message);
	}

	public static boolean showNotification(Context context, int id, common.Constants.NotificationId notificationId, String message) {
		return alarm.showNotification(context, id, notificationId, message);
	}

	public static void togglePushNotifications() {
		alarm.togglePushNotifications();
	}

	public static boolean pushNotificationsEnabled() {
		return alarm.pushNotificationsEnabled();
	}

	public String getPreferredLocale() {
		return dcm.getGameStateProperty("locale", null);
	}

	public void setPreferredLocale() {
		String preferred = getPreferredLocale();
		if (preferred != null && !preferred.trim().equals("")) {
			setLocale(preferred);
		}
	}

	/**
	 * Checks the default locale against the three Chinese Locale constants, then the stored
	 * preference for "zh_TW" or "zh_CN" in any case.
	 */
	public static boolean isChineseUser() {
		if (Locale.getDefault() == Locale.CHINESE || Locale.getDefault() == Locale.SIMPLIFIED_CHINESE || Locale.getDefault() == Locale.TRADITIONAL_CHINESE) return true;

		String s = null;

		if (instance != null) s = instance.getPreferredLocale();
		if (s != null && (s.equalsIgnoreCase("zh_TW") || s.equalsIgnoreCase("zh_CN"))) return true;

		return false;
	}

	/**
	 * Prefers the stored locale when it is among the game's languages, else the default. Chinese
	 * matches exactly by region; other languages match on the ISO-3 code. For ["en", "de",
	 * "zh_TW"] with "de" stored, "deu" matches and "de" is returned. With no match the first
	 * language is returned; an empty list throws.
	 */
	public String getActiveLocale() {
		ArrayList<String> languages = F.toArrayList(game.getAvailableLanguages());
		Locale locale = Locale.getDefault();

		String preferred = getPreferredLocale();
		if (preferred != null && !preferred.equals("") && languages.contains(preferred)) {
			locale = toLocale(preferred);
		}

		for (String lang : languages) {
			Locale l = toLocale(lang);

			if (locale.equals(Locale.TRADITIONAL_CHINESE)) {
				if (lang.equalsIgnoreCase("zh_TW")) return lang;
			} else if (locale.equals(Locale.SIMPLIFIED_CHINESE)) {
				if (lang.equalsIgnoreCase("zh_CN")) return lang;
			} else {
				if (locale.getISO3Language().equalsIgnoreCase(l.getISO3Language())) return lang;
			}
		}

		return languages.get(0);
	}

	/**
	 * Splits on underscore or hyphen and uses only the first two parts: "pt-BR" gives language pt,
	 * country BR, while "en" stays a plain language.
	 */
	private static Locale toLocale(String tag) {
		String[] parts = tag.split("[_-]");
		return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(tag);
	}

	public void localeHasChanged() {

	}

	/**
	 * Maps four special codes (for example "pt_BR" becomes plain "pt") and sets the JVM default
	 * locale. Only when the display name differs from the current configuration is the choice
	 * stored and a rebuild posted; posting runs it after the current message, so windows are
	 * closed and the HUD reloaded outside the caller.
	 */
	public void setLocale(String localeAsString) {
		if (localeAsString == null || localeAsString.trim().equals("")) return;

		Locale newLocale = new Locale(localeAsString);

		if (localeAsString.equalsIgnoreCase("zh_CN")) newLocale = Locale.SIMPLIFIED_CHINESE;
		else if (localeAsString.equalsIgnoreCase("zh_TW")) newLocale = Locale.TRADITIONAL_CHINESE;
		else if (localeAsString.equalsIgnoreCase("pt_BR")) newLocale = new Locale("pt");
		else if (localeAsString.equalsIgnoreCase("es_LA")) newLocale = new Locale("es");

		Locale.setDefault(newLocale);
		final Locale locale = newLocale;

		if (!locale.getDisplayName().equals(getResources().getConfiguration().locale.getDisplayName())) {
			dcm.setGameStateProperty("locale", localeAsString);

			new Handler().post(new Runnable() {
				public void run() {
					WindowManager.closeAll();
					WindowManager.clear();
					Configuration config = new Configuration();
					config.locale = locale;
					getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
					getResources().flushLayoutCache();
					hud.reload();
					localeHasChanged();
				}
			});
		}
	}

	public static boolean isDebuggable() {
		// Reads the debuggable flag from the installed application info; returns false before
		// onCreate.
		return (instance != null && (0 != (instance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)));
	}

	public static boolean isTablet() {
		return isTablet;
	}

	public String getOpenGLDetails() {
		return "";
	}

	/**
	 * Returns "" when MD5 is unavailable; getBytes uses the platform default charset, so the same
	 * text can hash differently under another charset.
	 */
	public static String md5(String toConvert) {
		String retVal = "";
		try {
			MessageDigest algorithm = MessageDigest.getInstance("MD5");
			algorithm.reset();
			algorithm.update(toConvert.getBytes());
			byte[] messageDigest = algorithm.digest();
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				// Masking with 0xFF turns negative bytes into 0..255, so they print as at most two
				// hex digits instead of a sign-extended int.
				hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
			}
			retVal = "" + hexString;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return retVal;
	}

	/**
	 * Wipes all stored data, reports the event and then kills the process, so the next launch
	 * starts from an empty state.
	 */
	public void newGame() {
		dcm.truncateAllData();
		trackGameEvent("New game", "New game");
		killApp();
	}

	/**
	 * Runs the action inline when already on the main thread; otherwise it posts it through
	 * instance, which must be set.
	 */
	public static void executeOnUiThread(Runnable action) {
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			action.run();
		} else {
			instance.runOnUiThread(action);
		}
	}

	public void onUserPaused() {
		WindowManager.closeAll();
	}

	/**
	 * Requires a non-null hud. After loading, a visible HUD is refreshed and the next API call is
	 * forced to go to the server.
	 */
	public void onUserResumed() {
		if (hud.isVisible()) {
			if (isLoadingCompleted()) {
				hud.update(true);
				ApiManager.forceNextApiCallToServer();
			}
		}
	}

	/**
	 * On connect it asks the billing service for the in-app items still owned, replays each
	 * through handleOrder and then consumes it, so purchases whose result never reached
	 * onActivityResult are still credited.
	 */
	ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = IInAppBillingService.Stub.asInterface(service);

			if (mService != null) {
				try {
					Bundle ownedItems = mService.getPurchases(3, SSActivity.this.getPackageName(), "inapp", null);
					int response = ownedItems.getInt("RESPONSE_CODE");
					// Only a zero response code leads to the lists being read; any other code
					// leaves the owned items untouched.
					if (response == 0) {
						ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
						ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE");

						if (purchaseDataList != null) {
							for (int i = 0; i < purchaseDataList.size(); i++) {
								String purchaseData = "";
								if (purchaseDataList != null) {
									purchaseData = purchaseDataList.get(i);
								}
								String dataSignature = "";
								if (signatureList != null) {
									// Signatures are read by the same index as the purchase data,
									// so the two lists must have the same length.
									dataSignature = signatureList.get(i);
								}

								try {
									JSONObject jo = new JSONObject(purchaseData);
									String sku = jo.getString("productId");
									String orderId = jo.getString("orderId");
									String developerPayload = jo.getString("developerPayload");

									if (sku != null) {
										F.debug(sku + " already owned");
										handleOrder(sku, orderId, developerPayload, purchaseData, dataSignature);
									}

									// Runs after crediting; a JSON error for an item skips both
									// crediting and consuming it, and the loop moves on to the
									// next item.
									mService.consumePurchase(3, getPackageName(), jo.getString("purchaseToken"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Queries the billing service for one sku on every call and returns its price, or null when
	 * the query fails, the response code is nonzero or the sku is absent.
	 */
	public String getLocalPrice(String sku) {
		try {
			ArrayList<String> skuList = new ArrayList<String>();
			skuList.add(sku);
			Bundle querySkus = new Bundle();
			querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

			Bundle skuDetails = mService.getSkuDetails(3, getPackageName(), "inapp", querySkus);
			int response = skuDetails.getInt("RESPONSE_CODE");
			if (response == 0) {
				ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
				for (String thisResponse : responseList) {
					JSONObject object;

					object = new JSONObject(thisResponse);
					String responseSku = object.getString("productId");
					if (responseSku.equalsIgnoreCase(sku)) {
						return object.getString("price");
					}
				}
			}
		} catch (Exception e) {}

		return null;
	}

	@SuppressLint("DefaultLocale")
	private void checkLocalPrices() {
		if (PRICES == null) PRICES = new HashMap<String, String>();
		if (platform == Platform.GOOGLE_PLAY) {
			try {
				ArrayList<String> skuList = new ArrayList<String>();
				for (PricePoint item : ApiManager.getPricePoints(this)) {
					skuList.add(item.name);
				}
				Bundle querySkus = new Bundle();
				querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

				Bundle skuDetails = mService.getSkuDetails(3, getPackageName(), "inapp", querySkus);
				int response = skuDetails.getInt("RESPONSE_CODE");
				if (response == 0) {
					ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
					for (String thisResponse : responseList) {
						JSONObject object;

						object = new JSONObject(thisResponse);
						String sku = object.getString("productId");
						String price = object.getString("price");

						dcm.setGameStateProperty("IAP_" + sku.trim().toLowerCase(), price);
						PRICES.put(sku.trim().toLowerCase(), price);
					}
				}
			} catch (Exception e) {}
		}
	}

	@SuppressLint("DefaultLocale")
	public String getLocalPrice(PricePoint pp) {
		String sku = pp.name.trim().toLowerCase();
		if (PRICES == null || !PRICES.containsKey(sku) || PRICES.get(sku) == null) {
			checkLocalPrices();
		}

		String price;

		if (PRICES.get(sku) != null && !PRICES.get(sku).trim().equals("")) {
			price = PRICES.get(sku);
		} else {
			price = dcm.getGameStateProperty("IAP_" + sku.trim().toLowerCase(), null);
			if (price == null || price.trim().equals("")) {
				// Fallback value
				price = "$ " + pp.dollarPrice;
			}
		}

		return price;
	}

	/**
	 * PRICES keys are trimmed and lowercased, and the sku is looked up exactly as passed; a
	 * missing entry triggers another full price query before the check.
	 */
	public boolean isSkuAvailable(String sku) {
		if (PRICES == null || !PRICES.containsKey(sku) || PRICES.get(sku) == null) {
			checkLocalPrices();
		}
		if (PRICES.get(sku) != null && !PRICES.get(sku).trim().equals("")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Keep-alive is set first so leaving for the store does not drop the HUD. Beta builds only
	 * show an error. Otherwise the intent is reported to the API, and on Google Play a buy intent
	 * is launched with RC_BUY, whose result returns to onActivityResult.
	 */
	public void purchase(PricePoint pp) {
		mKeepAlive = true;
		if (isBeta) {
			ErrorMessage.show("Not available during beta test");
		} else {
			try {
				ApiManager.purchaseIntent(instance, pp.name);
			} catch (Exception e) {
				F.debug(e);
			}

			if (platform == Platform.GOOGLE_PLAY) {
				try {
					Bundle bundle = mService.getBuyIntent(3, getPackageName(), pp.name, "inapp", getDeveloperPayload());
					PendingIntent pendingIntent = bundle.getParcelable("BUY_INTENT");

					int response = bundle.getInt("RESPONSE_CODE");

					if (response == 0) {
						// The three zeros pass no flag mask, no flag values and no extra flags to
						// the intent sender.
						startIntentSenderForResult(pendingIntent.getIntentSender(), RC_BUY, new Intent(), Integer.valueOf(0).intValue(), Integer.valueOf(0).intValue(), Integer.valueOf(0).intValue());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				trackWindowEvent("Google Play purchase flow");
			}
		}
	}

	public Bitmap getScreenshot() {
		return null;
	}

	private void log(String text) {
		if (LOG) F.debug(text);
	}

	/**
	 * Resolves the name at runtime, returning false when instance is null or the name doesn't
	 * resolve; integer and string below follow the same pattern with 0 and "".
	 */
	public static boolean bool(String resourceName) {
		if (instance != null) {
			int id = getBooleanResourceID(resourceName);
			if (id > 0) {
				return instance.getResources().getBoolean(id);
			}
		}
		return false;
	}

	public static int integer(String resourceName) {
		if (instance != null) {
			int id = getIntegerResourceID(resourceName);
			if (id > 0) {
				return instance.getResources().getInteger(id);
			}
		}
		return 0;
	}

	public static String string(String resourceName) {
		if (instance != null) {
			int id = getStringResourceID(resourceName);
			if (id > 0) {
				return instance.getResources().getString(id);
			}
		}
		return "";
	}

	/**
	 * Formats with the given arguments through the resource's format string.
	 */
	public static String string(String resourceName, Object... formatArgs) {
		if (instance != null) {
			int id = getStringResourceID(resourceName);
			if (id > 0) {
				return instance.getResources().getString(id, formatArgs);
			}
		}
		return "";
	}

	/**
	 * Uses the given context instead of instance, so it also works before onCreate or from other
	 * components.
	 */
	public static String string(Context context, String resourceName) {
		if (context != null) {
			int id = context.getResources().getIdentifier(resourceName, "string", context.getPackageName());
			if (id > 0) {
				return context.getResources().getString(id);
			}
		}
		return "";
	}

	public static String string(Context context, String resourceName, Object... formatArgs) {
		if (context != null) {
			int id = context.getResources().getIdentifier(resourceName, "string", context.getPackageName());
			if (id > 0) {
				return context.getResources().getString(id, formatArgs);
			}
		}
		return "";
	}

	public static String plural(String resourceName, int quantity) {
		if (instance != null) {
			int id = getPluralResourceID(resourceName);
			if (id > 0) {
				return instance.getResources().getQuantityString(id, quantity);
			}
		}
		return "";
	}

	public static String plural(String resourceName, int quantity, Object... formatArgs) {
		if (instance != null) {
			int id = getPluralResourceID(resourceName);
			if (id > 0) {
				return instance.getResources().getQuantityString(id, quantity, formatArgs);
			}
		}
		return "";
	}

	public static String plural(Context context, String resourceName, int quantity) {
		if (context != null) {
			int id = context.getResources().getIdentifier(resourceName, "plurals", context.getPackageName());
			if (id > 0) {
				return context.getResources().getQuantityString(id, quantity);
			}
		}
		return "";
	}

	public static String plural(Context context, String resourceName, int quantity, Object... formatArgs) {
		if (context != null) {
			int id = context.getResources().getIdentifier(resourceName, "plurals", context.getPackageName());
			if (id > 0) {
				return context.getResources().getQuantityString(id, quantity, formatArgs);
			}
		}
		return "";
	}

	public View findViewByName(String name) {
		return findViewById(getResources().getIdentifier(name, "id", getPackageName()));
	}

	/**
	 * A null view causes a NullPointerException, which is caught, so the method returns null.
	 */
	public View findViewByName(View view, String name) {
		View result = null;

		try {
			result = view.findViewById(getResources().getIdentifier(name, "id", getPackageName()));
		} catch (NullPointerException e) {}

		return result;
	}

	/**
	 * Each of these lookups returns 0 both when instance is null and when the name isn't found,
	 * and logs the name in either case.
	 */
	public static int getPluralResourceID(String resourceName) {
		int id = 0;
		if (instance != null) {
			id = instance.getResources().getIdentifier(resourceName, "plurals", instance.getPackageName());
		}
		if (id == 0) {
			F.debug("getPluralResourceID == null for resource name: '" + resourceName + "'");
		}
		return id;
	}

	public static int getStringResourceID(String resourceName) {
		int id = 0;
		if (instance != null) {
			id = instance.getResources().getIdentifier(resourceName, "string", instance.getPackageName());
		}
		if (id == 0) {
			F.debug("getStringResourceID == null for resource name: '" + resourceName + "'");
		}
		return id;
	}

	public static int getIntegerResourceID(String resourceName) {
		int id = 0;
		if (instance != null) {
			id = instance.getResources().getIdentifier(resourceName, "integer", instance.getPackageName());
		}
		if (id == 0) {
			F.debug("getIntegerResourceID == null for resource name: '" + resourceName + "'");
		}
		return id;
	}

	public static int getBooleanResourceID(String resourceName) {
		int id = 0;
		if (instance != null) {
			id = instance.getResources().getIdentifier(resourceName, "bool", instance.getPackageName());
		}
		if (id == 0) {
			F.debug("getBooleanResourceID == null for resource name: '" + resourceName + "'");
		}
		return id;
	}

	public static int getLayoutResourceID(String resourceName) {
		int id = 0;
		if (instance != null) {
			id = instance.getResources().getIdentifier(resourceName, "layout", instance.getPackageName());
		}
		if (id == 0) {
			F.debug("getLayoutResourceID == null for resource name: '" + resourceName + "'");
		}
		return id;
	}

	public static int getDrawableResourceID(String resourceName) {
		int id = 0;
		if (instance != null) {
			id = instance.getResources().getIdentifier(resourceName, "drawable", instance.getPackageName());
		}
		if (id == 0) {
			F.debug("getDrawableResourceID == null for resource name: '" + resourceName + "'");
		}
		return id;
	}

	public static int getRawResourceID(String resourceName) {
		int id = 0;
		if (instance != null) {
			id = instance.getResources().getIdentifier(resourceName, "raw", instance.getPackageName());
		}
		if (id == 0) {
			F.debug("getRawResourceID == null for resource name: '" + resourceName + "'");
		}
		return id;
	}

	public static int getMenuResourceID(String resourceName) {
		int id = 0;
		if (instance != null) {
			id = instance.getResources().getIdentifier(resourceName, "menu", instance.getPackageName());
		}
		if (id == 0) {
			F.debug("getRawResourceID == null for resource name: '" + resourceName + "'");
		}
		return id;
	}

	/**
	 * Builds the payload sent with every buy intent by placing the user key between two fixed
	 * strings, substituting a fixed key when the game has none.
	 */
	public String getDeveloperPayload() {
		String userKey = game.getUserKey();
		if (userKey == null) userKey = "h79Zd7g2W";

		String developerPayload = "79gE208pYIgn" + userKey + "hodGugS9fq";

		return developerPayload;
	}

	public ArrayList<PricePoint> getPricePoints() {
		return ApiManager.getPricePoints(this);
	}

	/**
	 * The first price point whose name matches the sku (trimmed, any case) is credited, and the
	 * handled flag skips later duplicates. Starter packs take their amounts from the game, and
	 * only positive amounts are added. A matched order is recorded with the balances read after
	 * crediting. The API is told about every non-empty sku, matched or not.
	 */
	public void handleOrder(String sku, String orderId, String developerPayload, String purchaseData, String dataSignature) {
		if (sku == null || sku.equals("")) return;

		F.debug("PURCHASE", sku);

		Log.e("IAP", "handleOrder: " + sku);

		ArrayList<PricePoint> pricepoints = getPricePoints();
		// Merges the regular, offer and gold-reward price points so a sku from any of the three
		// sources can match.
		pricepoints.addAll(IapOfferManager.getPricePoints());
		pricepoints.addAll(ApiManager.getGoldRewardPricePoints(this));

		boolean handled = false;
		for (PricePoint pp : pricepoints) {
			if (handled) continue;
			if (!pp.name.trim().equalsIgnoreCase(sku.trim())) continue;
			handled = true;

			F.debug("PURCHASE", "AddCurrency");

			long diamondsAmount = pp.diamondsAmount;
			long goldAmount = pp.goldAmount;
			long cashAmount = pp.cashAmount;

			if (ApiManager.isStartersPack(pp)) {
				diamondsAmount = game.getAmountDiamondsInStartersPack();
				goldAmount = game.getAmountGoldInStartersPack();
				cashAmount = game.getAmountCashInStartersPack();
			}

			SaleManager.purchaseComplete(sku);
			IapOfferManager.purchaseComplete(sku);

			Log.e("IAP", "handleOrder.diamondsAmount: " + diamondsAmount);
			Log.e("IAP", "handleOrder.goldAmount: " + goldAmount);
			Log.e("IAP", "handleOrder.cashAmount: " + cashAmount);

			if (diamondsAmount > 0) AddCurrency.diamondsPurchased(diamondsAmount);
			if (goldAmount > 0) AddCurrency.goldPurchased(goldAmount);
			if (cashAmount > 0) AddCurrency.cashPurchased(cashAmount);

		}

		if (handled) {
			dcm.addPurchase(sku, orderId, purchaseData, dataSignature,
							dcm.getGameStateProperty("cash", ""),
							dcm.getGameStateProperty("gold", ""),
							dcm.getGameStateProperty("diamonds", ""),
							dcm.getGameStateProperty("cashSpent", ""),
							dcm.getGameStateProperty("goldSpent", ""),
							dcm.getGameStateProperty("diamondsSpent", ""),
							dcm.getGameStateProperty("sessions", "")
							);
		}

		new Thread() {
			public void run() {
				ApiManager.purchaseSuccess(instance, sku, orderId, purchaseData, dataSignature);
			}
		}.run();
	}

	/**
	 * Returns the Base64 of the SHA digest of the first signing certificate, or null when there
	 * are no signatures or a lookup fails; Base64.DEFAULT ends the string with a newline.
	 */
	public static String getKeyHash() {
		String key = null;

		try {
			PackageInfo info = instance.getPackageManager().getPackageInfo(instance.getClass().getPackage().getName(), PackageManager.GET_SIGNATURES);
			Signature[] signatures = info.signatures;
			if (signatures.length == 0) return null;
			Signature signature = signatures[0];
			MessageDigest md = MessageDigest.getInstance("SHA");
			md.update(signature.toByteArray());
			key = Base64.encodeToString(md.digest(), Base64.DEFAULT);
		} catch (PackageManager.NameNotFoundException e) {
			F.debug(e);
		} catch (NoSuchAlgorithmException e) {
			F.debug(e);
		}
		return key;
	}

	/**
	 * Treats a diagonal of 7 inches or more as a tablet: 1280x800 at 213 dpi gives 6.01 by 3.76
	 * inches and a diagonal of about 7.09, which counts as a tablet.
	 */
	private void checkMetrics() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int widthPixels = metrics.widthPixels;
		int heightPixels = metrics.heightPixels;
		float widthDpi = metrics.xdpi;
		float heightDpi = metrics.ydpi;

		float widthInches = widthPixels / widthDpi;
		float heightInches = heightPixels / heightDpi;

		double diagonalInches = Math.sqrt((widthInches * widthInches) + (heightInches * heightInches));

		isTablet = (diagonalInches >= 7);
	}

	/**
	 * When the launch intent has a data URI, its campaign parameters are sent to analytics and any
	 * referrer query parameter is stored in game state.
	 */
	private void checkReferrer() {
		Intent intent = getIntent();
		Uri uri = intent.getData();

		if (uri != null) {
			if (mTracker != null) {
				mTracker.send(new HitBuilders.ScreenViewBuilder().setCampaignParamsFromUrl(uri.toString()).build());
			}

			if (uri.getQueryParameter("referrer") != null) {
				dcm.setGameStateProperty("INSTALL_REFERRER", uri.getQueryParameter("referrer"));
			}
		}
	}

	/**
	 * Applies only above API 9; unless USE_STRICT_THREAD_POLICY is set, it permits all main-thread
	 * disk and network access again.
	 */
	private void checkStrictMode() {
		if (Build.VERSION.SDK_INT > 9) {
			if (SSActivity.USE_STRICT_THREAD_POLICY) {
				StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().penaltyDialog().build());
				StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
			} else {
				StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
			}
		}
	}

	public enum Mode {
		DEFAULT, DRAGGING, BUILD_TRACK, SHARE, DESTROY, RELOCATE
	}

	public enum ViewType {
		DEFAULT, UPGRADES, SURFACES
	}

	/**
	 * Set by init; GOOGLE_PLAY enables billing binding, price queries and the buy flow, and AMAZON
	 * selects the Amazon store link for updates.
	 */
	public enum Platform {
		GOOGLE_PLAY, AMAZON, SFR
	}

}
