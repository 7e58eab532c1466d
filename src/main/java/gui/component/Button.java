package gui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.soldarix.cia2basis.R;

import gui.Window;

public class Button extends TextView {
	private boolean selected = false;
	private String color = "green";
	/**
	 * Receives clicks in place of the framework listener slot, which initView fills with its own
	 * handler.
	 */
	private OnClickListener listener;
	/**
	 * Milliseconds of the last delivered click, shared by both handlers; an ACTION_UP at 1000 sets
	 * it, so a framework click at 1050 is dropped.
	 */
	private long lastClick = 0;
	
	public Button(Context context) {
		super(context);
		initView(context, null);
	}
	
	public Button(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}
	
	public Button(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}
	
	@Override
	public void setSelected(boolean selected) {
		if (this.selected != selected) {
			this.selected = selected;
			super.setSelected(selected);
			checkStyle();
			invalidate();
		}
	}
	
	public void setColor(String c) {
		if (!color.equals(c)) {
			color = c;
			checkStyle();
			invalidate();
		}
	}
	
	@Override
	public void setOnClickListener(OnClickListener l) {
		listener = l;
	}

	private void initView(Context context, AttributeSet attrs) {
		// Load attributes
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Button);
		String c = a.getString(R.styleable.Button_buttonColor);
		if (c != null) {
			color = c;
		}
		a.recycle();
		
		setShadowLayer(5, 0, 0, Color.BLACK);
		
		Window.setCustomFont(this);
		checkStyle();
		
		setGravity(Gravity.CENTER);
		
		setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Pressed state follows the touch
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setSelected(true);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					setSelected(false);
					// Check if single click
					long now = System.currentTimeMillis();
					if (now - lastClick >= 200) {
						lastClick = now;
						// Trigger private listener
						if (listener != null) {
							listener.onClick(v);
						}
					}
				}
				// Returning false leaves the event to the view's normal handling, which later
				// raises the framework click guarded below.
				return false;
			}
		});
		
		super.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Ensure single click
				long now = System.currentTimeMillis();
				if (now - lastClick >= 200) {
					lastClick = now;
					setSelected(false);
					if (listener != null) {
						listener.onClick(v);
					}
				}

			}
		});
	}

	/**
	 * A color other than green, red, blue or black leaves the current background as it is.
	 */
	private void checkStyle() {
		if (selected) {
			if (color.equalsIgnoreCase("green")) {
				setBackgroundResource(R.drawable.button_green_pressed);
			} else if (color.equalsIgnoreCase("red")) {
				setBackgroundResource(R.drawable.button_red_pressed);
			} else if (color.equalsIgnoreCase("blue")) {
				setBackgroundResource(R.drawable.button_blue_pressed);
			} else if (color.equalsIgnoreCase("black")) {
				setBackgroundResource(R.drawable.button_black_pressed);
			}
		} else {
			if (color.equalsIgnoreCase("green")) {
				setBackgroundResource(R.drawable.button_green_inactive);
			} else if (color.equalsIgnoreCase("red")) {
				setBackgroundResource(R.drawable.button_red_inactive);
			} else if (color.equalsIgnoreCase("blue")) {
				setBackgroundResource(R.drawable.button_blue_inactive);
			} else if (color.equalsIgnoreCase("black")) {
				setBackgroundResource(R.drawable.button_black_inactive);
			}
		}
	}
}
