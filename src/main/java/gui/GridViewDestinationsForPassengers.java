/*
 * Fills a ListView with passenger destinations for one airplane and handles taps on them. attach
 * drops any earlier binding, loads the destination names into a static list, and installs an
 * adapter and a click listener. Both the adapter and the listener index that shared list by row
 * position, so it must match the rows. dropCache detaches the listener, unbinds drawables and
 * clears the static view and list. A tap on an unlocked destination either sends the plane there
 * or, if fuel is short, opens FuelExchange with a diamond price.
 */
package gui;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldarix.cia2basis.R;

import common.F;

import definitions.Variables;

import game.Game;
import game.GameState;

import java.util.ArrayList;

import managers.WindowManager;

import objects.DestinationForPassengers;

import vehicles.Airplane;

public class GridViewDestinationsForPassengers {
	/**
	 * Holds the view from the last attach so dropCache can detach it.
	 */
	private static ListView view; // cache
	/**
	 * Names shared by the adapter and the click listener. The list is null after dropCache, and
	 * getCount then reports zero rows.
	 */
	private static ArrayList<String> destinations;

	public static void dropCache () {
		if (view != null) {
			view.setOnItemClickListener(null);
			if (Build.VERSION.SDK_INT == 11) {
				view.setAdapter(null);
			}
			Window.unbindDrawables(view);
		}
		view = null;
		destinations = null;
	}

	public static void attach(Context context, ListView _view, final Airplane plane) {
		// The previous binding is always dropped first, even when the same view is attached again.
		dropCache();

		// The names are loaded even when _view is null, so a fresh list stays in place without a
		// view.
		destinations = DestinationForPassengers.getListOfNames();

		if (_view != null) {
			view = _view;
			DestinationsAdapter adapter = new DestinationsAdapter(context, plane);
			view.setAdapter(adapter);
			view.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView parent, View v, int position, long id) {
					if (WindowManager.hasFocus(DestinationListForPassengers.class.getName())) {
						DestinationForPassengers destination = new DestinationForPassengers(destinations.get(position));
						// Taps on locked rows do nothing.
						if (destination.isUnlocked()) {
							int fuelCost = destination.getFuelCost(plane);
							if (fuelCost > GameState.getAmountFuel()) {
								// needed is the fuel shortfall: a cost of 100 with 40 fuel gives
								// 60.
								long needed = fuelCost - GameState.getAmountFuel();
								// The price is three times the cash profit's share for the missing
								// fuel, converted to diamonds. With a profit of 600, a cost of
								// 100, needed 60 and a rate of 100: 600*60*3/100 = 1080, and
								// 1080/100 = 10 diamonds. Each division truncates, and any result
								// of 1 or less is raised to 2.
								long diamonds = destination.getProfitCash(plane)*needed*3/fuelCost / Variables.getDiamondsToCash();
								if (diamonds <= 1)
									diamonds = 2;
								
								FuelExchange.fuelNeeded(needed, diamonds);
							} else {
								// The windows close only if setDestination returns true; otherwise
								// the list stays open.
								if (plane.setDestination(destination)) {
									DestinationListForPassengers.close();	
									WindowManager.closeAll();
									Game.unfocus();
								}
							}
						}
					}
				}
			});
		}
	}

	/**
	 * Builds each row from the shared static names, creating a new DestinationForPassengers per
	 * row. The plane sets the fuel cost, cash and XP shown.
	 */
	public static class DestinationsAdapter extends BaseAdapter {

		private Airplane plane;

		public DestinationsAdapter(Context context, Airplane plane) {
			this.plane = plane;
		}

		@Override
		public int getCount () {
			return destinations == null ? 0 : destinations.size();
		}
		@Override
		public Object getItem (int position) {
			// Returns the position itself, not a destination.
			return position;
		}
		@Override
		public long getItemId (int position) {
			return position;
		}
		@Override
		public View getView (int position, View convertView, ViewGroup parent) {
			View view;
			// Recycled rows are reused, so each visibility and text below is set on every call to
			// keep a row from showing an earlier destination's state.
			if (convertView == null)
				view = Game.instance.inflate(R.layout.destination_item_for_passengers, null);
			else
				view = convertView;

			DestinationForPassengers destination = new DestinationForPassengers(destinations.get(position));

			ImageView image = (ImageView) view.findViewById(R.id.destination_image);
			View details = view.findViewById(R.id.destination_details);
			View progress = view.findViewById(R.id.progress);
			View header = view.findViewById(R.id.header);
			ImageView lock = (ImageView) view.findViewById(R.id.destination_image_lock);
			TextView title = (TextView) view.findViewById(R.id.destination_title);
			TextView text = (TextView) view.findViewById(R.id.medal_reward_progress_text);
			TextView unlocklevel = (TextView) view.findViewById(R.id.destination_unlocklevel);
			TextView fuel = (TextView) view.findViewById(R.id.destination_fuel_amount);
			TextView time = (TextView) view.findViewById(R.id.destination_time_amount);
			TextView cash = (TextView) view.findViewById(R.id.destination_amount_cash);
			TextView xp = (TextView) view.findViewById(R.id.destination_amount_xp);
			TextView pvalue = (TextView) view.findViewById(R.id.progress_value);

			ProgressBar bar = (ProgressBar) view.findViewById(R.id.progressbar);

			boolean locked = !destination.isUnlocked();

			title.setText(destination.getName());
			image.setImageBitmap(destination.getBitmap());

			details.setVisibility(locked ? View.GONE : View.VISIBLE);
			progress.setVisibility(locked ? View.GONE : View.VISIBLE);
			header.setVisibility(locked ? View.GONE : View.VISIBLE);
			lock.setVisibility(locked ? View.VISIBLE : View.GONE);
			unlocklevel.setVisibility(locked ? View.VISIBLE : View.GONE);

			if (destination.hasAllMedals()) {
				bar.setVisibility(View.GONE);
				pvalue.setVisibility(View.GONE);
				text.setText(R.string.all_medals_collected);
			} else {
				bar.setVisibility(View.VISIBLE);
				pvalue.setVisibility(View.VISIBLE);
				text.setText(R.string.medal_reward_progress);
				// A max of 10000 with the percentage times 100: 37 percent gives a progress of
				// 3700 out of 10000.
				bar.setMax(10000);
				bar.setProgress(destination.getProgressUntilNextMedalAsPercentage() * 100);
				pvalue.setText(destination.getProgressUntilNextMedalAsString());
			}

			if (locked)
				unlocklevel.setText(Game.string(R.string.unlocked_at, destination.getUnlockLevel()));

			time.setText(F.timeFormat(destination.getFlightTimeSeconds()));
			fuel.setText("-" + F.numberFormat(destination.getFuelCost(plane), false));
			// The shown cash and XP include the bonus, while the fuel price in the click listener
			// uses only the base cash profit.
			cash.setText(F.numberFormat(destination.getProfitCash(plane) + destination.getProfitCashBonus(plane), false));
			xp.setText(F.numberFormat(destination.getProfitXP(plane) + destination.getProfitXPBonus(plane), false));

			return view;
		}

	}
}
