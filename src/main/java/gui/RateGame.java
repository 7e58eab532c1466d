/*
 * Shows a rating prompt that walks through up to three screens in one window: a "do you like it"
 * question, then either a store-rating request or a feedback-email request. Each screen rewrites
 * the same title, text and two button views and replaces their click listeners, so what a button
 * does depends on the screen that ran last. check() opens the prompt only when a list of
 * conditions holds, then records the time, clears the allow flag and blocks further prompts for
 * the rest of the process. open() can also be called directly; it skips only when the feature
 * switch is off or the window is already open.
 */
package gui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.soldarix.sslib.R;

import common.F;

import engine.SSActivity;

import managers.WindowManager;

public class RateGame extends Window
{
	// UI
	private TextView title = null;
	private TextView text = null;
	private TextView ok = null;
	private TextView cancel = null;
	
    public static void open()
    {
    	if (SSActivity.disableSparkSocFeatures())
    		return;
    	
    	if (RateGame.isOpen())	return;
    	
    	RateGame.checkInstance();
    	// firstScreen must run before show so the window appears with the first question and its
    	// listeners bound.
    	instance.firstScreen();
        
        instance.show();
        
        SSActivity.trackWindowEvent("Rate Game");
    }
    
	public static void close()
	{
		// Closing only hides the window; no other window is opened.
		if (instance != null)
			instance.hide();
	}
	
    @Override public void hide()
    {
    	super.hide();
    	// Clearing the instance means the next open inflates a new window that starts again at the
    	// first screen.
    	instance = null;
    }
	
	// Singleton pattern
	private RateGame()
	{
    	super(SSActivity.getLayoutResourceID("rate_game"), true);
	}
	
	private static RateGame instance = null;
	
	public static void checkInstance()
	{
		if (instance == null)
		{
			instance = new RateGame();
			instance.inflate();
		}
	}
	
	public static boolean isOpen()
	{
		return (instance != null) && (WindowManager.isVisible(RateGame.class.getName()));
	}
	
	@Override public void getElements()
	{
		View view = this.getView();
		
		title = (TextView)SSActivity.instance.findViewByName(view, "title");
		text = (TextView)SSActivity.instance.findViewByName(view, "text");
		ok = (TextView)SSActivity.instance.findViewByName(view, "ok");
		cancel = (TextView)SSActivity.instance.findViewByName(view, "cancel");
	}
	
	// First screen: ask user if he likes the game
	private void firstScreen()
	{
		title.setText(SSActivity.instance.getString(R.string.rating_appreciate_your_feedback));
		
		text.setText(SSActivity.instance.getString(R.string.rating_do_like_playing, SSActivity.string("GAME_TITLE")));
		
		ok.setText(SSActivity.instance.getString(R.string.rating_yes));
		cancel.setText(SSActivity.instance.getString(R.string.rating_not_really));
		
		// "Yes" moves to the rating screen and "not really" to the feedback screen; neither closes
		// the window.
		ok.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				if (hasFocus())
					rate();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				if (hasFocus())
					feedback();
			}
		});
	}
	
	// User likes the game so send him to the store
	private void rate()
	{
		title.setText(SSActivity.instance.getString(R.string.thank_you));
		
		text.setText(SSActivity.instance.getString(R.string.rating_rate_game_description, SSActivity.string("GAME_TITLE")));
		
		ok.setText(SSActivity.instance.getString(R.string.rating_will_do));
		cancel.setText(SSActivity.instance.getString(R.string.no_thanks));
		
		ok.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				if (hasFocus())
				{
					SSActivity.trackClickEvent("Rate Game");
					
					if (SSActivity.getPlatform() == SSActivity.Platform.AMAZON)
					{
						SSActivity.instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?id=" + SSActivity.getAppId())));
					}
					else
					{
						SSActivity.instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + SSActivity.getAppId())));
					}
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				if (hasFocus())
					hide();
			}
		});
	}
	
	// User doesn't like the game, so encourage him to send feedback
	private void feedback()
	{
		title.setText(SSActivity.instance.getString(R.string.rating_sorry_to_hear));
		
		text.setText(SSActivity.instance.getString(R.string.rating_feedback_at, "feedback@studio.example"));
		
		ok.setText(SSActivity.instance.getString(R.string.rating_will_do));
		cancel.setText(SSActivity.instance.getString(R.string.no_thanks));
		
		ok.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				if (hasFocus())
				{
					SSActivity.trackClickEvent("Feedback");
				
					// A mailto SENDTO intent is offered through a chooser. The subject carries the
					// game title and the user key, and the body is empty.
					Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "feedback@studio.example", null));
					emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback for " + SSActivity.string("GAME_TITLE") + " - Friendcode: " + SSActivity.game.getUserKey());
					emailIntent.putExtra(Intent.EXTRA_TEXT, "");
					SSActivity.instance.startActivity(Intent.createChooser(emailIntent, "Send feedback"));
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				if (hasFocus())
					hide();
			}
		});
	}
	
	// Show this window at most once per session
	private static boolean check = true;
	
	/**
	 * Arms the prompt by storing 1. check() stores 0 after showing, so each prompt needs a fresh
	 * allow() call.
	 */
	public static void allow()
	{
		SSActivity.dcm.setGameStateProperty("allowRateGameWindow", 1);
	}
	
	// Only shown after allow() was called, and at most once every 14 days
	public static boolean check()
	{
		if (SSActivity.disableSparkSocFeatures())
    		return false;
		
		// Only GOOGLE_PLAY gets the prompt through check(); open() has no platform test.
		if (SSActivity.getPlatform() != SSActivity.Platform.GOOGLE_PLAY)
			return false;
		
		// check is static, so after one prompt check() returns false for the rest of the process,
		// even if the window was dismissed at once.
		if (!check)
			return false;
		
		// Any failed condition returns false without touching stored state.
		if (WindowManager.isAnyWindowVisible())
			return false;
		
		// Check if level req. is reached
		if (SSActivity.game.getUserLevel() < 10)
			return false;
		
		if (SSActivity.game.getMinutesPlayedInThisSession() < 1)
			return false;
		
		// A missing or unparsable flag reads as 0, which means not allowed.
		boolean allow = F.toInt(SSActivity.dcm.getGameStateProperty("allowRateGameWindow"), Integer.valueOf(0)) == 1;
		if (!allow)
			return false;
		
		// A stored timestamp of 0 means the prompt was never shown, so the time test is skipped.
		// 1209600 is 14 × 24 × 3600. For example, a prompt shown 10 days ago gives a difference of
		// 864000 seconds, which is not above 1209600, so nothing is shown.
		long timestamp = F.toLong(SSActivity.dcm.getGameStateProperty("lastTimeStampOfRateGamePopup"), Integer.valueOf(0));
		long now = F.getYYYYMMDDHHSS();
    	
		// Check if we have to show the window (14 days in seconds)
		if (timestamp != 0 && F.getSecondsDiff(timestamp, now) <= 1209600)
			return false;
		
		// The time, the cleared flag and the session guard are written only on this path, right
		// after the window is opened.
		checkInstance();
		open();
		SSActivity.dcm.setGameStateProperty("lastTimeStampOfRateGamePopup", now);
		SSActivity.dcm.setGameStateProperty("allowRateGameWindow", 0);
		check = false;
		
		return true;
	}
}
