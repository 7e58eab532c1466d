/*
 * Fills a ListView on the loading screen with one randomly chosen other app that is not installed,
 * and opens its store page when tapped. attach() rebuilds the static list and adapter on each
 * call, and the click listener and adapter both read that static list. The adapter draws each icon
 * greyed with a checkmark badge when installed, or in colour with an exclamation badge otherwise.
 */
package gui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.soldarix.sslib.R;

import engine.SSActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import managers.ResourceManager;
import managers.SparkSocAppManager;
import managers.SparkSocAppManager.ReferrerSource;
import managers.SparkSocAppManager.SparkSocApp;
import managers.WindowManager;

public class ListViewMoreGamesLoadingscreen {
	
	private static ArrayList<SparkSocApp> list;
	private static ObjectsAdapter adapter;
	
	/**
	 * Attach one random not yet installed app to the ListView
	 */
	public static void attach (Context context, ListView listView) {
		
		list = new ArrayList<SparkSocApp>();
		
		ArrayList<SparkSocApp> tmpList = SparkSocAppManager.getOtherApps();
		// Shuffling, in place on the returned list, makes the pick below random among the other
		// apps.
		Collections.shuffle(tmpList);
		for (SparkSocApp app : tmpList) {
			// Only the first uninstalled app in shuffled order is added; if every app is installed
			// the list stays empty and the view shows no rows.
			if (list.size() == 0 && !app.isInstalled())
				list.add(app);
		} // for
		
		// Not installed apps first
		Collections.sort(list, new Comparator<SparkSocApp>() {
	           // Installed apps sort after uninstalled ones; equal cases return 0.
	           public int compare(SparkSocApp left, SparkSocApp right) {
	               int rc = 0;
	               if (left.isInstalled() && !right.isInstalled())
	                   rc = 1;
	               else if (!left.isInstalled() && right.isInstalled())
	                   rc = -1;
	               return rc;
	       }});
		
		adapter = new ObjectsAdapter(list);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() { public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
			// Taps are ignored while any window is visible, so the store page does not open behind
			// a dialog.
			if (!WindowManager.isAnyWindowVisible()) {
				SparkSocApp app = list.get(index);
				if (app != null)
					app.openInAppStore(ReferrerSource.LOADINGSCREEN_LIST);
			} // if
		}});
		
	} // attach
	
    public static class ObjectsAdapter extends BaseAdapter {

    	private ArrayList<SparkSocApp> apps;
    	
    	public ObjectsAdapter(ArrayList<SparkSocApp>  apps) {
    		super();
    		this.apps = apps;
    	} // constructor
    	
    	/**
    	 * Unregister a previously registered DataSetObserver
    	 * only if it is not null.
    	 * @see android.widget.BaseAdapter#unregisterDataSetObserver(android.database.DataSetObserver)
    	 */
    	public void unregisterDataSetObserver(DataSetObserver observer) {
    		// A null observer is skipped instead of being passed on to the superclass.
    		if (observer != null) {
    			super.unregisterDataSetObserver(observer);
    		} // if
    	} // unregisterDataSetObserver
    	
        public int getCount() {
            // A null list counts as zero rows.
            return (apps == null ? 0 : apps.size());
        } // getCount

        public Object getItem(int index) {
            // Returns the position itself, boxed, not the app at that position.
            return (index);
        } // getItem
        
        public long getItemId(int index) {
            return (index);
        } // getItemId

        /**
         * App icon, greyed out with a checkmark badge when installed.
         */
        @SuppressLint("InflateParams")
		public View getView(int index, View convertView, ViewGroup parent) {        	
        	View v;

        	// A recycled row is reused, so every state it may carry must be set again below.
        	if (convertView == null) {
            	v = SSActivity.instance.inflate(R.layout.app_icon, null);
            } else {
            	v = convertView;
            } // else
        	
        	ImageView image = (ImageView)v.findViewById(R.id.image);
        	ImageView badge = (ImageView)v.findViewById(R.id.badge);
        	
        	SparkSocApp app = list.get(index);
        	ResourceManager.loadBitmap(app.getIconUrl(), image);
        	
        	if (app.isInstalled()) {
        		ColorMatrix matrix = new ColorMatrix();
                // Saturation 0 turns the icon greyscale.
                matrix.setSaturation(0);

                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                image.setColorFilter(filter);
                badge.setImageResource(R.drawable.badge_checkmark);
        	} // if
        	else {
        		// Clears any greyscale filter left on a recycled row from an installed app.
        		image.setColorFilter(null);
        		badge.setImageResource(R.drawable.badge_exclamation);
        	} // else
        	
        	return (v);
        } // getView
    } // ObjectsAdapter
	
} // ListViewMoreGamesLoadingscreen
