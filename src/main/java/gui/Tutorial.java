/*
 * Runs a fixed four-step onboarding sequence followed by a final message, each shown in one popup
 * with an icon, text and a progress bar. check, when no window is visible and nothing is being
 * dragged, picks the first uncompleted step, records an analytics event, highlights a HUD button
 * and calls the private open methods. Those mark the step as shown and fill and show the window on
 * the UI thread. Completion flags live in game-state properties keyed by step name, and the static
 * lastCheckTime spaces out how soon the next step may appear.
 */
package gui;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldarix.cia2basis.R;

import common.F;

import game.Game;
import game.GameState;

import gui.component.Button;

import managers.WindowManager;
import managers.XpManager;

public class Tutorial extends Window {
	private static int imageResourceId;
	private static int textResourceId;
	private static Bitmap imageBitmap;
	private ImageView icon;
	private TextView text;
	private TextView progressText;
	private Button button;
	private ProgressBar progressbar;
	private static Tutorial instance;
	/**
	 * Once true it stays true; isFinished and check set it and nothing here resets it.
	 */
	private static boolean finished = false;
	private static long lastCheckTime;
	/**
	 * Set once any tutorial screen has opened in this process; isFinished uses it to decide
	 * whether the tutorial counts as done at higher levels.
	 */
	private static boolean screensShown = false;
	private static String currentStep = null;
	
	public static final String BUILD_SOMETHING = "BUILD_SOMETHING";
	public static final String CITY_ADVISOR = "CITY_ADVISOR";
	public static final String HOW_ARE_YOU_DOING = "HOW_ARE_YOU_DOING";
	public static final String WELCOME = "WELCOME";
	public static final String FINAL_MESSAGE = "FINAL_MESSAGE";
	
	private Tutorial() {
		super(R.layout.tutorial, true);
	}
	
	private static void open(int _imageResourceId, int _textResourceId, HUD.ButtonType button) {
		if(F.toInt(Game.dcm.getGameStateProperty("TUTORIAL_STEP_SHOWN_" + currentStep), 0) > 0) {
		}
		
		// Clears any earlier HUD highlight before pointing at this step's button, if one is given.
		Game.hud.clearAttention();
		if(button != null) {
			HUD.requestAttention(button);
		}
		
    	imageResourceId = _imageResourceId;
		textResourceId = _textResourceId;
		// A null bitmap makes the popup fall back to the image resource id.
		imageBitmap = null;
		open();
		
		screensShown = true;
	}
	
	private static void open() {
		if(!isOpen()) {
			Game.dcm.setGameStateProperty("TUTORIAL_STEP_SHOWN_" + currentStep, 1);
			
			Game.executeOnUiThread(new Runnable() {
				@Override
				public void run() {
					checkInstance();

					String[] steps = new String[] {
						WELCOME, BUILD_SOMETHING, HOW_ARE_YOU_DOING, CITY_ADVISOR
					};
					int totalSteps = steps.length;
					int stepsFinished = 0;
					
					for(String step : steps) {
						if(isStepCompleted(step)) {
							stepsFinished++;
						}
					}
					
					instance.progressbar.setMax(1000);
					// Progress is scaled to 0..1000: with 2 of 4 steps completed the bar shows 500
					// and the text reads 2/4.
					instance.progressbar.setProgress(stepsFinished == 0 ? 0 : stepsFinished * 1000 / totalSteps);
					instance.progressText.setText(stepsFinished + "/" + totalSteps);
					
					if(imageBitmap != null) {
						instance.icon.setImageBitmap(imageBitmap);
					} else {
						instance.icon.setImageResource(imageResourceId);
					}

					instance.text.setText(Game.string(textResourceId));

					// The window is filled in either way but shown only if no other window is
					// visible at that moment.
					if(!WindowManager.isAnyWindowVisible()) {
						instance.show();
					}
				}
			});
		}
	}
	
	public static void close() {
		if(instance != null) {
			instance.hide();
		}
	}
	
	public void hide() {
		super.hide();
		
		// Stamping the close time makes check wait at least 3 seconds before showing the next
		// step.
		lastCheckTime = System.currentTimeMillis();
		
		instance = null;
		
		if(imageBitmap != null && !imageBitmap.isRecycled()) {
			imageBitmap.recycle();
		}
	}
	
	public static void checkInstance() {
		if(instance == null) {
			instance = new Tutorial();
			instance.inflate();
		}
	}
	
	public static boolean isOpen() {
		return (instance != null && WindowManager.isVisible(Tutorial.class.getName()));
	}

	@Override
	public void getElements() {
		View parentView = getView();

		icon = (ImageView) parentView.findViewById(R.id.tutorial_icon);
		text = (TextView) parentView.findViewById(R.id.tutorial_message);
		button = (Button) parentView.findViewById(R.id.tutorial_continue);
		progressbar = (ProgressBar) parentView.findViewById(R.id.progressbar);
		progressText = (TextView) parentView.findViewById(R.id.progress_value);
	}

	@Override
	public void addListeners() {
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(hasFocus()) {
					hide();
				}
			}
		});
	}

	public static boolean isFinished() {
		if(!finished) {
			finished = F.toInt(Game.dcm.getGameStateProperty("isTutorialFinished"), 0) == 1;
		}
		
		if(!finished) {
			// Without the persisted flag, the tutorial counts as finished only when no tutorial
			// screen was shown in this process and the player is at level 4 or above.
			finished = !(screensShown || (XpManager.getCurrentLevel() < 4));
		}
		
		return finished;
	}
	
	public static boolean check() {
		if(
			WindowManager.isAnyWindowVisible() == false &&
			GameState.getDraggingObject() == null
		) {
			long now = System.currentTimeMillis();
			
			// A step is considered when there is no current step, the current one is completed, or
			// 10 seconds have passed; in every case at least 3 seconds must have passed since the
			// last check unless none was recorded yet.
			if(currentStep == null || isStepCompleted(currentStep) || now - lastCheckTime >= 10000) {
				if(lastCheckTime <= 0 || now - lastCheckTime >= 3000) {
					lastCheckTime = now;
					
					if(!isStepCompleted(WELCOME)) {
						// Welcome is marked completed before it is shown, so check offers it only
						// until that flag is set.
						stepCompleted(WELCOME);
						Game.trackGameEvent("Tutorial", "Step: " + WELCOME);
						open(R.drawable.icon_large, R.string.tutorial_start, null);
						return true;
					}
					if(!isStepCompleted(BUILD_SOMETHING)) {
						currentStep = BUILD_SOMETHING;
						Game.trackGameEvent("Tutorial", "Step: " + currentStep);
						open(R.drawable.button_shop_menu_default, R.string.tutorial_build_something, HUD.ButtonType.BUILD);
						return true;
					}
					if(!isStepCompleted(HOW_ARE_YOU_DOING)) {
						currentStep = HOW_ARE_YOU_DOING;
						Game.trackGameEvent("Tutorial", "Step: " + currentStep);
						open(R.drawable.tutorial_how_are_you_doing, R.string.tutorial_how_are_you_doing, HUD.ButtonType.CURRENCIES);
						return true;
					}
					if(!isStepCompleted(CITY_ADVISOR)) {
						currentStep = CITY_ADVISOR;
						Game.trackGameEvent("Tutorial", "Step: " + currentStep);
						open(R.drawable.button_city_advisor_default, R.string.tutorial_city_advisor, HUD.ButtonType.ADVISOR);
						return true;
					}
					
					// Reached only after the four step checks above found every step completed;
					// the final message is then shown at most once, guarded by its own completed
					// flag.
					finished = isStepCompleted(WELCOME) && isStepCompleted(BUILD_SOMETHING) && isStepCompleted(HOW_ARE_YOU_DOING) && isStepCompleted(CITY_ADVISOR);
					
					if(finished) {
						Game.dcm.setGameStateProperty("isTutorialFinished", 1);
						Game.trackGameEvent("Tutorial", "Finished");
					}
					
					if(finished && !isStepCompleted(FINAL_MESSAGE)) {
						F.debug(FINAL_MESSAGE);
						Game.trackGameEvent("Tutorial", "Step: " + FINAL_MESSAGE);
						open(R.drawable.tutorial_complete, R.string.tutorial_complete, null);
						currentStep = FINAL_MESSAGE;
						stepCompleted(currentStep);
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	public static void stepCompleted(String step) {
		Game.dcm.setGameStateProperty("TUTORIAL_STEP_COMPLETED_" + step, 1);
		lastCheckTime = System.currentTimeMillis();
	}
	
	public static boolean isStepCompleted(String step) {
		return F.toInt(Game.dcm.getGameStateProperty("TUTORIAL_STEP_COMPLETED_" + step), 0) == 1;
	}
}
