/*
 * Builds the shop grid of currency packs and binds it to a two-way grid view. attach() turns the
 * diamond and cash price points from ApiManager into TreasureExchange entries, interleaves them
 * and installs a TreasuresAdapter whose cells are bitmaps rendered by each entry. When no cash
 * pack is added, three fixed diamond-to-cash exchange offers are built instead. The view and the
 * entry list are static state shared by attach(), the click listener and dropCache(); dropCache()
 * should run when the hosting window closes so a later attach() starts fresh.
 */
package gui;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.soldarix.cia2basis.R;

import common.F;

import definitions.Variables;

import engine.PricePoint;

import game.Game;
import game.GameState;

import gui.component.TextStrokeView;
import gui.component.TwoWayAdapterView;
import gui.component.TwoWayGridView;

import java.util.ArrayList;

import managers.ApiManager;
import managers.ResourceManager;
import managers.WindowManager;

//********************************************************************************
//< Treasures Gridview
//********************************************************************************
public class GridViewTreasures
{
	/**
	 * The grid currently bound by attach(); null until attach() runs and again after dropCache().
	 */
	private static TwoWayGridView view;
	/**
	 * Entries in grid order, so a clicked position indexes straight into this list; the adapter
	 * and the click listener both read it.
	 */
	private static ArrayList<TreasureExchange> treasures;

	//<-- Clear cache
	//Call this to make sure we're working with a fresh cache object
	static public void dropCache()
	{
		// Detach the listener before releasing the view so a late click cannot reach an entry list
		// that is about to be nulled.
		if( view != null )
		{
			view.setOnItemClickListener(null);
			
			// The adapter is detached explicitly only on API level 11; on other levels the view
			// keeps its adapter until it is unbound.
			if( Build.VERSION.SDK_INT == 11 )
			{
				view.setAdapter(null);
			}
			
			Window.unbindDrawables(view);
		}
		
		view = null;

		// Clearing first also empties the list the adapter still holds, not just this static
		// reference.
		if( treasures != null ) treasures.clear();
		treasures = null;
	}
	//-->

	//<-- Attach gridView
	static public void attach( Context context, TwoWayGridView _view )
	{
		//Is the view available?
		if( _view == null ) return;

		//Set the view
		view = _view;

		// Shared by both loops, so a price point name seen among the diamond packs is skipped if
		// it appears again among the cash packs.
		ArrayList<String> processedPricePoints = new ArrayList<String>();
		
		//Sale event active?
		boolean diamondsSale = ( ApiManager.isDiamondsSale() || ApiManager.isPrivateSale() );
		// A private sale turns on the sale display for both currencies at once.
		boolean cashSale = ( ApiManager.isCashSale() || ApiManager.isPrivateSale() );

		// Stays 0 in beta builds or when every cash price point was skipped, which switches to the
		// diamond exchange offers below.
		int cashPricepointsAdded = 0;
		
		//First empty the cache
		treasures = new ArrayList<TreasureExchange>();

		//These 2 arrays are used to display the items in such a way that they look nice
		ArrayList<TreasureExchange> row1 = new ArrayList<TreasureExchange>();
		// row1 holds diamond packs and row2 cash packs or exchange offers; they are interleaved
		// into treasures at the end.
		ArrayList<TreasureExchange> row2 = new ArrayList<TreasureExchange>();

		//Get in-apps from the API
		final ArrayList<PricePoint> pricepointsDiamonds = ApiManager.getPricePointsDiamonds(Game.instance);
		final ArrayList<PricePoint> pricepointsCash = ApiManager.getPricePointsCash(Game.instance);

		//Add price points
		if( !Game.isBeta() )
		{
			// Counts only packs actually added, giving the 1-based pack number for tracking and
			// the image name; it starts from 0 again for the cash loop.
			int index = 0;
			int discountRate = 0;

			// The first diamond pack processed serves as the baseline for discount percentages;
			// list order decides which pack that is.
			PricePoint pricePointDiamondsCheapest = null;
			
			//First process the diamond PP
			for( final PricePoint pp : pricepointsDiamonds )
			{
				// A name already seen is skipped, so duplicates neither get a tile nor advance
				// index.
				if( processedPricePoints.contains(pp.name) ) continue;
				processedPricePoints.add(pp.name);
				
				// Captured as a final so the purchase Runnable reports the pack number it was
				// created for.
				final int pakket = index + 1;
				discountRate = 0;
				
				// The baseline pack itself keeps a discount of 0.
				if( pricePointDiamondsCheapest == null )
				{
					//Set the first and cheapest PP
					pricePointDiamondsCheapest = pp;
				}
				else
				{
					//Is this pack bigger than the cheapest one?
					if( pp.diamondsAmount > pricePointDiamondsCheapest.diamondsAmount )
					{
						//Calculate price of cheapest diamond package in lower quantities
						double cheapestPrice = F.toDouble(pricePointDiamondsCheapest.euroPrice, 0);
						double thisPrice = F.toDouble(pp.euroPrice, 0);
						
						if( cheapestPrice > 0 && thisPrice > 0 )
						{
							// Price the larger pack would cost at the baseline rate, e.g. baseline
							// 100 diamonds for 1.00 and this pack 550 diamonds for 4.00 give 5.50
							// and a raw discount of 100 - 72.73 = 27.27.
							double diamondEuroPrice = cheapestPrice * pp.diamondsAmount / pricePointDiamondsCheapest.diamondsAmount;
							double discountRateFloat = 100d - ( 100d * thisPrice / diamondEuroPrice );
							
							//Round by 5
							while( discountRateFloat > 0 )
							{
								// Rounds up to the next multiple of 5: 27.27 takes six steps and
								// gives 30, while a zero or negative raw value leaves 0.
								discountRateFloat -= 5.0d;
								discountRate += 5;
							}
						}
					}
				}
				
				//Load diamond icon
				Bitmap bitmapUnscaled = ResourceManager.getBitmapUnscaled("images/diamonds_pack" + ( index + 2 ) + ".png");

				// Pack images are numbered from 2, so the first pack uses diamonds_pack2.png.
				int icon = R.drawable.diamond;
				String diamondAmount = F.numberFormat(pp.diamondsAmount, false);
				// During a sale value2 shows half the amount, struck through because strikeTrough
				// is set to diamondsSale; e.g. 1000 diamonds display 500 crossed out.
				String doubleDiamondAmount = ( diamondsSale ? F.numberFormat( pp.diamondsAmount / 2, false ) : "" );
				final boolean sale = diamondsSale;

				// Arguments map to sale badge, showNoAds, strike-through of value2, image, icon of
				// value1, no icon for value2, no icon for value3, amount, pre-sale amount, local
				// price text, discount and purchase action.
				row1.add(new TreasureExchange(diamondsSale, true, diamondsSale, bitmapUnscaled, icon, 0, 0, diamondAmount, doubleDiamondAmount, Game.instance.getLocalPrice(pp), discountRate,
					new Runnable()
					{
						@Override
						public void run()
						{
							//Initiate purchase
							Game.instance.purchase(pp);

							// Both tracking calls label the pack by number and add " (sale)" only
							// when the sale flag was on while the grid was built.
							Game.buttonClicked("Purchase option", "Diamond package #" + pakket + ( sale ? " (sale)" : "" ) );
							Game.trackClickEvent("Diamond package #" + pakket + ( sale ? " (sale)" : "" ) );
						}
					}));

				// Advances only for added packs, keeping image names and pack numbers consecutive.
				index++;
			}

			// Cash packs get their own numbering, discount and baseline, independent of the
			// diamond packs.
			index = 0;
			discountRate = 0;
			PricePoint pricePointCashCheapest = null;
			
			//Add cash
			for( final PricePoint pp : pricepointsCash )
			{
				// Names already used by a diamond pack are skipped here too, since
				// processedPricePoints is not reset.
				if( processedPricePoints.contains(pp.name) ) continue;
				processedPricePoints.add(pp.name);
				
				final int pakket = index + 1;
				discountRate = 0;
				
				if( pricePointCashCheapest == null )
				{
					//Set the first and cheapest PP
					pricePointCashCheapest = pp;
				}
				else
				{
					//Is this pack bigger than the cheapest one?
					if( pp.cashAmount > pricePointCashCheapest.cashAmount )
					{
						//Calculate price of cheapest cash package in lower quantities
						double cheapestPrice = F.toDouble(pricePointCashCheapest.euroPrice, 0);
						double thisPrice = F.toDouble(pp.euroPrice, 0);
						
						if( cheapestPrice > 0 && thisPrice > 0 )
						{
							double cashEuroPrice = cheapestPrice * pp.cashAmount / pricePointCashCheapest.cashAmount;
							double discountRateFloat = 100d - ( 100d * thisPrice / cashEuroPrice );
							
							//Round by 5
							while( discountRateFloat > 0 )
							{
								discountRateFloat -= 5.0d;
								discountRate += 5;
							}
						}
					}
				}

				// Counted before any tile is built, so each added cash pack suppresses the
				// fallback exchange offers.
				cashPricepointsAdded++;

				//Load cash icon
				Bitmap bitmapUnscaled = ResourceManager.getBitmapUnscaled("images/cash_pack" + ( index + 2 ) + ".png");
				
				int icon = R.drawable.cash;
				String cashAmount = F.numberFormat(pp.cashAmount, false);
				// Same sale presentation as diamonds: value2 shows half the cash amount, struck
				// through.
				String doubleCashAmount = ( cashSale ? F.numberFormat(pp.cashAmount / 2, false) : "" );
				final boolean sale = cashSale;

				// Entries are rendered with the same layout as diamond packs, with the cash icon
				// next to the amount.
				row2.add(new TreasureExchange(cashSale, true, cashSale, bitmapUnscaled, icon, 0, 0, cashAmount, doubleCashAmount, Game.instance.getLocalPrice(pp), discountRate,
					new Runnable()
					{
						@Override
						public void run()
						{
							Game.instance.purchase(pp);

							Game.buttonClicked("Purchase option", "Cash package #" + pakket + ( sale ? " (sale)" : "" ) );
							Game.trackClickEvent("Cash package #" + pakket + ( sale ? " (sale)" : "" ) );
						}
					}));

				index++;
			}
		}

		//Did no cash pricepoints get added? Add some exchange options
		if( cashPricepointsAdded == 0 )
		{
			// Fallback offers trade fixed amounts of diamonds for in-game cash with no store
			// purchase involved.
			final long cash_1, cash_2_old, cash_3_old, cash_2_new, cash_3_new;
			
			//Quick shortcuts
			final long diamonds_1 = 50;
			final long diamonds_2 = 100;
			final long diamonds_3 = 200;
			
			//Calculate the cash values
			cash_1 = Math.max(50000, Variables.roundNice( Variables.translateDiamondsToCash(diamonds_1) * 9 / 10 ) );

			//Calculate prices...
			cash_2_old = cash_1 * diamonds_2 / diamonds_1;
			// cash_1 is the 50-diamond base amount, never below 50000; with cash_1 = 50000 the
			// unadjusted values are 100000 for 100 diamonds and 200000 for 200.
			cash_3_old = cash_1 * diamonds_3 / diamonds_1;
			
			//These are slightly better deals
			cash_2_new = Variables.roundNice(cash_2_old * 120 / 100);
			// The bigger offers add 20% and 50%, so 100000 becomes roundNice(120000) and 200000
			// becomes roundNice(300000); the unadjusted values are shown struck through as value2.
			cash_3_new = Variables.roundNice(cash_3_old * 150 / 100);
			
			//Load cash icons
			Bitmap bitmapUnscaledLow = ResourceManager.getBitmapUnscaled("images/cash_pack2.png");
			Bitmap bitmapUnscaledMed = ResourceManager.getBitmapUnscaled("images/cash_pack4.png");
			Bitmap bitmapUnscaledHigh = ResourceManager.getBitmapUnscaled("images/cash_pack6.png");
			
			// The smallest offer has an empty value2, so no old price is shown; value3 is the
			// diamond cost with the diamond icon.
			row2.add(new TreasureExchange(false, false, true, bitmapUnscaledLow, R.drawable.cash, 0, R.drawable.diamond, F.numberFormat(cash_1, false), "", String.valueOf(diamonds_1), 0,
				new Runnable()
				{
					@Override
					public void run()
					{
						// Nothing is deducted when the balance is too low; an error message is
						// shown instead.
						if( GameState.getAmountDiamonds() < diamonds_1 ) ErrorMessage.show(Game.string(R.string.you_need_more_diamonds));
						else
						{
							// Windows close before the balance changes and the cash animation
							// appears.
							WindowManager.closeAll();
							
							//Subtract diamonds
							GameState.substractDiamonds(diamonds_1);

							//Show money bonus
							MoneyReceived.show("", cash_1, 0);
							
							Game.trackDiamondsEvent("Exchange to cash (shop menu)", diamonds_1);
							
							Game.diamondsSpentOnExchangeToCashInCurrencyMeny(diamonds_1);
						}
					}
				}
			));
			
			// Same flow for 100 diamonds, paying the increased amount cash_2_new.
			row2.add(new TreasureExchange(false, false, true, bitmapUnscaledMed, R.drawable.cash, 0, R.drawable.diamond, F.numberFormat(cash_2_new, false), F.numberFormat(cash_2_old, false), String.valueOf(diamonds_2), 0,
				new Runnable()
				{
					@Override
					public void run()
					{
						if( GameState.getAmountDiamonds() < diamonds_2 ) ErrorMessage.show(Game.string(R.string.you_need_more_diamonds));
						else
						{
							WindowManager.closeAll();
							
							//Subtract diamonds
							GameState.substractDiamonds(diamonds_2);

							//Show money bonus
							MoneyReceived.show("", cash_2_new, 0);
							
							Game.trackDiamondsEvent("Exchange to cash (shop menu)", diamonds_2);
							
							Game.diamondsSpentOnExchangeToCashInCurrencyMeny(diamonds_2);
						}
					}
				}
			));
			
			// Same flow for 200 diamonds, paying cash_3_new.
			row2.add(new TreasureExchange(false, false, true, bitmapUnscaledHigh, R.drawable.cash, 0, R.drawable.diamond, F.numberFormat(cash_3_new, false), F.numberFormat(cash_3_old, false), String.valueOf(diamonds_3), 0,
				new Runnable()
				{
					@Override
					public void run()
					{
						if( GameState.getAmountDiamonds() < diamonds_3 ) ErrorMessage.show(Game.string(R.string.you_need_more_diamonds));
						else
						{
							WindowManager.closeAll();
							
							//Subtract diamonds
							GameState.substractDiamonds(diamonds_3);

							//Show money bonus
							MoneyReceived.show("", cash_3_new, 0);
							
							Game.trackDiamondsEvent("Exchange to cash (shop menu)", diamonds_3);
							
							Game.diamondsSpentOnExchangeToCashInCurrencyMeny(diamonds_3);
						}
					}
				}
			));
		}

		//Now merge into one array
		for( int i = 0; i < Math.max( row1.size(), row2.size() ); i++ )
		{
			// Alternates diamond and cash entries; leftovers from the longer row follow in order,
			// e.g. 3 diamond and 2 cash entries give d1 c1 d2 c2 d3.
			if( i < row1.size() ) treasures.add( row1.get(i) );

			if( i < row2.size() ) treasures.add( row2.get(i) );
		}

		//Set the adapter
		TreasuresAdapter adapter = new TreasuresAdapter(context, treasures);
        // The adapter holds the same list object as treasures, so clearing one clears what the
        // other sees.
        view.setAdapter( adapter );

		// Grid positions match treasures indices because the adapter serves that list in order.
		view.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick( TwoWayAdapterView<?> adapter, View view, int position, long id )
			{
				//Buy the selected option
				treasures.get(position).buy();
			}
		});
	}
	//-->

	//Most real money options have 2 prices: a visible, original one and a regular price
	static class TreasureExchange
	{
		/**
		 * Shows the sale badge on the rendered tile.
		 */
		private boolean showSale;
		/**
		 * Applies only to value2; value1 and value3 are always drawn without strike-through.
		 */
		private boolean strikeTrough;
		private Bitmap bitmap;
		/**
		 * Icon resource ids for the three value rows; 0 hides the icon and keeps the text.
		 */
		private int icon1ResourceId;
		private int icon2ResourceId;
		private int icon3ResourceId;
		/**
		 * Texts for the three rows; a null or empty string hides that whole row.
		 */
		private String value1;
		private String value2;
		private String value3;
		private int discountRate;
		/**
		 * Action run on click; it holds the purchase or exchange logic captured in attach().
		 */
		private Runnable runnable;

		public TreasureExchange( boolean _showSale, boolean _showNoAds, boolean _strikeTrough, Bitmap _bitmap, int _icon1ResourceId, int _icon2ResourceId, int _icon3ResourceId, String _value1, String _value2, String _value3, int _discountRate, Runnable _runnable )
		{
			showSale = _showSale;
			strikeTrough = _strikeTrough;
			bitmap = _bitmap;
			icon1ResourceId = _icon1ResourceId;
			icon2ResourceId = _icon2ResourceId;
			icon3ResourceId = _icon3ResourceId;
			value1 = _value1;
			value2 = _value2;
			value3 = _value3;
			discountRate = _discountRate;					
			runnable = _runnable;
		}

		public void buy()
		{
			runnable.run();
		}
		
		/**
		 * Inflates a fresh layout on each call, fills it from the fields, then draws it off-screen
		 * into a new bitmap, so each adapter getView pays a full inflate and render.
		 */
		public Bitmap getBitmap()
		{
			View view = Game.instance.inflate(R.layout.currency_option_large);

			View discount = view.findViewById(R.id.discount);
			ImageView image = (ImageView) view.findViewById(R.id.image);
			View currency1 = view.findViewById(R.id.currency1);
			View currency2 = view.findViewById(R.id.currency2);
			View currency3 = view.findViewById(R.id.currency3);
			TextStrokeView currency1value = (TextStrokeView) view.findViewById(R.id.currency1_value);
			TextStrokeView currency2value = (TextStrokeView) view.findViewById(R.id.currency2_value);
			TextStrokeView currency3value = (TextStrokeView) view.findViewById(R.id.currency3_value);
			ImageView currency1Image = (ImageView) view.findViewById(R.id.currency1_image);
			ImageView currency2Image = (ImageView) view.findViewById(R.id.currency2_image);
			ImageView currency3Image = (ImageView) view.findViewById(R.id.currency3_image);
			ImageView sale = (ImageView) view.findViewById(R.id.sale);

			//The discount bubble is never shown
			discount.setVisibility(View.GONE);
			
			//Render sale icon?
			if( showSale )
			{
				//Yes
				sale.setVisibility(View.VISIBLE);
				sale.setImageResource(R.drawable.sale200);
			}
			else sale.setVisibility(View.GONE);

			//Render first currency value
			if( value1 != null && !value1.equals("") )
			{
				currency1value.setText(value1);
				// Row one is never struck through, whatever strikeTrough holds.
				currency1value.setStrikeThrough(false);
				
				if( icon1ResourceId > 0 )
				{
					currency1Image.setVisibility(View.VISIBLE);
					currency1Image.setImageResource(icon1ResourceId);
				}
				else currency1Image.setVisibility(View.GONE);

				//Show the view layer
				currency1.setVisibility(View.VISIBLE);
			}
			else currency1.setVisibility(View.GONE);
			
			//Render second currency value
			if( value2 != null && !value2.equals("") )
			{
				currency2value.setText(value2);
				// Only the second row honours strikeTrough, which is how a pre-sale or unadjusted
				// amount is crossed out.
				currency2value.setStrikeThrough(strikeTrough);
				
				if( icon2ResourceId > 0 )
				{
					currency2Image.setVisibility(View.VISIBLE);
					currency2Image.setImageResource(icon2ResourceId);
				}
				else currency2Image.setVisibility(View.GONE);

				//Show the view layer
				currency2.setVisibility(View.VISIBLE);
			}
			else currency2.setVisibility(View.GONE);
			
			//Render third currency value
			if( value3 != null && !value3.equals("") )
			{
				currency3value.setText(value3);
				currency3value.setStrikeThrough(false);
				
				if( icon3ResourceId > 0 )
				{
					currency3Image.setVisibility(View.VISIBLE);
					currency3Image.setImageResource(icon3ResourceId);
				}
				else currency3Image.setVisibility(View.GONE);

				//Show the view layer
				currency3.setVisibility(View.VISIBLE);
			}
			else currency3.setVisibility(View.GONE);

			// Resource id 0 clears the image when no bitmap was supplied.
			if( bitmap != null ) image.setImageBitmap(bitmap);
			else image.setImageResource(0);

			//Maximum boundaries
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// The view is not attached to a window, so it must be measured with UNSPECIFIED specs
			// and laid out by hand; without this its size would be 0 and nothing would be drawn.
			view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

			// This local bitmap shadows the field; the rendered result is sized to the measured
			// layout.
			Bitmap bitmap = F.createTransparentImage( view.getMeasuredWidth(), view.getMeasuredHeight() );
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
			view.draw(new Canvas(bitmap));

			return bitmap;
		}
	}

	//<-- Treasures adapter
	public static class TreasuresAdapter extends BaseAdapter
	{
		/**
		 * Context used to create cell image views.
		 */
		private Context context;
		private ArrayList<TreasureExchange> treasures;
		
		public TreasuresAdapter(Context _context, ArrayList<TreasureExchange> _treasures)
		{
			context = _context;
			treasures = _treasures;
		}

		//Ignore null observers
		@Override
		public void unregisterDataSetObserver( DataSetObserver observer )
		{
			// The base class rejects a null observer with an exception, so null is ignored here.
			if( observer != null )
			{
				super.unregisterDataSetObserver(observer);
			}
		}
		
		@Override
		public int getCount()
		{
			return treasures.size();
		}
		
		@Override
		public Object getItem(int position)
		{
			// Returns the position rather than the entry; callers needing the entry index
			// treasures directly.
			return position;
		}
		
		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ImageView view;
			if( convertView == null )
		    {
				// Recycled cells are reused as ImageViews, so every cell this adapter returns must
				// be an ImageView.
				view = new ImageView(context);
		    }
			else view = (ImageView) convertView;
			
			//Show the store image
			Bitmap bitmap = treasures.get(position).getBitmap();
			// A new bitmap is rendered on each call, including for recycled cells.
			view.setImageBitmap(bitmap);

			return view;
		}
	}
	//-->

}
//********************************************************************************
//> Treasures Gridview
//********************************************************************************
