/*
 * Shows a grid of other apps the player can install, chosen by package names in a string-array
 * resource, and reports through completed whether every listed app is installed. open builds the
 * singleton window, then GridViewAppsToInstall.attach binds an adapter over the list from getList
 * before show. That list is cached in a static field until resetList clears it and asks
 * SparkSocAppManager to recheck installed apps. Each grid cell shows the app icon and either an
 * installed overlay with text or a button that opens the store page.
 */
package gui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import engine.SSActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import managers.ResourceManager;
import managers.SparkSocAppManager;
import managers.WindowManager;

public class UnlockWithInstalls extends Window {
	private static UnlockWithInstalls instance;
	/**
	 * Built lazily by getList and shared by the grid adapter and completed.
	 */
	private static ArrayList<SparkSocAppManager.SparkSocApp> list;
	
	private GridView grid;
	private View close;
	
	private UnlockWithInstalls() {
		super(SSActivity.getLayoutResourceID("unlock_with_installs"), false);
	}
	
	public static void open() {
		if(!isOpen()) {
			checkInstance();
			
			GridViewAppsToInstall.attach(SSActivity.instance, instance.grid);
            
			instance.show();
		}
	}
	
	public static void close() {
		if(instance != null) {
			instance.hide();
		}
	}
	
	public void hide() {
		super.hide();
		
		instance = null;
	}
	
	public static void checkInstance() {
		if(instance == null) {
			instance = new UnlockWithInstalls();
			instance.inflate();
		}
	}
	
	public static boolean isOpen() {
		return (instance != null && WindowManager.isVisible(UnlockWithInstalls.class.getName()));
	}

	@Override
	public void getElements() {
		View parentView = getView();

		close = SSActivity.instance.findViewByName(parentView, "close");
		grid = (GridView) SSActivity.instance.findViewByName(parentView, "grid");
	}

	@Override
	public void addListeners() {
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(hasFocus()) {
					hide();
				}
			}
		});
	}
	
	public static void resetList() {
		list = null;
		
		SparkSocAppManager.recheckInstalledApps();
	}
    
    private static ArrayList<SparkSocAppManager.SparkSocApp> getList() {
    	if(list == null) {
    		list = new ArrayList<SparkSocAppManager.SparkSocApp>();
			
			String[] packageNames = SSActivity.instance.getResources().getStringArray(SSActivity.instance.getResources().getIdentifier("UNLOCK_WITH_INSTALLS_PACKAGENAMES", "array", SSActivity.instance.getPackageName()));
			ArrayList<SparkSocAppManager.SparkSocApp> apps = SparkSocAppManager.getOtherApps();
			
			// The list follows the resource array order; each package name is matched
			// case-insensitively against the known apps, and an app already in the list is not
			// added twice.
			for(String packageName : packageNames) {
				for(SparkSocAppManager.SparkSocApp app : apps) {
					boolean isMatch = app.getPackageName().equalsIgnoreCase(packageName);
					boolean notAlreadyInList = !list.contains(app);
					if(notAlreadyInList & isMatch) {
						list.add(app);
					}
				}
			}
			
			// Apps that are not installed yet come first
			Collections.sort(list, new Comparator<SparkSocAppManager.SparkSocApp>() {
				@Override
				public int compare(SparkSocAppManager.SparkSocApp a, SparkSocAppManager.SparkSocApp b) {
					// Returning 0 for apps with the same installed state keeps their resource
					// order, because Collections.sort is stable.
					if(a.isInstalled() && !b.isInstalled()) {
						return 1;
					} else if(!a.isInstalled() && b.isInstalled()) {
						return -1;
					} else {
						return 0;
					}
				}
			});
			
    		return list;
    	} else {
    		return list;
    	}
    }
    
    public static boolean completed() {
    	// An empty list makes this return true.
    	for(SparkSocAppManager.SparkSocApp app : getList()) {
    		if(!app.isInstalled()) {
    			return false;
    		}
    	}
    	
    	return true;
    }
    
	static class GridViewAppsToInstall {
		private static GridView view;
		
		/**
		 * Removes the click listener and drawables of the last attached grid and forgets it; on
		 * API level 11 the adapter is cleared as well.
		 */
		public static void dropCache() {
			if(view != null) {
				view.setOnItemClickListener(null);
				if(Build.VERSION.SDK_INT == 11) {
					view.setAdapter(null);
				}
				Window.unbindDrawables(view);
			}
			view = null;
		}
		
	    public static void attach(Context context, GridView _view) {
	    	if(_view != null) {
	        	view = _view;
	        	
	    		// Each attach creates a new adapter, but over the same cached list.
	    		AppsAdapter adapter = new AppsAdapter(context, getList());
	    		view.setAdapter(adapter);
	    	}
	    }
	    
	    public static class AppsAdapter extends BaseAdapter {
	    	private ArrayList<SparkSocAppManager.SparkSocApp> apps;
	    	
	    	public AppsAdapter(Context context, final ArrayList<SparkSocAppManager.SparkSocApp> apps) {
	    		this.apps = apps;
	    	}
	    	
	    	public int getCount() {
	    		return apps.size();
	    	}
	
	    	public Object getItem(int position) {
	    		return position;
	    	}
	
	    	public long getItemId(int position) {
	    		return position;
	    	}
	
	    	public View getView(int position, View convertView, ViewGroup parent) {
	    		View component = convertView;
	    		
	    		// A recycled cell is reused, so only a missing one is inflated from the
	    		// app_to_install layout.
	    		if(component == null) {
	    			component = SSActivity.instance.inflate(SSActivity.getLayoutResourceID("app_to_install"));
	    		}
	    		
	    		ImageView icon = (ImageView)SSActivity.instance.findViewByName(component, "icon");
	    		ImageView overlay = (ImageView)SSActivity.instance.findViewByName(component, "overlay");
	    		TextView button = (TextView)SSActivity.instance.findViewByName(component, "button");
	    		TextView text = (TextView)SSActivity.instance.findViewByName(component, "text");
				
	    		Window.setCustomFontToAllTextViews(component);
	    		
	    		final SparkSocAppManager.SparkSocApp app = apps.get(position);
	    		
				ResourceManager.loadBitmap(app.getIconUrl(), icon);
				
				// Both branches set all three visibilities, because a recycled cell may still show
				// the state of a different app.
				if(app.isInstalled()) {
					overlay.setVisibility(View.VISIBLE);
					text.setVisibility(View.VISIBLE);
					button.setVisibility(View.GONE);
				} else {
					overlay.setVisibility(View.GONE);
					text.setVisibility(View.GONE);
					button.setVisibility(View.VISIBLE);
					
					button.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
			            	// The market scheme addresses the device's store app with this app's
			            	// package name.
			            	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName()));
			            	
							try {
								SSActivity.instance.startActivity(intent);
							} catch(Exception e) {
								// No app available to open the store page
							}
						}
					});
				}
					
	    		return component;
	    	}
	    }
	}
}
