package game;

import android.widget.AbsListView;

import engine.IsometricShape;
import engine.Tile;
import interfaces.Buildable;
import managers.WindowManager;
import objects.Runway;

/** Player moves around the airport shared by the flight, production and diamond tests. */
public class Airside {
	/** A player past the tutorial who has closed every pop-up; waits until none comes back. */
	public static void settle() throws Exception {
		Island.finishTutorial();
		for (int i = 0; i < 20; i++) {
			WindowManager.closeAll();
			Island.wait(2500);
			if (!WindowManager.isAnyWindowVisible()) return;
		}
	}

	public static <T> T find(Class<T> type) {
		for (Buildable unit : GameState.getUnits()) if (type.isInstance(unit)) return type.cast(unit);
		return null;
	}

	/** A tap on the middle tile of a runway, where no other building stands in front. */
	public static void tapRunway(Runway runway) throws InterruptedException {
		Tile tile = Game.grid.getTile(runway.getGridX(), runway.getGridY() + runway.getBlocksSizeY() / 2);
		Island.tapScene(tile.getX() + IsometricShape.TILE_WIDTH / 2, tile.getY() + IsometricShape.TILE_HEIGHT / 2);
	}

	/** The list or grid (id "grid") of the open window */
	public static AbsListView list() {
		return (AbsListView) Island.game.getWindow().getDecorView().findViewById(com.soldarix.cia2basis.R.id.grid);
	}

	/** Taps the row at the position of the open window's list */
	public static void pick(int position) throws InterruptedException {
		AbsListView list = list();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		Island.wait(300);
	}
}
