/*
 * Builds the shop's construction grid. attach collects the object keys for the chosen shop type
 * that are available for sale, hands a copy of that list to an ObjectsAdapter, and wires item
 * clicks to open ConstructionOption for unlocked keys. The grid, the key list and the type are
 * static fields, so one grid is bound at a time, and each attach first releases the previous one
 * through dropCache. ObjectsAdapter draws each key as a construction_option row. It picks the
 * title, category icon, sale badge, background and price from the object's definition and the
 * player's state.
 */
package gui;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarix.cia2basis.R;

import common.F;

import definitions.ObjectDefinition;

import game.Game;
import game.GameState;

import gui.component.TwoWayAdapterView;
import gui.component.TwoWayGridView;

import java.util.ArrayList;

import managers.ApiManager;
import managers.ObjectManager;
import managers.WindowManager;

import objects.GridObject;

public class GridViewObjects {

	/**
	 * The grid bound by the last attach, or null after dropCache.
	 */
	private static TwoWayGridView view;
	/**
	 * Keys in display order for the current grid, rebuilt by every attach; the click listener maps
	 * positions through this list.
	 */
	private static ArrayList<String> KEYS = new ArrayList<String>();
	/**
	 * Shop type from the last attach; it decides how KEYS is filled.
	 */
	private static ShopMenu.Type type;
	

	
	/**
	 * Releases the bound grid: removing the click listener stops the old grid from opening
	 * options, its drawables are unbound, and the static reference is cleared. attach calls this
	 * first, so passing the same grid again tears it down and binds it fresh.
	 */
	public static void dropCache() {
		
		if (view != null) {
			
			view.setOnItemClickListener(null);
			if (Build.VERSION.SDK_INT == 11) {
				view.setAdapter(null);
			}
			Window.unbindDrawables(view);
		}	
		view = null;
	}
	
	
    /**
     * Binds a grid to a shop type, and a null grid leaves every static field unchanged. A type
     * other than AIRPORT, CITY or DECORATIONS_LANDMARKS adds no keys, so the grid gets an empty
     * adapter.
     */
    public static void attach(Context context, TwoWayGridView _view, ShopMenu.Type _type) {
    	
    	if (_view != null) {
    		
    		dropCache();

        	view = _view;
    		
    		if (KEYS == null) {
    			KEYS = new ArrayList<String>();
    		}
    		
    		// Emptied before filling so keys from a previously shown shop type do not remain.
    		KEYS.clear();
    		
    		type = _type;
    		
	    	// Airport and city keys keep their source order and skip any key that is not available
	    	// for sale.
	    	if (type == ShopMenu.Type.AIRPORT) {
	    		
	    		for (String key : GridObject.getAirportKeys()) {
	    			
	    			if (ObjectManager.isAvailableForSale(key)) {
	    				KEYS.add(key);
	    			}
	    		}
	    	}
	    	else if (type == ShopMenu.Type.CITY) {
	    		
	    		for (String key : GridObject.getCityKeys()) {
	    			if (ObjectManager.isAvailableForSale(key)) {
	    				KEYS.add(key);
	    			}
	    		}
	    	}
	    	else if (type == ShopMenu.Type.DECORATIONS_LANDMARKS) {
	    		
	    		ArrayList<String> row1 = GridObject.getLandmarkKeys(); 
	    		ArrayList<String> row2 = GridObject.getDecorationKeys();
	    		
	    		// Unavailable keys are collected first and removed afterwards, because removing
	    		// from row1 or row2 inside their own for-each loops would throw
	    		// ConcurrentModificationException.
	    		ArrayList<String> remove = new ArrayList<String>();
	    		for (String key : row1) {
	    			if (!ObjectManager.isAvailableForSale(key)) {
	    				remove.add(key);
	    			}
	    		}
	    		if (remove.size() > 0) {
	    			row1.removeAll(remove);
	    		}
	    		
	    		remove.clear();
	    		for (String key : row2) {
	    			if (!ObjectManager.isAvailableForSale(key)) {
	    				remove.add(key);
	    			}
	    		}
	    		if (remove.size() > 0) {
	    			row2.removeAll(remove);
	    		}
	    		
	    		
	    		remove.clear();

	    		// Interleave landmarks and decorations
	    		for (int i = 0; i < Math.max(row1.size(), row2.size()); i++) {

	    			if (i < row1.size()) {
	    				KEYS.add(row1.get(i));
	    			}
	    			
	    			if (i < row2.size()) {
	    				KEYS.add(row2.get(i));
	    			}
	    		}
	    	}
	    	

	    	// The adapter gets its own copy, while the listener below reads KEYS directly; both
	    	// keep the same order until the next attach rebuilds KEYS.
	    	ArrayList<String> _keys = (ArrayList<String>) KEYS.clone();
	    	
	    	ObjectsAdapter adapter = new ObjectsAdapter(_keys);
	    	
	        view.setAdapter(adapter);

	        view.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
	        	
	            public void onItemClick(TwoWayAdapterView parent, View v, int position, long id) {
	            	
	            	// Clicks act only while the shop menu has window focus, and locked keys are
	            	// ignored. Objects gated on installs are not locked here, so they still open.
	            	if (WindowManager.hasFocus(ShopMenu.class.getName())) {

	            		String key = KEYS.get(position);
	            		
	        			if (key != null && !ObjectManager.isLocked(key)) {
	        				
	        				ConstructionOption.open(key);
	    	         	}
	            	}
	            }
	     	});
    	}
	}


	/**
	 * Draws one construction_option row per key; getItem and getItemId both return the position,
	 * so callers map positions back to keys themselves.
	 */
	public static class ObjectsAdapter extends BaseAdapter {
        
    	private ArrayList<String> keys;
    	
    	
        public ObjectsAdapter(ArrayList<String> keys) {
            this.keys = keys;
        }

        
        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
        	// Ignore null observers
        	if (observer != null) {
        		super.unregisterDataSetObserver(observer);	
        	}
        }
        
        
        @Override
        public int getCount() {
        	
            return this.keys.size();
        }

        
        @Override
        public Object getItem(int position) {
        	
            return position;
        }

        
        @Override
        public long getItemId(int position) {
        	
            return position;
        }

        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row still carries the previous item's images, texts and background. That
            // is why each branch below sets the background, lock image, sale image and price
            // again.
            View view = convertView;

            if(view == null){
                view = Game.instance.inflate(R.layout.construction_option, null);
            }
            
            // Fill In Data To ListView Item

        	String key = keys.get(position);

        	long cDiamonds 	= F.toLong(ObjectDefinition.getProperty(key, "constructionDiamonds"), 0);
        	long cCash 		= F.toLong(ObjectDefinition.getProperty(key, "constructionCash"), 0);
        	int medals		= ObjectManager.medalsNeededToBuild(key);
        	String buildingType	= ObjectDefinition.getProperty(key, "type");
        	
        	// At the facility cap, a cash price is swapped for the diamond price of building past
        	// the cap. For example, a cash cost of 5000 becomes 0 cash plus the diamonds from
        	// getDiamondsCostWhenMaximumReached.
        	if (cCash > 0 && ObjectManager.maximumFacilitiesReached(key)) {
        		cCash = 0;
        		cDiamonds = ObjectManager.getDiamondsCostWhenMaximumReached(key);
        	}
        	
        	boolean onSale = ApiManager.isItemOnSale(key);
        	
        	int unlockLevel = ObjectManager.getUnlockLevel(key);
        	boolean locked = ObjectManager.isLocked(key);
        	
        	// Install-gated objects count as unlocked for everything else until UnlockWithInstalls
        	// is completed; the only effect is the gray background further down.
        	boolean lockedWithInstalls = false;
        	
        	if (ObjectManager.unlockWithInstalls(key)) {
        		if (!UnlockWithInstalls.completed()) {
        			lockedWithInstalls = true;
        		}
        	}

        	View back		= view.findViewById(R.id.building_background);
        	TextView title 	= (TextView)view.findViewById(R.id.building_title);
        	TextView cValue	= (TextView)view.findViewById(R.id.building_currency_value);
        	ImageView currencyImage = (ImageView)view.findViewById(R.id.building_currency_image);
        	ImageView preview = (ImageView)view.findViewById(R.id.building_preview);
        	ImageView lock	= (ImageView)view.findViewById(R.id.building_lock);
        	ImageView sale	= (ImageView)view.findViewById(R.id.building_sale);
        	ImageView typeImage	= (ImageView)view.findViewById(R.id.building_type_image);
        	

			String name = ObjectDefinition.getProperty(key, "name");
			

			
        	if (title != null) {
        		
        		// Locked objects show an empty title so their name stays hidden until unlock; a
        		// missing name also becomes empty text.
        		if (locked || name == null) {
        			name = "";
        		}
        		title.setText(name);
        	}
        	
        	if (typeImage != null) {
	        	// The category icon is hidden for locked and airport objects. Landmarks take an
	        	// icon from their boost property, accommodations show cash, decorations and
	        	// attractions show happiness, and houses show a worker.
	        	if (locked) {
	        		typeImage.setVisibility(View.GONE);
	        	}
	        	else {
	        		if (buildingType.equalsIgnoreCase("airport")) {
	        			typeImage.setVisibility(View.GONE);
	        		}
	        		else if (buildingType.equalsIgnoreCase("landmarks")) {
	        			
	        			String boost = ObjectDefinition.getProperty(key, "boost");
	        			
	        			// Boost values match case-insensitively. A landmark with no boost, or an
	        			// unmatched one, keeps the image already on the view but is still made
	        			// visible.
	        			if (boost != null) {
		        			if (boost.equalsIgnoreCase("xp_flights") || boost.equalsIgnoreCase("xp_buildings")) {
		        				typeImage.setImageResource(R.drawable.xp_small);
		        			}
		        			if (boost.equalsIgnoreCase("cash_flights") || boost.equalsIgnoreCase("cash_buildings")) {
		        				typeImage.setImageResource(R.drawable.cash_small);
		        			}
		        			if (boost.equalsIgnoreCase("happiness")) {
		        				typeImage.setImageResource(R.drawable.happiness_small);
		        			}
		        			if (boost.equalsIgnoreCase("fuel")) {
		        				typeImage.setImageResource(R.drawable.fuel_small);
		        			}
	        			}
	        			
	        			typeImage.setVisibility(View.VISIBLE);
	        		}
	        		else if (buildingType.equalsIgnoreCase("accomodations")) {
	        			typeImage.setImageResource(R.drawable.cash_small);
	            		typeImage.setVisibility(View.VISIBLE);
	        		}
	        		else if (buildingType.equalsIgnoreCase("decorations") || buildingType.equalsIgnoreCase("attractions")) {
	        			typeImage.setImageResource(R.drawable.happiness_small);
	            		typeImage.setVisibility(View.VISIBLE);
	        		}
	        		else if (buildingType.equalsIgnoreCase("houses")) {
	        			typeImage.setImageResource(R.drawable.worker_small);
	            		typeImage.setVisibility(View.VISIBLE);
	        		}
	        	}
	        	
        	}

    		if (sale != null) {
	        	
	        	if (onSale) {
	        		sale.setImageResource(R.drawable.sale25);
	        	}
	        	else {
	        		sale.setImageResource(R.drawable.transparent);
	        	}
        	}
        		
        	Bitmap bitmap = ObjectManager.getSmallBitmap(key);
        	
        	// Locked rows are gray with a lock image and show what unlocks them. That is the medal
        	// count when medals are needed, otherwise the unlock level, such as "Level 12", with
        	// the currency icon cleared.
        	if (locked) {


        		if (back != null) {
        			back.setBackgroundResource(R.drawable.buildingoption_back_gray);	
        		}

        		if (lock != null) {
           			lock.setImageResource(R.drawable.building_locked);	
        		}

        		if (preview != null) {
        			preview.setImageBitmap(bitmap);
        		}

        		if (currencyImage != null && cValue != null) {
        		
        			if (medals > 0) {
        				currencyImage.setVisibility(View.VISIBLE);
        				currencyImage.setImageResource(R.drawable.medal_small);
        				cValue.setText(String.valueOf(medals));
        			}
        		
        			else {
		        		currencyImage.setImageBitmap(null);
		        		cValue.setText(Game.string(R.string.level) + " " + String.valueOf(unlockLevel));
        			}
        		}
        	}
        	
        	else {
        		
       			// An unlocked row has a gray background while it is install-gated and the normal
       			// background otherwise; its lock image is cleared.
       			if (back != null) {
       				
       				if (lockedWithInstalls) {

       					back.setBackgroundResource(R.drawable.buildingoption_back_gray);
       				}
       				else {
       					back.setBackgroundResource(R.drawable.buildingoption_back);
       				}
           		}
       			
           		if (preview != null) {
           			preview.setImageBitmap(bitmap);
           		}     
           		
           		if (lock != null) {
           			lock.setImageBitmap(null);	
        		}
        		
           		
        		if (currencyImage != null && cValue != null) {
        			
        			// At the facility cap the diamond price is written first. The chain below then
        			// runs on the same views, so whatever that chain chooses is what stays on
        			// screen.
        			if (ObjectManager.maximumFacilitiesReached(key)) {
        				currencyImage.setVisibility(View.VISIBLE);
	        			currencyImage.setImageResource(R.drawable.diamond_small);
	        			cValue.setText(String.valueOf(ObjectManager.getDiamondsCostWhenMaximumReached(key)));
        			}
        			
	        		// Price precedence is medals, then diamonds, then cash, then free. When medals
	        		// are needed, the row reads free if the player has enough: needing 5 while
	        		// holding 7 shows free, while holding 3 shows 5 with a medal icon and a gray
	        		// background.
	        		if (medals > 0) {
	        			
	        			if (medals <= GameState.getAmountMedals()) {
		        			currencyImage.setVisibility(View.GONE);
		        			cValue.setText(Game.string(R.string.free));
		        		}
	        			else {
	        				
	        				currencyImage.setVisibility(View.VISIBLE);
	        				currencyImage.setImageResource(R.drawable.medal_small);
	        				cValue.setText(String.valueOf(medals));
	        				
	        				back.setBackgroundResource(R.drawable.buildingoption_back_gray);
	        			}
	        		}
	        		
	        		else if (cDiamonds > 0) {
	        			currencyImage.setVisibility(View.VISIBLE);
	        			currencyImage.setImageResource(R.drawable.diamond_small);
	        			cValue.setText(String.valueOf(cDiamonds));
	        		}
	        		
	        		else if (cCash > 0) {
	        			currencyImage.setVisibility(View.VISIBLE);
	        			currencyImage.setImageResource(R.drawable.cash_small);
	        			cValue.setText(F.numberFormat(cCash, false));
	        		}
	        		
	        		else {
	        			// With no medal, diamond or cash cost the object is free and gets the
	        			// green background.
	        			currencyImage.setVisibility(View.GONE);
	        			cValue.setText(Game.string(R.string.free));
	        			
	        			back.setBackgroundResource(R.drawable.buildingoption_back_green);
	        		}
        		}
        	}

        	// A remaining cash price makes the icon and value visible, which also restores views a
        	// recycled row had hidden. cCash is 0 whenever the cap replaced it with diamonds.
        	if (currencyImage != null && cValue != null) {	
            	if (cCash > 0) {
            		currencyImage.setVisibility(View.VISIBLE);
            		cValue.setVisibility(View.VISIBLE);
            	}
        	}
        	
            return view;
        }
    }

    
}
