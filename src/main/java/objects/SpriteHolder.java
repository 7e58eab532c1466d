/*
 * Wraps a drawable Sprite with the position, size, scale, z-order, visibility and mirror state it
 * needs to be placed in a Scene layer. The first sprite with an identifier resolves the holder's
 * Layer and registers the holder with the Scene, and z changes ask the Scene to re-sort. While a
 * MoveModifier is attached, position comes from it; otherwise it comes from the stored x/y, and
 * setLocation marks the cached viewport test stale. Colour-filtered variants of an Image sprite
 * are built on demand and cached. The inner ProfitLabels stacks label bitmaps into one image,
 * shown by a second holder that rises above its unit and is cleared once its move finishes.
 */
package objects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.e3roid.drawable.texture.AssetTexture;

import common.F;
import common.Rectangle;

import drawables.BitmapSprite;
import drawables.Image;
import drawables.ProfitLabel;
import drawables.Sprite;

import engine.GameActivity;
import engine.Layer;
import engine.Scene;

import java.util.ArrayList;

public class SpriteHolder {
    private Layer layer;
    /**
     * Until setLocation is called, the holder sits far up and to the left of the origin.
     */
    private int x = -1000;
    private int y = -1000;
    private int width = 0;
    private int height = 0;
    private int zIndex = 0;
    private int zPriority = 0;
    private boolean isPreloadingRequired = false;
    /**
     * When set, isWithinViewport reports true for any holder with a non-zero size, skipping the
     * bounds test.
     */
    private boolean paintWhenOutsideViewport = false;
    /**
     * Caches the last viewport result. locationChanged starts true, so the first query always
     * computes it.
     */
    private boolean isWithinViewport = true;
    private boolean locationChanged = true;
    /**
     * Set by onSceneUpdate once a modifier has been seen. No shown code resets it.
     */
    private boolean hasMoved = false;
    private boolean enableGlTextureDelete = true;

    public boolean visible = true;
    public boolean mirror = false;
    public float scaleX = 1.0f;
    public float scaleY = 1.0f;

    private int currentFrame = 0;
    public Sprite sprite;
    public MoveModifier moveModifier;
    private ProfitLabels profitLabels;

    /**
     * Filtered variants are built once by the make* methods and reused until clearCache drops
     * them.
     */
    protected Image imageRed;
    protected Image imageGray;
    protected Image imageGreen;
    protected Image imageBlue;
    protected Image imageSemiTrans;
    protected Image imageOriginal;

    /**
     * After this, the next make* call sets imageOriginal to whatever Image is showing at that
     * moment, which may itself be a filtered variant.
     */
    public void clearCache() {
        imageRed = null;
        imageGray = null;
        imageGreen = null;
        imageBlue = null;
        imageSemiTrans = null;
        imageOriginal = null;
    }

    /**
     * Unregisters from the Scene and drops label and image references. Any Throwable, including
     * one from super.finalize, is swallowed.
     */
    @Override
    public void finalize() {
        try {
            Scene.remove(this);

            if (profitLabels != null) {
                profitLabels.clear();
            }
            profitLabels = null;
            moveModifier = null;

            imageRed = null;
            imageGray = null;
            imageGreen = null;
            imageBlue = null;
            imageSemiTrans = null;
            imageOriginal = null;
            sprite = null;

            super.finalize();
        } catch (Throwable t) {
            //ignore.
        }
    }

    public boolean isPreloadingRequired() {
        return isPreloadingRequired;
    }

    public void setPreloadingRequired(boolean isPreloadingRequired) {
        this.isPreloadingRequired = isPreloadingRequired;
    }

    public void setPaintWhenOutsideViewport(boolean paintWhenOutsideViewport) {
        this.paintWhenOutsideViewport = paintWhenOutsideViewport;
    }

    /**
     * A zero width or height always gives false, and paintWhenOutsideViewport gives true.
     * Otherwise the bounds are recomputed only when forced or after setLocation changed the
     * position, and the cached answer is returned in between. Motion driven by a MoveModifier does
     * not set locationChanged, so callers must force a recalculation to follow it.
     */
    public boolean isWithinViewport(boolean forceRecalculate, int v_x, int v_y, int v_width, int v_height) {
        if (width == 0 || height == 0) {
            return false;
        } else if (paintWhenOutsideViewport) {
            return true;
        } else if (forceRecalculate || locationChanged) {
            // Uses the same position source as getX/getY, but with unscaled width and height.
            int this_x = moveModifier != null ? moveModifier.getX() : getX();
            int this_y = moveModifier != null ? moveModifier.getY() : getY();
            //enlarged bounds of the holder
            int h_x1 = this_x - width / 4;
            // The box is widened by a quarter of its size on each side: x=100 and width=40 give
            // h_x1=90 and h_x2=150.
            int h_x2 = h_x1 + width * 3 / 2;
            int h_y1 = this_y - height / 4;
            int h_y2 = h_y1 + height * 3 / 2;
            //viewport bounds, made non-negative
            int v_x1 = v_x <= 0 ? 0 - v_x : v_x;
            int v_x2 = v_x1 + v_width <= 0 ? 0 - (v_x1 + v_width) : v_x1 + v_width;
            int v_y1 = v_y <= 0 ? 0 - v_y : v_y;
            int v_y2 = v_y1 + v_height <= 0 ? 0 - (v_y1 + v_height) : v_y1 + v_height;
            // The boxes overlap on an axis when either holder edge lies inside the viewport range
            // or the holder spans the whole range. Both axes must overlap.
            isWithinViewport = (h_x1 >= v_x1 && h_x1 <= v_x2
                    || h_x2 >= v_x1 && h_x2 <= v_x2
                    || h_x1 <= v_x1 && h_x2 >= v_x2)
                    && (h_y1 >= v_y1 && h_y1 <= v_y2
                    || h_y2 >= v_y1 && h_y2 <= v_y2
                    || h_y1 <= v_y1 && h_y2 >= v_y2);
            locationChanged = false;
            return isWithinViewport;
        } else {
            return isWithinViewport;
        }
    }

    public MoveModifier getMoveModifier() {
        return moveModifier;
    }

    public boolean isScaled() {
        return scaleX != 1.0f || scaleY != 1.0f;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getIconScale() {
        return 1.0f;
    }

    /**
     * Centres the icon horizontally, e.g. width 80 and iconWidth 20 give getX()+30.
     * getIconLocationY puts the icon's top at the vertical middle.
     */
    public int getIconLocationX(int iconWidth) {
        return getX() + (getWidth() - iconWidth) / 2;
    }

    public int getIconLocationY(int iconHeight) {
        return getY() + getHeight() / 2;
    }

    public void setEnableGlTextureDelete(boolean enable) {
        enableGlTextureDelete = enable;
    }

    public boolean enableGlTextureDelete() {
        return enableGlTextureDelete;
    }

    public Rectangle getNonScaledBounds() {
        return new Rectangle(getX(), getY(), getWidth(), getHeight());
    }

    public Layer getLayer() {
        return layer;
    }

    //X and Y is the top left corner
    public int getX() {
        return moveModifier != null ? moveModifier.getX() : x;
    }

    public int getY() {
        return moveModifier != null ? moveModifier.getY() : y;
    }

    public int getCurrentFrame() {
        return currentFrame;
    }

    /**
     * Returns the size after scaling, truncated toward zero.
     */
    public int getWidth() {
        return width == 0 ? 0 : (int) (width * scaleX);
    }

    public int getHeight() {
        // Tests width rather than height, so a zero width also gives a zero height.
        return width == 0 ? 0 : (int) (height * scaleY);
    }

    public boolean isMirrored() {
        return mirror;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setMirrored(boolean mirror) {
        this.mirror = mirror;
    }

    public void mirror() {
        this.mirror = !this.mirror;
    }

    public Sprite getSprite() {
        return sprite;
    }

    public int getZindex() {
        return zIndex;
    }

    public int getZpriority() {
        return zPriority;
    }

    public void setMoveModifier(MoveModifier moveModifier) {
        setMoveModifier(moveModifier, moveModifier != null);
    }

    /**
     * When startModifier is true, moveModifier must be non-null, or start() throws a
     * NullPointerException. The single-argument overload starts the modifier only when it is
     * non-null.
     */
    public void setMoveModifier(MoveModifier moveModifier, boolean startModifier) {
        this.moveModifier = moveModifier;
        if (startModifier) {
            this.moveModifier.start();
        }
    }

    public void scale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public void setFrame(int currentFrame) {
        this.currentFrame = currentFrame;
    }

    public void setZindex(int zIndex) {
        setZindex(zIndex, true);
    }

    /**
     * A re-sort is requested only when the value really changes, sorting is requested and the
     * holder has been registered, that is, its layer is set.
     */
    public void setZindex(int zIndex, boolean sort) {
        int oldIndex = this.zIndex;
        this.zIndex = zIndex;
        if (sort && zIndex != oldIndex && layer != null) {
            Scene.forceSortOnNextDraw();
        }
    }

    public void setZpriority(int zPriority) {
        int oldPriority = this.zPriority;
        this.zPriority = zPriority;
        if (zPriority != oldPriority && layer != null) {
            Scene.forceSortOnNextDraw();
        }
    }

    public void setLocation(int x, int y) {
        // The OR-assignment keeps a pending change flagged until isWithinViewport clears it.
        locationChanged |= this.x != x || this.y != y;
        this.x = x;
        this.y = y;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * A null sprite zeroes the size but keeps the previous sprite reference, the layer and the
     * Scene registration.
     */
    public void setSprite(Sprite sprite) {
        if (sprite == null) {
            width = 0;
            height = 0;
        } else {
            // Size is read again only when there is no current sprite or the identifier differs. A
            // replacement with the same identifier keeps the old width and height, even zeroes
            // left by an earlier null.
            if (this.sprite == null || !sprite.getIdentifier().equals(this.sprite.getIdentifier())) {
                width = sprite.getWidth();
                height = sprite.getHeight();
            }
            // Registration happens once. The layer comes from the first sprite with an identifier,
            // and later sprites never change it.
            if (sprite != null && sprite.getIdentifier() != null) {
                if (layer == null) {
                    layer = Scene.getLayer(sprite);
                    Scene.add(this);
                }
            }
            this.sprite = sprite;
        }
    }

    public void createSprite(String identifier) {
        Image image = Image.fromCache(identifier);
        setSprite(image);
    }

    /**
     * Does nothing unless the current sprite is an Image and an original was captured by a make*
     * call.
     */
    public void restoreOriginal() {
        if (sprite instanceof Image && imageOriginal != null) {
            if (getSprite() != imageOriginal) {
                setSprite(imageOriginal);
            }
        }
    }

    /**
     * Each make* method follows the same steps: remember the first Image as the original, filter
     * the Image currently shown the first time this colour is asked for, then swap it in. Because
     * the current sprite may already be a filtered variant, a colour first requested while another
     * filter is active is derived from that variant.
     */
    public void makeRed() {
        if (sprite instanceof Image) {
            Image current = (Image) sprite;
            if (imageOriginal == null) {
                imageOriginal = current;
            }
            if (imageRed == null) {
                imageRed = current.applyFilter(AssetTexture.Filter.RED);
            }
            if (getSprite() != imageRed) {
                setSprite(imageRed);
            }
        }
    }

    /**
     * Same caching steps as makeRed, using the GRAY filter.
     */
    public void makeGray() {
        if (sprite instanceof Image) {
            Image current = (Image) sprite;
            if (imageOriginal == null) {
                imageOriginal = current;
            }
            if (imageGray == null) {
                imageGray = current.applyFilter(AssetTexture.Filter.GRAY);
            }
            if (getSprite() != imageGray) {
                setSprite(imageGray);
            }
        }
    }

    /**
     * Same caching steps as makeRed, using the GREEN filter.
     */
    public void makeGreen() {
        if (sprite instanceof Image) {
            Image current = (Image) sprite;
            if (imageOriginal == null) {
                imageOriginal = current;
            }
            if (imageGreen == null) {
                imageGreen = current.applyFilter(AssetTexture.Filter.GREEN);
            }
            if (getSprite() != imageGreen) {
                setSprite(imageGreen);
            }
        }
    }

    /**
     * Same caching steps as makeRed, using the SEMI_TRANSPARENT filter.
     */
    public void makeSemiTransparent() {
        if (sprite instanceof Image) {
            Image current = (Image) sprite;
            if (imageOriginal == null) {
                imageOriginal = current;
            }
            if (imageSemiTrans == null) {
                imageSemiTrans = current.applyFilter(AssetTexture.Filter.SEMI_TRANSPARENT);
            }
            if (getSprite() != imageSemiTrans) {
                setSprite(imageSemiTrans);
            }
        }
    }

    /**
     * Same caching steps as makeRed, using the BLUE filter.
     */
    public void makeBlue() {
        if (sprite instanceof Image) {
            Image current = (Image) sprite;
            if (imageOriginal == null) {
                imageOriginal = current;
            }
            if (imageBlue == null) {
                imageBlue = current.applyFilter(AssetTexture.Filter.BLUE);
            }
            if (getSprite() != imageBlue) {
                setSprite(imageBlue);
            }
        }
    }

    public boolean hasMoved() {
        return hasMoved;
    }

    public void onSceneUpdate() {
        if (!hasMoved && moveModifier != null) {
            hasMoved = true;
        }
        // Chains moves: once the current modifier finishes, its follow-up is attached and, being
        // non-null, started.
        if (moveModifier != null && moveModifier.isFinished() && moveModifier.afterMoveModifier != null) {
            setMoveModifier(moveModifier.afterMoveModifier);
        }
    }

    public void onRemoveFromScene() {
        clearProfitLabels();
    }

    /**
     * Any previous labels are cleared first, so only one label group exists per holder.
     */
    public void createLabels(ArrayList<ProfitLabel> labels) {
        if (profitLabels != null) {
            profitLabels.clear();
        }
        profitLabels = new ProfitLabels(labels, this);
    }

    public void clearProfitLabels() {
        if (profitLabels != null) {
            profitLabels.clear();
        }
        profitLabels = null;
    }

    public void animateProfitLabels() {
        if (profitLabels != null) {
            profitLabels.animate();
        }
    }

    public void checkProfitLabels() {
        if (profitLabels != null) {
            profitLabels.check();
        }
    }

    /**
     * Combines a unit's profit labels into one BitmapSprite carried by a separate floating holder.
     * holder is null until createSprites succeeds and again after clear.
     */
    public class ProfitLabels {
        private ArrayList<ProfitLabel> labels;
        private SpriteHolder holder;
        private BitmapSprite sprite;
        private SpriteHolder unit;

        public ProfitLabels(ArrayList<ProfitLabel> labels, SpriteHolder unit) {
            this.unit = unit;
            this.labels = labels;
            createSprites();
        }

        @Override
        public void finalize() {
            clear();

            try {
                super.finalize();
            } catch (Throwable t) {
                //ignore
            }
        }

        /**
         * Only labels with a bitmap are stacked vertically, and their identifiers are joined as
         * "#id" to name the sprite. No holder is created when the list is empty, no bitmap is
         * present or the measured size is zero.
         */
        public void createSprites() {
            if (labels.size() > 0) {
                LinearLayout view = new LinearLayout(GameActivity.instance);
                view.setOrientation(LinearLayout.VERTICAL);
                String identifier = "";
                int added = 0;
                for (ProfitLabel label : labels) {
                    if (label.getBitmap() != null) {
                        identifier += "#" + label.getIdentifier();
                        ImageView iv = new ImageView(GameActivity.instance);
                        iv.setImageBitmap(label.getBitmap());
                        view.addView(iv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        added++;
                    }
                }

                if (added > 0) {
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    view.setLayoutParams(params);

                    // An UNSPECIFIED spec lets the layout take the natural size of its images.
                    int baseSizeSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

                    view.measure(baseSizeSpec, baseSizeSpec);
                    if (view.getMeasuredWidth() > 0 && view.getMeasuredHeight() > 0) {
                        Bitmap bitmap = F.createTransparentImage(view.getMeasuredWidth(), view.getMeasuredHeight());
                        // layout must run before draw so the child views have positions inside the
                        // bitmap.
                        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
                        if (bitmap != null && !bitmap.isRecycled()) {
                            try {
                                Canvas canvas = new Canvas(bitmap);
                                view.draw(canvas);

                                sprite = new BitmapSprite(bitmap, "/label_" + identifier, false);

                                final ProfitLabels labels = this;
                                // Clears the labels once this holder has moved and its move has
                                // finished. This makes the labels disappear even if check() is
                                // never called.
                                holder = new SpriteHolder() {
                                    //clears the labels once the holder has moved and its move has finished
                                    @Override
                                    public void onSceneUpdate() {
                                        super.onSceneUpdate();
                                        if (holder != null && holder.hasMoved && holder.moveModifier != null && holder.moveModifier.isFinished()) {
                                            labels.clear();
                                        }
                                    }
                                };
                                // Stays hidden until animate() shows it and starts the move.
                                holder.setVisible(false);
                                // The sprite has an identifier, so this registers the label holder
                                // with the Scene.
                                holder.setSprite(sprite);


                                // Centred horizontally over the unit, with its vertical centre one
                                // fifth down the unit. For a unit at y=200 with height 100 and a
                                // label height of 30, m_y = 200+20-15 = 205.
                                int m_x = unit.getX() + (unit.getWidth() - holder.getWidth()) / 2;
                                int m_y = unit.getY() + unit.getHeight() / 5 - holder.getHeight() / 2;
                                holder.setLocation(m_x, m_y);
                                // Rises 50 pixels over a duration of 2000. The modifier is not
                                // started until animate().
                                holder.setMoveModifier(new MoveModifier(m_x, m_y, m_x, m_y - 50, 2000.0f), false);
                            } catch (Exception ex) {
                                F.debug(ex);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Does nothing if createSprites produced no holder.
         */
        public void animate() {
            if (holder != null && holder.moveModifier != null) {
                holder.setVisible(true);
                holder.moveModifier.start();
            }
        }

        /**
         * Hides the label holder and releases everything once its upward move has finished.
         */
        public void check() {
            if (holder != null && holder.getMoveModifier() != null && holder.getMoveModifier().isFinished()) {
                holder.setVisible(false);
                clear();
            }
        }

        /**
         * Empties the list passed to the constructor, which is the caller's own list, and
         * unregisters the floating holder. Repeated calls do nothing more because the references
         * are nulled.
         */
        public void clear() {
            if (labels != null) {
                for (ProfitLabel label : labels) {
                    if (label != null) {
                        label.clear();
                    }
                }
                if (labels != null) {
                    labels.clear();
                }
            }

            if (holder != null) {
                Scene.remove(holder);
                holder.setSprite(null);
                holder.setVisible(false);
            }

            labels = null;
            holder = null;
        }
    }
}
