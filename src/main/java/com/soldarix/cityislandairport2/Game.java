/*
 * Registers an Alarm, this package's name and the Google Play platform with the shared game before
 * the activity's own onCreate runs.
 */
package com.soldarix.cityislandairport2;

import android.os.Bundle;

import engine.SSActivity;

public class Game extends game.Game {

	protected static void init() {
		init(new Alarm(), Game.class.getPackage().getName(), SSActivity.Platform.GOOGLE_PLAY, "1.7.2", false, false, false);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Game.init();
		
		super.onCreate(savedInstanceState);
	}	
}
