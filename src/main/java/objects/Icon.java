/*
 * A small overlay sprite tied to another SpriteHolder. It sits at the owner's icon location,
 * shares its z-index and takes a z priority ten higher. setImagePath loads a single image or a set
 * of frame images, and onSceneUpdate cycles those frames on a Timer. remove drops the frames and
 * the timer and leaves the transparent image.
 */
package objects;

import common.Timer;

import drawables.Image;
import drawables.Sprite;

import engine.IsometricGame;
import engine.SSActivity;

import java.util.ArrayList;

public class Icon extends SpriteHolder {
  private SpriteHolder object;
  private String imagePath;
  private ArrayList<Image> frameImages;
  private int frames = 1;
  private int currentFrame = 1;
  private Timer timer;

  public Icon(SpriteHolder object) {
    this.object = object;
    if (object.getIconScale() != 1) {
      scale(object.getIconScale(), object.getIconScale());
    }
    
    timer = new Timer();
  }

  /**
   * Always hidden in the SURFACES view.
   */
  @Override
  public boolean isVisible() {
    if (IsometricGame.viewType == SSActivity.ViewType.SURFACES) {
      return false;
    } else {
      return super.isVisible();
    }
  }

  public void setImagePath(String path) {
    setImagePath(path, 1);
  }
  
  public void setImagePath(String path, int frameCount) {
    // Clearing a set path shows the transparent image. A new path (compared ignoring case) or a
    // changed frame count reloads the images; otherwise only the stored values are rewritten. The
    // icon is made visible in every case.
    if (this.imagePath != null && path == null) {
      setSprite(Image.fromCache("images/icon_transparent.png"));
      
      if(frameImages != null)
        frameImages.clear();
      
    } else if (this.imagePath == null || this.imagePath.equalsIgnoreCase(path) == false || frameCount != frames) {
      if(frameCount > 1) {
        frameImages = new ArrayList<Image>();
        for(int f=1; f <= frameCount; f++) {
          // Frame files replace ".png" with "_fN.png", e.g. "a.png" with 3 frames loads "a_f1.png"
          // to "a_f3.png".
          frameImages.add(Image.fromCache(path.replace(".png", "_f" + f + ".png")));
        }
        
        setSprite(frameImages.get(0));
        currentFrame = 0;
        
      } else {
        setSprite(Image.fromCache(path));
        
        if(frameImages != null)
          frameImages.clear();
      }
    }
    this.imagePath = path;
    frames = frameCount;
    setVisible(true);
  }

  public String getImagePath() {
    return this.imagePath;
  }

  @Override
  public int getX() {
    return this.object.getIconLocationX(getWidth());
  }

  @Override
  public int getY() {
    return this.object.getIconLocationY(getHeight());
  }

  @Override
  public int getZindex() {
    return this.object.getZindex();
  }

  @Override
  public int getZpriority() {
    return this.object.getZpriority() + 10;
  }

  /**
   * Null maps to the transparent image, and a sprite with the same identifier as the current one
   * is not set again.
   */
  @Override
  public void setSprite(final Sprite sprite) {
    if (sprite == null) {
      super.setSprite(Image.fromCache("images/icon_transparent.png"));
    } else if (this.sprite == null) {
      super.setSprite(sprite);
    } else if (sprite.getIdentifier().equals(this.sprite.getIdentifier()) == false) {
      super.setSprite(sprite);
    }
  }

  public void remove() {
    if(frameImages != null)
      frameImages.clear();
    frameImages = null;
    timer = null;
    setSprite(null);
  }

  @Override
  public void onSceneUpdate() {
    super.onSceneUpdate();

    if (frameImages != null) {
      int fc = frameImages.size();
      
      // Needed when frames are loaded again after remove has set the timer to null.
      if(timer == null) {
        timer = new Timer();
      }
      
      // cycle through all frames within 800 ms
      if(fc > 0 && timer.getProgressMillis() > (800 / fc)) {
        // E.g. 4 frames advance every 200 ms, wrapping to frame 0 after the last.
        currentFrame = (currentFrame + 1) % fc;
        setSprite(frameImages.get(currentFrame));
        timer.start();
      }
    }
  }
  
}
