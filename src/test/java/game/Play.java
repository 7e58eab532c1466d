package game;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.content.Intent;
import android.os.Binder;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.e3roid.drawable.texture.AssetTexture;
import com.e3roid.drawable.texture.BitmapTexture;

import engine.Engine;
import engine.Scene;
import objects.SpriteHolder;

/**
 * The start command (see README): starts the game, plays the typed lines of the file named by
 * -Dmoves (tap X Y | tapscene X Y | click ID_NAME | type ID_NAME TEXT | back | wait MILLIS | texts | shot FILE), then
 * saves a screenshot (-Dshot, default target/island.png) and prints the visible texts. A file with
 * the line "click play" starts on the loading screen; else Play is pressed before the moves. The
 * activities the game starts are printed after each move. With -Ddata=DIR the app's data directory
 * starts as DIR holds it and is copied back into DIR at the end, so the next run is the next start.
 * The GL renderer is a stand-in that draws nothing, so the screenshot paints the scene's sprites
 * itself, in the scene's order, under the Android views.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {
	@Test
	public void play() throws Exception {
		String moves = System.getProperty("moves");
		List<String> lines = moves == null ? new ArrayList<String>() : Files.readAllLines(new File(moves).toPath());
		if (lines.stream().anyMatch(line -> line.trim().equals("click play"))) Island.load(new Binder()); // the moves start on the loading screen
		else Island.start();
		Island.wait(1000);
		for (String line : lines) {
			String[] w = line.trim().split("\\s+");
			System.out.println("> " + line.trim());
			switch (w[0]) {
				case "tap": Island.tap(Integer.parseInt(w[1]), Integer.parseInt(w[2])); break;
				case "tapscene": Island.tapScene(Integer.parseInt(w[1]), Integer.parseInt(w[2])); break;
				case "click": Island.click(w[1]); break;
				case "type": Island.type(w[1], line.trim().split("\\s+", 3)[2]); break;
				case "back": Island.game.onBackPressed(); Island.wait(300); break;
				case "wait": Island.wait(Integer.parseInt(w[1])); break;
				case "texts": System.out.println(Island.texts()); break;
				case "shot": shot(w[1]); break;
				default: if (w[0].length() > 0 && !w[0].startsWith("#")) System.out.println("? unknown move: " + line);
			}
			for (Intent started; (started = shadowOf(Island.game).getNextStartedActivity()) != null;) System.out.println("Started: " + started);
		}
		shot(System.getProperty("shot", "target/island.png"));
		System.out.println("Visible texts: " + Island.texts());
		if (System.getProperty("data") != null) Island.copy(org.robolectric.RuntimeEnvironment.getApplication().getDataDir(), new File(System.getProperty("data")));
	}

	private static void shot(String file) throws Exception {
		android.view.View decor = Island.game.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmp);
		c.drawColor(Color.BLACK);
		paintScene(c, decor.getWidth(), decor.getHeight());
		android.graphics.drawable.Drawable background = decor.getBackground();
		decor.setBackground(null);
		decor.draw(c);
		decor.setBackground(background);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file);
	}

	private static final java.util.Map<String, Bitmap> assets = new java.util.HashMap<String, Bitmap>();

	private static Bitmap asset(String path) throws Exception {
		if (!assets.containsKey(path)) {
			try (java.io.InputStream in = Island.game.getAssets().open(path)) {
				assets.put(path, android.graphics.BitmapFactory.decodeStream(in));
			}
		}
		return assets.get(path);
	}

	private static void paintScene(Canvas c, int w, int h) throws Exception {
		Method getBitmap = BitmapTexture.class.getDeclaredMethod("getBitmap");
		getBitmap.setAccessible(true);
		List<SpriteHolder> holders = new ArrayList<SpriteHolder>(Scene.getHolders());
		Collections.sort(holders, (a, b) -> a.getZindex() != b.getZindex() ? Integer.compare(a.getZindex(), b.getZindex()) : Integer.compare(a.getZpriority(), b.getZpriority()));
		float sx = (float) w / Engine.viewport.width, sy = (float) h / Engine.viewport.height;
		for (SpriteHolder holder : holders) {
			if (!holder.isVisible() || !(holder.sprite instanceof BitmapTexture)) continue;
			Bitmap b = holder.sprite instanceof AssetTexture ? asset(((AssetTexture) holder.sprite).getAssetPath()) : (Bitmap) getBitmap.invoke(holder.sprite);
			if (b == null || b.isRecycled()) continue;
			float speed = holder.getLayer() == null ? 1.0f : holder.getLayer().getMoveSpeed();
			int x = holder.getX() + (int) (Engine.viewport.x * speed), y = holder.getY() + (int) (Engine.viewport.y * speed);
			Rect src = new Rect(0, 0, Math.min(b.getWidth(), holder.sprite.getWidth()), Math.min(b.getHeight(), holder.sprite.getHeight()));
			Rect dst = new Rect((int) (x * sx), (int) (y * sy), (int) ((x + src.width() * holder.scaleX) * sx), (int) ((y + src.height() * holder.scaleY) * sy));
			c.drawBitmap(b, src, dst, null);
		}
	}
}
