/*
 * Persists game data in SQLite tables wrapped by DataCollection objects, plus a definitions
 * collection loaded from an asset properties file. init must run first: it stores the static
 * context, creates each table and assigns the protected fields that the other methods read. Some
 * methods, such as getObjects or savePricePoints, dereference their field without a null check,
 * while saveObject and the game-state and API getters tolerate a null field. Game state and API
 * data are property/value rows, and getObjectProperty layers API overrides over definitions. Price
 * points come from the pricepoints table, which savePricePoints fills, or from a default asset
 * file.
 */
package managers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.StrictMode;

import common.F;

import data.DataCollection;
import data.DataCollection.Record;
import data.Database;

import engine.PricePoint;
import engine.SSActivity;

import interfaces.Buildable;

import items.Item;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class DataCollectionManager
{
	/**
	 * This is static so that getContext works without an instance; it holds null until init runs,
	 * and getDefaultPricePoints depends on it.
	 */
	private static Context context;
	
	public static Context getContext()
	{
		return context;
	}
	
	public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}
	
	public void init(Context _context)
	{
		String createQuery=null;
		context=_context;
		
		// Disk reads and writes are permitted on the calling thread while the tables are set up,
		// and the previous policy is put back after the block.
		StrictMode.ThreadPolicy oldThreadPolicy=StrictMode.getThreadPolicy();
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(oldThreadPolicy).permitDiskWrites().permitDiskReads().build());
		{
            // The purchases table is dropped on every init; purchase rows are kept only in
            // purchases_extended.
            Database.instance.exec("DROP TABLE IF EXISTS purchases");
            
			createQuery="CREATE TABLE IF NOT EXISTS purchases_extended\t\t\n"+
						"(\t\t\t\t\t\t\t\t\t\t\n"+
						"\t  id INTEGER PRIMARY KEY\t\t\t\t\n"+
						"\t, sku TEXT\t\t\t\t\t\t\t\t\n"+
						"\t, orderId BLOB\t\t\t\t\t\t\t\n"+
						"\t, purchaseData BLOB\t\t\t\t\t\t\n"+
						"\t, signature BLOB\t\t\t\t\t\t\n"+						
						"\t, unixTimestamp TEXT\t\t\t\t\t\n"+
						"\t, cash TEXT\t\t\t\t\t\t\t\t\n"+
						"\t, gold TEXT\t\t\t\t\t\t\t\t\n"+
						"\t, diamonds TEXT\t\t\t\t\t\t\t\n"+
						"\t, cashSpent TEXT\t\t\t\t\t\t\n"+
						"\t, goldSpent TEXT\t\t\t\t\t\t\n"+
						"\t, diamondsSpent TEXT\t\t\t\t\t\n"+
						"\t, sessions TEXT\t\t\t\t\t\t\t\n"+
						")";
			// Each fromSqLite call takes the table name, its key column and the create statement;
			// the tab and newline padding in the SQL is only whitespace.
			purchased=DataCollection.fromSqLite("purchases_extended", "id", createQuery);

			createQuery="CREATE TABLE IF NOT EXISTS objects\t\t\t\n"+
						"(\t\t\t\t\t\t\t\t\t\t\n"+
						"\t  id INTEGER PRIMARY KEY\t\t\t\t\n"+
						"\t, key TEXT\t\t\t\t\t\t\t\t\n"+
						"\t, state TEXT\t\t\t\t\t\t\t\n"+
						"\t, constructionTimeStamp TEXT\t\t\t\n"+
						"\t, upgradeTimeStamp TEXT\t\t\t\t\t\n"+
						"\t, demolishTimeStamp TEXT\t\t\t\t\n"+
						"\t, profitTimeStamp TEXT\t\t\t\t\t\n"+
						"\t, currentLevel TEXT\t\t\t\t\t\t\n"+
						"\t, currentTenants TEXT\t\t\t\t\t\n"+
						"\t, currentEmployees TEXT\t\t\t\t\t\n"+
						"\t, powerConsumption TEXT\t\t\t\t\t\n"+
						"\t, blockSize TEXT\t\t\t\t\t\t\n"+
						"\t, mirrored TEXT\t\t\t\t\t\t\t\n"+
						"\t, gridX TEXT\t\t\t\t\t\t\t\n"+
						"\t, gridY TEXT\t\t\t\t\t\t\t\n"+
						")";
			objects=DataCollection.fromSqLite("objects", "id", createQuery);

			createQuery="CREATE TABLE IF NOT EXISTS gamestate\t\t\n"+
						"(\t\t\t\t\t\t\t\t\t\t\n"+
						"\t  property TEXT\t\t\t\t\t\t\t\n"+
						"\t, value TEXT\t\t\t\t\t\t\t\n"+
						")";
			// gamestate and apidata are keyed by the text property column, not by an integer id,
			// so a property name serves directly as the record id.
			gamestate=DataCollection.fromSqLite("gamestate", "property", createQuery);

			createQuery="CREATE TABLE IF NOT EXISTS apidata\t\t\t\n"+
						"(\t\t\t\t\t\t\t\t\t\t\n"+
						"\t  property TEXT\t\t\t\t\t\t\t\n"+
						"\t, value TEXT\t\t\t\t\t\t\t\n"+
						")";
			apidata=DataCollection.fromSqLite("apidata", "property", createQuery);

			createQuery="CREATE TABLE IF NOT EXISTS items\t\t\t\n"+
						"(\t\t\t\t\t\t\t\t\t\t\n"+
						"\t  id INTEGER PRIMARY KEY\t\t\t\t\n"+
						"\t, key TEXT\t\t\t\t\t\t\t\t\n"+
						"\t, parameters TEXT\t\t\t\t\t\t\n"+
						")";
			itemsInInventory=DataCollection.fromSqLite("items", "id", createQuery);

			createQuery="CREATE TABLE IF NOT EXISTS items_received\t\n"+
						"(\t\t\t\t\t\t\t\t\t\t\n"+
						"\t  id INTEGER PRIMARY KEY\t\t\t\t\n"+
						"\t, key TEXT\t\t\t\t\t\t\t\t\n"+
						"\t, parameters TEXT\t\t\t\t\t\t\n"+
						")";
			itemsReceived=DataCollection.fromSqLite("items_received", "id", createQuery);
			
			createQuery="CREATE TABLE IF NOT EXISTS pricepoints\t\t\n"+
						"(\t\t\t\t\t\t\t\t\t\t\n"+
						"\t  name TEXT PRIMARY KEY\t\t\t\t\t\n"+
						"\t, dollar TEXT\t\t\t\t\t\t\t\n"+
						"\t, euro TEXT\t\t\t\t\t\t\t\t\n"+
						"\t, amount_cash TEXT\t\t\t\t\t\t\n"+
						"\t, amount_gold TEXT\t\t\t\t\t\t\n"+
						"\t, amount_diamonds TEXT\t\t\t\t\t\n"+
						")";
			pricepoints=DataCollection.fromSqLite("pricepoints", "name", createQuery);
			
			createQuery="CREATE TABLE IF NOT EXISTS messages\t\t\n"+
					"(\t\t\t\t\t\t\t\t\t\t\n"+
					"\t  id INTEGER PRIMARY KEY\t\t\t\t\n"+
					"\t, friend_id TEXT\t\t\t\t\t\t\n"+
					"\t, friend_name TEXT\t\t\t\t\t\t\n"+
					"\t, message TEXT\t\t\t\t\t\t\t\n"+
					"\t, unread INTEGER DEFAULT 1\t\t\t\t\n"+
					")";
			messages=DataCollection.fromSqLite("messages", "id", createQuery);
			
			createQuery="CREATE TABLE IF NOT EXISTS gifts\t\t\t\n"+
					"(\t\t\t\t\t\t\t\t\t\t\n"+
					"\t  id INTEGER PRIMARY KEY\t\t\t\t\n"+
					"\t, friend_id TEXT\t\t\t\t\t\t\n"+
					"\t, friend_name TEXT\t\t\t\t\t\t\n"+
					"\t, gift TEXT\t\t\t\t\t\t\t\t\n"+
					")";						
			gifts=DataCollection.fromSqLite("gifts", "id", createQuery);

			// definitions is read from an asset properties file keyed by "key" rather than from
			// SQLite; getObjectProperty and the getKeysWith methods query it.
			definitions=DataCollection.fromPropertiesFile("files/objects.properties", "key");

			// The version is written only when no value is stored yet, so later inits keep the
			// version from the first run; this needs gamestate, which is assigned above.
			if(getGameStateProperty(GAME_VERSION_ON_FIRST_PLAY, null)==null)
				setGameStateProperty(GAME_VERSION_ON_FIRST_PLAY, SSActivity.getVersion());
		}    					    			    		
		StrictMode.setThreadPolicy(oldThreadPolicy);
	}
	    
	public void initData()
	{            
	}
	
	public DataCollection getApiData()
	{
		return apidata;
	}
	
	public void truncateAllData()
	{
		// Truncates every collection returned by DataCollection.getAll; when that returns null,
		// nothing happens.
		ArrayList<DataCollection> tables=DataCollection.getAll();
		
		if(tables!=null)
			for(DataCollection table : tables)
				table.truncateData();
	}

	/**
	 * These are assigned by init and are null before it runs.
	 */
	protected DataCollection purchased, objects, itemsInInventory, itemsReceived, gamestate, apidata, pricepoints, messages, gifts, definitions, defaultPricepoints;
	
	/**
	 * Builds a raw INSERT in which each non-null argument adds a column name and a value in the
	 * same step, which keeps the two lists aligned. For example, sku "x" and cash "100" with the
	 * rest null give the columns id,sku,cash,unixTimestamp. Text fields go through
	 * DataCollection.toSql, while currency and session values are inserted as given, and an empty
	 * currency string puts a null element in the values list.
	 */
	public void addPurchase(String sku, String orderId, String purchaseData, String signature, String cash, String gold, String diamonds, String cashSpent, String goldSpent, String diamondsSpent, String sessions)
	{
		ArrayList<String> keys=new ArrayList<String>();
		ArrayList<String> values=new ArrayList<String>();

		keys.add("id");
		values.add(String.valueOf(purchased.getNewId()));

		keys.add("sku");
		values.add(DataCollection.toSql(sku));

		if(orderId!=null)
		{
			keys.add("orderId");
			values.add(DataCollection.toSql(orderId));
		}
		
		if(purchaseData!=null)
		{
			keys.add("purchaseData");
			values.add(DataCollection.toSql(purchaseData));
		}
		
		if(signature!=null)
		{
			keys.add("signature");
			values.add(DataCollection.toSql(signature));
		}		

		if(cash!=null)
		{
			keys.add("cash");
			values.add("".equals(cash) ? null : cash);
		}
		
		if(gold!=null)
		{
			keys.add("gold");
			values.add("".equals(gold) ? null : gold);
		}

		if(diamonds!=null)
		{
			keys.add("diamonds");
			values.add("".equals(diamonds) ? null : diamonds);
		}

		if(cashSpent!=null)
		{
			keys.add("cashSpent");
			values.add("".equals(cashSpent) ? null : cashSpent);
		}
		
		if(goldSpent!=null)
		{
			keys.add("goldSpent");
			values.add("".equals(goldSpent) ? null : goldSpent);
		}

		if(diamondsSpent!=null)
		{
			keys.add("diamondsSpent");
			values.add("".equals(diamondsSpent) ? null : diamondsSpent);
		}

		if(sessions!=null)
		{
			keys.add("sessions");
			values.add(sessions+"");
		}
		
		keys.add("unixTimestamp");
		// The time is stored in whole seconds, so 5500 ms becomes "5".
		values.add(DataCollection.toSql((System.currentTimeMillis()/1000)+""));

		Database.instance.exec("INSERT INTO purchases_extended ("+F.toString(keys,",")+") VALUES ("+F.toString(values,",")+")");
		// The insert goes straight to Database.instance rather than through purchased, which is
		// why purchased.collectCache follows it.
		purchased.collectCache();		
		purchased.print();
	}
	
	public ArrayList<Record> getPurchases()
	{
		// Returns null before init instead of throwing; removePurchase has no such check on
		// purchased.
		return purchased==null ? null : purchased.getAllRecords();
	}
	
	public void removePurchase(String id)
	{
		if(id!=null)
			purchased.delete(id);
	}
	
	public void clearPurchases()
	{
		if(purchased!=null)
			purchased.truncateData();
	}	
	
	public ArrayList<Record> getObjects()
	{
		return objects.getAllRecords();
	}
	
	public int getObjectCount()
	{
		// The count comes from fetching all records, and the returned list is cleared after its
		// size is read.
		ArrayList<Record> all=objects.getAllRecords();
	    int count=all.size();
	    
	    all.clear();
	    
	    return count;
	}
	
	public boolean objectWithIdExists(int id)
	{
		return objects.recordWithIdExists(String.valueOf(id));
	}
	
	public int objectCount(String key)
	{
	    ArrayList<Record> all=objects.getAllRecordsWherePropertyIsValue("key", key);
	    int count=all.size();
	    all.clear();
	    return count;
	}
	
	public ArrayList<Item> getItemsInInventory()
	{
		ArrayList<Item> resultList=new ArrayList<Item>();
	    ArrayList<Record> listItemRecords=itemsInInventory.getAllRecords();
	    
	    for(Record itemRecord : listItemRecords)
	    {
	    	// The record id is parsed with Integer.valueOf, so a non-numeric id throws
	    	// NumberFormatException and aborts the whole listing.
	    	Integer id=Integer.valueOf(itemRecord.getId());
	    	String key=itemRecord.getValue("key");
	    	String parameters=itemRecord.getValue("parameters");
	    	Item item=Item.get(id, key, parameters);
	    	resultList.add(item);
	    }
	    
	    listItemRecords.clear();
	    
	    return resultList;
	}
	
	public ArrayList<Item> getItemsReceived()
	{
		ArrayList<Item> resultList=new ArrayList<Item>();
	    ArrayList<Record> listItemRecords=itemsReceived.getAllRecords();
	    
	    for(Record itemRecord : listItemRecords)
	    {
	    	Integer id=Integer.valueOf(itemRecord.getId());
	    	String key=itemRecord.getValue("key");
	    	String parameters=itemRecord.getValue("parameters");
	    	Item item=Item.get(id, key, parameters);
	    	resultList.add(item);
	    }
	    
	    listItemRecords.clear();
	    
	    return resultList;
	}		
	
	/**
	 * An item without an id is given the next id from itemsInInventory and written with update.
	 * The id is returned to the caller but not set on the item here.
	 */
	public Integer saveItem(Item item)
	{
		Record data=new Record();
		Integer id=item.getId();
		if(id==null)
			id=itemsInInventory.getNewId();
		data.setId("id", String.valueOf(id));
		data.setValue("key", item.getKey());
		data.setValue("parameters", item.getParametersAsString());
		itemsInInventory.update(data);
		
		return id;
	}

	/**
	 * Works like saveItem but on items_received, and returns nothing, so a generated id is not
	 * passed back.
	 */
	public void saveItemReceived(Item item)
	{
		Record data=new Record();
		Integer id=item.getId();
		if(id==null)
			id=itemsReceived.getNewId();
		data.setId("id", String.valueOf(id));
		data.setValue("key", item.getKey());
		data.setValue("parameters", item.getParametersAsString());
		itemsReceived.update(data);
	}	
	
	public void removeItem(Item item)
	{
		if(item.getId()!=null)
			itemsInInventory.delete(String.valueOf(item.getId()));
	}	
	
	public void saveObject(String id, HashMap<String,String> properties)
	{
		if(objects!=null)
		{
			Record data=new Record(id, properties);
			objects.update(data);
		}
	}
	
	public void saveObject(Buildable unit, HashMap<String,String> properties)
	{
		if(objects!=null)
		{
			Record data=new Record(String.valueOf(unit.getId()), properties);
			objects.update(data);
		}
	}
	
	public void removeObject(Buildable object)
	{
		if(objects!=null&&object.getId()!=null)
			objects.delete(String.valueOf(object.getId()));
	}
	
	public HashMap<String,String> getObjectProperties(Integer objectId)
	{
		// A null objectId gives an empty map; otherwise the result is whatever getDataById
		// returns.
		HashMap<String,String> result=new HashMap<String, String>();
		
		if(objectId!=null)
			result=objects.getDataById(String.valueOf(objectId));
		
		return result;
	}
		
	/**
	 * Ids are the values of keys ending in ".name", and those values are used as prefixes for the
	 * other keys. For example, "p1.name=small" makes the method read "small.dollar" and
	 * "small.cash_value". The table is cleared only when at least one id is found, so properties
	 * with no name entries leave the stored rows as they are, and a missing suffix key stores
	 * null.
	 */
	public void savePricePoints(Properties properties)
	{
		ArrayList<String> ids=new ArrayList<String>();
		
		for(Object arrayKey : properties.keySet())
		{
			String key=(String)arrayKey;
			if(key.endsWith(".name"))
				ids.add(properties.getProperty(key));
		}
		
		if(ids==null||ids.size()==0)
			return;
		
		pricepoints.truncateData();
		
		for(String id : ids)
		{
			Record data=new Record();
			data.setId("name", id);
			data.setValue("dollar", properties.getProperty(id+".dollar"));
			data.setValue("euro", properties.getProperty(id+".euro"));
			data.setValue("amount_cash", properties.getProperty(id+".cash_value"));
			data.setValue("amount_gold", properties.getProperty(id+".gold_value"));
			data.setValue("amount_diamonds", properties.getProperty(id+".diamonds_value"));
			pricepoints.update(id,data);
		}
		
		ids.clear();
	}	

	public ArrayList<PricePoint> getPricePoints()
	{
		ArrayList<PricePoint> result=new ArrayList<PricePoint>();
		ArrayList<Record> list=pricepoints.getAllRecords();
		
		for(Record r : list)
		{			
			PricePoint pp=new PricePoint();
			// The record id is the name column, the primary key of pricepoints.
			pp.name=r.getId();
			pp.cashAmount=F.toInt(r.getValue("amount_cash"),0);
			pp.goldAmount=F.toInt(r.getValue("amount_gold"),0);
			pp.diamondsAmount=F.toInt(r.getValue("amount_diamonds"),0);
			pp.dollarPrice=r.getValue("dollar");
			pp.euroPrice=r.getValue("euro");
			result.add(pp);
		}
		
		list.clear();
		return result;
	}
	
	/**
	 * Parses the asset file the same way as savePricePoints but returns the points without storing
	 * them. Any exception, such as a missing asset or a null context before init, is caught and
	 * passed to F.debug, and the points built so far are returned.
	 */
	public ArrayList<PricePoint> getDefaultPricePoints()
	{
		ArrayList<PricePoint> result=new ArrayList<PricePoint>();
		Properties properties=new Properties();
		try
		{
			ArrayList<String> ids=new ArrayList<String>();
			InputStream in=getContext().getAssets().open("files/default_pricepoints.txt");
			try
			{
				properties.load(in);
			}
			finally
			{
				// The finally block closes the stream even when load fails.
				in.close();
			}
			for(Object arrayKey : properties.keySet())
			{
				String key=(String)arrayKey;
				if(key.endsWith(".name"))
					ids.add(properties.getProperty(key));
			}
			
			for(String id : ids)
			{
				PricePoint pp=new PricePoint();
				pp.name=id;
				pp.cashAmount=F.toInt(properties.getProperty(id+".cash_value"),0);
				pp.goldAmount=F.toInt(properties.getProperty(id+".gold_value"),0);
				pp.diamondsAmount=F.toInt(properties.getProperty(id+".diamonds_value"),0);
				pp.dollarPrice=properties.getProperty(id+".dollar");
				pp.euroPrice=properties.getProperty(id+".euro");
				F.debug("DEFAULT IAP: "+pp.toString());
				result.add(pp);				
			}
			
		    return result;
		}
		catch(Exception e)
		{
			F.debug(e);
		}
		
		return result;
	}	
	
	public ArrayList<String> getKeysWithProperty(String property)
	{
		ArrayList<String> result=new ArrayList<String>();
		// Returns the "key" value of each definitions record whose property is not empty;
		// getKeysWithPropertyAndValue does the same for records whose property equals the given
		// value.
		ArrayList<Record> recordList=definitions.getAllRecordsWherePropertyIsNotEmpty(property);
		
		for(Record r : recordList)
			result.add(r.getValue("key"));
		
		recordList.clear();
		
		return result;
	}
	
	public ArrayList<String> getKeysWithPropertyAndValue(String property, String value)
	{
		ArrayList<String> result=new ArrayList<String>();
		ArrayList<Record> recordList=definitions.getAllRecordsWherePropertyIsValue(property, value);
		
		for(Record r : recordList)
			result.add(r.getValue("key"));

		recordList.clear();
		
		return result;		
	}
	
	public int getNewIdForNewObject()
	{
		return objects.getNewId();
	}
	
	public String getObjectProperty(String key, String property)
	{
		return getObjectProperty(key,property,"");
	}

	// an api override of the form property.<key>.<property> wins over the definitions file
	public String getObjectProperty(String key, String property, String defaultValue)
	{
		String result=null;
		
		if(apidata!=null)
		{
			result=null;
			String newKey=String.format("property.%s.%s",key,property);
			Record apiresult=apidata.getRecordById(newKey);
			if(apiresult!=null)
				result=apiresult.getValue("value");
	
			if(result!=null)
				defaultValue=result;
			else 
			{
				if(definitions!=null)
				{
					HashMap<String,String> data=definitions.getDataById(key);
					if(data!=null)
					{
						result=data.get(property);
						if(result!=null)
							defaultValue=result;
					}
				}
			}
		}
		
		return defaultValue;
	}
	
	/**
	 * This is the game-state key under which init records the version from the first run.
	 */
	public static String GAME_VERSION_ON_FIRST_PLAY="GameVersionOnFirstPlay";

	public void setApiProperty(String property, String value)
	{
		Record data=new Record();
		data.setId("property", property);
		data.setValue("value", value);
		apidata.update(data);
	}	

	/**
	 * Existing API rows are cleared before the new ones are written, and values containing "entry
	 * corrupt" are skipped. The caller's Properties object is emptied afterwards, so it can't be
	 * reused. A null argument leaves the table untouched.
	 */
	public void saveApiProperties(Properties properties)
	{
		if(properties==null)
			return;
		
		apidata.truncateData();
		for(Map.Entry<Object, Object> EntryList : properties.entrySet())
		{
			if(!EntryList.getValue().toString().contains("entry corrupt"))
				setApiProperty(EntryList.getKey().toString(),EntryList.getValue().toString());
		}
		properties.clear();				
	}	

	public String getApiProperty(String property)
	{
		return getApiProperty(property, null);
	}	
	
	public String getApiProperty(String property, String defaultValue)
	{	
		// Returns null rather than defaultValue before init; defaultValue is used only when no row
		// exists, and a row whose value is null yields null.
		if(apidata==null)
			return null;
		
		HashMap<String,String> data=apidata.getDataById(property);

		return data!=null ? data.get("value") : defaultValue;
	}
	
	public void setGameStateProperty(String property, Integer value)
	{
		// A null Integer goes through String.valueOf(Object) and is stored as the text "null", not
		// as a missing value; the Long overload behaves the same way.
		setGameStateProperty(property, String.valueOf(value));
	}
	
	public void setGameStateProperty(String property, Long value)
	{
		setGameStateProperty(property, String.valueOf(value));
	}	

	public void setGameStateProperty(String property, String value)
	{
		if(gamestate!=null)
		{
			Record data=new Record();
			data.setId("property", property);
			data.setValue("value", value);
			gamestate.update(data);
		}
	}
	
	public ArrayList<String> getGameStatePropertyAsArrayList(String property, String division)	
	{
		// division is a regular expression, so "|" must be escaped. A missing property splits the
		// "" default into a list holding one empty string.
		return F.toArrayList(getGameStateProperty(property,"").split(division));
	}
	
	public String getGameStateProperty(String property)
	{
		return getGameStateProperty(property, null);
	}

	public String getGameStateProperty(String property, String defaultValue)
	{
		if(gamestate!=null)
		{
			boolean found=false;
			String result=null;
			
			HashMap<String,String> data=gamestate.getDataById(property);
			
			if(data!=null)
				result=data.get("value");
			
			if(result!=null)	
				found=true;
	
			// defaultValue is returned both when no row exists and when the row's value is null.
			return found ? result : defaultValue;
		}
		else
			return defaultValue;
	}
}
