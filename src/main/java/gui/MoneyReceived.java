package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import common.F;

import engine.SSActivity;

import managers.WindowManager;

/**
 * Window that slides in from the right and out to the left. One instance is created on demand and
 * dropped on hide.
 */
public class MoneyReceived extends Window{
	
	private static MoneyReceived instance;

	private ImageView currency1Image;
	private ImageView currency2Image;
	private ImageView currency3Image;
	private TextView currency1Value;
	private TextView currency2Value;
	private TextView currency3Value;
	private TextView title;
	private TextView button;

	/**
	 * Constructor declares which layout and animations to use.
	 */
	private MoneyReceived() {
		super(SSActivity.getLayoutResourceID("money_received"), AnimationStart.FROM_RIGHT, AnimationEnd.TO_LEFT, true);
	} // constructor
	
	public static void close() {
		if (instance != null)
			instance.hide();
	} // close
	
	public void hide() {
		super.hide();
		instance = null;
	} // hide
	
	public static void checkInstance() {
		if (instance == null) {
			instance = new MoneyReceived();
			instance.inflate();
		} // if
	} // checkInstance
	
	public static boolean isOpen() {
		return (instance != null && WindowManager.isVisible(MoneyReceived.class.getName()));
	} // isOpen
	
	public void getElements() {
		View v = getView();
		currency1Image = (ImageView)SSActivity.instance.findViewByName(v, "currency_image1");
		currency2Image = (ImageView)SSActivity.instance.findViewByName(v, "currency_image2");
		currency3Image = (ImageView)SSActivity.instance.findViewByName(v, "currency_image3");

		currency1Value = (TextView)SSActivity.instance.findViewByName(v, "currency_value1");
		currency2Value = (TextView)SSActivity.instance.findViewByName(v, "currency_value2");
		currency3Value = (TextView)SSActivity.instance.findViewByName(v, "currency_value3");
		
		title = (TextView)SSActivity.instance.findViewByName(v, "title");
		button = (TextView)SSActivity.instance.findViewByName(v, "button");
	} // getElements

	public void addListeners() {
		button.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
			if (hasFocus()) 
					hide();
		}});					
	} // addListeners
	
	/**
	 * Adds and shows the received amounts
	 * @param titleText	String 	Title of dialog
	 * @param cash		long 	Amount of cash in resource 1
	 * @param gold		long 	Amount of gold in resource 2
	 */
	public static void show(final String titleText, final long cash, final long gold) {
		// Shorthand with diamonds and xp set to 0.
		show(titleText, cash, gold, 0, 0);
	} // show
	
	/**
	 * Adds and shows the received amounts
	 * @param titleText	String 	Title of dialog
	 * @param cash		long 	Amount of cash in resource 1
	 * @param gold		long 	Amount of gold in resource 2
	 * @param diamonds	long 	Amount of diamonds in resource 3
	 */
	public static void show(final String titleText, final long cash, final long gold, final long diamonds) {
		// Shorthand with xp set to 0.
		show(titleText, cash, gold, diamonds, 0);
	} // show
	
	/**
	 * Adds and shows the received amounts
	 * @param titleText	String 	Title of dialog
	 * @param cash		long 	Amount of cash in resource 1
	 * @param gold		long 	Amount of gold in resource 2
	 * @param diamonds	long 	Amount of diamonds in resource 3
	 * @param xp		long 	Amount of xp in resource 4
	 */
	public static void show(final String titleText, final long cash, final long gold, final long diamonds, final long xp) {
		
		// Nothing happens unless at least one amount is above 0. Zero and negative amounts are
		// never credited or shown.
		if (cash > 0 || gold > 0 || diamonds > 0 || xp > 0) {
			// Runs on the UI thread, so this can be called from any thread. Amounts are credited
			// when the runnable runs, not when show() returns.
			SSActivity.executeOnUiThread(new Runnable() { public void run() {
				checkInstance();
				
				instance.title.setText(titleText);
				
				// The title is hidden when it is null or only whitespace.
				if (titleText == null || titleText.trim().equals(""))
					instance.title.setVisibility(View.GONE);
				else
					instance.title.setVisibility(View.VISIBLE);
				
				// One row per amount as {value, drawable id}, with -1 marking an unused row. Rows
				// fill in the order cash, gold, diamonds, xp and skip zeros, so shown amounts pack
				// to the front. Example: cash 0, gold 10, diamonds 5 gives row 0 gold, row 1
				// diamonds, and the third slot is hidden.
				long[][] values = { { -1, -1 },
									{ -1, -1 }, 
									{ -1, -1 }, 
									{ -1, -1 } };

				int x = 0;
				if (cash > 0) {
					values[x][0] = cash;
					values[x][1] = SSActivity.getDrawableResourceID("cash_small");
					x++;
					
					// Each amount is credited as its row is filled, before the window appears.
					SSActivity.game.addCash(cash, false);
				} // if
				
				if (gold > 0) {
					values[x][0] = gold;
					values[x][1] = SSActivity.getDrawableResourceID("gold_small");
					x++;
					
					SSActivity.game.addGold(gold, false);
				} // if
				
				if (diamonds > 0) {
					values[x][0] = diamonds;
					values[x][1] = SSActivity.getDrawableResourceID("diamond_small");
					x++;
					
					SSActivity.game.addDiamonds(diamonds);
				} // if
				
				if (xp > 0) {
					values[x][0] = xp;
					values[x][1] = SSActivity.getDrawableResourceID("xp_small");
					x++;
					
					SSActivity.game.addXP(xp);
				} // if
				
				// A value of 0 or more marks a used row. Unused rows hide both the image and the
				// value.
				if (values[0][0] >= 0) {
					instance.currency1Value.setText(F.numberFormat(values[0][0], false));
					// The drawable id was stored in the long array and is cast back to int.
					instance.currency1Image.setImageResource((int)values[0][1]);
					instance.currency1Value.setVisibility(View.VISIBLE);
					instance.currency1Image.setVisibility(View.VISIBLE);
				} // if
				else {
					instance.currency1Image.setVisibility(View.GONE);
					instance.currency1Value.setVisibility(View.GONE);
				} // else
				
				if (values[1][0] >= 0) {
					instance.currency2Value.setText(F.numberFormat(values[1][0], false));
					instance.currency2Image.setImageResource((int)values[1][1]);
					instance.currency2Value.setVisibility(View.VISIBLE);
					instance.currency2Image.setVisibility(View.VISIBLE);
				} // if
				else {
					instance.currency2Image.setVisibility(View.GONE);
					instance.currency2Value.setVisibility(View.GONE);
				} // else
				
				if (values[2][0] >= 0) {
					instance.currency3Value.setText(F.numberFormat(values[2][0], false));
					instance.currency3Image.setImageResource((int)values[2][1]);
					instance.currency3Value.setVisibility(View.VISIBLE);
					instance.currency3Image.setVisibility(View.VISIBLE);
				} // if
				else {
					instance.currency3Image.setVisibility(View.GONE);
					instance.currency3Value.setVisibility(View.GONE);
				} // else
				
				instance.show();
			}});
		}
		
	} // show

	
} // MoneyReceived
