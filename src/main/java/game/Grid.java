/*
 * Models a 96 by 88 tile isometric map divided into 8 by 8 expansion blocks, with each tile's
 * unlocked flag taken from the ExpansionDefinition of its block. The constructor only allocates
 * the array, so addTiles must run before any lookup, and expand re-reads the unlocked flags after
 * an expansion. Both the tile array and the block list are static, so every Grid instance and the
 * static helpers share the latest allocation. Tile lookup, bounds checks, click hit-testing and
 * occupancy counts all walk this shared array.
 */
package game;

import common.Point;
import common.Polygon;

import definitions.ExpansionDefinition;

import engine.Constants;
import engine.IsometricShape;
import engine.Tile;

import interfaces.Buildable;

import java.lang.reflect.Array;
import java.util.ArrayList;

public class Grid extends IsometricShape implements interfaces.Grid
{ 
	/**
	 * Indexed [x][y]: the first dimension has 96 columns and the second has 88 rows.
	 */
	private static engine.Tile[][] grid;
	/**
	 * Shared by all instances and only ever appended to; getBlock returns the first match in list
	 * order.
	 */
	private static ArrayList<ExpansionBlock> blocks = new ArrayList<ExpansionBlock>();
	
	public Grid(int tx, int ty)
	{
		// Shifts the shape left by half the pixel width of 88 tiles.
		super(tx - (TILE_WIDTH * 88 /2), ty, 96, 88);
		int[] size = { 96, 88 };
		grid = (engine.Tile[][]) Array.newInstance(engine.Tile.class, size);
		
	}
	
	public void addTiles() 
	{			
		for (int x = 0, xlen = grid.length; x < xlen; x++)
			for (int y = 0, ylen = grid[x].length; y < ylen; y++) 
			{
				// The tile's unlocked flag comes from its block; for example tile (19, 3) reads
				// the definition of block (2, 0).
				grid[x][y] = new Tile(x,y);
				int bX = getBlockCoordinate(x);
				int bY = getBlockCoordinate(y);
				ExpansionDefinition def = new ExpansionDefinition(bX, bY);				
				grid[x][y].setUnlocked(def.isAlreadyExecuted());
			}
			
		// Blocks are created from the row-major unlocked table, so the outer index becomes the
		// block's y and the inner index its x.
		for (int y = 0; y < ExpansionDefinition.unlocked.length; y++) 
			for (int x = 0; x < ExpansionDefinition.unlocked[y].length; x++) 
				blocks.add(new ExpansionBlock(x, y));
		
	}//end addTiles()
	
	public static ArrayList<ExpansionBlock> getBlocks()
	{
		return blocks;
	}
	
	public static ExpansionBlock getBlock(int x, int y)
	{
		for (ExpansionBlock block : blocks)
			if (block.getCoordX() == x && block.getCoordY() == y)
				return block;
		return null;
	}
	
	/**
	 * True as soon as any block reports the click; later blocks are not checked.
	 */
	public boolean checkClick(int x, int y)
	{
		for (ExpansionBlock block : blocks)
			if (block.checkClick(x,y))
				return true;
		return false;
	}
	
	// Index of the 8x8 expansion block containing the given tile coordinate
	private static int getBlockCoordinate(int x)
	{
		// Repeated subtraction gives x / 8 for non-negative input; for example 19 becomes 11, then
		// 3, giving 2. Any negative input returns 0.
		int coordinate = 0;

		while (x >= 8) 
		{
			x = x-8;
			coordinate = coordinate + 1;
		}
		
		return coordinate;
	}

	public int getWidth() 
	{
		return TILE_WIDTH * (96 + 88);
	}
	
	public int getHeight() 
	{
		return TILE_HEIGHT * (96 + 88);
	}
	
	/**
	 * Needs addTiles to have filled the array, because it calls setUnlocked on every existing
	 * tile.
	 */
	public void expand() 
	{
		for (int x = 0, xlen = grid.length; x < xlen; x++)
			for (int y = 0, ylen = grid[x].length; y < ylen; y++) 
			{
				int bX = getBlockCoordinate(x);
				int bY = getBlockCoordinate(y);
				ExpansionDefinition def = new ExpansionDefinition(bX, bY);				
				grid[x][y].setUnlocked(def.isAlreadyExecuted());
			}
	}

	/**
	 * Builds a fresh list on each call in column order (all y for x = 0, then x = 1 and so on), so
	 * callers may clear it without touching the grid.
	 */
	public ArrayList<Tile> getTiles() 
	{
		ArrayList<Tile> tiles = new ArrayList<Tile>();
		
		for (int x = 0, xlen = grid.length; x < xlen; x++)
			for (int y = 0, ylen = grid[x].length; y < ylen; y++)
				tiles.add(grid[x][y]);
		
		return tiles;
	}
	
	public static int getPercentageFreeSpace()
	{
		int tilecount = 0;
		int free = 0;
		
		for (int x = 0, xlen = grid.length; x < xlen; x++)
			for (int y = 0, ylen = grid[x].length; y < ylen; y++) 
			{
				if (grid[x][y] != null)
					if (grid[x][y].isUnlocked())
					{
						tilecount = tilecount + 1;
						if (grid[x][y].getObject() == null)				
							free = free + 1;
					}
			}
		
		// The result is truncated; for example 37 free tiles out of 120 unlocked tiles gives 3700
		// / 120 = 30.
		return free*100/tilecount;
	}
	
	public int getAmountOfTilesUsed()
	{
		int used = 0;
		// Counts tiles from Game.grid rather than from this instance; both read the same static
		// array.
		ArrayList<Tile> tiles = Game.grid.getTiles();
		for (Tile tile : tiles)
			if (tile != null && tile.isUnlocked() && tile.getType() != Constants.TileType.UNAVAILABLE)
				if (tile.getObject() != null)
					used++;
		tiles.clear();
		return used;
	}
	
	public int getAmountOfTilesUnused() 
	{
		int unused = 0;
		ArrayList<Tile> tiles = Game.grid.getTiles();
		for (Tile tile : tiles)
			if (tile != null && tile.isUnlocked() && tile.getType() != Constants.TileType.UNAVAILABLE)
				if (tile.getObject() == null)
					unused++;
		tiles.clear();
		return unused;
	}
	
	/**
	 * Only unlocked LAND tiles that have no object are counted.
	 */
	public int getAmountOfLandTilesUnlocked() 
	{
		int unused = 0;
		ArrayList<Tile> tiles = Game.grid.getTiles();
		for (Tile tile : tiles)
			if (tile != null && tile.isUnlocked() && tile.getType() == Constants.TileType.LAND)
				if (tile.getObject() == null)
					unused++;
		tiles.clear();
		return unused;
	}

	public int getTileCountX() 
	{
		return grid.length;
	}

	public int getTileCountY() 
	{
		return grid[0].length;
	}

	public engine.Tile getTile(int x, int y) 
	{
		if (x >= 0 && x < grid.length && y >= 0 && y < grid[x].length)
			return grid[x][y];
		else
			return null;
	}

	public boolean isOccupied(int x, int y) 
	{		
		engine.Tile tile = getTile(x,y);
		// A coordinate outside the array counts as occupied, so callers treat it as unbuildable.
		return tile == null || tile.getObject() != null;
	}

	public boolean isWithinBounds(int x, int y) 
	{
		return this.isWithinBounds(x, y, false);
	}

	public boolean isWithinBounds(int x, int y, boolean mayBuildOnLockedExpansion) 
	{
		// For example (20, 9) maps to block (2, 1), and the tile is accepted only if that block
		// exists and is unlocked, or if the caller allows locked blocks.
		int blockX = (int) Math.floor(x / 8);
		int blockY = (int) Math.floor(y / 8);
		
		ExpansionBlock block = getBlock(blockX, blockY);
		return block!=null && (mayBuildOnLockedExpansion || block.isUnlocked()) && 
			x >= 0 && x < 96 && 
			y >= 0 && y < 88;
	}
	
	/**
	 * The coordinates must lie inside the array, because getTile returns null otherwise and the
	 * corner calls would then fail.
	 */
	public boolean isUnavailable(int x, int y)
	{
		engine.Tile tile = getTile(x,y);
		// A tile is unavailable when any of its corners touches or crosses an edge of the
		// background image.
		return tile.getTopCorner().y <= 0 || tile.getBottomCorner().y >= Game.getBackgroundTotalHeight() || 
			tile.getLeftCorner().x <= 0 || tile.getRightCorner().x >= Game.getBackgroundTotalWidth();
	}

	public Buildable getClickedObject(Point mouse)
	{
		// A hit outside an unlocked block yields null even when that tile holds an object.
		Tile clicked = inside(mouse);
		if (clicked != null)
			return isWithinBounds(clicked.getCoordX(), clicked.getCoordY())  ?  clicked.getObject(): null;
		return null;
	}
	
	public engine.Tile inside(Point mouse) 
	{
		if (mouse != null)
		{
			for (int x = 0, xlen = grid.length; x < xlen; x++)
				for (int y = 0, ylen = grid[x].length; y < ylen; y++) 
				{
					engine.Tile tile = grid[x][y];
					
					// The cheap rectangle test filters tiles before the exact polygon test, and
					// the first tile in column order that passes both is returned.
					if (tile != null)
						if (mouse.x > tile.x && 
							mouse.y > tile.y && 
							mouse.x < tile.x + TILE_WIDTH && 
							mouse.y < tile.y + TILE_HEIGHT)
							{
								Polygon shape = tile.getShape();
								if (shape!=null)
							        if (shape.contains(mouse))
									return tile;
							}
			}
		}
		
		return null;
	}
}
