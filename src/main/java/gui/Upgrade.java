/*
 * Runs the upgrade dialog for one grid object through a single shared window instance. open()
 * creates and inflates the window when needed, fills it through update() and then shows it. hide()
 * clears the static instance and the cached state, so the next open starts from scratch. While the
 * window stays open, update() fills the preview, title, target level, cost and up to four property
 * rows, then schedules itself again every 500 ms. The upgrade button checks dependencies and then
 * passes the cost and a runnable to Buy.exec; the runnable starts the upgrade, records tracking
 * events and closes the window.
 */
package gui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarix.cia2basis.R;

import common.F;

import definitions.Variables;

import game.Game;

import gui.component.TextStrokeView;

import managers.ObjectManager;
import managers.ResourceManager;
import managers.WindowManager;

import objects.GridObject;
import objects.StaticUnit;
import objects.Terminal;
import objects.TrafficTower;

public class Upgrade extends Window {

	/**
	 * Holds the one live window, or null whenever it is closed; the static methods and the delayed
	 * refresh all read this field.
	 */
	private static Upgrade instance;

	/**
	 * Set by open() and cleared by hide(); update() and the button listener both read it.
	 */
	private GridObject object;
	/**
	 * Loaded once per opening and reused, so the refresh every 500 ms does not load the bitmap
	 * again.
	 */
	private Bitmap previewBitmap;

	private View button;
	private ImageView preview;
	private TextView title;
	private TextView level;

	private TextStrokeView property1Value;
	private TextStrokeView property2Value;
	private TextStrokeView property3Value;
	private TextStrokeView property4Value;

	private TextView cashCost;
	private TextView property1Name;
	private TextView property2Name;
	private TextView property3Name;
	private TextView property4Name;
	private TextView property1BonusValue;
	private TextView property2BonusValue;
	private TextView property3BonusValue;
	private TextView property4BonusValue;
	private ImageView property1Icon;
	private ImageView property2Icon;
	private ImageView property3Icon;
	private ImageView property4Icon;

	private ImageView close;

	/**
	 * Nothing on this instance sets it back to false after the first purchase attempt. Because
	 * hide() throws the instance away, the guard lasts for one opening and stops repeated taps
	 * from starting a second purchase.
	 */
	private boolean buttonClicked;

	private Upgrade() {
		super(R.layout.upgrade, false);
	}

	public static void open(GridObject object) {
		// A call while the window is already open is ignored, so an open dialog never switches to
		// a different object. A null object is ignored as well.
		if (!isOpen() && object != null) {
			// This must run before the assignment because it is what creates the instance.
			// update() runs before show() so the fields are filled before the window appears.
			checkInstance();

			instance.object = object;
			instance.update();
			instance.show();
		}
	}

	public static void close() {
		if (instance != null)
			instance.hide();
	}

	@Override
	public void hide() {
		super.hide();

		// Clearing the static reference makes isOpen() and getObject() report closed, and it ends
		// the refresh loop started in update().
		instance = null;
		object = null;
		previewBitmap = null;
	}

	public static void checkInstance() {
		if (instance == null) {
			instance = new Upgrade();
			instance.inflate();
		}
	}

	public static boolean isOpen() {
		// An instance that exists but is not visible in WindowManager still counts as closed.
		return instance != null && WindowManager.isVisible(Upgrade.class.getName());
	}

	@Override
	public void getElements() {
		View view = getView();

		close = (ImageView) view.findViewById(R.id.close_building);
		button = view.findViewById(R.id.button);
		cashCost = (TextView) view.findViewById(R.id.button_cash_text);

		title = (TextView) view.findViewById(R.id.name);
		level = (TextView) view.findViewById(R.id.level);

		preview = (ImageView) view.findViewById(R.id.preview);

		property1Icon = (ImageView) view.findViewById(R.id.property1_icon);
		property2Icon = (ImageView) view.findViewById(R.id.property2_icon);
		property3Icon = (ImageView) view.findViewById(R.id.property3_icon);
		property4Icon = (ImageView) view.findViewById(R.id.property4_icon);

		property1Name = (TextView) view.findViewById(R.id.property1_name);
		property2Name = (TextView) view.findViewById(R.id.property2_name);
		property3Name = (TextView) view.findViewById(R.id.property3_name);
		property4Name = (TextView) view.findViewById(R.id.property4_name);

		property1Value = (TextStrokeView) view.findViewById(R.id.property1_value);
		property2Value = (TextStrokeView) view.findViewById(R.id.property2_value);
		property3Value = (TextStrokeView) view.findViewById(R.id.property3_value);
		property4Value = (TextStrokeView) view.findViewById(R.id.property4_value);

		property1BonusValue = (TextView) view.findViewById(R.id.property1_bonus_value);
		property2BonusValue = (TextView) view.findViewById(R.id.property2_bonus_value);
		property3BonusValue = (TextView) view.findViewById(R.id.property3_bonus_value);
		property4BonusValue = (TextView) view.findViewById(R.id.property4_bonus_value);
	}

	@Override
	public void addListeners() {
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps count only while the window has focus.
				if (hasFocus()) {
					hide();
				}
			}
		});

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasFocus() && !buttonClicked) {
					// The cost is read at tap time and captured, so the purchase, the tracking
					// calls and the runnable all use the same figure.
					final long costCash = object.getUpgradeCostCash();
					// Dependencies are checked first. If any are unmet they are shown and nothing
					// is bought.
					if(!object.areUpgradeDependenciesCleared()){
						object.showUpgradeDependencies();
					}else if (costCash > 0) {

						// A cost of zero or less skips this branch, so the tap does nothing.
						buttonClicked = true;
						Runnable runnable = new Runnable() {
							@Override
							public void run() {
								object.startUpgrade();
								Game.trackCashEvent("Upgrade", costCash);
								if(object instanceof Terminal){
									// This reports the current level plus one, the same target
									// level shown in the title. For example, a terminal at level 2
									// reports level 3 with the captured cost.
									Game.terminalUpgrade(object.getCurrentUpgradeLevel() + 1, costCash);
								}
								else if (object instanceof TrafficTower) {
									Game.trafficTowerUpgrade(object.getCurrentUpgradeLevel() + 1, costCash);
								}


								hide();
							}
						};

						Buy.exec(Variables.Currency.CASH, costCash, runnable);
					}
				}
			}
		});
	}

	public static StaticUnit getObject() {
		// Returns null unless an instance exists and is visible, matching isOpen().
		return (instance != null && WindowManager.isVisible(Upgrade.class.getName())) ? instance.object : null;
	}

	@SuppressLint("StringFormatMatches")
	public void update() {
		if (object != null && getView() != null) {
			// The bitmap is loaded only on the first update after opening and then comes from the
			// cache.
			if (previewBitmap == null) {
				if (object.getKey().equals("hangar")) {
					// A hangar uses a fixed asset path built from the level minus one, so level 3
					// loads hangar_lvl2_i2.png.
					previewBitmap = ResourceManager.getBitmapUnscaled("images/airport/hangar_lvl" + (object.getCurrentUpgradeLevel() - 1) + "_i2.png");
				} else {
					// Other objects use the level minus one, held at zero. Level 0 stays 0 and
					// level 2 becomes 1.
					previewBitmap = ObjectManager.getBitmapUnscaled(object.getKey(), object.getCurrentUpgradeLevel() > 0 ? object.getCurrentUpgradeLevel() - 1 : object.getCurrentUpgradeLevel());
				}
			}
			setDirtyBitmap(preview, previewBitmap);

			title.setText(object.getName() == null ? "" : object.getName());
			// Shows the target level, which is the current level plus one.
			level.setText(Game.string(R.string.upgrade_to_level_x, object.getCurrentUpgradeLevel() + 1));
			cashCost.setText(F.numberFormat(object.getUpgradeCostCash(), false));

			// Each array may be null or shorter than four. Every row checks length and null on its
			// own and shows empty text for a missing entry.
			String[] propertyNames = object.getUpgradePropertyNames();
			String[] propertyValues = object.getUpgradePropertyValues();
			String[] propertyBonusValues = object.getUpgradePropertyBonusValues();
			Integer[] propertyIcons = object.getUpgradePropertyIcons();

			property1Name.setText((propertyNames != null && propertyNames.length >= 1 && propertyNames[0] != null && propertyNames[0] != "") ? propertyNames[0] : "");
			property2Name.setText((propertyNames != null && propertyNames.length >= 2 && propertyNames[1] != null && propertyNames[1] != "") ? propertyNames[1] : "");
			property3Name.setText((propertyNames != null && propertyNames.length >= 3 && propertyNames[2] != null && propertyNames[2] != "") ? propertyNames[2] : "");
			property4Name.setText((propertyNames != null && propertyNames.length >= 4 && propertyNames[3] != null && propertyNames[3] != "") ? propertyNames[3] : "");

			property1Value.setText((propertyValues != null && propertyValues.length >= 1 && propertyValues[0] != null && propertyValues[0] != "") ? propertyValues[0] : "");
			property2Value.setText((propertyValues != null && propertyValues.length >= 2 && propertyValues[1] != null && propertyValues[1] != "") ? propertyValues[1] : "");
			property3Value.setText((propertyValues != null && propertyValues.length >= 3 && propertyValues[2] != null && propertyValues[2] != "") ? propertyValues[2] : "");
			property4Value.setText((propertyValues != null && propertyValues.length >= 4 && propertyValues[3] != null && propertyValues[3] != "") ? propertyValues[3] : "");

			// The "+" is added only to a non-empty bonus, so a missing bonus leaves the field
			// blank instead of showing a lone sign.
			property1BonusValue.setText((propertyBonusValues != null && propertyBonusValues.length >= 1 && propertyBonusValues[0] != null && !propertyBonusValues[0].equals("")) ? "+" + propertyBonusValues[0] : "");
			property2BonusValue.setText((propertyBonusValues != null && propertyBonusValues.length >= 2 && propertyBonusValues[1] != null && !propertyBonusValues[1].equals("")) ? "+" + propertyBonusValues[1] : "");
			property3BonusValue.setText((propertyBonusValues != null && propertyBonusValues.length >= 3 && propertyBonusValues[2] != null && !propertyBonusValues[2].equals("")) ? "+" + propertyBonusValues[2] : "");
			property4BonusValue.setText((propertyBonusValues != null && propertyBonusValues.length >= 4 && propertyBonusValues[3] != null && !propertyBonusValues[3].equals("")) ? "+" + propertyBonusValues[3] : "");

			// A missing icon gets the transparent drawable, so the slot shows no image rather than
			// the one it held before.
			property1Icon.setImageResource((propertyIcons != null && propertyIcons.length >= 1 && propertyIcons[0] != null) ? propertyIcons[0] : R.drawable.transparent);
			property2Icon.setImageResource((propertyIcons != null && propertyIcons.length >= 2 && propertyIcons[1] != null) ? propertyIcons[1] : R.drawable.transparent);
			property3Icon.setImageResource((propertyIcons != null && propertyIcons.length >= 3 && propertyIcons[2] != null) ? propertyIcons[2] : R.drawable.transparent);
			property4Icon.setImageResource((propertyIcons != null && propertyIcons.length >= 4 && propertyIcons[3] != null) ? propertyIcons[3] : R.drawable.transparent);
			// Each update schedules exactly one more update, which makes a polling loop that runs
			// every 500 ms until the window closes.
			reload();
		}
	}

	/**
	 * Schedules another update after 500 ms while the window is still open.
	 */
	private void reload() {
		// The Handler binds to the looper of the calling thread, so the delayed update runs on the
		// same thread that ran update().
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Once hide() has nulled the instance, this check fails and the loop stops.
				if (instance != null && isOpen())
					instance.update();
			}
		}, 500);
	}
}
