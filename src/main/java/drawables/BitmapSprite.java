/*
 * Draws a bitmap as a textured quad, treating the bitmap as a horizontal strip of equal-width
 * frames. The constructor builds the vertex, index and texture-coordinate buffers in memory.
 * onLoadSurface then creates the GL buffer objects and uploads the buffers and the texture. After
 * loading, setFrame switches to a per-frame coordinate buffer, built once per frame and cached.
 * GENERATED_TEXTURE_BUFFER_ID then holds the id of the active coordinate buffer. Texture
 * coordinates are the frame's pixel range divided by the GL texture size.
 */
package drawables;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;

import com.e3roid.drawable.texture.BitmapTexture;
import com.e3roid.drawable.texture.Texture;
import com.e3roid.opengl.FastFloatBuffer;
import com.e3roid.opengl.GLHelper;
import com.e3roid.util.Debug;

import java.nio.Buffer;
import java.nio.ShortBuffer;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

@SuppressLint("UseSparseArrays")
public class BitmapSprite extends BitmapTexture implements Sprite {

	/** Positive x-axis. */
	public static final int AXIS_X = 0;
	/** Positive y-axis. */
	public static final int AXIS_Y = 1;
	/** Positive z-axis. */
	public static final int AXIS_Z = 2;

	/** The number points of the rectangle. */
	public static final int RECTANGLE_POINTS = 4;

	/** The rectangle indice. */
	protected static final short RECTANGLE_INDICE[] = { 0, 1, 2, 3 };

	/**
	 * Coordinate buffers for each frame, keyed by frame index. Each buffer carries its own GL
	 * buffer id and is cleared on a forced reload.
	 */
	private HashMap<Integer, FastFloatBuffer> bufferCache = new HashMap<Integer, FastFloatBuffer>();

	/** The reference IDs for generated hardware. */
	protected final int GENERATED_HARDWAREID[] = new int[2];

	protected ShortBuffer indiceBuffer;
	protected FastFloatBuffer vertexBuffer;
	protected FastFloatBuffer coordBuffer;

	protected boolean removed = false;
	protected boolean visible = true;
	protected boolean enablerotation = true;

	/** Whether scaling is enabled. */
	protected boolean enablescaling = true;

	protected int x = 0;
	protected int y = 0;
	protected int z = 0;
	protected int zIndex = 0;
	protected int frames = 1;

	/**
	 * Holds the GL buffer id of the texture coordinates in use. setFrame and onLoadSurface update
	 * it.
	 */
	protected final int[] GENERATED_TEXTURE_BUFFER_ID = { 0 };

	/** The rotation center. */
	protected float[] rotateCenter = { 0, 0 };
	/** The scaling center. */
	protected float[] scaleCenter = { 0, 0 };
	/**
	 * Scratch array that glGenBuffers writes into when a multi-frame sprite needs a buffer for a
	 * new frame.
	 */
	private final int[] GENERATED_TILED_ID = { 0 };
	private int currentFrame = 0;
	private String identifier;

	public BitmapSprite(Bitmap bitmap, String identifier, int frames,
			boolean enableRecycling) {
		super(bitmap, Texture.Option.REPEATING_BILINEAR);
		recycleBitmap(enableRecycling);

		this.identifier = identifier;

		this.frames = frames;
		// Each frame is the strip's width divided by the frame count, so a 256-pixel strip of 4
		// frames gives 64-pixel frames. This must run before createBuffers, which uses width.
		setSize(getWidth() / frames, getHeight());

		// The default center comes from the frame size, so it must follow setSize.
		useDefaultRotationAndScaleCenter();
		createBuffers();
	}

	public BitmapSprite(Bitmap bitmap, String identifier,
			boolean enableRecycling) {
		this(bitmap, identifier, 1, enableRecycling);
	}

	/**
	 * Exceptions from the superclass finalizer are swallowed so that the buffers below are still
	 * cleared.
	 */
	public void finalize() {
		try {
			super.finalize();
		} catch (Throwable t) {
		}

		if (bufferCache != null)
			bufferCache.clear();
		if (vertexBuffer != null)
			vertexBuffer.clear();
		if (coordBuffer != null)
			coordBuffer.clear();
		if (indiceBuffer != null)
			indiceBuffer.clear();

		bufferCache = null;
		vertexBuffer = null;
		coordBuffer = null;
		indiceBuffer = null;
	}

	public float getCoordStartX() {
		// For frame 2 with 64-pixel frames on a texture 256 wide, U starts at 128/256 = 0.5.
		float start = this.width * this.currentFrame;
		return start / this.getGLWidth();
	}

	public float getCoordStartY() {
		float start = 0.0f;
		// The start is 0, so a flipped sprite starts at height/GLHeight. getCoordEndY returns 0 in
		// that case, which swaps the vertical range.
		if (isFlipped())
			start = this.height - start;
		return start / this.getGLHeight();
	}

	public float getCoordEndX() {
		float start = this.width * (this.currentFrame + 1);
		return start / this.getGLWidth();
	}

	public float getCoordEndY() {
		float start = (this.height);
		if (isFlipped())
			start = this.height - start;
		return start / this.getGLHeight();
	}

	public int getFrameWidth() {
		return this.width;
	}

	public int getTileHeight() {
		return this.height;
	}

	public int getTileIndexX() {
		return this.currentFrame;
	}

	public int getFramesAmount() {
		return this.frames;
	}

	public int getZindex() {
		return this.zIndex;
	}

	public void setFrame(GL11 gl, int frame) {
		// Single-frame sprites ignore frame changes.
		if (this.frames > 1) {
			if (this.currentFrame != frame) {
				this.currentFrame = frame;
				// Takes the cached buffer for the frame or builds a new one. Because of the
				// buffer's loaded flag, each frame's coordinates are uploaded only once, and the
				// buffer becomes the current one.
				FastFloatBuffer coordBuffer = reloadTile(gl);
				loadTextureBuffer(gl, coordBuffer);
			}
			if (this.coordBuffer != null)
				GENERATED_TEXTURE_BUFFER_ID[0] = this.coordBuffer.getBufferID();
		}
	}

	public void setZindex(int zIndex) {
		this.zIndex = zIndex;
	}

	public float[] getLocalCenterCoordinates() {
		float[] coord = { getWidth() * 0.5f, getHeight() * 0.5f };
		return coord;
	}

	public void setRotationAndScaleCenter(float localX, float localY) {
		setRotationCenter(localX, localY);
		setScaleCenter(localX, localY);
	}

	public void useDefaultRotationAndScaleCenter() {
		float[] coord = getLocalCenterCoordinates();
		setRotationAndScaleCenter(coord[0], coord[1]);
	}

	public void setRotationCenter(float localX, float localY) {
		this.rotateCenter[0] = localX;
		this.rotateCenter[1] = localY;
	}

	public void setScaleCenter(float localX, float localY) {
		this.scaleCenter[0] = localX;
		this.scaleCenter[1] = localY;
	}

	protected void createBuffers() {
		// Corners go in the order (x,y), (x,y+h), (x+w,y+h), (x+w,y), matching the order of the
		// texture coordinates below and drawn with indices 0 to 3.
		float[] positions = { this.x, this.y, this.z, this.x, this.y
				+ this.height, this.z, this.x + this.width, this.y + this.height,
				this.z, this.x + this.width, this.y, this.z };
		this.vertexBuffer = FastFloatBuffer.createBuffer(positions);
		this.indiceBuffer = ShortBuffer.wrap(RECTANGLE_INDICE);

		float[] SPRITE_COORDS = { getCoordStartX(), getCoordStartY(),
				getCoordStartX(), getCoordEndY(), getCoordEndX(), getCoordEndY(),
				getCoordEndX(), getCoordStartY() };

		this.coordBuffer = FastFloatBuffer.createBuffer(SPRITE_COORDS);
	}

	protected void loadTextureBuffer(GL11 gl) {
		loadTextureBuffer(gl, this.coordBuffer);
	}

	protected void loadTextureBuffer(GL11 gl, FastFloatBuffer coordBuffer) {
		// Multi-frame buffers upload to their own id, and only the first time. A single-frame
		// sprite re-uploads to GENERATED_TEXTURE_BUFFER_ID[0] on every call.
		if (this.frames > 1) {
			if (!coordBuffer.isLoaded()) {
				GLHelper.bindBuffer(gl, coordBuffer.getBufferID());
				GLHelper.bufferFloatData(gl, coordBuffer.capacity(), coordBuffer,
						GL11.GL_STATIC_DRAW);
				coordBuffer.setLoaded(true);
			}
		} else {
			GLHelper.bindBuffer(gl, GENERATED_TEXTURE_BUFFER_ID[0]);
			GLHelper.bufferFloatData(gl, coordBuffer.capacity(), coordBuffer,
					GL11.GL_STATIC_DRAW);
		}
		this.coordBuffer = coordBuffer;
	}

	public void onRemove() {
		this.removed = true;
		this.vertexBuffer = null;
		this.indiceBuffer = null;
		this.coordBuffer = null;
	}

	protected void unload(GL10 gl) {
		// Reusable textures keep their GL texture but are still marked unloaded.
		if (!isReusable()) {
			if (isLoaded()) {
				unloadTexture(gl);
				Debug.d(String.format("%s is unloaded.", describe()));
			}
		}
		setLoaded(false);
	}

	public boolean isRemoved() {
		return this.removed;
	}

	public void onLoadSurface(GL10 _gl) {
		onLoadSurface(_gl, false);
	}

	public void onLoadSurface(GL10 _gl, boolean force) {
		GL11 gl = (GL11) _gl;
		// A forced load deletes the old vertex and element buffers, creates and fills new ones,
		// loads the texture if needed, and then sets up the coordinate buffer.
		if (force || !isLoaded()) {
			if (force && isLoaded())
				unloadBuffer(gl);
			gl.glGenBuffers(this.GENERATED_HARDWAREID.length,
					this.GENERATED_HARDWAREID, 0);
			loadVertexBuffer(gl);
			if (force && isLoaded())
				unloadTexture(gl);
			if (!isLoaded())
				loadTexture(gl);
			// Clearing the cache makes each frame build a buffer with a new id on its next
			// setFrame.
			if (force)
				bufferCache.clear();
			gl.glGenBuffers(1, this.GENERATED_TEXTURE_BUFFER_ID, 0);
			loadTextureBuffer(gl, this.coordBuffer);
		}
	}

	/**
	 * Loads sprite vertex buffer.
	 * 
	 * @param gl
	 *            GL-Context
	 */
	protected void loadVertexBuffer(GL11 gl) {
		// Each buffer is bound before upload: vertices go to the array buffer with id [0] and
		// indices to the element buffer with id [1].
		GLHelper.bindBuffer(gl, this.GENERATED_HARDWAREID[0]);
		GLHelper.bufferFloatData(gl, this.vertexBuffer.capacity(), this.vertexBuffer,
				GL11.GL_STATIC_DRAW);

		GLHelper.bindElementBuffer(gl, this.GENERATED_HARDWAREID[1]);
		GLHelper.bufferElementShortData(gl, RECTANGLE_INDICE.length,
				this.indiceBuffer, GL11.GL_STATIC_DRAW);
	}

	/**
	 * Check GL errors.
	 * 
	 * @param gl
	 *            GL-Context
	 */
	protected void checkGLError(GL10 gl) {
		int error = gl.glGetError();
		if (error != GL10.GL_NO_ERROR) {
			// The GL error code is reported in hex.
			throw new RuntimeException("GLError 0x" + Integer.toHexString(error));
		}
	}

	public void unloadBuffer(GL11 gl) {
		// An id of 0 means no buffer was generated, so only positive ids are deleted.
		if (this.GENERATED_HARDWAREID[0] > 0)
			GLHelper.deleteBuffer(gl, this.GENERATED_HARDWAREID[0]);
		if (this.GENERATED_HARDWAREID[1] > 0)
			GLHelper.deleteElementBuffer(gl, this.GENERATED_HARDWAREID[1]);

		setLoaded(false);
	}

	public FastFloatBuffer reloadTile(GL11 gl) {
		FastFloatBuffer data = null;
		// On a miss, the coordinates are computed for the current frame and given a fresh GL
		// buffer id before being cached.
		if (bufferCache.containsKey(this.currentFrame))
			data = bufferCache.get(this.currentFrame);
		else {
			float[] coords = { getCoordStartX(), getCoordStartY(), getCoordStartX(),
					getCoordEndY(), getCoordEndX(), getCoordEndY(), getCoordEndX(),
					getCoordStartY() };
			data = FastFloatBuffer.createBuffer(coords);
			data.setBufferID(generateTextureID(gl));
			bufferCache.put(this.currentFrame, data);
		}

		return data;
	}

	protected int generateTextureID(GL10 _gl) {
		GL11 gl = (GL11) _gl;
		// The result is copied out of the shared scratch array, so each frame keeps its own id
		// even though the array is reused.
		if (this.frames > 1) {
			gl.glGenBuffers(1, this.GENERATED_TILED_ID, 0);
			return this.GENERATED_TILED_ID[0];
		}
		return super.generateTextureID(gl);
	}

	@Override
	public void reload() {
		// Rebuilds only the in-memory buffers, from the current position, size and frame. It
		// uploads nothing to GL.
		this.createBuffers();
	}

	/**
	 * The array itself is returned, so callers see later changes made by setFrame and
	 * onLoadSurface.
	 */
	public int[] getGeneratedTextureBufferId() {
		return this.GENERATED_TEXTURE_BUFFER_ID;
	}

	public int[] getGeneratedHardwareId() {
		return this.GENERATED_HARDWAREID;
	}

	public FastFloatBuffer getVertexBuffer() {
		return this.vertexBuffer;
	}

	public FastFloatBuffer getCoordBuffer() {
		return this.coordBuffer;
	}

	public Buffer getIndiceBuffer() {
		return this.indiceBuffer;
	}

	public String getIdentifier() {
		return identifier;
	}
}
