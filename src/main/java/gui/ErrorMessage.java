/*
 * Shows an error text in one shared popup with a close icon. show posts creating the window,
 * setting the text and showing it to the UI thread. hide clears the instance, so the next message
 * builds a new window.
 */
package gui;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import engine.SSActivity;

import managers.WindowManager;

public class ErrorMessage extends Window {
	
	private TextView errormessage;
	private static ErrorMessage instance;
	private ImageView close;
	
	private ErrorMessage () {
		super(SSActivity.getLayoutResourceID("errormessage"), false);
	}
	
	public static void show (final String message) {
		// While a message is visible, new messages are dropped instead of replacing the shown
		// text.
		if (!isOpen()) {
			SSActivity.executeOnUiThread(new Runnable() {
				@Override
				public void run() {
					checkInstance();
					instance.errormessage.setText(message);
					instance.show();
				}
			});
		}
	}
	
	public static void close () {
		if (instance != null) {
			instance.hide();
		}
	}

	@Override
	public void hide() {
		super.hide();
		instance = null;
	}
	
	public static void checkInstance () {
		if (instance == null) {
			instance = new ErrorMessage();
			instance.inflate();
		}
	}
	
	public static boolean isOpen () {
		return instance != null && WindowManager.isVisible(ErrorMessage.class.getName());
	}

	@Override
	public void getElements() {
		View v = getView();
		errormessage = (TextView) SSActivity.instance.findViewByName(v, "errormessage");
		close = (ImageView) SSActivity.instance.findViewByName(v, "close_error");
	}

	@Override
	public void addListeners() {
		close.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Closing is ignored unless this window has focus.
				if (hasFocus()) {
					hide();
				}
			}
		});
	}
}
