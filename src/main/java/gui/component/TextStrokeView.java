/*
 * A text view with a black shadow and the app's custom font that can lay a red strike image across
 * its text.
 */
package gui.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import gui.Window;

import managers.ResourceManager;

public class TextStrokeView extends TextView {
	private boolean strikeThrough = false;

	public TextStrokeView(Context context) {
		super(context);
		initView(context);
	}

	public TextStrokeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public TextStrokeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		setShadowLayer(3, 0, 0, Color.BLACK);
		Window.setCustomFont(this);
	}
	
	public void setStrikeThrough(boolean strikeThrough) {
		// Only stores the flag; the strike appears or clears on the next redraw.
		this.strikeThrough = strikeThrough;
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (strikeThrough) {
			// Scaled to the full measured size on every draw, so it stretches across the whole
			// view and follows size changes.
			Bitmap bm = Bitmap.createScaledBitmap(ResourceManager.getBitmapUnscaled("images/red_strike.png"), getMeasuredWidth(), getMeasuredHeight(), true);
			
			canvas.drawBitmap(bm, 0, 0, null);
		}
	}
}
