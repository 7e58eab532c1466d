/*
 * Shows one shared popup with a title, a message and a single button, all driven through static
 * methods. setTitle and setDependency each create and inflate the window first if needed, so
 * callers can fill it in before calling open. hide clears the shared instance, so the next call
 * builds a new window and the earlier text and listeners are gone.
 */
package gui;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.soldarix.cia2basis.R;

import game.Game;

import gui.component.Button;

import managers.WindowManager;

public class Dependency extends Window {

	private TextView title,text;
	private Button button;
	private View close;

	private static Dependency instance;

	private Dependency () {
		super(R.layout.dependency, false);
	}

	public static void setTitle(String textToSet) {
		checkInstance();
		instance.title.setText(textToSet);
	}
	
	/**
	 * With a null listener the button only hides the window and the close view is removed, so the
	 * button is the only way out. With a listener the button runs it, and the close view stays
	 * visible as the way to dismiss.
	 */
	public static void setDependency(String dependencyText, OnClickListener listener) {
		checkInstance();
		instance.text.setText(dependencyText);
		if (listener == null) {
			instance.button.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					instance.hide();
				}
			});
			instance.button.setText(R.string.ok);
			instance.close.setVisibility(View.GONE);
		} else {
			instance.button.setText(R.string.show_me);
			instance.close.setVisibility(View.VISIBLE);
			instance.button.setOnClickListener(listener);
			
		}
	}
	
	public static void open() {
		if (!isOpen()) {
			checkInstance();
			instance.show();
		}
	}

	/**
	 * Game.unfocus runs even when no instance exists. When one does exist, hide also calls it, so
	 * it runs twice.
	 */
	public static void close() {
		if (instance != null) {
			instance.hide();
		}
		Game.unfocus();
	}

	@Override
	public void hide() {
		super.hide();
		instance = null;
		Game.unfocus();
	}

	public static void checkInstance() {
		if (instance == null) {
			instance = new Dependency();
			instance.inflate();
		}
	}

	/**
	 * A live instance is not enough: the window manager must also report it visible under this
	 * class name.
	 */
	public static boolean isOpen() {
		return instance != null && WindowManager.isVisible(Dependency.class.getName());
	}

	@Override
	public void getElements() {
		View v = getView();
		
		close = v.findViewById(R.id.close);
		title = (TextView) v.findViewById(R.id.title);
		text = (TextView) v.findViewById(R.id.text);
		button = (Button) v.findViewById(R.id.show_me);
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
}
