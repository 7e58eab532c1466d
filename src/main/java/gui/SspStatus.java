/*
 * Shows the signed-in account's username in a window that slides in from the top, with a close
 * control and a logout button. The window is a lazily created singleton: open closes every other
 * window, builds the instance if needed, fills in the name and shows it. Hiding clears the
 * instance and reopens SspMenu, so dismissing this window returns to that menu.
 */
package gui;

import android.view.View;
import android.widget.TextView;

import com.soldarix.sslib.R;

import engine.SSActivity;

import managers.WindowManager;

import ssp.SspAccount;
import ssp.SspGameLeaderboard;

public class SspStatus extends Window {
	private static SspStatus instance;
	
	private TextView name;
	private TextView logoutButton;
	private View close;
	
	private SspStatus() {
		super(SSActivity.getLayoutResourceID("ssp_status"), Window.AnimationStart.FROM_TOP, Window.AnimationEnd.TO_TOP, false);
	}
	
	/**
	 * Does nothing while the window is already visible; the username is read again on every open.
	 */
	public static void open() {
		if(!isOpen()) {
			WindowManager.closeAll();
			checkInstance();
			
			instance.name.setText(SspAccount.instance.getUsername());
			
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
		
		// Clearing the reference means the next open constructs and inflates a fresh window.
		instance = null;
		SspMenu.open();
	}
	
	public static void checkInstance() {
		if(instance == null) {
			instance = new SspStatus();
			instance.inflate();
		}
	}
	
	public static boolean isOpen() {
		return (instance != null && WindowManager.isVisible(SspStatus.class.getName()));
	}

	@Override
	public void getElements() {
		View parentView = getView();

		name = (TextView) SSActivity.instance.findViewByName(parentView, "name");
		logoutButton = (TextView) SSActivity.instance.findViewByName(parentView, "logout_button");
		close = SSActivity.instance.findViewByName(parentView, "close");
	}

	@Override
	public void addListeners() {
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});

		logoutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(hasFocus()) {
					Dialog.setTitle(SSActivity.instance.getString(R.string.settings_logout_confirm));
					// After the user confirms, the account and the leaderboard are each logged out
					// only if their instance exists, then every window is closed.
					Dialog.setOkListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
			        		if(SspAccount.instance != null) {
			        			SspAccount.instance.logout();
			        		}

			        		if(SspGameLeaderboard.instance != null) {
			        			SspGameLeaderboard.instance.logout();
			        		}
			                
			                WindowManager.closeAll();
						}
					});
					Dialog.open();
				}
			}
		});
	}
}
