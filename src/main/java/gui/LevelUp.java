/*
 * Shows the level-up window for one level at a time, awards its rewards and lists the objects it
 * unlocks. Callers queue levels with add(); check() opens the oldest queued level only when no
 * window is visible, and open() stores the level before update() reads it. update() fills the
 * views and also grants cash, diamonds and tracking, so each open pays out once. hide() clears the
 * static instance, so the next open inflates a fresh window, and it triggers an interstitial ad.
 */
package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarix.cia2basis.R;

import common.F;

import definitions.ObjectDefinition;

import game.ExpansionBlock;
import game.Game;
import game.GameState;
import game.Sfx;

import gui.component.Button;

import java.util.ArrayList;

import managers.AdManager;
import managers.ApiManager;
import managers.ObjectManager;
import managers.ResourceManager;
import managers.WindowManager;

public class LevelUp extends Window {
	
	/**
	 * The single open window, or null once hidden; isOpen() also asks WindowManager whether it is
	 * visible.
	 */
	private static LevelUp instance;
	
	private View buildings;
	private TextView level;
	private TextView object1name;
	private ImageView object1preview;
	private TextView object2name;
	private ImageView object2preview;
	private TextView earning;
	private View diamondsBonus;
	private TextView diamondsBonusAmount;
	
	private Button close;
	private int levelId;
	/**
	 * Time of the last update(); the close button ignores clicks for 1500 ms after it.
	 */
	private long lastShowed = 0;
	
	/**
	 * Levels waiting to be shown, oldest first; it is static, so it survives the instance being
	 * reset in hide().
	 */
	private static ArrayList<Integer> list = new ArrayList<Integer>();
	
	/**
	 * Constructor declares which layout to use.
	 */
	private LevelUp() {
			super(R.layout.levelup, true);
	} // constructor
	
	public static void open(int newLevel) {
		if (!isOpen()) {
			checkInstance();
			// Must be set before update(), which reads levelId to pick unlocks and rewards.
			instance.levelId = newLevel;
			instance.update();
			instance.show();
			
			ExpansionBlock.checkSigns();
			ApiManager.forceNextApiCallToServer();
		} // if
	} // open
	
	public static void close() {
		if (instance != null)
			instance.hide();
	} // close
	
	public void hide() {
		super.hide();
		// Runs on every hide, so an interstitial of type LEVELUP is requested each time the window
		// closes.
		AdManager.showInterstitial(AdManager.InterstitialType.LEVELUP);
		instance = null;
	} // hide
	
	public static void checkInstance() {
		if (instance == null) {
			instance = new LevelUp();
			instance.inflate();
		} // if
	} // checkInstance
	
	public static boolean isOpen() {
		return (instance != null && WindowManager.isVisible(LevelUp.class.getName()));
	} // isOpen
	
	public void getElements() {
		View v = getView();
		close = (Button)v.findViewById(R.id.close_message);
		level = (TextView) v.findViewById(R.id.level);
		earning = (TextView) v.findViewById(R.id.earning);
		object1name = (TextView) v.findViewById(R.id.building1_name);
		object1preview = (ImageView) v.findViewById(R.id.building1_preview);
		object2name = (TextView) v.findViewById(R.id.building2_name);
		object2preview = (ImageView) v.findViewById(R.id.building2_preview);
		buildings = v.findViewById(R.id.buildings);
		diamondsBonus = v.findViewById(R.id.diamonds_bonus);
		diamondsBonusAmount = (TextView) v.findViewById(R.id.diamonds_amount);
	} // getElements

	public void addListeners() {
		close.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { 
			// Both the focus check and the 1500 ms delay must pass; a tap 1 s after the window
			// appears is ignored.
			if (hasFocus() && (System.currentTimeMillis() - lastShowed > 1500)) {
					hide();
			} // if	
		}});
	} // addListeners
	
	/**
	 * Fill in the reached level, the rewards and the newly unlocked objects,
	 * and hand out the rewards.
	 */
	public void update() {
		
		// Fixed cash reward; the diamond reward starts at 0, so the check below always depends
		// only on whether anything unlocks.
		long cashBonus = 50000;
    	long diamondsBonusTmp = 0;

    	ArrayList<String> allKeys = ObjectDefinition.getKeysWithPropertyName("unlockLevel");
    	
		String message = "";
		String cash = Game.string(R.string.cash);
		String diamonds = Game.string(R.string.diamonds);
    	
    	ArrayList<String> unlockKeysForNextLevel = new ArrayList<String>();
    	ArrayList<String> unlockNamesForNextLevel = new ArrayList<String>();
    	
    	int allKeysSize = allKeys.size();
    	String currentKey;
    	for (int ii=0; ii<allKeysSize; ++ii) {
    		currentKey = allKeys.get(ii);
    		
    		// Keeps keys whose unlockLevel, read as an int with 0 as default, equals the new level
    		// and that are a destination or exist in ObjectManager. With levelId 7 and three such
    		// keys, all three are collected, but only the first two are shown below.
    		if (F.toInt(ObjectDefinition.getProperty(currentKey, "unlockLevel"), 0) == levelId) {
    			if (ObjectManager.isDestination(currentKey) || ObjectManager.exists(currentKey)) {
    				unlockKeysForNextLevel.add(currentKey);
    				unlockNamesForNextLevel.add(ObjectDefinition.getProperty(currentKey, "name"));
    			} // if
    		} // if
    	} // for ii
		
    	if (cashBonus > 0) 
    		message += F.numberFormat(cashBonus, false) + " " + cash;
    	
		// No unlocks at this level: give diamonds instead
		if (diamondsBonusTmp <= 0 && (unlockKeysForNextLevel == null || unlockKeysForNextLevel.size() == 0))
			diamondsBonusTmp = 50;
    	
    	if (diamondsBonusTmp > 0) {
    		diamondsBonus.setVisibility(View.VISIBLE);
    		diamondsBonusAmount.setText(F.numberFormat(diamondsBonusTmp, false) + " " + diamonds + "!");
    	} else
    		diamondsBonus.setVisibility(View.GONE);
		
		level.setText(Game.string(R.string.you_have_reached_level, new Object[]{levelId}));
		earning.setText(Game.string(R.string.you_have_received, new Object[]{message}));
		
		if (unlockKeysForNextLevel == null || unlockKeysForNextLevel.size() == 0)
			buildings.setVisibility(View.GONE);
		else {
			if (unlockKeysForNextLevel.get(0) != null && !unlockKeysForNextLevel.get(0).equals("")) {
				// Destinations use an image named after their country property; other objects use
				// their downsized bitmap.
				if (ObjectManager.isDestination(unlockKeysForNextLevel.get(0)))
					setDirtyBitmap(object1preview, ResourceManager.getBitmapUnscaled("images/destinations/" + ObjectDefinition.getProperty(unlockKeysForNextLevel.get(0), "country")+".png"));
				else
					setDirtyBitmap(object1preview, ObjectManager.getBitmapDownSized(unlockKeysForNextLevel.get(0)));
				object1name.setText(unlockNamesForNextLevel.get(0));
			} // if
			
			// The second slot is filled only when at least two unlocks exist; otherwise both of
			// its views are hidden.
			if (unlockKeysForNextLevel.size() > 1 && unlockKeysForNextLevel.get(1) != null && !unlockKeysForNextLevel.get(1).equals("")) {
				if (ObjectManager.isDestination(unlockKeysForNextLevel.get(1)))
					setDirtyBitmap(object2preview,ResourceManager.getBitmapUnscaled("images/destinations/" + ObjectDefinition.getProperty(unlockKeysForNextLevel.get(1), "country")+".png"));
				else
					setDirtyBitmap(object2preview, ObjectManager.getBitmapDownSized(unlockKeysForNextLevel.get(1)));
				object2name.setVisibility(View.VISIBLE);
				object2name.setText(unlockNamesForNextLevel.get(1));
			} // if
			else {
				object2preview.setVisibility(View.GONE);
				object2name.setVisibility(View.GONE);
			} // else
		} // else
		
		Game.keepAlive();
		
		// Play applause, add bonus cash to cash reserve 
		Sfx.applause();
		GameState.addCash(cashBonus, false);
		Game.levelUp(levelId);
		
		if (diamondsBonusTmp > 0) {
			GameState.addDiamonds(diamondsBonusTmp);
			Game.diamondsReceivedFromUplevelling(diamondsBonusTmp);
		} // if
		
		lastShowed = System.currentTimeMillis();
		Game.trackLevelUpEvent(levelId,  Game.getTotalMinutesPlayedStatic());
        // Re-arms MaxedOut.check() so the maxed-out message is evaluated again after this
        // level-up.
        MaxedOut.recheck();
	} // update
	
	public static void add(Integer newLevel) {
		list.add(newLevel);
	} // add
	
	/**
	 * Returns true only when it opens the next queued level; with levels 5 and 6 queued, the first
	 * call opens 5 and a later call, once no window is visible, opens 6.
	 */
	public static boolean check() {
		boolean result = false;
		if (list.size() != 0 && !WindowManager.isAnyWindowVisible()) {
			LevelUp.open(list.remove(0));
			result = true;
		} // if
		
		return (result);
	} // check

} // LevelUp
