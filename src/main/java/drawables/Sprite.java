package drawables;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * What the Scene binds and draws: a texture plus the buffer ids of one quad
 */
public interface Sprite {
	
	public String getIdentifier();
	
	public int getWidth();
	
	public int getHeight();
	
	public int getTextureID();
	
	/**
	 * [0] is the vertex buffer, [1] the element buffer
	 */
	public int[] getGeneratedHardwareId();
	
	/**
	 * [0] is the texture coordinate buffer
	 */
	public int[] getGeneratedTextureBufferId();
	
	public void onLoadSurface(GL10 gl, boolean force);
	
	public void unloadBuffer(GL11 gl);
	
	public void reload();
	
}
