/*
 * Shows the progress of one reward. open stores the reward in a static field, builds the window,
 * fills it through update and then shows it. update reads the title, progress text, progress bar,
 * image, an optional button and up to three next-level payouts from the reward. The reward and the
 * window are shared statics; hide clears both, so a later open starts with a new window and
 * reward. Opening a reward for the first time also marks it shown and clears the game's quests.
 */
package gui;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import common.F;

import engine.SSActivity;

import interfaces.RewardDefinition;

import managers.WindowManager;

public class RewardProgress extends Window {

	private static RewardProgress instance;

	private static RewardDefinition reward;

	private ImageView close;
	private ProgressBar progressbar;

	private ImageView image;
	private TextView title;
	private TextView progressValue;

	private ImageView currency1Image;
	private ImageView currency2Image;
	private ImageView currency3Image;
	private TextView currency1Value;
	private TextView currency2Value;
	private TextView currency3Value;

	private RewardProgress() {
		super(SSActivity.getLayoutResourceID("reward_progress"), AnimationStart.FROM_LEFT, AnimationEnd.TO_LEFT, false);
	}

	public static void open(RewardDefinition _reward) {
		// Does nothing while the window is already open or for a null reward; reward is set before
		// checkInstance and update because update reads it.
		if (!isOpen() && _reward != null) {
			reward = _reward;
			checkInstance();
			instance.update();
			instance.show();
			
			// Mark the reward as shown
			boolean wasShown = reward.isShown();
			reward.setShown(true);
			
			// If shown for the first time, clear quests
			if (!wasShown)
				SSActivity.game.clearQuests();
		}
	}

	public static void close() {
		if (instance != null) {
			instance.hide();
		}
	}

	@Override
	public void hide() {
		Guide.close();
		super.hide();
		instance = null;
		reward = null;
	}

	public static void checkInstance() {
		if (instance == null) {
			instance = new RewardProgress();
			instance.inflate();
		}
	}

	public static boolean isOpen() {
		return instance != null && WindowManager.isVisible(RewardProgress.class.getName());
	}

	@Override
	public void getElements() {
		View view = getView();

		close = (ImageView) SSActivity.instance.findViewByName(view, "close");
		progressbar = (ProgressBar) SSActivity.instance.findViewByName(view, "progressbar");

		image = (ImageView) SSActivity.instance.findViewByName(view, "reward_item_image");
		title = (TextView) SSActivity.instance.findViewByName(view, "reward_item_title");
		progressValue = (TextView) SSActivity.instance.findViewByName(view, "reward_progress_value");

		currency1Image = (ImageView) SSActivity.instance.findViewByName(view, "reward_currency1_image");
		currency2Image = (ImageView) SSActivity.instance.findViewByName(view, "reward_currency2_image");
		currency3Image = (ImageView) SSActivity.instance.findViewByName(view, "reward_currency3_image");

		currency1Value = (TextView) SSActivity.instance.findViewByName(view, "reward_currency1_amount");
		currency2Value = (TextView) SSActivity.instance.findViewByName(view, "reward_currency2_amount");
		currency3Value = (TextView) SSActivity.instance.findViewByName(view, "reward_currency3_amount");

	}

	@Override
	public void addListeners() {

		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasFocus()) {
					hide();
				}
			}
		});

	}

	public void update() {
		// Setup button
		View.OnClickListener buttonListener = reward.getButtonListener();
		String buttonText = reward.getButtonText();
		// The button is set up only when both a listener and a text are present; otherwise its
		// visibility is left as the layout defines it.
		if ((buttonListener != null) && (buttonText != null)) {
			View view = getView();		
			TextView button = (TextView) SSActivity.instance.findViewByName(view, "button");
			button.setText(buttonText);
			button.setOnClickListener(buttonListener);
			button.setVisibility(View.VISIBLE);
		}

		Bitmap bmp = reward.getBitmap();
		long cash = reward.getNextLevelCash();
		long gold = reward.getNextLevelGold();
		long diamonds = reward.getNextLevelDiamonds();
		long xp = reward.getNextLevelXP();

		title.setText(reward.getName());
		progressValue.setText(reward.getProgressAsString());

		// The reward reports its progress relative to 10000, and that value goes to the bar
		// unchanged.
		progressbar.setProgress(reward.getProgressRelative(10000));

		if ((instance != null))
			instance.setDirtyBitmap(image, bmp);
		else
			image.setImageBitmap(bmp);

		// Three display slots, each holding an amount and a drawable id; -1 marks an empty slot,
		// and since only positive amounts are stored, a slot is filled exactly when its amount is
		// at least 0.
		long[][] values = new long[3][];
		values[0] = new long[] {-1, -1};
		values[1] = new long[] {-1, -1};
		values[2] = new long[] {-1, -1};

		// x is the next free slot: cash, gold and diamonds are packed in that order, and XP gets a
		// slot only if one remains. For example, cash 0, gold 50, diamonds 0 and XP 200 put gold
		// in slot 0 and XP in slot 1 and leave slot 2 hidden; with cash, gold and diamonds all
		// positive, XP is dropped.
		int x = 0;
		if (cash > 0) {
			values[x][0] = cash;
			values[x][1] = SSActivity.getDrawableResourceID("cash_small");
			x++;
		}
		if (gold > 0) {
			values[x][0] = gold;
			values[x][1] = SSActivity.getDrawableResourceID("gold_small");
			x++;
		}
		if (diamonds > 0) {
			values[x][0] = diamonds;
			values[x][1] = SSActivity.getDrawableResourceID("diamond_small");
			x++;
		}
		if (xp > 0 && x < values.length) {
			values[x][0] = xp;
			values[x][1] = SSActivity.getDrawableResourceID("xp_small");
			x++;
		}
		//shows rewards in order of cash, gold, diamond, xp
		if (values[0][0] >= 0) {
			currency1Value.setText(F.numberFormat(values[0][0], false));
			// The drawable id was stored as a long in the slot and is cast back to int here.
			currency1Image.setImageResource((int)values[0][1]);
			currency1Value.setVisibility(View.VISIBLE);
			currency1Image.setVisibility(View.VISIBLE);
		}
		else {
			currency1Image.setVisibility(View.GONE);
			currency1Value.setVisibility(View.GONE);
		}

		if (values[1][0] >= 0) {
			currency2Value.setText(F.numberFormat(values[1][0], false));
			currency2Image.setImageResource((int)values[1][1]);
			currency2Value.setVisibility(View.VISIBLE);
			currency2Image.setVisibility(View.VISIBLE);
		}
		else {
			currency2Image.setVisibility(View.GONE);
			currency2Value.setVisibility(View.GONE);
		}

		if (values[2][0] >= 0) {
			currency3Value.setText(F.numberFormat(values[2][0], false));
			currency3Image.setImageResource((int)values[2][1]);
			currency3Value.setVisibility(View.VISIBLE);
			currency3Image.setVisibility(View.VISIBLE);
		}
		else {
			currency3Image.setVisibility(View.GONE);
			currency3Value.setVisibility(View.GONE);
		}

	}
}
