/*
 * Opens a list of passenger destinations for one airplane, which is kept in a static field while
 * the list is open. open stores the plane before building the window, then update hands the list
 * view and plane to GridViewDestinationsForPassengers, which fills the rows. hide closes the
 * guide, drops that adapter's cache and clears both statics, so each open starts from scratch.
 */
package gui;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;

import com.soldarix.cia2basis.R;

import game.Game;

import managers.WindowManager;

import vehicles.Airplane;

public class DestinationListForPassengers extends Window {

	private ImageView close;
	private ListView list;
	private static DestinationListForPassengers instance;
	private static Airplane plane;

	private DestinationListForPassengers() {
		super(R.layout.destination_list_for_passengers, false);
	}

	/**
	 * Does nothing while the list is already open, so a second call with another plane keeps the
	 * first plane.
	 */
	public static void open(Airplane _plane) {
		if (!isOpen()) {
			plane = _plane;
			checkInstance();
			instance.update();
			instance.showImmediatelyWithoutAnimation();
		}
	}

	public static void close() {
		if (instance != null) {
			instance.hide();
		}
	}

	@Override
	public void hide() {
		Guide.close();
		super.hide();
		GridViewDestinationsForPassengers.dropCache();
		instance = null;
		plane = null;
	}
	
	public static void checkInstance() {
		if (instance == null) {
			instance = new DestinationListForPassengers();
			instance.inflate();
		}
	}

	public static boolean isOpen() {
		return instance != null && WindowManager.isVisible(DestinationListForPassengers.class.getName());
	}

	@Override
	public void getElements() {
		View v = getView();

		close = (ImageView) v.findViewById(R.id.close_destinationlist);
		list = (ListView) v.findViewById(R.id.grid);
	}

	@Override
	public void addListeners() {
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing from here restores the HUD action icons and hides the confirm icons,
				// then also closes any error message raised from the list.
				Game.hud.showActionIcons();
				Game.hud.hideConfirmIcons();
				hide();
				ErrorMessage.close();
			}
		});
	}
	
	public void update () {
		GridViewDestinationsForPassengers.attach(Game.instance, list, plane);
	}

}
