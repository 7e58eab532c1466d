/*
 * Provides a single-column grid that lists reward definitions, one reward_item row per entry. Each
 * row shows the reward's name, progress text and bar, its picture, and the cash, gold, diamond and
 * XP amounts for the next level. Zero amounts are hidden together with their icons. Row views are
 * found by resource name through SSActivity rather than by generated IDs.
 */
package gui;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import common.F;

import engine.SSActivity;

import interfaces.RewardDefinition;

import java.util.ArrayList;

class GridViewRewards extends GridView {

	/**
	 * Sets the grid's look once: a transparent selector and cache color hint, one column stretched
	 * to full width, no horizontal gap and 8 pixels between rows. The adapter keeps the list
	 * passed in.
	 */
	public GridViewRewards(Context context, ArrayList<RewardDefinition> list) {
		super(context);

		F.enableHardwareRendering(this);
		
		this.setSelector(new ColorDrawable(0));
		this.setCacheColorHint(0x00000000);
		this.setGravity(Gravity.FILL);
		this.setNumColumns(1);
		this.setStretchMode(STRETCH_COLUMN_WIDTH);
		this.setHorizontalSpacing(0);
		this.setVerticalSpacing(8);
		this.setAdapter(new RewardsAdapter(context, list));
	}
	
	
	/**
	 * Adapts the given list; getItem and getItemId both return the position.
	 */
	public class RewardsAdapter extends BaseAdapter {
		
		ArrayList<RewardDefinition> list;
		
		public RewardsAdapter(Context context, ArrayList<RewardDefinition> _list) {
			list 			= _list;
		}

		
		public void unregisterDataSetObserver(DataSetObserver observer) {
			// Observers are never unregistered
		}
		
		
		public int getCount() {
			
			return list.size();
		}
		
		
		public Object getItem(int position) {
			
			return position;
		}
		
		
		public long getItemId(int position) {
			
			return position;
		}
		
		
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View view = null;

			// A null list or an out-of-range position returns a null view instead of a row.
			if (list != null && position >= 0 && position < list.size()) {
				
				view = convertView;

				if (view == null) {
					view = SSActivity.instance.inflate(SSActivity.getLayoutResourceID("reward_item"));
				}
			
				RewardDefinition reward = list.get(position);

				View cash 				= SSActivity.instance.findViewByName(view, "reward_item_cash_image");
				View gold 				= SSActivity.instance.findViewByName(view, "reward_item_gold_image");
				View diamonds 			= SSActivity.instance.findViewByName(view, "reward_item_diamonds_image");
				View xp 				= SSActivity.instance.findViewByName(view, "reward_item_xp_image");

				
				ProgressBar pb      	= (ProgressBar)SSActivity.instance.findViewByName(view, "progressbar");
				ImageView preview       = (ImageView)SSActivity.instance.findViewByName(view, "reward_item_image");
				TextView title      	= (TextView)SSActivity.instance.findViewByName(view, "reward_item_title");
				TextView progress      	= (TextView)SSActivity.instance.findViewByName(view, "reward_progress");

				// amount
				
				TextView amountCash      = (TextView)SSActivity.instance.findViewByName(view, "reward_item_amount_cash");
				TextView amountGold      = (TextView)SSActivity.instance.findViewByName(view, "reward_item_amount_gold");
				TextView amountDiamonds  = (TextView)SSActivity.instance.findViewByName(view, "reward_item_amount_diamonds");
				TextView amountXP      	= (TextView)SSActivity.instance.findViewByName(view, "reward_item_amount_xp");

				// Fonts are applied to every TextView in the row on each bind, recycled rows
				// included.
				Window.setCustomFontToAllTextViews(view);
				
				Bitmap bitmap = reward.getBitmap();
				
				title.setText(reward.getName());
				progress.setText(reward.getProgressAsString());
				// The bar receives the reward's progress scaled against 10000.
				pb.setProgress(reward.getProgressRelative(10000L));

				amountCash.setText(F.numberFormat(reward.getNextLevelCash(), false));
				amountGold.setText(F.numberFormat(reward.getNextLevelGold(), false));
				amountDiamonds.setText(F.numberFormat(reward.getNextLevelDiamonds(), false));
				amountXP.setText(F.numberFormat(reward.getNextLevelXP(), false));
				
				// While a RewardList instance exists, the bitmap goes through its setDirtyBitmap;
				// otherwise it is set on the preview directly.
				if (RewardList.instance != null) {
					
					RewardList.instance.setDirtyBitmap(preview, bitmap);
				}
				else {
					
					preview.setImageBitmap(bitmap);
				}
				
				// Hide amounts that are 0
				amountCash.setVisibility(reward.getNextLevelCash() > 0 ? View.VISIBLE: View.GONE);
				// For example, a next level paying 500 cash and 0 gold shows the cash amount and
				// icon, while both gold views are gone.
				amountGold.setVisibility(reward.getNextLevelGold() > 0 ? View.VISIBLE: View.GONE);
				amountDiamonds.setVisibility(reward.getNextLevelDiamonds() > 0 ? View.VISIBLE: View.GONE);
				amountXP.setVisibility(reward.getNextLevelXP() > 0 ? View.VISIBLE: View.GONE);

				// Also hide their icons
				cash.setVisibility(reward.getNextLevelCash() > 0 ? View.VISIBLE: View.GONE);
				gold.setVisibility(reward.getNextLevelGold() > 0 ? View.VISIBLE: View.GONE);
				diamonds.setVisibility(reward.getNextLevelDiamonds() > 0 ? View.VISIBLE: View.GONE);
				xp.setVisibility(reward.getNextLevelXP() > 0 ? View.VISIBLE: View.GONE);
				
			}
			
			return view;
		}
	}
}
