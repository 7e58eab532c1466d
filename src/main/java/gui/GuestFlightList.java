/*
 * Opens a window listing guest flights in a grid and keeps at most one static instance of it.
 * open() prunes unavailable traffic first, creates and inflates the window on demand, binds
 * GridViewGuestFlights to its grid and shows it; hide() drops that grid cache and discards the
 * instance so the next open builds everything again.
 */
package gui;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.soldarix.cia2basis.R;

import game.Game;

import managers.WindowManager;

import objects.TrafficTower;

public class GuestFlightList extends Window
{
	//Make sure nobody instantiates this class
	private GuestFlightList()
	{
		super(R.layout.guestflight_list, false);
	}
	
	private static GuestFlightList instance;
	
	private ImageView close;
	
	//The grid
	private GridView grid;
	
	public static void open()
	{
		// Opening while visible is ignored, so the grid is not bound twice.
		if( isOpen() ) return;

		// Runs before the grid is bound so the list reflects the pruned traffic.
		TrafficTower.removeUnavailable();
		
		//Initialize?
		checkInstance();
		
		GridViewGuestFlights.attach( Game.instance, instance.grid );
			
		instance.show();
    }
	
	public static void close()
	{
		if( instance != null ) instance.hide();
	}
	
	@Override public void hide()
	{
		//Clear the controls cache
		GridViewGuestFlights.dropCache();
		
		super.hide();
        
        // Nulling the instance forces the next open() to inflate a new window.
        instance = null;
	}

	public static void checkInstance()
	{
		if( instance == null )
		{
			instance = new GuestFlightList();
			instance.inflate();
		}
	}
	
	public static boolean isOpen()
	{
		// Both conditions are needed: a leftover instance alone does not mean the window is
		// visible.
		return ( instance != null && WindowManager.isVisible(GuestFlightList.class.getName()) );
	}

	@Override
	public void getElements()
	{
		View view = getView();
		
		close = (ImageView) view.findViewById(R.id.close_guestflightlist);
		
		grid = (GridView) view.findViewById(R.id.grid);
	}

	@Override
	public void addListeners()
	{
		close.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				//Show action icons again
				Game.hud.showActionIcons();
				Game.hud.hideConfirmIcons();
				
				hide();
				
				//Close possible error message
	        	ErrorMessage.close();
			}
		});
	}
}
