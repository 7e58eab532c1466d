/*
 * Fills a GridView with waiting guest flights and lands one when tapped. attach copies the traffic
 * tower's flight list, so the rows and the click listener share one snapshot that later tower
 * changes do not affect. A tap either shows an error when no suitable runway is free, or adds a
 * guest airplane, starts its landing, removes the flight from the tower and closes the guest
 * flight list.
 */
package gui;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarix.cia2basis.R;

import common.F;

import game.Game;
import game.GameState;

import java.util.ArrayList;

import objects.GuestFlight;
import objects.TrafficTower;

import vehicles.GuestAirplane;

public class GridViewGuestFlights {
	/**
	 * Holds the grid from the last attach so dropCache can detach its listener and drawables.
	 */
	private static GridView view; // cache

	public static void dropCache () {
		if (view != null) {
			view.setOnItemClickListener(null);
			if (Build.VERSION.SDK_INT == 11) {
				view.setAdapter(null);
			}
			Window.unbindDrawables(view);
		}
		view = null;
	}

	@SuppressWarnings("unchecked")
	public static void attach(Context context, GridView _view) {
		if (_view != null) {
			view = _view;
			// ArrayList.clone copies the list but not the GuestFlight objects. The unchecked cast
			// of its Object result is why the warning is suppressed.
			final ArrayList<GuestFlight> flights = (ArrayList<GuestFlight>) TrafficTower.get().getFlights().clone();
			GuestFlightsAdapter adapter = new GuestFlightsAdapter(context, flights);
			view.setAdapter(adapter);
			view.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView parent, View v, int position, long id) {
					// The flight is looked up by position in the list the rows were built from.
					GuestFlight flight = flights.get(position);
					if (flight != null) {

						if (!flight.isRunwayFree()) {
							// The error names the flight's minimum runway level.
							ErrorMessage.show(Game.string(R.string.no_runway_of_type_n_or_higher_available, flight.getMinimumRunwayLevel()));
						} else {
							// add plane to the airport and start a landing mission
							GuestAirplane plane = new GuestAirplane(flight);
							GameState.addAirplane(plane);
							plane.startLanding();

							// The flight leaves the tower's list, but stays in this snapshot until
							// the list window closes.
							TrafficTower.removeFromGuestFlightList(flight);
							GuestFlightList.close();
						}
					}
				}
			});
		}
	}

	public static class GuestFlightsAdapter extends BaseAdapter {

		private ArrayList<GuestFlight> flights;

		public GuestFlightsAdapter(Context context, ArrayList<GuestFlight> flights) {
			this.flights = flights;
		}

		@Override
		public int getCount () {
			// Counts the snapshot passed in, so the row count stays fixed for the adapter's
			// lifetime.
			return flights.size();
		}
		@Override
		public Object getItem (int position) {
			return position;
		}
		@Override
		public long getItemId (int position) {
			return position;
		}
		@Override
		public View getView (int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null)
				view = Game.instance.inflate(R.layout.guestflight_item);

			ImageView image = (ImageView) view.findViewById(R.id.guestflight_image);
			TextView title = (TextView) view.findViewById(R.id.guestflight_title);
			TextView fuel = (TextView) view.findViewById(R.id.guestflight_fuel_amount);
			TextView cash = (TextView) view.findViewById(R.id.guestflight_amount_cash);

			// The custom font is applied on every call, to new and recycled rows alike.
			Window.setCustomFontToAllTextViews(view);
			
			GuestFlight flight = flights.get(position);

			image.setImageBitmap(flight.getBitmap());
			title.setText(flight.getName());
			// Fuel is shown as a negative amount, since the flight consumes it.
			fuel.setText("-" + F.numberFormat(flight.getFuelCost(), false));
			cash.setText(F.numberFormat(flight.getProfitCash(), false));

			return view;
		}

	}
}
