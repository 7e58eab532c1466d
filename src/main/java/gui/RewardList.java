/*
 * Shows a bottom-sliding window whose grid lists the rewards gathered through the static clearList
 * and addToList calls. open builds the single window on demand, and hide discards it so the next
 * open starts fresh.
 */
package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import engine.SSActivity;

import interfaces.RewardDefinition;

import java.util.ArrayList;

import managers.WindowManager;

public class RewardList extends Window {

	public static RewardList instance;
	private static ArrayList <RewardDefinition> list;

	private ImageView close;
	private LinearLayout grid;

	private GridViewRewards rewards;

	private RewardList() {
		super(SSActivity.getLayoutResourceID("reward_list"), AnimationStart.FROM_BOTTOM, AnimationEnd.TO_BOTTOM, false);
	}

	/**
	 * Must be called before addToList, because list starts null and additions to a null list are
	 * silently dropped; the old list is emptied before it is replaced.
	 */
	public static void clearList()
	{
		if(list != null)
		{
			list.clear();
		}
		list = new ArrayList <RewardDefinition> ();
	}

	public static void addToList(RewardDefinition def)
	{
		if(list != null)
			list.add(def);
	}

	public static void open() {
		if (!isOpen()) {
			checkInstance();
			instance.show();
		}
	}

	public static void close() {
		if (instance != null)
			instance.hide();
	}

	@Override
	public void hide() {
		Guide.close();
		super.hide();
		instance = null;
	}

	public static void checkInstance() {
		if (instance == null) {
			instance = new RewardList();
			instance.inflate();
		}
	}

	public static boolean isOpen() {
		return instance != null && WindowManager.isVisible(RewardList.class.getName());
	}

	@Override
	public void getElements() {
		View view = getView();

		// The grid receives whatever list holds when the window is inflated, so the list has to be
		// filled before open.
		rewards = new GridViewRewards(SSActivity.instance, list) ;
		grid = (LinearLayout) SSActivity.instance.findViewByName(view, "items");
		grid.addView(rewards);

		close = (ImageView) SSActivity.instance.findViewByName(view, "close_rewardlist");

	}

	@Override
	public void addListeners() {

		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Restores the HUD's action icons and hides its confirm icons before closing.
				if (hasFocus()) {
					SSActivity.hud.showActionIcons();
					SSActivity.hud.hideConfirmIcons();
					hide();
				}
			}
		});

	}
}
