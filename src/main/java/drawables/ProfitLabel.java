/*
 * Builds one bitmap holding a resource icon scaled to 80% and its amount, formatted and drawn as
 * yellow gradient text with a black outline. All the work happens in the constructor. It returns
 * early with no bitmap for XP once the player is maxed out, and with only the scaled icon when the
 * amount is zero. Otherwise it draws the icon centred in a fixed-width column with the text to its
 * right. The two paints are static and shared by every label, and clear recycles the bitmap, which
 * finalize also does on collection.
 */
package drawables;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import common.F;

import engine.GameActivity;

import managers.ResourceManager;

public class ProfitLabel {
    /**
     * Width reserved for the icon column. The text always starts at x = padding + imageSpace +
     * padding = 66, whatever the icon's width.
     */
    private static final int imageSpace = 60;
    /**
     * Created by the first label that draws text, then reused, so font and size are fixed from
     * that point on.
     */
    private static Paint textPaint;
    private static Paint outlinePaint;
    private static final int padding = 3;
    private Bitmap bitmap;
    private String identifier = "";

    public ProfitLabel(Image image, long text) {
        if (image != null) {
            // XP labels are skipped once the player can't gain more levels
            if (image.getAssetPath()!=null && image.getAssetPath().equalsIgnoreCase("images/icon_xp.png") && GameActivity.game.isPlayerMaxedOut()) {
                return;
            }
            // Example: "images/icon_gold.png" with 250 gives "images_gold.png_(250)".
            this.identifier = image.getAssetPath().replace("/icon", "") + "_(" + text + ")";
            Bitmap src;
            if(text==0){
                // Integer math truncates, e.g. a 64-pixel icon becomes 512/10 = 51.
                src = ResourceManager.getBitmap(image.getAssetPath(), image.getWidth() * 8/ 10, image.getHeight() * 8 / 10);
                bitmap = src;
                return;
            }
            src = ResourceManager.getBitmap(image.getAssetPath(), image.getWidth() * 8/ 10, image.getHeight() * 8 / 10);
            if(textPaint==null){
                textPaint = new Paint();
                textPaint.setColor(Color.YELLOW);
                textPaint.setTypeface(ResourceManager.getLabelFont());
                textPaint.setTextSize(GameActivity.integer("FONT_LABEL_SIZE")*8/10);
                textPaint.setAntiAlias(true); 
            }
            
            if(outlinePaint==null){
                outlinePaint = new Paint();
                outlinePaint.setTypeface(ResourceManager.getLabelFont());
                outlinePaint.setTextSize(GameActivity.integer("FONT_LABEL_SIZE")*8/10);
                outlinePaint.setAntiAlias(true); 
                outlinePaint.setColor(Color.BLACK);
                
                outlinePaint.setStrokeJoin(Paint.Join.ROUND);
                outlinePaint.setStrokeCap(Paint.Cap.ROUND);
                // The stroke straddles each glyph edge, so width 4 gives about 2 pixels of black
                // outside the fill.
                outlinePaint.setStrokeWidth(4);
                outlinePaint.setStyle(Paint.Style.STROKE);
                
            }
            final String t = F.numberFormat(text,false);
            final Paint.FontMetrics metrics = textPaint.getFontMetrics();
            final int textWidth = (int) Math.ceil(textPaint.measureText(t));
            // Absolute values are used because ascent is negative in font metrics.
            final int textHeight = (int) Math.ceil(Math.abs(metrics.ascent)+Math.abs(metrics.descent)+Math.abs(metrics.leading));
            // The shader is replaced for every label because this paint is shared.
            textPaint.setShader(new LinearGradient(0, 0, 0, textHeight, Color.argb(255, 255, 250, 45), Color.argb(255, 255, 170, 40), Shader.TileMode.CLAMP));
            
            // Example: icon 51 wide and text 40 wide give max(60,51)+3+3+40+3 = 109.
            final int w = Math.max(imageSpace, (src==null?0:src.getWidth())) + padding + padding + textWidth + padding;
            // Example: icon 51 high and text 30 high give 6+51 = 57.
            final int h = padding * 2 + Math.max((src==null?0:src.getHeight()),textHeight);
            final int textStartYpos = (int) Math.abs(metrics.ascent);
            bitmap = F.createTransparentImage(w, h);
            final Canvas canvas = new Canvas(bitmap);
            // center the icon within the reserved image space
            final int xDiff = (imageSpace-(src==null?0:src.getWidth())==0?0:(imageSpace-(src==null?0:src.getWidth()))/2);
            final int iX=padding+xDiff;
            // Example: with h=57 and a 51-high icon, iY = 3 + (57-51)/2 = 6.
            final int iY=padding+(h-(src==null?0:src.getHeight())==0?0:(h-(src==null?0:src.getHeight()))/2);
            // The vertical offset of the text's box. It is combined with ascent below to place the
            // baseline.
            final int tY=padding+(h-textHeight==0?0:(h-textHeight)/2);
            if(src!=null){
                canvas.drawBitmap(src, iX, iY, null);
            }
            
            // The outline is drawn first so the fill covers its inner half, leaving a clean
            // border.
            canvas.drawText(t, padding+imageSpace+padding, tY+textStartYpos, outlinePaint);
            canvas.drawText(t, padding+imageSpace+padding, tY+textStartYpos, textPaint);
        }
    }

    public String getIdentifier() {
        return identifier;
    }

    @Override
    public void finalize() {
        clear();
        try {
            super.finalize();
        } catch (Throwable e) {
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void clear() {
        if (bitmap != null) {
            // After this, getBitmap returns null. A second call finds null and does nothing more.
            bitmap.recycle();
        }
        bitmap = null;
    }
}
