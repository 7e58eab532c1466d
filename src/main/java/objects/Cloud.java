package objects;

import common.F;

import engine.GameActivity;
import engine.SSActivity;

public class Cloud extends SpriteHolder {
	/**
	 * Shared across all clouds. spawn() creates a new cloud only while this stays below
	 * getCloudAmount().
	 */
	private static int count = 0; //total amount of currently serving clouds.
	private MoveModifier modifier;
	
	public Cloud() {
		//create sprite
		createSprite("images/cloud" + F.getRandom(1, 2) + ".png");
		animate();
		count++;
		setPaintWhenOutsideViewport(true);
	}
	
	public static void spawn() {
		if ( count < SSActivity.game.getCloudAmount() ) {
			new Cloud();
		}
	}

	private void animate() {
		// Random scale between 2.0 and 6.5.
		float scale = F.getRandom(200, 650)/100.0f;
		scale( scale, scale );

		int clouds = SSActivity.game.getCloudAmount();
		
		//Start point
		int bgh = GameActivity.getBackgroundTotalHeight();
		int bgw = GameActivity.getBackgroundTotalWidth();
		int x = F.getRandom( -400, -200 ); //Technically to the left of the screen
		int y = F.getRandom( bgh / 4, bgh * 3 / 2 );

		if (count < clouds) {
			//Only init this for the first ones so that they're not stacked
			//Equal spread of starting positions
			x = x + count * bgw / (clouds + 1);
		}		
		
		//End point
		int xe = x + bgw;
		// Drifts one background width right and two thirds of the background height up over a
		// duration of 100000.
		int ye = y - 2*bgh/3;
		
		setLocation(x, y);
		modifier = new MoveModifier(x, y, xe, ye, 100000);
		setMoveModifier(modifier, false);
	}
	
	@Override
	public void onSceneUpdate() {
		super.onSceneUpdate();
		if (moveModifier != null && !moveModifier.isStarted()) {
			moveModifier.start();
		}
		// The cloud restarts from the left once the move ends, it passes the right edge, or it
		// rises above the top.
		if (moveModifier == null || 
			moveModifier.isFinished() || 
			getX() >= GameActivity.getBackgroundTotalWidth() || 
			getY() < -getHeight()) {
			animate(); //end position reached, back to starting position
		}		
	}		
}
