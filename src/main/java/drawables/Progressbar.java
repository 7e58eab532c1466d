/*
 * Shows a progress bar as sprites that follow a StaticUnit: a bar centred on the unit's top edge,
 * an icon over the bar, and one digit sprite per text character. Every position, layer and
 * visibility value is computed in getters on each call, so the sprites track the unit without
 * updates. setValue renders an inflated ProgressBar view into a bitmap once for each icon and
 * rounded value, and stores it in a static map shared by all instances. setText assigns digit
 * images to Number holders that read their layout back from this bar.
 */
package drawables;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import common.F;

import engine.GameActivity;

import java.util.ArrayList;
import java.util.HashMap;

import objects.SpriteHolder;
import objects.StaticUnit;

public class Progressbar {
    private SpriteHolder progressBar;
    /**
     * Keyed by "/icon_<assetPath>_<value>". No shown code removes entries.
     */
    private static HashMap<String, BitmapSprite> sprites;
    private String identifier = "";
    private String text = "";
    /**
     * Text width in pixels, at 8 per character, used to centre the digits.
     */
    private int totalWidth = 0;

    private boolean visible = true;
    private SpriteHolder icon;
    private ArrayList<SpriteHolder> numbers;
    
    public Progressbar(final StaticUnit unit) {
        if(sprites==null)sprites = new HashMap<String, BitmapSprite>();
        // The anonymous holders read visible through this reference, so setVisible takes effect on
        // their next isVisible call.
        final Progressbar progressbar = this;
        progressBar = new SpriteHolder(){
            @Override
            public int getX() {
                return unit.getX() +(unit.getWidth()/2)-(getWidth()/2);
            }

            @Override
            public int getY() {
                // Places the bar's vertical centre on the unit's top edge.
                return unit.getY() -(getHeight()/2);
            }

            @Override
            public int getZindex() {
                // One layer above the unit. The icon and the digits go one layer above the bar.
                return unit.getZindex()+1;
            }

            @Override
            public int getZpriority() {
                return unit.getZpriority()+1;
            }

            @Override
            public boolean isVisible() {
                return progressbar.visible;
            }
        }; 
        icon = new SpriteHolder(){
            // The icon shares the bar's top-left corner.
            @Override
            public int getX() {
                return progressBar.getX();
            }

            @Override
            public int getY() {
                return progressBar.getY();
            }

            @Override
            public int getZindex() {
                return progressBar.getZindex()+1;
            }

            @Override
            public int getZpriority() {
                return progressBar.getZpriority()+1;
            }

            @Override
            public boolean isVisible() {
                return progressbar.visible;
            }
        }; 
    }
    public void setVisible(boolean visible) {
        this.visible= visible;
    } 
    public void setValue(Image sprite, int value) {
        // round down to steps of 4 so fewer bitmaps get cached
        value = Math.max(0, Math.min(100, value-value%4));
        String identifier = "/icon_" + sprite.getAssetPath() + "_" + value;
            // A new bitmap is looked up or built only when the icon or the rounded value changes.
            if(this.identifier==null || !this.identifier.equals(identifier) || progressBar==null || icon == null){
                this.identifier = identifier;
                icon.setSprite(sprite);
                if(!sprites.containsKey(this.identifier)){
                    final View view = GameActivity.instance.inflate("object_progressbar");
                    if (view == null) return;
                    final ProgressBar bar = (ProgressBar) GameActivity.instance.findViewByName(view, "progressbar");
                    bar.setMax(100);
                    bar.setProgress(value);
                    view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                    // UNSPECIFIED lets the view size itself from its own layout.
                    view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    // set the rect size and draw the view into the canvas
                    Bitmap bitmap = F.createTransparentImage(view.getMeasuredWidth(), view.getMeasuredHeight());
                    Canvas canvas = new Canvas(bitmap);
                    canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                    // The view needs bounds from layout before draw can paint anything.
                    view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
                    view.draw(canvas);
                    sprites.put(this.identifier, new BitmapSprite(bitmap, this.identifier, false));
                }
                // The bitmap is built once per key and reused by every bar showing the same icon
                // and value.
                progressBar.setSprite(sprites.get(this.identifier));
            }
    }

    public static class Number extends SpriteHolder{
        private int index = 0;
        private Progressbar bar;
        public Number(Progressbar bar, int index){
            this.bar = bar;
            this.index = index;
        }
        @Override
        public int getX() {
            // Centres the text across the bar, shifted right by half the icon's width, 8 pixels
            // per character. Example: bar at x=100, 80 wide, icon 20 wide, text "12" (16 wide):
            // 100+10+40-8 = 142, then 150.
            return bar.progressBar.getX() + bar.icon.getWidth()/2+bar.progressBar.getWidth()/2 - bar.totalWidth/2 + index*8;
        }

        @Override
        public int getY() {
            // Digits sit 8 pixels above the bar's vertical centre.
            return bar.progressBar.getY() + bar.progressBar.getHeight()/2-8;
        }

        @Override
        public int getZindex() {
            return bar.progressBar.getZindex()+1;
        }

        @Override
        public int getZpriority() {
            return bar.progressBar.getZpriority()+1;
        }

        @Override
        public boolean isVisible() {
            // Slots past the current text stay allocated but hidden, so shorter text can reuse
            // longer text's holders.
            if(index>=bar.text.length()) return false;
            return bar.visible;
        }
   
    }
    public void setText(String text) {
        if(this.numbers==null){
            this.numbers = new ArrayList<SpriteHolder>();
        }
        // Null or blank text hides every existing holder and resets text, so the next non-empty
        // text is applied again.
        if(text==null || text.trim().equals("")){
            for(SpriteHolder holder:numbers){
                holder.setVisible(false);
            }
            this.text = "";
            return;
        }
        // The same text again skips reloading the images.
        if(this.text.equals(text)) return;
        this.text = text;
        totalWidth = text.length()*8;
        for(int i=0;i<text.length();i++){
            String s = text.substring(i, i+1);
            // Example: "1:30" loads images/1.png, images/colon.png, images/3.png and images/0.png.
            if(s.equals(":"))s="colon";
            // The holder list grows on demand and never shrinks.
            if(numbers.size()<i+1)numbers.add(new Number(this, i));
            numbers.get(i).setSprite(Image.fromCache("images/"+s+".png"));   
        }
    }

    public String getIdentifier() {
        return this.identifier;
    }
}
