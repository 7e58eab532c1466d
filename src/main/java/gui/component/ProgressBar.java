/*
 * An image view that shows the HUD progress drawable over a background and renders through a
 * cached bitmap. setImageLevel records the level. onDraw redraws the base image into a new bitmap
 * only when the level or measured size has changed or no usable bitmap exists, then copies that
 * bitmap to the canvas.
 */
package gui.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.soldarix.cia2basis.R;

import common.F;

public class ProgressBar extends ImageView {
	/**
	 * Static, so one paint is shared by every instance.
	 */
	private static Paint drawPaint;
	private Bitmap bm;
	private int prevLevel = 0;
	private int currentLevel = 0;
	
	public ProgressBar(Context context) {
		super(context);
		initView();
	}
	
	public ProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	public ProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	private void initView() {
		setImageResource(R.drawable.progressbar_hud);
		setBackgroundResource(R.drawable.hud_back);
	}
	
	@Override
	public void setImageLevel(int level) {
		super.setImageLevel(level);
		currentLevel = level;
	}
	
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		int w = getMeasuredWidth();
		int h = getMeasuredHeight();
		
		if (w > 0 && h > 0) {
			if (bm == null || bm.isRecycled() || prevLevel != currentLevel || bm.getWidth() != w || bm.getHeight() != h) {
				bm = F.createTransparentImage(w, h);
				
				Canvas c = new Canvas(bm);
				super.onDraw(c);
				
				prevLevel = currentLevel;
			}
			
			if (drawPaint == null) {
				drawPaint = new Paint();
				drawPaint.setAntiAlias(true);
				drawPaint.setFilterBitmap(true);
			}
			
			canvas.save();
			if (bm != null) {
				canvas.drawBitmap(bm, 0, 0, drawPaint);
			}
			
			canvas.restore();
		} else {
			// With zero width or height nothing is drawn and another draw is requested, retrying
			// until the view has a size.
			invalidate();
		}
	}
}
