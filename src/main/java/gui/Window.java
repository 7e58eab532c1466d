package gui;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarix.cia2basis.R;

import engine.SSActivity;

import gui.component.TwoWayAdapterView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import managers.ResourceManager;
import managers.WindowManager;

/**
 * Base of the popup windows. The layout is inflated once, shown in the container that holds the
 * HUD (on top of the game and the HUD) and removed again on hide. Shown windows are registered in
 * WindowManager; the last one shown has the focus.
 */
public abstract class Window {

	public static enum AnimationStart { FADE_IN, FROM_BOTTOM, FROM_RIGHT, FROM_LEFT, FROM_TOP }
	public static enum AnimationEnd { FADE_OUT, TO_BOTTOM, TO_LEFT, TO_RIGHT, TO_TOP }

	private static final long ANIMATION_DURATION = 300;

	/**
	 * Typefaces already handed out by setCustomFont, so a view is not given a font twice.
	 */
	private static final Set<Typeface> customFonts = Collections.synchronizedSet(new HashSet<Typeface>());

	private final int layoutResId;
	private final AnimationStart animationStart;
	private final AnimationEnd animationEnd;
	private View view;
	private final ArrayList<Bitmap> dirtyBitmaps = new ArrayList<Bitmap>();

	/**
	 * The meaning of the last argument is not known from its callers; it is accepted and not used.
	 */
	protected Window(int layoutResId, boolean flag) {
		this(layoutResId, AnimationStart.FADE_IN, AnimationEnd.FADE_OUT, flag);
	}

	protected Window(int layoutResId, AnimationStart animationStart, AnimationEnd animationEnd, boolean flag) {
		this.layoutResId = layoutResId;
		this.animationStart = animationStart;
		this.animationEnd = animationEnd;
	}

	/**
	 * Inflates the layout (not attached yet), applies the fonts, then lets the window find its
	 * views and set its listeners.
	 */
	public void inflate() {
		view = SSActivity.instance.getLayoutInflater().inflate(layoutResId, getContainer(), false);
		setCustomFontToAllTextViews(view);
		getElements();
		addListeners();
	}

	public void getElements() {}

	public void addListeners() {}

	public View getView() {
		return view;
	}

	/**
	 * The windows go into the container that holds the HUD, after it, so they cover the HUD.
	 */
	private static ViewGroup getContainer() {
		View hud = SSActivity.instance.findViewById(R.id.hud);
		if (hud != null && hud.getParent() instanceof ViewGroup) {
			return (ViewGroup) hud.getParent();
		}
		return (ViewGroup) SSActivity.instance.findViewById(android.R.id.content);
	}

	public void show() {
		show(true);
	}

	public void showImmediatelyWithoutAnimation() {
		show(false);
	}

	private void show(final boolean animate) {
		WindowManager.add(this);
		SSActivity.executeOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (view.getParent() == null) {
					getContainer().addView(view);
				}
				view.setVisibility(View.VISIBLE);
				view.bringToFront();
				if (animate) {
					view.startAnimation(createAnimationStart());
				} else {
					view.clearAnimation();
				}
			}
		});
	}

	/**
	 * The window is unregistered at once and its view removed from the container; the view keeps
	 * drawing its out animation until that ends, and only then are its resources freed.
	 */
	public void hide() {
		WindowManager.remove(this);
		SSActivity.executeOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (view != null && view.getParent() instanceof ViewGroup) {
					Animation out = createAnimationEnd();
					out.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {}

						@Override
						public void onAnimationRepeat(Animation animation) {}

						@Override
						public void onAnimationEnd(Animation animation) {
							// Posted: the view draws its last frame after this call.
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									freeResources();
								}
							});
						}
					});
					view.startAnimation(out);
					((ViewGroup) view.getParent()).removeView(view);
				} else {
					freeResources();
				}
			}
		});
	}

	public boolean hasFocus() {
		return WindowManager.hasFocus(getClass().getName());
	}

	/**
	 * Recycles the bitmaps given to setDirtyBitmap and releases the drawables of the view.
	 */
	public void freeResources() {
		for (Bitmap bitmap : dirtyBitmaps) {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		dirtyBitmaps.clear();

		if (view != null) {
			unbindDrawables(view);
		}
	}

	/**
	 * Shows the bitmap and keeps it, to be recycled when the window is hidden.
	 */
	public void setDirtyBitmap(ImageView imageView, Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
		if (bitmap != null && !dirtyBitmaps.contains(bitmap)) {
			dirtyBitmaps.add(bitmap);
		}
	}

	private Animation createAnimationStart() {
		Animation animation;
		switch (animationStart) {
			case FROM_BOTTOM:
				animation = translate(0, 0, 1, 0);
				break;
			case FROM_RIGHT:
				animation = translate(1, 0, 0, 0);
				break;
			case FROM_LEFT:
				animation = translate(-1, 0, 0, 0);
				break;
			case FROM_TOP:
				animation = translate(0, 0, -1, 0);
				break;
			default:
				animation = new AlphaAnimation(0f, 1f);
				break;
		}
		animation.setDuration(ANIMATION_DURATION);
		animation.setInterpolator(new DecelerateInterpolator());
		return animation;
	}

	private Animation createAnimationEnd() {
		Animation animation;
		switch (animationEnd) {
			case TO_BOTTOM:
				animation = translate(0, 0, 0, 1);
				break;
			case TO_LEFT:
				animation = translate(0, -1, 0, 0);
				break;
			case TO_RIGHT:
				animation = translate(0, 1, 0, 0);
				break;
			case TO_TOP:
				animation = translate(0, 0, 0, -1);
				break;
			default:
				animation = new AlphaAnimation(1f, 0f);
				break;
		}
		animation.setDuration(ANIMATION_DURATION);
		animation.setInterpolator(new AccelerateInterpolator());
		return animation;
	}

	/**
	 * Movement in parts of the container's size.
	 */
	private static Animation translate(float fromX, float toX, float fromY, float toY) {
		return new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, toX,
				Animation.RELATIVE_TO_PARENT, fromY, Animation.RELATIVE_TO_PARENT, toY);
	}

	/**
	 * Gives the view the game's font: the serif fonts for a serif typeface, the bold ones for a
	 * bold typeface.
	 */
	public static void setCustomFont(TextView textView) {
		Typeface current = textView.getTypeface();
		if (current != null && customFonts.contains(current)) {
			return;
		}

		boolean bold = current != null && current.isBold();
		boolean serif = current != null && current.equals(Typeface.create(Typeface.SERIF, current.getStyle()));

		Typeface font;
		if (serif) {
			font = bold ? ResourceManager.getSerifBoldFont() : ResourceManager.getSerifFont();
		} else {
			font = bold ? ResourceManager.getBoldFont() : ResourceManager.getFont();
		}
		customFonts.add(font);
		textView.setTypeface(font);
	}

	public static void setCustomFontToAllTextViews(View root) {
		if (root instanceof TextView) {
			setCustomFont((TextView) root);
		} else if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				setCustomFontToAllTextViews(group.getChildAt(i));
			}
		}
	}

	/**
	 * Detaches the drawables of the view tree from their views and empties its groups. Adapter
	 * views keep their children (they cannot remove them this way).
	 */
	public static void unbindDrawables(View view) {
		if (view == null) {
			return;
		}
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			((ImageView) view).getDrawable().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				unbindDrawables(group.getChildAt(i));
			}
			if (!(view instanceof AdapterView) && !(view instanceof TwoWayAdapterView)) {
				group.removeAllViews();
			}
		}
	}
}
