/*
 * Shows one shared confirmation dialog with a title, an OK text and a cancel text. Its views are
 * looked up by name through SSActivity instead of by resource id. open creates and shows the
 * dialog on the UI thread, while setTitle and setOkListener create it on the calling thread if
 * needed. Cancel only hides the dialog, and OK runs whatever listener was set last.
 */
package gui;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import engine.SSActivity;

import managers.WindowManager;

public class Dialog extends Window {

	private TextView cancel,ok;
	private TextView title;
	
	private static Dialog instance;

	private Dialog() {
		super(SSActivity.getLayoutResourceID("dialog"), false);
	}

	/**
	 * The open check runs on the calling thread, while creating and showing run later inside the
	 * posted runnable.
	 */
	public static void open() {
		if (!isOpen()) {
			SSActivity.executeOnUiThread(new Runnable() {
				@Override
				public void run() {
					checkInstance();
					instance.show();
				}
			});
		}
	}

	public static void close() {
		if (instance != null) {
			instance.hide();
		}
	}
	
	@Override
	public void hide() {
		super.hide();
		instance = null;
	}

	public static void checkInstance() {
		if (instance == null) {
			instance = new Dialog();
			instance.inflate();
		}
	}

	public static boolean isOpen() {
		return instance != null && WindowManager.isVisible(Dialog.class.getName());
	}

	@Override
	public void getElements() {
		View v = getView();
		title = (TextView) SSActivity.instance.findViewByName(v, "dialog_title");
		cancel = (TextView) SSActivity.instance.findViewByName(v, "dialog_cancel");
		ok = (TextView) SSActivity.instance.findViewByName(v, "dialog_ok");
	}

	@Override
	public void addListeners() {
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored unless this window has focus.
				if (hasFocus()) {
					hide();
				}
			}
		});
	}
	
	public static void setOkListener(OnClickListener listener) {
		checkInstance();
		instance.ok.setOnClickListener(listener);
	}
	
	public static void setTitle(String titleString) {
		checkInstance();
		instance.title.setText(titleString);
	}
}
