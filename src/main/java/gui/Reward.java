/*
 * Queues rewards and shows them one at a time in a popup with a title, an image and up to three
 * amounts with icons. add() appends a RewardConfig to a static list, and check() removes the
 * oldest entry and shows it when no window is visible. update() fills the views and also grants
 * the cash, gold, diamonds and XP to the game, so the payout happens when a reward is shown.
 * hide() calls the definition's onHide callback and discards the instance.
 */
package gui;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import common.F;

import engine.SSActivity;

import interfaces.RewardDefinition;

import java.util.ArrayList;

import managers.WindowManager;

public class Reward extends Window
{
	/**
	 * The reward being shown; show() sets it before update() reads it.
	 */
	private RewardConfig reward = null;
	
	// UI
	private TextView currency1Value = null;
	private TextView currency2Value = null;
	private TextView currency3Value = null;
	private ImageView currency1Image = null;
	private ImageView currency2Image = null;
	private ImageView currency3Image = null;
	private ImageView image = null;
	private ImageView ribbon = null;
	private TextView close = null;
	private TextView title = null;
	
    /**
     * If a reward popup is already open, the reward passed in is not shown or queued.
     */
    public static void show(RewardConfig reward)
    {
    	if (!Reward.isOpen())
    	{
    		Reward.checkInstance();
    		instance.reward = reward;
    		instance.update();
    		
    		instance.show();
    	}
    }
	
	public static void close()
	{
		if (instance != null)
			instance.hide();
	}
	
    @Override public void hide()
    {
    	super.hide();
		// onHide runs after super.hide(), and only when the shown config has a definition.
		if (reward != null)
		{
			if (reward.def != null)
				reward.def.onHide();
		}
    	reward = null;
    	instance = null;
    }
	
	// Singleton pattern
	private Reward()
	{
    	super(SSActivity.getLayoutResourceID("reward"), false);
	}
	
	private static Reward instance = null;
	
	public static void checkInstance()
	{
		if (instance == null)
		{
			instance = new Reward();
			instance.inflate();
		}
	}
	
	public static boolean isOpen()
	{
		return (instance != null) && (WindowManager.isVisible(Reward.class.getName()));
	}
	
	@Override public void getElements()
	{
		View view = this.getView();
		
		currency1Image = (ImageView)SSActivity.instance.findViewByName(view, "reward_currency1_image");
		currency2Image = (ImageView)SSActivity.instance.findViewByName(view, "reward_currency2_image");
		currency3Image = (ImageView)SSActivity.instance.findViewByName(view, "reward_currency3_image");
		currency1Value = (TextView)SSActivity.instance.findViewByName(view, "reward_currency1_amount");
		currency2Value = (TextView)SSActivity.instance.findViewByName(view, "reward_currency2_amount");
		currency3Value = (TextView)SSActivity.instance.findViewByName(view, "reward_currency3_amount");
		image = (ImageView)SSActivity.instance.findViewByName(view, "reward_image");
		ribbon = (ImageView)SSActivity.instance.findViewByName(view, "reward_ribbon");
		close = (TextView)SSActivity.instance.findViewByName(view, "reward_close");
		title = (TextView)SSActivity.instance.findViewByName(view, "reward_title");
	}
	
	/**
	 * Time when update() last ran. The close button ignores presses within 500 ms of it, so a
	 * press as the popup appears does not close it.
	 */
	private static long lastShowed = 0L;
	
	@Override public void addListeners()
	{
		close.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				if (System.currentTimeMillis() - lastShowed > 500)
				{
					if (hasFocus())
						Reward.this.hide();
				}
			}
		});
	}
	
	private void update()
	{
		if (reward != null)
		{
			title.setText(reward.name);
			
			// Three slots, each holding {amount, drawable id}, where -1 marks an empty slot.
			// Positive amounts fill the slots in the order cash, gold, diamonds, xp. Example: cash
			// 100, gold 0, diamonds 5, xp 20 gives {100, cash}, {5, diamond}, {20, xp}.
			long[][] values = {{-1, -1}, {-1, -1}, {-1, -1}};
			int x = 0;
			
			if (reward.cash > 0)
			{
				values[x][0] = reward.cash;
				values[x][1] = SSActivity.getDrawableResourceID("cash_small");
				x+= 1;
			}
			if (reward.gold > 0)
			{
				values[x][0] = reward.gold;
				values[x][1] = SSActivity.getDrawableResourceID("gold_small");
				x+= 1;
			}
			if (reward.diamonds > 0)
			{
				values[x][0] = reward.diamonds;
				values[x][1] = SSActivity.getDrawableResourceID("diamond_small");
				x+= 1;
			}
			// Only three slots can be displayed
			if (reward.xp > 0 && x < values.length)
			{
				// With cash, gold and diamonds all positive, x is already 3 and xp gets no slot,
				// but it is still granted below.
				values[x][0] = reward.xp;
				values[x][1] = SSActivity.getDrawableResourceID("xp_small");
				x+= 1;
			}
			
			// Currency value 1
			if (values[0][0] >= 0)
			{
				// A filled slot shows its amount and icon; an empty slot hides both views.
				currency1Value.setText(F.numberFormat(values[0][0], false));
				currency1Image.setImageResource((int)values[0][1]);
				currency1Value.setVisibility(View.VISIBLE);
				currency1Image.setVisibility(View.VISIBLE);
			}
			else
			{
				currency1Image.setVisibility(View.GONE);
				currency1Value.setVisibility(View.GONE);
			}
			// Currency value 2
			if (values[1][0] >= 0)
			{
				currency2Value.setText(F.numberFormat(values[1][0], false));
				currency2Image.setImageResource((int)values[1][1]);
				currency2Value.setVisibility(View.VISIBLE);
				currency2Image.setVisibility(View.VISIBLE);
			}
			else
			{
				currency2Image.setVisibility(View.GONE);
				currency2Value.setVisibility(View.GONE);
			}
			// Currency value 3
			if (values[2][0] >= 0)
			{
				currency3Value.setText(F.numberFormat(values[2][0], false));
				currency3Image.setImageResource((int)values[2][1]);
				currency3Value.setVisibility(View.VISIBLE);
				currency3Image.setVisibility(View.VISIBLE);
			}
			else
			{
				currency3Image.setVisibility(View.GONE);
				currency3Value.setVisibility(View.GONE);
			}
			
			// Uses the window's setDirtyBitmap when an instance exists, and otherwise sets the
			// bitmap on the view directly.
			if (instance != null)
				instance.setDirtyBitmap(image, reward.bitmap);
			else
				image.setImageBitmap(reward.bitmap);
			
			ribbon.setImageResource(SSActivity.getDrawableResourceID("reward"));
			
			if (reward.enableSound)
				SSActivity.game.playApplauseSound();
			// Each show grants the amounts once, with false passed to the cash, gold and diamond
			// calls. XP is added even when it had no visible slot.
			SSActivity.game.addCash(reward.cash, false);
			SSActivity.game.addGold(reward.gold, false);
			SSActivity.game.addDiamonds(reward.diamonds, false);
			SSActivity.game.addXP(reward.xp);
			
			lastShowed = System.currentTimeMillis();
			
	        SSActivity.trackGameEvent("Reward received", reward.def.getKey() + " (level " + reward.level + ")");
		}
	}
	
    /**
     * Overload that fixes diamonds at 0.
     */
    public static void add(RewardDefinition def, String name, Bitmap bitmap, int level, long cash, long gold, long xp, boolean enableSound)
    {
    	RewardConfig reward = new RewardConfig(def, name, bitmap, level, cash, gold, 0, xp, enableSound);
    	
    	rewards.add(reward);
    }
	
    public static void add(RewardDefinition def, String name, Bitmap bitmap, int level, long cash, long gold, long diamonds, long xp, boolean enableSound)
    {
    	RewardConfig reward = new RewardConfig(def, name, bitmap, level, cash, gold, diamonds, xp, enableSound);
    	
    	rewards.add(reward);
    }
    
    private static ArrayList<RewardConfig> rewards = new ArrayList<RewardConfig>();
    
    /**
     * Shows at most one reward per call, oldest first. Nothing is removed while any window is
     * visible, so queued rewards wait for later calls. Returns true only when a reward was shown.
     */
    public static boolean check()
    {
    	if (rewards.size() == 0)			return false;
    	
    	if (WindowManager.isAnyWindowVisible())
    		return false;
    	
    	RewardConfig reward = rewards.remove(0);
    	show(reward);
    	
    	return true;
    }
    
    /**
     * Holds one queued reward; toString leaves out diamonds and the bitmap.
     */
    static class RewardConfig
    {
    	public RewardDefinition def;
    	public String name;
    	public Bitmap bitmap;
    	public int level;
    	public long cash;
    	public long gold;
    	public long diamonds;
    	public long xp;
    	public boolean enableSound;
    	
    	public RewardConfig(RewardDefinition def, String name, Bitmap bitmap, int level, long cash, long gold, long diamonds, long xp, boolean enableSound)
    	{
    		this.def = def;
    		this.name = name;
    		this.bitmap = bitmap;
    		this.level = level;
    		this.cash = cash;
    		this.gold = gold;
    		this.diamonds = diamonds;
    		this.xp = xp;
    		this.enableSound = enableSound;
    	}
    	
    	@Override public String toString()
    	{
    		return "name: " + name + ", level: " + level + ", xp: " + xp + ", cash: " + cash + ", gold: " + gold;
    	}
    }
}
