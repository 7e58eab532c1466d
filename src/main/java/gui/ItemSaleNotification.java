/*
 * Shows a sale window listing the discounted items that ObjectManager reports as available for
 * sale, each drawn as one image holding a preview, the new price and the struck-through old price;
 * tapping an image opens ConstructionOption for that item key. The window is a lazily created
 * singleton: checkInstance builds and inflates it, open fills it through update and then shows it,
 * and hide drops the reference so the next open starts fresh. check is a one-shot gate, re-armed
 * by recheck, that decides whether to open the window by itself and records when and with which id
 * it did so in the game state. Every bitmap and image view made by update is kept in static lists,
 * which freeResources releases.
 */
package gui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldarix.cia2basis.R;

import common.F;

import definitions.ObjectDefinition;

import engine.GameActivity;

import game.Game;

import gui.component.TextStrokeView;

import java.util.ArrayList;

import managers.ApiManager;
import managers.ObjectManager;
import managers.WindowManager;

public class ItemSaleNotification extends Window
{
	private static ItemSaleNotification instance;
	/**
	 * Static, so it outlives any one instance; each update call appends one view per listed item,
	 * and only freeResources empties it.
	 */
	private static ArrayList<View> VIEWS = new ArrayList<View>();
	private TextView title;	
	private LinearLayout items;
	private ImageView close;
	
	/**
	 * Filled in step with VIEWS, one rendered price bitmap per listed item, and recycled in
	 * freeResources.
	 */
	private static ArrayList<Bitmap> BITMAPS = new ArrayList<Bitmap>();
	
	private ItemSaleNotification() 
	{
		super(R.layout.item_sale_notification, AnimationStart.FROM_LEFT, AnimationEnd.TO_RIGHT, true); 
	}
	
	public static void open()
	{
		// Does nothing while the window is already visible, so repeated calls neither refill nor
		// re-show it.
		if(!ItemSaleNotification.isOpen())
		{
			ItemSaleNotification.checkInstance();
			// The content is filled before show, so the window never appears with an empty item
			// row.
			instance.update();
			instance.show();
		}
	}
	
	public static void close()
	{
		if(instance != null)
			instance.hide();
	}
	
	@Override public void freeResources()
	{
		// Views are unbound before the bitmaps are recycled, so no view is left holding a recycled
		// bitmap.
		if(VIEWS != null)
		{
			for(View view : VIEWS)
				if(view != null)
					unbindDrawables(view);

			VIEWS.clear();
		}
		
		if(BITMAPS != null)
		{
			for(Bitmap bitmap : BITMAPS)
				if(bitmap != null)
					bitmap.recycle();

			BITMAPS.clear();
		}
		
		super.freeResources();
	}
	
	@Override public void hide()
	{
		super.hide();
		// Clearing the singleton means the next open constructs and inflates a new window rather
		// than reusing this one.
		instance = null;
	}
	
	public static void checkInstance()
	{
		if(instance == null)
		{
			instance = new ItemSaleNotification();
			instance.inflate();
		}
	}

	public static boolean isOpen()
	{
		// True only when an instance exists and WindowManager also reports it visible.
		if(instance != null)
			if(WindowManager.isVisible(ItemSaleNotification.class.getName()))
				return true;
		
		return false;
	}

	//#########################################################################

	@Override public void getElements()
	{
		View view = getView();
		this.items = (LinearLayout) view.findViewById(R.id.items);
		this.title = (TextView) view.findViewById(R.id.title);
		this.close = (ImageView) view.findViewById(R.id.close);
	}

	//#########################################################################

	@Override public void addListeners()
	{
		this.close.setOnClickListener(new View.OnClickListener() 
		{
			@Override public void onClick(View v)
			{
				// Taps are ignored while another window holds focus.
				if(hasFocus())
					hide();
			}
		});
	}

	//#########################################################################
	
	private static boolean check = true;

	/**
	 * Re-arms check so that its next call evaluates again.
	 */
	public static void recheck()
	{
		check = true;
	}
	
	/**
	 * Returns true only when it actually opened the window. If any window is visible it returns
	 * early without using up the arm, so a later call can retry; past that point the arm is
	 * consumed even when nothing is shown.
	 */
	public static boolean check()
	{
		if(!check)
			return false;

		if(WindowManager.isAnyWindowVisible())
			return false;
		
		check = false;
		
		long now = F.getYYYYMMDDHHSS();
		int lastId = F.toInt(GameActivity.dcm.getGameStateProperty("lastSaleNotificationShownId"), 0);
		long lastShownStamp = F.toLong(GameActivity.dcm.getGameStateProperty("lastSaleNotificationShownStamp"), 0);

		boolean show = true;
		
		// A stamp of 0 means no record, so show stays true. Example: a window shown 3600 seconds
		// ago gives 3600 < 7200, so show becomes false.
		if(lastShownStamp != 0)
			if(F.getSecondsDiff(lastShownStamp, now) < 7200) // at most every 2 hrs
				show = false;
			
		if(ApiManager.isItemSale() && getItemsOnSale().size() > 0)
		{
			// A stored id other than 10 lets the window open even inside the two-hour throttle;
			// after this, 10 is stored, so the throttle applies again.
			if(show || lastId != 10)
			{
				lastId = 10;

				GameActivity.dcm.setGameStateProperty("lastSaleNotificationShownStamp", F.getYYYYMMDDHHSS());
				GameActivity.dcm.setGameStateProperty("lastSaleNotificationShownId", lastId);

				ItemSaleNotification.open();
				
				return true;
			}
		}
		
		return false;
	}

	//#########################################################################

	private static ArrayList<String> getItemsOnSale()
	{
		// Keeps ApiManager's order and drops keys that are not available for sale; an empty source
		// yields an empty list.
		ArrayList<String> result = new ArrayList<String>();
		ArrayList<String> items = ApiManager.getItemsOnSale();

		for(String key : items)
			if(ObjectManager.isAvailableForSale(key))
				result.add(key);
		
		return result;
	}

	//#########################################################################

	public void update()
	{
		ArrayList<String> itemsOnSale = getItemsOnSale();
		
		this.title.setText("** " + GameActivity.instance.getResources().getString(R.string.discount) + " **");
		// Old item views are removed first, so calling update again does not duplicate the row.
		this.items.removeAllViews();
		
		for(final String key : itemsOnSale)
		{
			Bitmap bmp = getObjectBitmap(key);
			ImageView view = new ImageView(Game.instance);
			setDirtyBitmap(view, bmp);
			
			view.setOnClickListener(new View.OnClickListener()
			{
				@Override public void onClick(View v)
				{
					// Prevents stacking a second ConstructionOption while one is already open.
					if(!ConstructionOption.isOpen())
					{
						ConstructionOption.open(key);
					}
				}
			});
		
			this.items.addView(view);

			BITMAPS.add(bmp);
			VIEWS.add(view);
		}
	}
	
	/**
	 * Inflates the item_on_sale layout, fills in the preview and prices for the key, and renders
	 * the result into a new bitmap that the caller owns.
	 */
	private static Bitmap getObjectBitmap(String key)
	{
		View view = Game.instance.inflate(R.layout.item_on_sale);
		
		TextStrokeView newPrice = (TextStrokeView) view.findViewById(R.id.building_currency_value);
		TextStrokeView oldPrice = (TextStrokeView) view.findViewById(R.id.building_currency_old);
		ImageView currencyImage = (ImageView) view.findViewById(R.id.building_currency_image);
		ImageView preview = (ImageView) view.findViewById(R.id.building_preview);
		
		Window.setCustomFontToAllTextViews(view);
		
		preview.setImageBitmap(ObjectManager.getSmallBitmap(key));
		
		long cCash = F.toLong(ObjectDefinition.getProperty(key, "constructionCash"), 0);
		long cDiamonds = F.toLong(ObjectDefinition.getProperty(key, "constructionDiamonds"), 0);

		// The old price is the same property read without the multiplier, so it shows the
		// undiscounted cost.
		long cCashOld = F.toLong(ObjectDefinition.getPropertyWithoutMultiplier(key, "constructionCash"), 0);
		long cDiamondsOld = F.toLong(ObjectDefinition.getPropertyWithoutMultiplier(key, "constructionDiamonds"), 0);
		
		// Shows whichever currency has the larger cost. Example: cash 0 and diamonds 50 shows
		// diamonds; if both are 0, the tie falls through to cash.
		if(cDiamonds > cCash)
		{
			newPrice.setText(F.numberFormat(cDiamonds, false));
			oldPrice.setText(F.numberFormat(cDiamondsOld, false));
			currencyImage.setImageResource(R.drawable.diamond);
		}
		else
		{
			newPrice.setText(F.numberFormat(cCash, false));
			oldPrice.setText(F.numberFormat(cCashOld, false));
			currencyImage.setImageResource(R.drawable.cash);
		}
		
		oldPrice.setStrikeThrough(true);

		// render the inflated layout off-screen into a bitmap
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// UNSPECIFIED specs with size 0 let the layout take its natural size. layout must then run
		// with that measured size before draw, or the view would be drawn at zero size.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		
		Bitmap bitmap = F.createTransparentImage(view.getMeasuredWidth(), view.getMeasuredHeight());
		Canvas canvas = new Canvas(bitmap);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.draw(canvas);
		
		return bitmap;
	}
}
