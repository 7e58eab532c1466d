// Stand-in for the e3roid engine's GL texture base class (no pixels reach a real GPU).
package com.e3roid.drawable.texture;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public abstract class Texture {

	/** Filtering and wrapping of a texture. */
	public enum Option {
		REPEATING_BILINEAR(GL10.GL_LINEAR, GL10.GL_LINEAR, GL10.GL_REPEAT);

		final int minFilter;
		final int magFilter;
		final int wrap;

		Option(int minFilter, int magFilter, int wrap) {
			this.minFilter = minFilter;
			this.magFilter = magFilter;
			this.wrap = wrap;
		}
	}

	/** Textures loaded into GL, swept by unloadUnusedTextures. */
	private static final Set<Texture> liveTextures = new LinkedHashSet<Texture>();

	protected int width;
	protected int height;
	protected boolean flipped = false;

	private final int glWidth;
	private final int glHeight;
	private final Option option;
	private int textureID = 0;
	private boolean loaded = false;
	private boolean reusable = false;
	private boolean alive = false;

	protected Texture(int width, int height, Option option) {
		this.width = width;
		this.height = height;
		this.glWidth = width;
		this.glHeight = height;
		this.option = option;
	}

	/**
	 * Unloads every loaded texture that was not kept alive since the previous sweep, and starts a
	 * new period.
	 */
	public static void unloadUnusedTextures(GL11 gl) {
		ArrayList<Texture> textures;
		synchronized (liveTextures) {
			textures = new ArrayList<Texture>(liveTextures);
		}
		for (Texture texture : textures) {
			if (!texture.alive)
				texture.unload(gl);
			texture.alive = false;
		}
	}

	/** Marks the texture as used, so the next sweep keeps it. */
	public void keepAlive() {
		alive = true;
	}

	public void loadTexture(GL10 gl) {
		int[] ids = new int[1];
		gl.glGenTextures(1, ids, 0);
		textureID = ids[0];
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureID);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, option.minFilter);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, option.magFilter);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, option.wrap);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, option.wrap);
		onLoadTexture(gl);
		loaded = true;
		alive = true;
		synchronized (liveTextures) {
			liveTextures.add(this);
		}
	}

	/** Called by loadTexture once the texture is bound. */
	protected void onLoadTexture(GL10 gl) {
	}

	public void unloadTexture(GL10 gl) {
		if (textureID != 0)
			gl.glDeleteTextures(1, new int[] { textureID }, 0);
		textureID = 0;
		loaded = false;
		synchronized (liveTextures) {
			liveTextures.remove(this);
		}
	}

	/** Called for a texture the sweep found unused. */
	protected void unload(GL10 gl) {
		if (isLoaded())
			unloadTexture(gl);
		setLoaded(false);
	}

	protected int generateTextureID(GL10 gl) {
		int[] ids = new int[1];
		gl.glGenTextures(1, ids, 0);
		return ids[0];
	}

	/** Marks the texture for loading again on its next use. */
	public void reload() {
		setLoaded(false);
	}

	public int getTextureID() {
		return textureID;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	/** A reusable texture keeps its GL texture when unloaded. */
	public boolean isReusable() {
		return reusable;
	}

	public boolean isFlipped() {
		return flipped;
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/** Width of the whole texture in GL, which texture coordinates are divided by. */
	public int getGLWidth() {
		return glWidth;
	}

	public int getGLHeight() {
		return glHeight;
	}

	public String describe() {
		return getClass().getSimpleName() + "(id " + textureID + ", " + width + "x" + height + ")";
	}
}
