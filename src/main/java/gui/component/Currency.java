/*
 * A custom view that paints a separately inflated layout, holding an icon, a text value and a
 * progress bar, onto its own canvas. setValue inflates that layout on first use, fills in the
 * text, progress, image and bar drawable, sizes the parts from this view's measured size and lays
 * the inflated view out by hand. onDraw only paints it, so nothing appears until setValue has run.
 */
package gui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarix.cia2basis.R;

import game.Game;

import managers.ResourceManager;

public class Currency extends View {
	/**
	 * Never attached to a parent, so its measure and layout are driven from setValue.
	 */
	private View view;
	private String text = "";
	private int gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
	private ImageView image, left, right;
	private TextView value;
	private int imageResourceId = 0;
	private boolean showPlus;
	private android.widget.ProgressBar pbar;
	private View bar;
	private int progress = 0;
	private int textColor = Color.YELLOW;
	/**
	 * Starts at -1, matching neither 0 nor 1, so the first setValue always installs a progress
	 * drawable.
	 */
	private int prevColor = -1;
	private Drawable drawableRed, drawableDefault;

	public Currency(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public Currency(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		// Load attributes
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Currency);
		text = a.getString(R.styleable.Currency_text);
		if ("center".equalsIgnoreCase(a.getString(R.styleable.Currency_textAlign))) {
			gravity = Gravity.CENTER;
		}
		a.recycle();

		invalidate();
	}

	public void setTextColor(int color) {
		textColor = color;
		invalidate();
	}

	public void setValue(String text, int progress, int imageResourceId, boolean showPlus, boolean isRed) {
		// Only text, progress, image and showPlus count as a change; a call differing only in
		// isRed leaves the bar drawable as it was.
		boolean changed = (text != this.text || progress != this.progress || imageResourceId != this.imageResourceId || showPlus != this.showPlus);

		if (changed) {
			this.text = text;
			this.progress = progress;
			this.imageResourceId = imageResourceId;
			this.showPlus = showPlus;
			
			if (view == null) {
				// showPlus picks the layout only here, on first inflation; later calls reuse that
				// layout.
				view = Game.instance.inflate(showPlus ? R.layout.currency_plus : R.layout.currency);
				image = (ImageView) view.findViewById(R.id.currency_image);
				bar = view.findViewById(R.id.currency_bar);
				value = (TextView) view.findViewById(R.id.currency_value);
				left = (ImageView) view.findViewById(R.id.currency_left);
				right = (ImageView) view.findViewById(R.id.currency_right);
				pbar = (android.widget.ProgressBar) view.findViewById(R.id.currency_progress);
			}			

			// Set text
			value.setTypeface(ResourceManager.getBoldFont());
			value.setGravity(gravity);
			value.setTextColor(textColor);
			value.setText(text);

			int nextColor = (isRed ? 1 : 0);
			if (prevColor != nextColor) {
				// Keeping the old bounds lets the swapped drawable cover the same area without
				// waiting for a new layout pass.
				Rect bounds =  pbar.getProgressDrawable().getBounds();
				if (drawableRed == null) {
					drawableRed = Game.instance.getResources().getDrawable(R.drawable.progressbar_hud_red);
				}
				if (drawableDefault == null) {
					drawableDefault = Game.instance.getResources().getDrawable(R.drawable.progressbar_hud);
				}
				
				pbar.setProgressDrawable(isRed ? drawableRed : drawableDefault);
				pbar.getProgressDrawable().setBounds(bounds);
			}
			prevColor = nextColor;
			
			// Set progress
			pbar.setProgress(progress);
			// Set image
			if (imageResourceId > 1) {
				// Ids of 0 or 1 hide the image. A valid id shows it again.
				image.setVisibility(View.VISIBLE);
				image.setImageResource(imageResourceId);
			} else {
				image.setVisibility(View.GONE);
			}

			// Adjust sizes
			int w = getMeasuredWidth();
			int h = getMeasuredHeight();

			image.getLayoutParams().width = h;
			image.getLayoutParams().height = h;
			
			int barHeight = bar.getLayoutParams().height;
			
			int marginImageLeft = ((ViewGroup.MarginLayoutParams) bar.getLayoutParams()).leftMargin;
			// Margins scale with bar height against a base of 60; with barHeight 60, w 300, a left
			// margin of 10 and showPlus, they are 20 and 86, and progressWidth is 300 - 10 - 20 -
			// 86 = 184.
			int marginBarLeft = barHeight * 20 / 60;
			int marginBarRight = (barHeight * (showPlus ? 86 : 20) / 60);
			int progressWidth = w - marginImageLeft - marginBarLeft - marginBarRight;

			value.getLayoutParams().width = w;
			// Keeps the text clear of the right margin; in the example above the padding is 10 +
			// 86 = 96.
			value.setPadding(0, 0, (barHeight * 10 / 60) + marginBarRight, 0);
			pbar.setProgress(progress);
			left.getLayoutParams().width = marginBarLeft;
			right.getLayoutParams().width = marginBarRight;
			pbar.getLayoutParams().width = progressWidth;

			view.setLayoutParams(new ViewGroup.LayoutParams(w, h));
			// The detached view gets no layout pass of its own, so it is measured and placed at w
			// by h here.
			view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			view.layout(0, 0, w, h);

			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (view != null) {
			view.draw(canvas);
		}
	}
}
