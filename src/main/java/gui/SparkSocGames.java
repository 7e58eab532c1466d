/*
 * Window listing other apps from SparkSocAppManager in a grid, where picking one opens its store
 * page and closes all windows. showAllExcept opens it on request with one package left out. check
 * is an automatic prompt gated by player progress, a 48-hour throttle and a static once-per-load
 * flag. ImageAdapter builds each grid cell and hides the download button for apps already
 * installed.
 */
package gui;

import android.database.DataSetObserver;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import common.F;

import engine.SSActivity;

import java.util.ArrayList;
import java.util.Collections;

import managers.DataCollectionManager;
import managers.ResourceManager;
import managers.SparkSocAppManager;
import managers.SparkSocAppManager.ReferrerSource;
import managers.SparkSocAppManager.SparkSocApp;
import managers.WindowManager;

public class SparkSocGames extends Window {

	private static SparkSocGames instance;
	/**
	 * Cleared by check() once the throttle passes, after which check() returns false while the
	 * class stays loaded.
	 */
	private static boolean check = true;
	
	private GridView grid;
	private ImageView close;
	
	private SparkSocGames() {
		super(SSActivity.getLayoutResourceID("sparksoc_games"), true);
	}
	
	/**
	 * Package names are compared case-insensitively. Nothing happens when these features are
	 * disabled or the window is already open.
	 */
	public static void showAllExcept(String packageNameToExclude) {
		if (!SSActivity.disableSparkSocFeatures()) {
			if (!isOpen()) {
				SparkSocGames.checkInstance();
				
				final ArrayList<SparkSocApp> apps = new ArrayList<SparkSocApp>();
				for (SparkSocApp app : SparkSocAppManager.getOtherApps()) {
					if (!app.getPackageName().equalsIgnoreCase(packageNameToExclude))
						apps.add(app);
				}
				instance.grid.setAdapter(new ImageAdapter(apps));
				instance.grid.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView parent, View v, int position, long id) {
						// Ignores taps unless this window holds focus.
						if (apps != null && WindowManager.hasFocus(SparkSocGames.class.getName())) {
							SparkSocApp app = apps.get(position);
							app.openInAppStore(ReferrerSource.MOREGAMES);
							WindowManager.closeAll();
						}
					}
				});
				
				instance.show();
			}
		}
	}

	@Override
    public void hide() {
        super.hide();

        instance = null;
    }

    public static void checkInstance() {
        if (instance == null) {
            instance = new SparkSocGames();
            instance.inflate();
        }
    }
    
    public static boolean isOpen() {
        return (instance != null && WindowManager.isVisible(SparkSocGames.class.getName()));
    }
    
	@Override
	public void getElements() {
		View view = getView();
		
		grid = (GridView)SSActivity.instance.findViewByName(view, "grid");
		close = (ImageView)SSActivity.instance.findViewByName(view, "close");
	}
	
	@Override
	public void addListeners() {
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasFocus()) {
					hide();
				}
			}
		});
	}
	
	/**
	 * Requires enabled features, the flag still set, no visible window, loaded app data, a user
	 * level above 5 and at least 3 minutes played this session.
	 */
	public static boolean check() {
		if (SSActivity.disableSparkSocFeatures()) {
			return false;
		}
		
		if (check && !WindowManager.isAnyWindowVisible()) {
			if (SparkSocAppManager.isDataLoaded() && SSActivity.game.getUserLevel() > 5 && SSActivity.game.getMinutesPlayedInThisSession() >= 3) {
				DataCollectionManager dcm = SSActivity.dcm;
				long now = F.getYYYYMMDDHHSS();
				long lastTimeShown = F.toLong(dcm.getGameStateProperty("moreGamesShownStamp", "0"), 0);
				int timesShown = F.toInt(dcm.getGameStateProperty("moreGamesShownTimes", "0"), 0);
				
				// A first showing passes at once; later ones need more than 3600 * 48 = 172800
				// seconds since the stored stamp.
				if (timesShown == 0 || (timesShown > 0 && F.getSecondsDiff(lastTimeShown, now) > 3600 * 48)) {
					final ArrayList<SparkSocApp> apps = SparkSocAppManager.getOtherApps();
					
					// Counts apps not yet installed; the window opens only if at least one exists,
					// though the grid still lists installed ones too.
					int count = 0;
					if (apps != null && apps.size() > 0) {
						for (SparkSocApp a : apps) {
							if (a != null) {
								if (!a.isInstalled()) {
									count++;
								}
							}
						}
					}
					
					
					if (count > 0) {
						checkInstance();
						
						instance.grid.setAdapter(new ImageAdapter(apps));
						instance.grid.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView parent, View v, int position, long id) {
								if (apps != null && WindowManager.hasFocus(SparkSocGames.class.getName())) {
									SparkSocApp app = apps.get(position);
									app.openInAppStore(ReferrerSource.MOREGAMES);
									WindowManager.closeAll();
								}
							}
						});
						
						
						// The sorted, comma-joined package names act as a signature of the list
						// shown. A different signature resets the count to 1, and the same one
						// adds to it. For example, "a,b" shown twice and now "a,b,c" stores 1.
						ArrayList<String> list = new ArrayList<String>();
						for (SparkSocApp app : apps) {
							list.add(app.getPackageName());
						}
						Collections.sort(list);
						
						String appsShown = F.toString(list, ",");
						String appsShownLastTime = dcm.getGameStateProperty("moreGamesShown");
						if (!appsShown.equalsIgnoreCase(appsShownLastTime)) {
							dcm.setGameStateProperty("moreGamesShownTimes", 1);
						}
						else {
							dcm.setGameStateProperty("moreGamesShownTimes", timesShown + 1);
						}
						dcm.setGameStateProperty("moreGamesShown", appsShown);
						dcm.setGameStateProperty("moreGamesShownStamp", now);
						
						SSActivity.trackWindowEvent("SparkSoc Games");
						instance.show();
					}
					
					// Reached whenever the throttle passes, even if every app was installed and
					// nothing was shown, so no later call retries.
					check = false;
					return true;
				}
			}
		}
		
		return false;
	}
	
	public static class ImageAdapter extends BaseAdapter {
		
		private ArrayList<SparkSocApp> apps;
		
		public ImageAdapter(ArrayList<SparkSocApp> apps) {
			this.apps = apps;
		}
		
		/**
		 * Null observers are ignored rather than passed to the base class.
		 */
		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			if (observer != null) {
				super.unregisterDataSetObserver(observer);
			}
		}

	    public int getCount() {
	        return (apps == null ? 0 : apps.size());
	    }

	    /**
	     * Returns the position itself, not the app.
	     */
	    public Object getItem(int position) {
	        return position;
	    }

	    public long getItemId(int position) {
	        return position;
	    }

	    /**
	     * Reuses convertView when given and inflates the item layout only when it is null.
	     */
	    public View getView(int position, View convertView, ViewGroup parent) {
	        View v = convertView;
	        
	        if (v == null) {
	        	v = SSActivity.instance.inflate(SSActivity.getLayoutResourceID("sparksoc_games_item"));
			}
	        
	        ImageView icon = (ImageView)SSActivity.instance.findViewByName(v, "icon");
	        TextView button = (TextView)SSActivity.instance.findViewByName(v, "download");
	        TextView title = (TextView)SSActivity.instance.findViewByName(v, "title");
	        
	        Window.setCustomFontToAllTextViews(v);
	        
	        final SparkSocApp app = apps.get(position);
	        
	        // The listener is set on every bind so a recycled cell opens the app now at this
	        // position.
	        button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					app.openInAppStore(ReferrerSource.MOREGAMES);
					WindowManager.closeAll();
				}
			});
	        
	        button.setVisibility(app.isInstalled() ? View.GONE : View.VISIBLE);
	        
	        
	        // Loads the icon from the app's URL into this cell's ImageView.
	        ResourceManager.loadBitmap(app.getIconUrl(), icon);
	        title.setText(app.getDisplayName());
	        
	        return v;
	    }
	}
}
