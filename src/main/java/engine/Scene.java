package engine;

import android.annotation.SuppressLint;
import android.view.MotionEvent;

import com.e3roid.drawable.texture.Texture;
import com.e3roid.lifecycle.E3LifeCycle;
import com.e3roid.opengl.GLHelper;

import common.Alert;
import common.F;

import drawables.Sprite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import objects.Icon;
import objects.SpriteHolder;

/**
 * The generic scene where the whole game takes place
 * You can add Layers to the Scene to manipulate the scrolling of
 *   the background (objects that need to scroll slower, like mountains, can be set to a slower layer)
 *   
 * SpriteHolders can be added into the scene to be drawn by the Engine
 */
public class Scene implements E3LifeCycle {
	
	/**
	 * Per-holder offsets, recomputed for each sprite from the viewport scaled by its layer's
	 * moveSpeed.
	 */
	private static int scene_x, scene_y;
	
	private static int viewport_x, viewport_y, viewport_width, viewport_height;
	private static int prev_viewport_x, prev_viewport_y, prev_viewport_width, prev_viewport_height;
	
	public static boolean measureFPS = false;

	public static boolean fullPaintJobDone = false;
	
	// Layered viewport related
	private static Layer defaultLayer, layers[];
	
	/**
	 * Ordering is layer index, then z-index, then z-priority, then sprite identifier. Holders
	 * without a layer sort before all layered holders. Every sorted holder needs a sprite, as its
	 * identifier is read. The identifier tiebreak keeps sprites with the same asset adjacent, so
	 * onDraw binds them once.
	 */
	private static Comparator<SpriteHolder> comparator = new Comparator<SpriteHolder>() {
    	@Override public int compare(SpriteHolder a, SpriteHolder b) {
    		
    		Layer aLayer = a.getLayer();
    		Layer bLayer = b.getLayer();
    		
    		// First sort the sprites by layer
    		if ((aLayer == null ? -1 : aLayer.index) < (bLayer == null ? -1 : bLayer.index)) {
    			return -1;
    		}
    		
    		if ((aLayer == null ? -1 : aLayer.index) > (bLayer == null ? -1 : bLayer.index)) {
    			return 1;
    		}
    		
    		// Then sort them by z-index
    		if (a.getZindex() < b.getZindex()) {
    			return -1;
    		}
    		
    		if (a.getZindex() > b.getZindex()) {
    			return 1;
    		}
    		
    		// Then sort them after an explicitly set priority
    		if (a.getZpriority() < b.getZpriority()) {
    			return -1;
    		}
    		
    		if (a.getZpriority() > b.getZpriority()) {
    			return 1;
    		}
    		
    		// Otherwise sort them by the asset name
    		if (a.sprite.getIdentifier().compareTo(b.sprite.getIdentifier()) < 0) {
    			return -1;
    		}
    		
    		if (a.sprite.getIdentifier().compareTo(b.sprite.getIdentifier()) > 0) {
    			return 1;
    		} else {
    			return 0;
    		}
    	}
	};
    
    private static long draws = 0, time = 0;
    public static long fps = 0;
    
	public static GL11 gl;

    private static boolean
    	paused = true,
    	preloadingNeeded = true,
    	viewportChanged = true,
    	forceSortOnNextDraw = true;
    
    /**
     * holders is the draw list. add and remove are queues that are applied only at the start of an
     * unpaused onDraw.
     */
    private static ArrayList<SpriteHolder> holders  = new ArrayList<SpriteHolder>();
    private static ArrayList<SpriteHolder> remove   = new ArrayList<SpriteHolder>();
    private static ArrayList<SpriteHolder> add      = new ArrayList<SpriteHolder>();
    
    /**
     * The holder list is static, so finalizing any Scene instance unloads buffers for every
     * holder.
     */
    @Override
    public void finalize() {
    	try {
    		clear();
    		super.finalize();
    	} catch (Throwable e) {}
    }
    
    /**
     * Method to define all the layers of objects in the Scene, therefore adding
     *   objects belonging to that layer will be rendered relative to that layer's
     *   moveSpeed. For example, if a background scene needs to move at a
     *   slower speed than background, then that needs to be defined as a
     *   layer with slower moveSpeed.
     * The first layer in the array will be rendered the first (with the lowest zindex).
     * The final layer in the array will be rendered on top of all other layers.
     */
	public static void setLayers(Layer[] layerDefinition) {
		// Each layer's index is its array position. If several layers are default, the last one
		// wins; if none is, defaultLayer keeps its earlier value.
		layers = layerDefinition;
		for (int j = 0; j < layers.length; j++) {
			Layer layer = layers[j]; layer.index = j;
			if (layer.isDefault()) {
				defaultLayer = layer;
			}
		}
	}
	
	/**
	 * Returns the layer that the sprite should be attached to
	 */
	public static Layer getLayer(Sprite sprite) {
		// assetRegExp is matched as a plain substring, not a regular expression. setLayers must
		// have run first.
		for (int j = 0; j < layers.length; j++) {
			if (sprite.getIdentifier().contains(layers[j].assetRegExp) && ! layers[j].isDefault()) {
				return layers[j];
			}
		}
		return defaultLayer;
	}
    
    public static ArrayList<SpriteHolder> getHolders() {
    	return holders;
    }

    /**
     * The holder appears only after the next drawn frame applies the queue.
     */
    public static void add(SpriteHolder holder) {
    	if (holder != null) {
    		add.add(holder);
    	}
    }
    
    public static void remove(SpriteHolder holder) {
    	if (holder != null) {
	    	remove.add(holder);
	    	// Also cancels a pending add, so a holder added and removed between frames is never
	    	// drawn.
	    	add.remove(holder);
    	}
    }
    
    /**
     * Whenever items are set to different z-position, the sprites
     *   need to be resorted. While add/remove calls will change
     *   the ordering, just increasing the z-index of an item will
     *   not, so that call has to be sorted manually
     */
	public static void forceSortOnNextDraw() {
		forceSortOnNextDraw = true;
	}
    
    /**
     * Clear all sprites from memory
     */
    public static void clear() {
        // Only GL buffers are released; the holder list and the queues are left as they are.
        try {
            if (gl != null) {
                for (SpriteHolder holder : holders) {
                    if (holder != null) {
                    	if (holder.sprite != null) {
                    		holder.sprite.unloadBuffer(gl);
                    	}
                    }
                }
            }
		} catch (Exception e) {}
    }
    
    /**
     * Update all the spriteholders that have onSceneUpdate method
     */
    public static void update() {
    	update(false);
    }
    
    /**
     * Update all the spriteholders that have onSceneUpdate method
     */
    public static void update(boolean force) {
    	// Unless forced, updates run only after loading completes and the loading screen is
    	// hidden.
    	if (force || (holders != null && ! GameActivity.isLoadingscreenVisible() && GameActivity.isLoadingCompleted())) {
	    	// Errors are logged and ignored for this frame
	    	try {
	    		
	        	// Trigger update on all sprites that have it
	    		for (int j = 0; j < holders.size(); j++) {
	    			// Guards against the list shrinking during the iteration
	    			if (j < holders.size()) {
	    				SpriteHolder holder = holders.get(j);
		    			if (holder != null) {
		    				holder.onSceneUpdate();
		    			}
	    			}
	    		}

	    	} catch (Exception ex) { F.debug(ex); }
	    	
    	}
	}

    private static Alert textureAlert;
    
	public void onDraw(GL10 _gl) {
		
		// The renderer must provide a GL11 context, or this cast throws.
		gl = (GL11)_gl;
		
		GameActivity.updateTimePassedMillis();
		
		// The preloading pass runs even behind the loading screen. Later frames are skipped while
		// it is shown.
		if (preloadingNeeded || ! GameActivity.isLoadingscreenVisible()) {
			
			// Unload textures if needed
			if (! GameActivity.isLoadingscreenVisible()) {

				// The first texture unload happens 10 seconds after the loading screen is first
				// hidden, and further unloads follow every 5 seconds.
				if (textureAlert == null) {
					textureAlert = Alert.setRelativeExpirationSeconds(10);
				}
			
				if (textureAlert.isExpired()) {
					Texture.unloadUnusedTextures(gl);
					textureAlert = Alert.setRelativeExpirationSeconds(5);
				}
				
			}
			
			
			if (measureFPS) {
				if (time == 0)
					time = System.currentTimeMillis();
				draws++;
			}
			
	        if (! paused) {
	        
		        viewport_x = Engine.viewport.x;
		        viewport_y = Engine.viewport.y;
		        viewport_width = Engine.viewport.width;
		        viewport_height = Engine.viewport.height;
		        
		        // The result is handed to isWithinViewport to say whether the viewport moved since
		        // the last drawn frame.
		        if (viewport_x != prev_viewport_x || viewport_y != prev_viewport_y || viewport_width != prev_viewport_width || viewport_height != prev_viewport_height) {
		        	viewportChanged = true;
		        	
		        	prev_viewport_x = viewport_x;
		        	prev_viewport_y = viewport_y;
		        	prev_viewport_width = viewport_width;
		        	prev_viewport_height = viewport_height;
		        } else {
		        	viewportChanged = false;
		        }
		        
		        gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		
		        GLHelper.switchToModelViewMatrix(gl);
		
		        try {
		
			    	// Remove and add sprites & effects to the scene
		        	boolean hasAddedToZindex = false;
			    	// Removals run before additions, so a holder removed and then added again
			    	// before this frame stays in the list.
			    	if (remove != null && remove.size() > 0) {
			    		ArrayList<SpriteHolder> copy = new ArrayList<SpriteHolder>();
			    		copy.addAll(remove); remove.clear();
			    		for (SpriteHolder holder : copy) {
			    			if (holder != null) {
			    				// ArrayList.remove drops only the first occurrence, so a holder
			    				// added twice stays once.
			    				holders.remove(holder);
			    			}
			    		}
			    		copy.clear();
			    	}
			    	if (add != null && add.size() > 0) {
			    		ArrayList<SpriteHolder> copy = new ArrayList<SpriteHolder>();
			    		copy.addAll(add); add.clear();
			    		for (SpriteHolder holder : copy) {
			    			if (holder != null) {
			    				holders.add(holder);
			    				hasAddedToZindex = true;
			    			}
			    		}
			    		copy.clear();
			    	}
			    	
			    	// Resort when holders were added or a sort was forced
		        	if (hasAddedToZindex || forceSortOnNextDraw) {
		        		Collections.sort(holders, comparator);
		        		forceSortOnNextDraw = false;
		        	}
			    	
			    	// Loop thru all components in the scene and draw them
			    	String previousIdentifier = null;

			    	for (int j = 0, len = holders.size(); j < len; j++) {
			    		
			    		SpriteHolder holder = holders.get(j);
			    		
						// Keep it alive
			    		if (holder.sprite != null && holder.sprite instanceof Texture) {
			    			Texture texture = (Texture) holder.sprite;
			    			texture.keepAlive();
			    		}
			    		
			    		// During preloading every sprite is drawn regardless of visibility, and
			    		// bindSprite loads its buffers.
			    		if (holder.sprite == null || (! preloadingNeeded && ! drawSprite(holder))) {
			    			continue;
			    		}
			    		
			    		// Example: with viewport_x -200 and moveSpeed 0.5, scene_x is -100, so the
			    		// layer moves half as far. The cast truncates toward zero.
			    		scene_x = (int)(viewport_x * (holder.getLayer() == null ? 1.0f : holder.getLayer().getMoveSpeed()));
			    		scene_y = (int)(viewport_y * (holder.getLayer() == null ? 1.0f : holder.getLayer().getMoveSpeed()));
			    		
			    		String identifier = holder.sprite.getIdentifier();

			    		// A rebind happens only when the identifier changes, compared ignoring
			    		// case.
			    		if (previousIdentifier == null || ! previousIdentifier.equalsIgnoreCase(identifier)) {
			    			unbindSprite(gl);
			    			bindSprite(gl, holder.sprite);
			    		}
			    		
			    		// Drawing pre-loading screen
			    		if (preloadingNeeded) {
			    			// Progress is in hundredths of a percent, from 0 to 10000. Example: j
			    			// 50 of 200 holders gives 2500.
			    			int p = (j * 10000) / holders.size();
			    			
			    			LoadingScreenProgress.setPaintingProgress(p);
			    			paintSprite(gl, holder.sprite, 0, 0, 1.0f, 1.0f, false);
			    		} else {
			    			paintSprite(gl, holder.sprite, holder.getX() + scene_x, holder.getY() + scene_y, holder.scaleX, holder.scaleY, holder.mirror);
			    		}
			    		
			    		// Check for profit labels
			    		holder.checkProfitLabels();
			    		
			    		// Clearing this forces the next holder through bindSprite, whose
			    		// glLoadIdentity resets the matrix changed by the mirror steps after
			    		// glPopMatrix.
			    		if (holder.mirror) {
			    			previousIdentifier = null;
			    		} else {
		    				previousIdentifier = identifier;
			    		}
			    		
			    	}

			    	unbindSprite(gl);
			    	
			    	// This is set after the first complete pass and is never reset in this class.
			    	fullPaintJobDone = true;
			    	
			        if (preloadingNeeded) {
			        	
			        	LoadingScreenProgress.setPaintingProgress(10000);
			        	// Preloading happens once; afterwards, hidden or off-screen holders are
			        	// skipped.
			        	preloadingNeeded = false;
			        	
			        }
		
		        } catch (Exception ex) { F.debug(ex); }	
	        
	        }
	        
	        if (measureFPS) {
		    	if (System.currentTimeMillis() - time > 1000L) {
		    		// Example: 61 draws over 1016 ms gives 60. Resetting time to 0 makes the next
		    		// frame start a new window.
		    		fps = 1000L * draws / (System.currentTimeMillis() - time);
		    		time = 0;
		    		draws = 0;
		    	}
	        }
		
		}
	}
	
	private boolean drawSprite(SpriteHolder holder) {
		
		// Icons are always drawn unless in the surfaces view
		if (holder instanceof Icon && SSActivity.viewType != SSActivity.ViewType.SURFACES) {
			return true;
		}
		
		if (! holder.isVisible()) {
			return false;
		} else {
			return holder.isWithinViewport(viewportChanged, viewport_x, viewport_y, viewport_width, viewport_height);
		}
	}
	
	@SuppressLint("WrongCall")
	private void bindSprite(GL11 gl, Sprite sprite) {
		try {
		
			// Load sprite buffers if needed
			sprite.onLoadSurface(gl, false);
        	
	        gl.glBindTexture(GL10.GL_TEXTURE_2D, sprite.getTextureID());
	        gl.glLoadIdentity();
	
	        // Index 0 of the hardware ids is the vertex buffer and index 1 is the element buffer,
	        // bound below.
	        GLHelper.bindBuffer(gl, sprite.getGeneratedHardwareId()[0]);
	        GLHelper.vertexZeroPointer(gl);
	
	        GLHelper.bindBuffer(gl, sprite.getGeneratedTextureBufferId()[0]);
	        GLHelper.texCoordZeroPointer(gl);
	
	        GLHelper.bindElementBuffer(gl, sprite.getGeneratedHardwareId()[1]);
			
		} catch (Exception ex) {}
		
	}
	
	private void paintSprite(GL11 gl, Sprite sprite, int x, int y, float scaleX, float scaleY, boolean mirror) {
		try {
			gl.glPushMatrix();
			gl.glTranslatef(x, y, 0);
	
			// Scaling is done around the local point (1,1) rather than the origin.
			if (scaleX != 1.0f || scaleY != 1.0f) {
				gl.glTranslatef(1.0f, 1.0f, 0);
				gl.glScalef(scaleX, scaleY, 1.0f);
				gl.glTranslatef(-1.0f, -1.0f, 0);
			}
	
			// The x flip is followed by a shift of the sprite width so the sprite stays in the
			// same box. Flipping reverses winding, so front faces are culled instead.
			if (mirror) {
		        gl.glScalef(-1.0f, 1.0f, 1.0f);
		        gl.glTranslatef(-sprite.getWidth(), 0, 0);
		        gl.glCullFace(GL11.GL_FRONT);
			}
	
	        // Four indices drawn as a triangle fan form one quad.
	        gl.glDrawElements(GL11.GL_TRIANGLE_FAN, 4, GL11.GL_UNSIGNED_SHORT, 0);
	        gl.glPopMatrix();
	        
	        // Switch back to default culling
	        if (mirror) {
	            gl.glTranslatef(sprite.getWidth(), 0, 0);
	            gl.glCullFace(GL11.GL_BACK);
		        gl.glScalef(-1.0f, 1.0f, 1.0f);
	        }
			
	        GLHelper.checkError(gl);
			
		} catch (Exception ex) { }
	}
	
	private void unbindSprite(GL11 gl) {
        GLHelper.bindBuffer(gl, 0);
        GLHelper.bindElementBuffer(gl, 0);
	}

	public static void setPaused(boolean value) {
		paused = value;
	}

	protected Engine engine;

	/**
	 * Check whether the scene has been paused
	 */
	public boolean isPaused() {
		return paused;
	}

	@Override
	public void onResume() {
		paused = false;
	}
	
	@Override
	public void onPause() {
		// paused starts true, so nothing is drawn until onResume or setPaused(false).
		paused = true;
	}

	@Override
	public void onDispose() {
		clear();
	}

	public void onLoadEngine(Engine engine) {
		this.engine = engine;
	}
	
    public int getEventX(MotionEvent event, int viewLocationX, float measuredWidth) {
    	return getEventX(event, viewLocationX, measuredWidth, 0);
    }
    
    public int getEventX(MotionEvent event, int viewLocationX, float measuredWidth, int pointer) {
		float x = event.getX(pointer) - viewLocationX;
    	// Example: engine width 480, measured width 960, touch x 500 and view x 20 gives 240.
    	// onLoadEngine must run first.
    	return (int)(engine.getWidth() / measuredWidth * x);
    }
    
    public int getEventY(MotionEvent event, int viewLocationY, float measuredHeight) {
    	return getEventY(event, viewLocationY, measuredHeight, 0);
    }
    
    public int getEventY(MotionEvent event, int viewLocationY, float measuredHeight, int pointer) {
		float y = event.getY(pointer) - viewLocationY;
    	return (int)(engine.getHeight() / measuredHeight * y);
    }
	
}
