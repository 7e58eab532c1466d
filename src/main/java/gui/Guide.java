/*
 * Base for guide windows that show hint texts, with shared logic for limiting how often each text
 * reappears. Shown and dismissed counts are stored as game state properties keyed by an id derived
 * from the text; isAvailable() compares them to fixed limits, textShown() and dismiss(String)
 * increment them. Subclasses supply getElements() and addListeners(), store the visible text via
 * setPreviousText(), and closing the guide counts that text as dismissed.
 */
package gui;

import common.F;

import engine.SSActivity;

import managers.WindowManager;

//********************************************************************************
//< Guide
//********************************************************************************
public abstract class Guide extends Window
{
	/**
	 * Current guide window, if any; close() and isOpen() act on it and hide() clears it.
	 */
	public static Guide instance;
	
	//********************************************************************************
	//< Constants
	//********************************************************************************
	
	//Don't show the same text to the player over and over again! Specify how often a certain text may be shown
	static private int BLOCK_MINIMUM_DISMISS = 2;
	/**
	 * A text is blocked once it has been dismissed this often (BLOCK_MINIMUM_DISMISS) or shown
	 * this often (MAXIMUM_SHOW).
	 */
	static private int MAXIMUM_SHOW = 4;

	//********************************************************************************
	//> Constants
	//********************************************************************************

	private String previousText;
	
	abstract public void getElements();
	abstract public void addListeners();
	
	//Constructor(s)
	public Guide()
	{
		// The layout is looked up by name at runtime and the window fades in and out.
		super( SSActivity.getLayoutResourceID("guide"), Window.AnimationStart.FADE_IN, Window.AnimationEnd.FADE_OUT, false );
    }
	
	public static void close()
	{
		if( instance != null ) instance.hide();
	}
	
	@Override public void hide()
	{
		// Counts the current text as dismissed and hides the window before the static instance is
		// cleared.
		dismiss();
        
		instance = null;
		previousText = null;
	}
	
	public static boolean isOpen()
	{
		return ( instance != null && WindowManager.isVisible(Guide.class.getName()) );
	}

	/**
	 * Dismiss the guide given
	 */
	public void dismiss()
	{
		// Records the dismissal before hiding; previousText is reset afterwards so the same text
		// is not counted twice.
		dismiss(previousText);

		super.hide();

		previousText = null;
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////////////////////////
	//< Gamestate --> Dealing with previously checked tooltips, to avoid showing the same text all the time
	/////////////////////////////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////////////////////////
	static public void dismiss( String text )
	{
		// Empty or blank texts are ignored, so they never get a counter.
		if( text == null || text.trim().equals("") ) return;

		// Read-then-write increment of the stored count; a missing property reads as 0, so the
		// first dismissal stores 1.
		String id = Tutorial_ID( text );

		//Get current amount from dcm
		int totalDismissedPrevious = F.toInt( SSActivity.dcm.getGameStateProperty( id + "_totalDismissed" ), 0 );
		
		//Save to dcm
		SSActivity.dcm.setGameStateProperty( id + "_totalDismissed", Integer.valueOf(totalDismissedPrevious + 1) ); 
	}

	public String getPreviousText()
	{
		return previousText;
	}

	public void setPreviousText(String text)
	{
		previousText = text;
	}

	/**
	 * The text must not be null, since the id is built from it without a check.
	 */
	static public int amountDismissed( String text_final )
	{
		String id = Tutorial_ID(text_final);
		
		//Get current amount from dcm
		return F.toInt( SSActivity.dcm.getGameStateProperty( id + "_totalDismissed" ), 0 );
	}

	static public boolean isAvailable( String text_final )
	{
		// Blank text is reported unavailable, so no empty guide is shown.
		if( text_final == null || text_final.trim().equals("") ) return false;
			
		String id = Tutorial_ID(text_final);

		//Get current amount from dcm
		int totalShownPrevious = F.toInt( SSActivity.dcm.getGameStateProperty( id + "_totalShown" ), 0 );
		int dismissedPrevious = F.toInt( SSActivity.dcm.getGameStateProperty( id + "_totalDismissed" ), 0 );
		
		//Blocked?
		boolean blocked = ( dismissedPrevious >= BLOCK_MINIMUM_DISMISS || totalShownPrevious >= MAXIMUM_SHOW );
		
		// With the limits 2 and 4, a text shown three times and dismissed once is still available,
		// while a second dismissal or a fourth showing blocks it.
		return !blocked;
	}

	static public void textShown( String text )
	{
		// Like dismiss(String), blank texts are not counted.
		if( text == null || text.trim().equals("") ) return;

		String id = Tutorial_ID(text);

		//Get current amount from dcm
		int totalShownPrevious = F.toInt( SSActivity.dcm.getGameStateProperty( id + "_totalShown" ), 0 );
		
		//Save to dcm
		SSActivity.dcm.setGameStateProperty( id + "_totalShown", Integer.valueOf(totalShownPrevious + 1) ); 
	}
	
	/**
	 * Removes whitespace and quotes and lowercases, e.g. "Tap the 'Tower'" gives
	 * TUTORIAL_tapthetower; texts differing only in those respects share one set of counters.
	 */
	static public String Tutorial_ID( String text )
	{
		//Derive the ID from the text
		String id = "TUTORIAL_" + text.replaceAll("[\\s\\n\\r\\f]+", "").replace("'", "").replace("\"", "").toLowerCase();

		return id;
	}
	/////////////////////////////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////////////////////////
	//> Gamestate --> Dealing with previously checked tooltips, to avoid showing the same text all the time
	/////////////////////////////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////////////////////////

}
//********************************************************************************
//> Guide
//********************************************************************************
