/*
 * Builds the backdrop and drifting clouds: a 10-by-7 grid of 500-pixel image tiles, then twelve
 * clouds that relaunch themselves from their own scene-update hook.
 */
package game;

import common.F;

import drawables.Image;

import objects.MoveModifier;
import objects.SpriteHolder;

public class Background {

	public static void create() {
		
		/* background is a grid of 10 columns and 7 rows of 500 pixel images */
		for(int i = 0; i <= 9; i++){
			for(int j = 0; j <= 6; j++){			
				// File names put the row index j before the column index i, while the location
				// uses i for x.
				String file = "images/background/background_" + j + "_" + i + ".jpg";
				SpriteHolder bg = new SpriteHolder();
				Image sprite = Image.fromCache(file);
				sprite.setAntiAliasing(false);
				bg.setSprite(sprite);
				bg.setLocation(i*500, j*500);
				bg.setPreloadingRequired(true);				
			}
		}

		// Three passes give twelve clouds; cloud3 and cloud4 get longer durations and z-index 0,
		// cloud1 and cloud2 shorter ones and z-index 1.
		for (int i = 1; i <= 3; i++){
			createCloud("images/cloud3.png", F.getRandom(150000, 270000), 0);
			createCloud("images/cloud4.png", F.getRandom(150000, 270000), 0);
			createCloud("images/cloud1.png", F.getRandom(90000, 150000), 1);
			createCloud("images/cloud2.png", F.getRandom(90000, 150000), 1);
		}

		
	}

	/**
	 * Create the clouds for the background
	 * 
	 * @param fileName
	 * @param duration
	 * @param zindex
	 */
	private static void createCloud(final String fileName, final int duration, final int zindex) {
		SpriteHolder cloud = new SpriteHolder(){
			@Override
			public void onSceneUpdate(){
				super.onSceneUpdate();
				if(moveModifier == null || moveModifier.isFinished() || getX() > Game.getBackgroundTotalWidth()){
					// reset cloud direction and speed
					float scale = F.getRandom(80, 140)/100f;
					this.scale(scale, scale);
					if(F.getRandom(0, 10)<5){
						this.mirror();
					}
					int startX = -getWidth();
					// Only the first launch starts at a random x across the background, so clouds
					// are spread out at once; later launches start just off the left edge.
					if(moveModifier == null){
						startX = F.getRandom(-getWidth(), Game.getBackgroundTotalWidth());
					}
					int startY = F.getRandom(0, 400 - getHeight());
					int endX = startX + Game.getBackgroundTotalWidth();
					int endY = startY;
					this.setLocation(startX, startY);
					this.setMoveModifier(new MoveModifier(startX, startY, endX, endY, duration));
				}
			}
		};
		cloud.createSprite(fileName);
		cloud.setZindex(zindex);
	}
	

}
