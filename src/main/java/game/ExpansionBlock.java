/*
 * Models one 8-by-8-tile block of buyable land and the sign sprite that offers it. A block derives
 * its isometric pixel position from its block coordinates, shows its sign only while
 * isAvailableToUnlock holds, and on a sign click opens the purchase screen or a level error.
 * Unlocking executes the block's ExpansionDefinition, expands the grid and rechecks every block's
 * sign. The cash price comes from a table indexed by expansions already executed, and the diamond
 * price from a stored offset that diamond purchases raise and cash purchases lower.
 */
package game;

import com.soldarix.cia2basis.R;

import common.F;

import definitions.ExpansionDefinition;

import drawables.Image;

import engine.Constants;
import engine.GameActivity;
import engine.IsometricShape;
import engine.Tile;

import gui.BuyLand;
import gui.ErrorMessage;

import java.util.ArrayList;

import managers.ApiManager;
import managers.ObjectManager;
import managers.XpManager;

import objects.SpriteHolder;
import objects.StaticUnit;
import objects.TreasureChest;

public class ExpansionBlock extends IsometricShape {

	public static final String DB_PROPERTY_CASH_PER_HOUR = "getHourlyCashProfitFromCache";
	public static final String DB_PROPERTY_AMOUNT_UNLOCKED_WITH_CASH = "amountOfExpansionsUnlockedWithCash";
	public static final String DB_PROPERTY_AMOUNT_UNLOCKED_WITH_DIAMONDS = "amountOfExpansionsUnlockedWithDiamonds";
	public static final int TILES_X = 8;
	public static final int TILES_Y = 8;
	public static final int WIDTH = IsometricShape.TILE_WIDTH * TILES_X;
	public static final int HEIGHT = IsometricShape.TILE_HEIGHT * TILES_Y;
	public static final int FIRST_LEVEL_TO_BUY_EXPANSIONS = 6;
	
	/**
	 * Lowest unlock level among objects whose surface is water; computed by the first constructed
	 * block and shared by all.
	 */
	private static Integer firstLevelWithWaterObject = null;

	private static final String IMAGE = "images/buy_land.png";
	private SpriteHolder sign;
	
	private int coordX = 0;
	private int coordY = 0;
	
	private static int getPixelCoordX(int coordX, int coordY){
		// Isometric projection: x grows with coordX and shrinks with coordY, y grows with both;
		// block (0,0) lands at x = 1600 - WIDTH/2, y = -200, and block (1,0) sits WIDTH/2 right
		// and HEIGHT/2 below it.
		return ((coordX - coordY) * WIDTH / 2 ) + 1600 - WIDTH / 2;
	}
	
	private static int getPixelCoordY(int coordX, int coordY){
		return ((coordX + coordY) * HEIGHT / 2) - 200;
	}
	
	private boolean unlocked;

	protected ExpansionBlock(int coordX, int coordY) {
		super(getPixelCoordX(coordX, coordY), getPixelCoordY(coordX, coordY), TILES_X, TILES_Y);
		this.coordX = coordX;
		this.coordY = coordY;
		// Tile indices of the block's centre tile, used for the sign's z-index; block (1,2) gives
		// tile (12,20).
		int tile_coord_x = coordX*TILES_X + TILES_X / 2;
		int tile_coord_y = coordY*TILES_Y + TILES_Y / 2;
		
		if(firstLevelWithWaterObject == null){
			ArrayList<String> keys = Game.dcm.getKeysWithPropertyAndValue("surface","water");
			for(String key:keys){
				int level = ObjectManager.getUnlockLevel(key);
				if(firstLevelWithWaterObject == null || firstLevelWithWaterObject > level){
					firstLevelWithWaterObject = level;
				}
			}
		}

		this.sign = new SpriteHolder();
		this.sign.setSprite(Image.fromCache(IMAGE));		
		// Centres the sign horizontally on the block and puts its bottom edge at the block's
		// vertical middle.
		this.sign.setLocation(this.getLeftCorner().x+(WIDTH-this.sign.getWidth())/2,this.getTopCorner().y + HEIGHT / 2 - this.sign.getHeight());
		this.sign.setVisible(isAvailableToUnlock());
		this.sign.setZindex(StaticUnit.getZindex(tile_coord_x, tile_coord_y, 1, 1));
		
		unlocked = new ExpansionDefinition(coordX, coordY).isAlreadyExecuted();
	}
	
	public int getCoordX(){
		return this.coordX;
	}
	
	public int getCoordY(){
		return this.coordY;
	}
	
	public boolean isSignVisible(){
		return this.sign != null && this.sign.isVisible();
	}
	
	public boolean checkClick(int viewport_x, int viewport_y){
		boolean returnValue = false;
		
		// The click counts as handled whenever it hits a visible sign, even if only a level error
		// is shown; the water-level check comes before the general level check.
		if(this.sign.isVisible() && this.sign.getNonScaledBounds().contains(viewport_x, viewport_y)){
			if(this.isWaterExpansion() && XpManager.getCurrentLevel() < firstLevelWithWaterObject){
				ErrorMessage.show(Game.string(R.string.unlocked_at, firstLevelWithWaterObject));
			} else {
				if(XpManager.getCurrentLevel() < FIRST_LEVEL_TO_BUY_EXPANSIONS){
					ErrorMessage.show(Game.string(R.string.unlocked_at, FIRST_LEVEL_TO_BUY_EXPANSIONS));
				} else {
					BuyLand.open(this);
				}
			}
			returnValue = true;
		}
		
		return returnValue;
	}
	
	private int getNumberOfInvalidTiles(){
		int inValidTiles = 0;
		for(int x = coordX*TILES_X; x < (coordX+1)*TILES_X; x++){
			for(int y = coordY*TILES_Y; y < (coordY+1)*TILES_Y; y++){
				// GRID_TILETYPES is indexed row first, so y comes before x; -1 marks an invalid
				// tile.
				if(Game.GRID_TILETYPES[y][x] == -1) inValidTiles++;
			}
		}
		return inValidTiles;
	}
	
	
	private boolean isWaterExpansion(){
		int water=0;
		int land=0;
		ArrayList<Tile> tiles = getTiles();
				
		for(Tile tile:tiles){
			if(tile != null && (tile.getType() == Constants.TileType.LAND ||
					tile.getType() == Constants.TileType.CITY ||
					tile.getType() == Constants.TileType.AIRPORT ) ){
				land ++;
			}
			
			if(tile != null && tile.getType() == Constants.TileType.WATER){
				water ++;
			}
		}
		
		// A block counts as water only with no land, city or airport tile and at least four water
		// tiles.
		return land <= 0 && water >= 4;
	}
	
	public ArrayList<Tile> getTiles(){
		ArrayList<Tile> tiles = new ArrayList<Tile>();
		for(int x = coordX*TILES_X; x < (coordX+1)*TILES_X; x++){
			for(int y = coordY*TILES_Y; y < (coordY+1)*TILES_Y; y++){
				Tile tile = Game.grid.getTile(x, y);
				if(tile != null){
					tiles.add(tile);
				}
			}
		}
		return tiles;
	}
	
	public boolean isUnlocked(){
		return unlocked;
	}
	
	public boolean hasEnoughValidTiles(){
		// The limit is 48 of 64 tiles, so 48 invalid tiles still qualify and 49 do not.
		return getNumberOfInvalidTiles() <= TILES_X * TILES_Y * 0.75;
	}
	
	/**
	 * Conditions short-circuit in order, so neighbours are queried only when all earlier checks
	 * pass. The pixel bounds may overhang the background by two tiles per side. A right neighbour
	 * is checked only while coordX is below 11, a lower one only while coordY is below 10.
	 */
	public boolean isAvailableToUnlock(){
		// check for correct conditions and availability of other game items
		return
		// this expansion must be locked for the game
		!(new ExpansionDefinition(coordX, coordY).isAlreadyExecuted())  
		// this expansion must lie within the background bounds
		&& ExpansionBlock.getPixelCoordX(coordX, coordY) >= - TILE_WIDTH * 2
		&& ExpansionBlock.getPixelCoordX(coordX, coordY) + WIDTH <= Game.getBackgroundTotalWidth() + TILE_WIDTH * 2 
		&& ExpansionBlock.getPixelCoordY(coordX, coordY) >= - TILE_HEIGHT * 2
		&& ExpansionBlock.getPixelCoordY(coordX, coordY) + HEIGHT <= Game.getBackgroundTotalHeight() + TILE_HEIGHT * 2
		// water expansions require the level of the first water object
		&& (!isWaterExpansion() || XpManager.getCurrentLevel() >= firstLevelWithWaterObject)
		// at most 75% of the tiles may be invalid
		&& hasEnoughValidTiles()
		// player can only see the sign to buy land if there is an unlocked neighboring expansion
		&& (
				(coordX > 0 && new ExpansionDefinition(coordX-1, coordY).isAlreadyExecuted())
				|| (coordX < Math.ceil(12.0)-1 && new ExpansionDefinition(coordX+1, coordY).isAlreadyExecuted())
				|| (coordY > 0 && new ExpansionDefinition(coordX, coordY-1).isAlreadyExecuted())
				|| (coordY < Math.ceil(11.0)-1 && new ExpansionDefinition(coordX, coordY+1).isAlreadyExecuted())
				);
	}
	
	private int amountUnlockedWithDiamonds(){
		return F.toInt(Game.dcm.getGameStateProperty(DB_PROPERTY_AMOUNT_UNLOCKED_WITH_DIAMONDS),0);
	}
	
	private int amountUnlockedWithCash(){
		return F.toInt(Game.dcm.getGameStateProperty(DB_PROPERTY_AMOUNT_UNLOCKED_WITH_CASH), 0);
	}	
	
	public boolean unlockWithDiamonds(){
		boolean returnValue = false;
		if(this.unlock()){
			// The counter is stored as a string and raised only when unlock reports that the
			// definition executed.
			Game.dcm.setGameStateProperty(DB_PROPERTY_AMOUNT_UNLOCKED_WITH_DIAMONDS, new StringBuilder().append(this.amountUnlockedWithDiamonds() + 1).toString());
			returnValue = true;
		}
		return returnValue;
	}
	
	public boolean unlockWithCash(){
		boolean returnValue = false;
		if(this.unlock()){
			Game.dcm.setGameStateProperty(DB_PROPERTY_AMOUNT_UNLOCKED_WITH_CASH, new StringBuilder().append(this.amountUnlockedWithCash() + 1).toString());
			returnValue = true;
		}
		return returnValue;
	}

	private boolean unlock() {
		boolean returnValue = false;
		
		// Every step runs whenever the block is available, even if execute returns false; clearing
		// the profit cache first makes the next base cash cost recompute it, and checkSigns runs
		// because this unlock can satisfy a neighbour's adjacency rule.
		if(this.isAvailableToUnlock()){
			ExpansionBlock.clearHourlyCashProfitFromCache();
			returnValue = new ExpansionDefinition(coordX, coordY).execute();
			Game.grid.expand();
			this.unlocked = true;
			this.sign.setVisible(false);
			ExpansionBlock.checkSigns();
			TreasureChest.addTreasureChestsToTheIsland();
		}
		return returnValue;
	}

	public static void checkSigns(){
		for(ExpansionBlock block:Grid.getBlocks()){
			block.sign.setVisible(block.isAvailableToUnlock());
		}
	}
	
	private static void clearHourlyCashProfitFromCache(){
		Game.dcm.setGameStateProperty(DB_PROPERTY_CASH_PER_HOUR,0);
	}
	
	private static long getHourlyCashProfitFromCache(){
		// we expect this function to init the db value
		long profitPerHour = F.toLong(Game.dcm.getGameStateProperty(DB_PROPERTY_CASH_PER_HOUR),0);
		// 0 means no cached value, so a real profit of 0 or less is recomputed on every call.
		if(profitPerHour <= 0) {
			profitPerHour = GameState.getHourlyCashProfit();
			Game.dcm.setGameStateProperty(DB_PROPERTY_CASH_PER_HOUR,profitPerHour);
		}
		return profitPerHour;
	}
	
	public static long getBaseCostCash(){
		long profitPerHour = getHourlyCashProfitFromCache();
		if(profitPerHour < 100000)
			profitPerHour = 100000;
		
		// Profit 100000 with 3 expansions executed gives factor 1.4 + 3 × 0.21 = 2.03, so about
		// 203000.
		float factor = 1.4f;
		for(int i = 0; i < ExpansionDefinition.expansionsExecuted(); i++){
			factor += 0.21f;
		}
		
		return (long) (profitPerHour * factor);
	}
	
	public long getCostCash(){
		long returnValue = 0;
		
		int[] cost = new int[]{					
				50000, 			// expansion 0
				75000, 
				100000, 
				150000, 
				250000, 
				500000, 		// expansion 5
				750000, 
				1000000, 
				1500000, 
				2000000, 
				3000000, 		// expansion 10
				5000000, 
				7500000, 
				10000000,
				15000000, 
				20000000, 
				25000000, 
				30000000, 
				35000000, 
				40000000, 
				45000000,		// expansion 20
				50000000,
				55000000, 
				60000000, 
				65000000, 
				70000000, 
				75000000, 
				80000000, 
				85000000, 
				90000000, 
				100000000,			// expansion 30
				110000000, 
				120000000, 
				130000000, 
				140000000, 
				150000000, 
				160000000, 
				170000000, 
				180000000, 
				190000000, 
				200000000,			// expansion 40
				250000000, 
				300000000,
				350000000,
		};
		
		// The table holds 44 prices; once 44 expansions have been executed, the cash cost is 0.
		if(ExpansionDefinition.expansionsExecuted() >= cost.length ){
			returnValue = 0;
		} else {
			int result = cost[ExpansionDefinition.expansionsExecuted()];
			// reduce the price when a lot of tiles are invalid
			int invalid = getNumberOfInvalidTiles();
			if(invalid > 0){
				int tiles = TILES_X * TILES_Y;
				int valid = tiles - invalid;
				// The price scales by the valid share in whole percent: 16 invalid tiles leave 48
				// of 64, that is 75 percent, so 1000000 becomes 750000. The long cast keeps result
				// times 100 from overflowing int.
				int potentialForBuying = (int)(valid * 100 / tiles);
				result = (int) ((long) result * potentialForBuying / 100);
			}
			
			// check for current sale
			if(ApiManager.isExpansionSale()){
				result = (int) Math.ceil(result / 2);
			}
			
			returnValue = result;
		}
		return returnValue;
	}
	
	public static void boughtWithCash(){
		// A cash purchase lowers the shared offset by one, down to 0, while a diamond purchase
		// raises it.
		long cashCostOffset = F.toLong(GameActivity.dcm.getGameStateProperty("expansionCostOffset",null),0);
		cashCostOffset--;
		if(cashCostOffset < 0)
			cashCostOffset = 0;
		GameActivity.dcm.setGameStateProperty("expansionCostOffset",cashCostOffset);
	}
	
	public static void boughtWithDiamonds(){
		long cashCostOffset = F.toLong(GameActivity.dcm.getGameStateProperty("expansionCostOffset",null),0);
		cashCostOffset++;
		GameActivity.dcm.setGameStateProperty("expansionCostOffset",cashCostOffset);
	}
	
	public long getCostDiamonds(){
		long returnValue = 0;
		long offset = F.toLong(GameActivity.dcm.getGameStateProperty("expansionCostOffset",null),0);
		if(offset < 0)
			offset = 0;
		
		// Base 250 plus 50 per offset step: offset 3 gives 400 diamonds.
		returnValue = 250;
		returnValue += 50 * offset;
		
		return returnValue;
	}
}
