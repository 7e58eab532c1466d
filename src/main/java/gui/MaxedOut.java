/*
 * Shows a message window when XpManager reports the player as maxed out, with a button that opens
 * the hall-of-fame page in a browser. check() runs only while the static check flag is set, and
 * clears it on the first evaluation with no window visible, so recheck() (called from LevelUp)
 * must re-arm it. The game-state property lastMaxedOutMessageShown throttles how often the window
 * appears.
 */
package gui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.soldarix.cia2basis.R;

import common.F;

import game.Game;

import gui.component.Button;

import managers.WindowManager;
import managers.XpManager;

public class MaxedOut extends Window {
		
	private static MaxedOut instance;
	/**
	 * Starts true, so the first check() after start evaluates the condition.
	 */
	private static boolean check = true;

	private View close;
	private Button halloffame;

	/**
	 * Constructor declares which layout to use.
	 */
	private MaxedOut() {
		super(R.layout.maxed_out, false);
			
	} // constructor
	
	public static void open() {
		if (!isOpen()) {
			checkInstance();
			
			// The description is set on every open, since hide() drops the instance and the next
			// open inflates a new view.
			TextView description = (TextView)instance.getView().findViewById(R.id.description);
			description.setText(Game.string(R.string.maxed_out_description_premium, new Object[]{Game.string(R.string.GAME_TITLE), "vip@studio.example"}));
			
			instance.show();
		} // if
	} // open
	
	public static void close() {
		if (instance != null)
			instance.hide();
	} // close
	
	public void hide() {
		super.hide();
		instance = null;
	} // hide
	
	public static void checkInstance() {
		if (instance == null) {
			instance = new MaxedOut();
			instance.inflate();
		} // if
	} // checkInstance
	
	public static boolean isOpen() {
		return (instance != null && WindowManager.isVisible(MaxedOut.class.getName()));
	} // isOpen
	
	public void getElements() {
		View v = getView();
		close = (View)v.findViewById(R.id.close);
		halloffame = (Button)v.findViewById(R.id.button_hall_of_fame);
	} // getElements

	public void addListeners() {
		close.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { 
			if (hasFocus()) 
					hide();
		}});
		halloffame.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
			if (hasFocus()) {
				String url = "http://www.studio.example/vips-wall-of-fame/";
				Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
				Game.instance.startActivity(browserIntent);
			}
		}});
	} // addListeners
	
	public static void recheck() {
		check = true;
	} // recheck
	
	/**
	 * Shows the message at most once an hour, when the player is maxed out.
	 */
	public static boolean check() {
		boolean result = true;
		if (check && !WindowManager.isAnyWindowVisible()) {
			// Cleared even when the window is not shown, so later calls return false until
			// recheck().
			check = false;
			
        	boolean isDismissed = true;
        	long lastDismissedYear = F.toLong(Game.dcm.getGameStateProperty("lastMaxedOutMessageShown"), 0);
        	long now = F.getYYYYMMDDHHSS();

        	// A stored stamp read as 0 skips the throttle; otherwise a getSecondsDiff result below
        	// 3600, such as 1800, suppresses the window.
        	if (lastDismissedYear != 0 && F.getSecondsDiff(lastDismissedYear, now) < 3600)
        		isDismissed = false;
            
            if (isDismissed && XpManager.isMaxedOut()) {
            	// The stamp is saved before opening, so the window counts as shown even if closed
            	// at once.
            	Game.dcm.setGameStateProperty("lastMaxedOutMessageShown", now);
            	open();
            } // if
            else
            	result = false;
	
		} // if
		else
			result = false;
		
		// True only when the window was opened by this call.
		return result;
	} // check
} // MaxedOut
