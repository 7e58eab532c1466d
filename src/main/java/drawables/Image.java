package drawables;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.e3roid.drawable.texture.AssetTexture;
import com.e3roid.opengl.FastFloatBuffer;
import com.e3roid.opengl.GLHelper;

import engine.SSActivity;

import java.nio.ShortBuffer;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * An image from the assets drawn as a sprite (one quad, like a single-frame BitmapSprite).
 * Images are shared: fromCache returns the same instance for the same asset, and each filtered
 * variant is cached under its own identifier, so the Scene binds each texture once per batch.
 */
public class Image extends AssetTexture implements Sprite {

	/** The rectangle indice. */
	protected static final short RECTANGLE_INDICE[] = { 0, 1, 2, 3 };

	private static HashMap<String, Image> cache = new HashMap<String, Image>();

	/** The reference IDs for generated hardware: vertex buffer and element buffer. */
	protected final int GENERATED_HARDWAREID[] = new int[2];
	protected final int[] GENERATED_TEXTURE_BUFFER_ID = { 0 };

	protected ShortBuffer indiceBuffer;
	protected FastFloatBuffer vertexBuffer;
	protected FastFloatBuffer coordBuffer;

	private String identifier;
	// The image this one is a filtered variant of (null for the plain asset)
	private Image source;
	private AssetTexture.Filter filter;
	private Bitmap filteredBitmap;
	private boolean antiAliasing = true;

	private Image(String assetPath) {
		super(assetPath, SSActivity.instance);
		this.identifier = assetPath;
		createBuffers();
	}

	private Image(Image source, AssetTexture.Filter filter) {
		super(source.getAssetPath(), SSActivity.instance);
		this.source = source;
		this.filter = filter;
		this.identifier = source.getIdentifier() + "#" + filter.name().toLowerCase();
		this.antiAliasing = source.antiAliasing;
		createBuffers();
	}

	/**
	 * Returns the image of the asset, loading it on its first request
	 */
	public static synchronized Image fromCache(String assetPath) {
		Image image = cache.get(assetPath);
		if (image == null) {
			image = new Image(assetPath);
			cache.put(assetPath, image);
		}
		return image;
	}

	/**
	 * Returns this image drawn with the colour filter; a filtered image can be filtered again
	 */
	public Image applyFilter(AssetTexture.Filter filter) {
		String key = identifier + "#" + filter.name().toLowerCase();
		synchronized (Image.class) {
			Image image = cache.get(key);
			if (image == null) {
				image = new Image(this, filter);
				cache.put(key, image);
			}
			return image;
		}
	}

	/**
	 * Without anti-aliasing the texture is sampled with the nearest pixel, so adjacent images
	 * (the background) join without seams
	 */
	public void setAntiAliasing(boolean antiAliasing) {
		this.antiAliasing = antiAliasing;
	}

	@Override
	protected void onLoadTexture(GL10 gl) {
		if (!antiAliasing) {
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
		}
		super.onLoadTexture(gl);
	}

	/**
	 * The pixels of a filtered image are those of its source with the filter applied
	 */
	@Override
	protected Bitmap getBitmap() {
		if (source == null) {
			return super.getBitmap();
		}
		if (filteredBitmap == null) {
			Bitmap original = source.getBitmap();
			if (original == null) {
				return null;
			}
			filteredBitmap = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
			new Canvas(filteredBitmap).drawBitmap(original, 0, 0, getFilterPaint(filter));
		}
		return filteredBitmap;
	}

	private static Paint getFilterPaint(AssetTexture.Filter filter) {
		ColorMatrix matrix = new ColorMatrix();
		switch (filter) {
			case RED:
				matrix.setScale(1.0f, 0.4f, 0.4f, 1.0f);
				break;
			case GREEN:
				matrix.setScale(0.4f, 1.0f, 0.4f, 1.0f);
				break;
			case BLUE:
				matrix.setScale(0.4f, 0.4f, 1.0f, 1.0f);
				break;
			case GRAY:
				matrix.setSaturation(0);
				break;
			case SEMI_TRANSPARENT:
				matrix.setScale(1.0f, 1.0f, 1.0f, 0.5f);
				break;
			case GRAY_SEMI_TRANSPARENT:
				matrix.setSaturation(0);
				matrix.postConcat(new ColorMatrix(new float[] {
						1, 0, 0, 0, 0,
						0, 1, 0, 0, 0,
						0, 0, 1, 0, 0,
						0, 0, 0, 0.5f, 0 }));
				break;
		}
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(matrix));
		return paint;
	}

	/**
	 * Vertex order is (0,0), (0,h), (w,h), (w,0), matching the texture coordinate order.
	 */
	protected void createBuffers() {
		float[] positions = { 0, 0, 0, 0, this.height, 0, this.width, this.height, 0, this.width, 0, 0 };
		this.vertexBuffer = FastFloatBuffer.createBuffer(positions);
		this.indiceBuffer = ShortBuffer.wrap(RECTANGLE_INDICE);

		float startY = isFlipped() ? 1.0f : 0.0f;
		float endX = (float) this.width / getGLWidth();
		float endY = isFlipped() ? 1.0f - (float) this.height / getGLHeight() : (float) this.height / getGLHeight();
		float[] coords = { 0.0f, startY, 0.0f, endY, endX, endY, endX, startY };
		this.coordBuffer = FastFloatBuffer.createBuffer(coords);
	}

	/**
	 * Loads the texture and the buffers when they are not loaded yet (or when forced)
	 */
	@Override
	public void onLoadSurface(GL10 _gl, boolean force) {
		GL11 gl = (GL11) _gl;
		if (force || !isLoaded()) {
			// Buffers of an earlier load are given back first
			unloadBuffer(gl);
			if (getTextureID() != 0) {
				unloadTexture(gl);
			}

			gl.glGenBuffers(this.GENERATED_HARDWAREID.length, this.GENERATED_HARDWAREID, 0);
			loadVertexBuffer(gl);

			loadTexture(gl);

			gl.glGenBuffers(1, this.GENERATED_TEXTURE_BUFFER_ID, 0);
			loadTextureBuffer(gl);
		}
	}

	protected void loadVertexBuffer(GL11 gl) {
		GLHelper.bindBuffer(gl, this.GENERATED_HARDWAREID[0]);
		GLHelper.bufferFloatData(gl, this.vertexBuffer.capacity(), this.vertexBuffer, GL11.GL_STATIC_DRAW);

		GLHelper.bindElementBuffer(gl, this.GENERATED_HARDWAREID[1]);
		GLHelper.bufferElementShortData(gl, RECTANGLE_INDICE.length, this.indiceBuffer, GL11.GL_STATIC_DRAW);
	}

	protected void loadTextureBuffer(GL11 gl) {
		GLHelper.bindBuffer(gl, this.GENERATED_TEXTURE_BUFFER_ID[0]);
		GLHelper.bufferFloatData(gl, this.coordBuffer.capacity(), this.coordBuffer, GL11.GL_STATIC_DRAW);
	}

	@Override
	public void unloadBuffer(GL11 gl) {
		// An ID of zero means the buffer was never generated.
		if (this.GENERATED_HARDWAREID[0] > 0)
			GLHelper.deleteBuffer(gl, this.GENERATED_HARDWAREID[0]);
		if (this.GENERATED_HARDWAREID[1] > 0)
			GLHelper.deleteElementBuffer(gl, this.GENERATED_HARDWAREID[1]);
		if (this.GENERATED_TEXTURE_BUFFER_ID[0] > 0)
			GLHelper.deleteBuffer(gl, this.GENERATED_TEXTURE_BUFFER_ID[0]);

		this.GENERATED_HARDWAREID[0] = 0;
		this.GENERATED_HARDWAREID[1] = 0;
		this.GENERATED_TEXTURE_BUFFER_ID[0] = 0;

		setLoaded(false);
	}

	@Override
	public void reload() {
		this.createBuffers();
	}

	@Override
	public int[] getGeneratedTextureBufferId() {
		return this.GENERATED_TEXTURE_BUFFER_ID;
	}

	@Override
	public int[] getGeneratedHardwareId() {
		return this.GENERATED_HARDWAREID;
	}

	@Override
	public String getIdentifier() {
		return identifier;
	}
}
