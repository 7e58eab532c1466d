/*
 * Gives each game event a named call that plays one fixed raw sound resource through SoundManager.
 */
package game;

import com.soldarix.cia2basis.R;

import managers.SoundManager;

public class Sfx 
{

	public static void readyForTakeoff() 
	{
		SoundManager.playSfx(R.raw.readyfortakeoff);
	}
	
	public static void prepareForLanding() 
	{
		SoundManager.playSfx(R.raw.prepareforlanding);
	}
	
	public static void collect()
	{
		SoundManager.playSfx(R.raw.pling);
	}
	
	public static void construction()
	{
		SoundManager.playSfx(R.raw.build);
	}
	
	public static void bulldozer()
	{
		SoundManager.playSfx(R.raw.demolish);
	}
	
	public static void fairy()
	{
		SoundManager.playSfx(R.raw.toverfee);
	}
	
	public static void applause()
	{
		SoundManager.playSfx(R.raw.applause);
	}
	

}
