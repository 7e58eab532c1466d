/*
 * Shows a detail window for one grid object: a preview image, its name, a level label, a
 * description and up to four property rows, each with an icon, name, value and bonus. open stores
 * the object in a single static instance, creating and inflating one if none exists, fills it
 * through update and then shows it. update schedules itself again every 500 ms until the window is
 * hidden. hide discards the instance, the object and the cached preview, so each opening starts
 * from a newly inflated view. getObject lets other code ask which object is on screen.
 */
package gui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarix.cia2basis.R;

import game.Game;

import managers.ObjectManager;
import managers.ResourceManager;
import managers.WindowManager;

import objects.GridObject;
import objects.Hangar;
import objects.StaticUnit;
import objects.Terminal;
import objects.TrafficTower;

import vehicles.OwnAirplane;

public class Building extends Window
{
	/**
	 * Only one window exists at a time, and it is null whenever the window is closed, because hide
	 * clears it.
	 */
	private static Building instance;
	/**
	 * The object that update reads on every refresh; it is null after hide, which makes update
	 * return early.
	 */
	private GridObject object;
	
	private TextView title;
	private TextView level;
	private TextView description;
	private TextView descriptionLarge;
	private ImageView close;
	private ImageView preview;
	
	private ImageView property1Icon;
	private ImageView property2Icon;
	private ImageView property3Icon;
	private ImageView property4Icon;
	
	private TextView property1Name;
	private TextView property2Name;
	private TextView property3Name;
	private TextView property4Name;
	
	private TextView property1Value;
	private TextView property2Value;
	private TextView property3Value;
	private TextView property4Value;
	
	private TextView property1BonusValue;
	private TextView property2BonusValue;
	private TextView property3BonusValue;
	private TextView property4BonusValue;
	
	/**
	 * Loaded once per opening and reused on every half-second refresh, so the bitmap lookup is not
	 * repeated.
	 */
	private Bitmap previewBitmap;
	
	private Building()
	{
		super(R.layout.building, false);
	}

	public static void open(GridObject b)
	{
		// Ignored while the window is already open, so a second tap cannot replace the shown
		// object; a null object opens nothing.
		if (isOpen() || b == null) return;
		
		checkInstance();
		// The object must be set before update runs, because update returns at once when it is
		// null.
		instance.object = b;
		instance.update();
		instance.show();
	}
	
	public static void close()
	{
		if (instance != null) instance.hide();
	}

	@Override
	public void hide() {
		super.hide();
		instance = null;
		// This also ends the refresh chain: a pending reload finds instance null and does nothing.
		object = null;
		previewBitmap = null;
	}
	
	/**
	 * Because hide discards the instance, a new window is created and inflated once per opening.
	 */
	public static void checkInstance()
	{
		if (instance == null)
		{
			instance = new Building();
			instance.inflate();
		}
	}
	
	public static boolean isOpen()
	{
		// Both checks are needed: a live instance whose window WindowManager does not report as
		// visible counts as closed.
		return (instance != null && WindowManager.isVisible(Building.class.getName()));
	}
	
	@Override
	public void getElements()
	{
		View v = getView();
		title = (TextView) v.findViewById(R.id.name);
		level = (TextView) v.findViewById(R.id.level);
		description = (TextView) v.findViewById(R.id.description);
		descriptionLarge = (TextView) v.findViewById(R.id.description_large);
		close = (ImageView) v.findViewById(R.id.close_building);
		preview = (ImageView) v.findViewById(R.id.preview);
		
		property1Icon = (ImageView) v.findViewById(R.id.property1_icon);
		property2Icon = (ImageView) v.findViewById(R.id.property2_icon);
		property3Icon = (ImageView) v.findViewById(R.id.property3_icon);
		property4Icon = (ImageView) v.findViewById(R.id.property4_icon);
		
		property1Name = (TextView) v.findViewById(R.id.property1_name);
		property2Name = (TextView) v.findViewById(R.id.property2_name);
		property3Name = (TextView) v.findViewById(R.id.property3_name);
		property4Name = (TextView) v.findViewById(R.id.property4_name);
		
		property1Value = (TextView) v.findViewById(R.id.property1_value);
		property2Value = (TextView) v.findViewById(R.id.property2_value);
		property3Value = (TextView) v.findViewById(R.id.property3_value);
		property4Value = (TextView) v.findViewById(R.id.property4_value);
		
		property1BonusValue = (TextView) v.findViewById(R.id.property1_bonus_value);
		property2BonusValue = (TextView) v.findViewById(R.id.property2_bonus_value);
		property3BonusValue = (TextView) v.findViewById(R.id.property3_bonus_value);
		property4BonusValue = (TextView) v.findViewById(R.id.property4_bonus_value);
	}
	
	@Override
	public void addListeners()
	{
		close.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) {
				
				// Taps are ignored while this window lacks focus.
				if (!hasFocus()) return;
				hide();
			}
		});
	}
	
	public static StaticUnit getObject()
	{
		// Returns null unless the window is both alive and visible, so callers can compare the
		// result with an object to learn whether that object is being shown.
		return ((instance != null && WindowManager.isVisible(Building.class.getName())) ? instance.object : null);
	}
	
	@SuppressLint("StringFormatMatches")
	public void update()
	{
		// Returns without work if the window has been closed or its view has not been inflated.
		if (object == null || getView() == null) return;

		// Other objects use image index level minus one, held at 0 for level 0, so levels 0 and 1
		// both load index 0 and level 3 loads index 2.
		if (previewBitmap == null)
		{
			// A hangar shows its parked airplane when it has one; otherwise it shows a hangar
			// image chosen by level, so level 2 builds the path images/airport/hangar_lvl1_i2.png.
			if (object instanceof Hangar)
			{
				OwnAirplane airplane = ((Hangar) object).getAirplane();
				if (airplane != null) previewBitmap = airplane.getPreviewBitmap();
				else previewBitmap = ResourceManager.getBitmapUnscaled("images/airport/hangar_lvl"+((object.getCurrentUpgradeLevel()-1))+"_i2.png"); 
			}
			else previewBitmap = ObjectManager.getBitmapUnscaled(object.getKey(), (object.getCurrentUpgradeLevel() > 0 ? (object.getCurrentUpgradeLevel()-1) : object.getCurrentUpgradeLevel()));
		}
		setDirtyBitmap(preview, previewBitmap);
		
		title.setText(object.getName() != null ? object.getName() : "");
		
		// Terminals and traffic towers always show their level; other objects show it only when
		// mayShowUpgradeLabel allows, and the label is blanked otherwise.
		if (object.mayShowUpgradeLabel() || object instanceof Terminal || object instanceof TrafficTower) {
			level.setText(Game.string(R.string.level)+" "+object.getCurrentUpgradeLevel());
		} else {
			level.setText("");
		}
		
		// The four arrays are matched by position: index 0 feeds the first row and index 3 the
		// fourth. A null or short array leaves the remaining rows blank.
		String[] names = object.getPropertyNames();
		String[] values = object.getPropertyValues();
		String[] bonusValues = object.getPropertyBonusValues();
		Integer[] icons = object.getPropertyIcons();
		
		// Without any properties the description gets the large text field
		if (names == null && values == null && bonusValues == null && icons == null)
		{
			description.setVisibility(View.GONE);
			descriptionLarge.setVisibility(View.VISIBLE);
			descriptionLarge.setText(object.getDescription() != null ? object.getDescription() : "");
		}
		else
		{
			descriptionLarge.setVisibility(View.GONE);
			// When properties are present, the small description appears only for non-empty text
			// and is hidden otherwise.
			if (object.getDescription() != null && !object.getDescription().equals(""))
			{
				description.setVisibility(View.VISIBLE);
				description.setText(object.getDescription());
			}
			else description.setVisibility(View.GONE);
		}
		
		// Each row falls back to an empty string when its array is null, too short, or holds null
		// at that index; for example, names of length 2 leave rows three and four blank.
		property1Name.setText(names == null || names.length < 1 || names[0] == null || names[0] == "" ? "" : names[0]);
		property2Name.setText(names == null || names.length < 2 || names[1] == null || names[1] == "" ? "" : names[1]);
		property3Name.setText(names == null || names.length < 3 || names[2] == null || names[2] == "" ? "" : names[2]);
		property4Name.setText(names == null || names.length < 4 || names[3] == null || names[3] == "" ? "" : names[3]);
		
		property1Value.setText(values == null || values.length < 1 || values[0] == null || values[0] == "" ? "" : values[0]);
		property2Value.setText(values == null || values.length < 2 || values[1] == null || values[1] == "" ? "" : values[1]);
		property3Value.setText(values == null || values.length < 3 || values[2] == null || values[2] == "" ? "" : values[2]);
		property4Value.setText(values == null || values.length < 4 || values[3] == null || values[3] == "" ? "" : values[3]);
		
		// Bonus values get a leading plus, so "5" shows as "+5"; empty entries show nothing rather
		// than a lone plus sign.
		property1BonusValue.setText(bonusValues == null || bonusValues.length < 1 || bonusValues[0] == null || bonusValues[0].equals("") ? "" : "+" + bonusValues[0]);
		property2BonusValue.setText(bonusValues == null || bonusValues.length < 2 || bonusValues[1] == null || bonusValues[1].equals("") ? "" : "+" + bonusValues[1]);
		property3BonusValue.setText(bonusValues == null || bonusValues.length < 3 || bonusValues[2] == null || bonusValues[2].equals("") ? "" : "+" + bonusValues[2]);
		property4BonusValue.setText(bonusValues == null || bonusValues.length < 4 || bonusValues[3] == null || bonusValues[3].equals("") ? "" : "+" + bonusValues[3]);
		
		// A missing icon is replaced by a transparent drawable, so the slot keeps its place but
		// shows nothing.
		property1Icon.setImageResource(icons == null || icons.length < 1 || icons[0] == null ? R.drawable.transparent : icons[0]);
		property2Icon.setImageResource(icons == null || icons.length < 2 || icons[1] == null ? R.drawable.transparent : icons[1]);
		property3Icon.setImageResource(icons == null || icons.length < 3 || icons[2] == null ? R.drawable.transparent : icons[2]);
		property4Icon.setImageResource(icons == null || icons.length < 4 || icons[3] == null ? R.drawable.transparent : icons[3]);
		// Each update schedules the next one, forming a chain that keeps re-reading the object for
		// as long as the window stays open.
		reload();
	}

	// Refreshes the window every half second while it stays open
	private void reload()
	{
		// A Handler created this way binds to the looper of the calling thread, so each refresh
		// runs on the thread where update was called.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// The chain stops once hide has cleared the instance or the window is no longer
				// visible; otherwise it refreshes whichever instance is current.
				if (instance != null && isOpen()) instance.update();
			}
		}, 500);
	}
}
