/*
 * Shows one promotional window for another app, either on demand through show(app) or
 * automatically through check(), which first checks game state and a two-hour cooldown kept in
 * game-state properties. Both paths store the app in the static APP, create the lazily inflated
 * singleton, load the app's large image into it and display it. hide() clears both APP and the
 * singleton, so the next call builds a fresh window. Tapping the image or the download button
 * opens the app's store page, and cancel closes the window.
 */
package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import common.F;

import engine.SSActivity;

import managers.DataCollectionManager;
import managers.ResourceManager;
import managers.SparkSocAppManager;
import managers.WindowManager;

public class SparkSocPromo extends Window {
	
	private TextView download, cancel;
	private ImageView image;
	
	/**
	 * Static flag that lets check() open the promo at most once; it is set false after the first
	 * attempt that passes the cooldown.
	 */
	private static boolean check = true;
	private static SparkSocPromo instance;

	/**
	 * App being promoted, shared by the static and instance methods; show() refuses to display
	 * while it is null.
	 */
	private static SparkSocAppManager.SparkSocApp APP;
	
	private SparkSocPromo(){
		super(SSActivity.getLayoutResourceID("sparksoc_promo"), true);
	}
	
	// EXTERNALLY CALLED METHODS
	public static void show(SparkSocAppManager.SparkSocApp app){
		APP = app;
		// APP is read again inside the runnable, so a hide() that runs before the UI thread gets
		// to this leaves nothing to show.
		SSActivity.executeOnUiThread (new Runnable(){public void run() {
			if(APP != null){
				SparkSocPromo.checkInstance();				
				ResourceManager.loadBitmap(APP.getLargeImageUrl(), instance.image);
				SSActivity.trackWindowEvent("SparkSoc Promo");
				instance.show();
			}
		}});
	}
	@Override
	public void show(){
		if(APP != null){
			super.show();
		}
	}
	@Override
	public void hide(){
		super.hide();
		// Clearing both statics makes checkInstance() inflate a new window next time and keeps
		// show() inert until an app is set again.
		SparkSocPromo.APP = null;
		instance = null;
	}
	public static void checkInstance(){
		if(SparkSocPromo.instance == null){
			SparkSocPromo.instance = new SparkSocPromo();
			SparkSocPromo.instance.inflate();
		}
	}
	public static boolean isOpen(){
		return	SparkSocPromo.instance!=null && WindowManager.isVisible(SparkSocPromo.class.getName());
	}
	
	// INSTANCE METHODS
	@Override
	public void getElements(){
		View view = getView();
		this.download = (TextView) SSActivity.instance.findViewByName(view, "button_ok");
		this.cancel = (TextView) SSActivity.instance.findViewByName(view, "button_cancel");
		this.image = (ImageView) SSActivity.instance.findViewByName(view,"image");
	}
	public void download(){
		if(APP != null){
			APP.openInAppStore(SparkSocAppManager.ReferrerSource.PROMO);	
		}		
	}
	@Override
	public void addListeners(){
		this.image.setOnClickListener(new View.OnClickListener(){public void onClick(View v) {
			// Clicks count only while this window has focus, the same guard the other two buttons
			// use.
			if(hasFocus()){
				download();
			}
		}});
		this.download.setOnClickListener(new View.OnClickListener(){public void onClick(View v) {
			if(hasFocus()){
				download();
			}
		}});
		this.cancel.setOnClickListener(new View.OnClickListener(){public void onClick(View v) {
			if(hasFocus()){
				hide();
			}
		}});
	}
	
	// STATIC METHODS
	public static boolean check(){
		boolean opened = false;
		// Every gate must pass: features enabled, the once-per-run flag still set, no window
		// visible, app data loaded, user level 4 or higher, and at least one minute played this
		// session.
		if(!SSActivity.disableSparkSocFeatures() && check && !WindowManager.isAnyWindowVisible() && SparkSocAppManager.isDataLoaded() && SSActivity.game.getUserLevel()>3 && SSActivity.game.getMinutesPlayedInThisSession() >= 1){
			DataCollectionManager dcm = SSActivity.dcm;
			long now = F.getYYYYMMDDHHSS();			
			long offerShownTimeStamp = F.toLong(dcm.getGameStateProperty("offerShownStamp", "0"), 0);
			int offerShownTimes = F.toInt(dcm.getGameStateProperty("offerShownTimes", "0"),0);
			
			// Shows the first time ever, or later only when F.getSecondsDiff between the stored
			// stamp and now exceeds 7200 seconds (two hours).
			if(offerShownTimes == 0
					||
			  (offerShownTimes>0 && F.getSecondsDiff(offerShownTimeStamp, now) > 60*60*2)){
				SparkSocPromo.checkInstance();
				APP = SparkSocAppManager.getPromoApp();
				
				if(APP != null){
					ResourceManager.loadBitmap(APP.getLargeImageUrl(), SparkSocPromo.instance.image);
					dcm.setGameStateProperty("offerShownTimes", offerShownTimes + 1);
					dcm.setGameStateProperty("offerShownStamp", now);
					SSActivity.trackWindowEvent("SparkSoc Promo");
					SparkSocPromo.instance.show();
				}
				
				// Set even when getPromoApp() returns null, so check() then reports opened without
				// a window having been shown and never tries again.
				check = false;
				opened = true;
			}
		}
		return opened;
	}
}
