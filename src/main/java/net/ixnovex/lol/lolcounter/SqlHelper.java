/*
 * Stores champion names with their local icon file names in a single SQLite table. Each method
 * opens the database, does one statement or query and closes it again, so no connection stays open
 * between calls. Names use nocase collation, so lookups by name ignore ASCII case.
 */
package net.ixnovex.lol.lolcounter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Rows get an autoincrement id; version changes and resetDb drop and recreate the table, losing
 * all rows.
 */
public class SqlHelper extends SQLiteOpenHelper{
	
	// Database stuffs
	private static final String DATABASE_NAME = "champs.db";
	private static final int DATABASE_VERSION = 1;
	
	public static final String TABLE_CHAMPIONS = "champions";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_IMAGE = "image";
	public static final String COLUMN_ID = "id";
	
	// Database creation sql statement
	private static final String DATABASE_CREATE = "create table " + TABLE_CHAMPIONS + 
			"(" + COLUMN_ID + " integer primary key autoincrement, " + COLUMN_NAME + " text collate nocase not null, " + 
			COLUMN_IMAGE + " text not null)";

	public SqlHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	public void resetDb() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHAMPIONS);
		this.onCreate(db);
		db.close();
		
	}
	
	/**
	 * Inserts one row per call inside a transaction; it does not check for an existing name, so
	 * callers use isChampInDb to avoid duplicates.
	 */
	public void putChampion(String name, String image) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		String sql = "INSERT INTO " + TABLE_CHAMPIONS + "(" + 
				COLUMN_ID + ", " + 
				COLUMN_NAME + ", " + 
				COLUMN_IMAGE + ") VALUES (null, ?, ?)";
		
		SQLiteStatement statement = db.compileStatement(sql);
		try {
			statement.bindString(1, name);
			statement.bindString(2, image);		
			statement.execute();
			statement.clearBindings();
			db.setTransactionSuccessful();
		} finally {
			statement.close();
			db.endTransaction();
			db.close();
		}
	}
	
	// returns the champion's id, or 0 if not found or on error
	private int getChampsId(String name) {
		SQLiteDatabase db = this.getWritableDatabase();
		int ret = 0;
		Cursor c = null;
		String query;
		
		// Single quotes are doubled so the name can sit inside the quoted SQL literal, e.g. O'Neil
		// becomes O''Neil.
		name = name.replace("'", "''");
		try {
			query = "SELECT id FROM " + TABLE_CHAMPIONS + " WHERE name = '" + name + "'";
			c = db.rawQuery(query, null);
			if (c != null && c.moveToFirst())
			{
				     ret = c.getInt(c.getColumnIndex(COLUMN_ID));
			} 
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null && !c.isClosed())
				c.close();
		    
			if (db != null)
				db.close();
		}
		
		return ret;
	}
	
	/**
	 * Returns the stored image name for a champion, or "" when none matches or the query throws.
	 */
	public String getChampionIcon(String name) {
		SQLiteDatabase db = this.getWritableDatabase();
		String ret = "";
		Cursor c = null;
		String query;
		
		name = name.replace("'", "''");
		try {
			query = "SELECT image FROM " + TABLE_CHAMPIONS + " WHERE name = '" + name + "'";
			c = db.rawQuery(query, null);
			if (c != null && c.moveToFirst())
			{
			     ret = c.getString(c.getColumnIndex(COLUMN_IMAGE));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null && !c.isClosed())
				c.close();
		    
			if (db != null)
				db.close();
		}
		
		return ret;
	}
	
	/**
	 * Counts rows by walking the cursor; 0 on empty table or error.
	 */
	public int getChampsCount() {
		SQLiteDatabase db = this.getWritableDatabase();
		int ret = 0;
		Cursor c = null;
		String query;
		
		try {
			query = "SELECT * FROM " + TABLE_CHAMPIONS;
			c = db.rawQuery(query, null);
			if (c != null && c.moveToFirst())
			{
			      while (!c.isAfterLast()) {
			    	  ret++;
			    	  c.moveToNext();
			      }
			} 
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null && !c.isClosed())
				c.close();
		    
			if (db != null)
				db.close();
		}
		
		return ret;
	}
	
	// returns a map with the champion names under "names" and their image names under "images"
	public Map<String, ArrayList<String>> getAllChampsList() {
		SQLiteDatabase db = this.getWritableDatabase();
		Map<String, ArrayList<String>> ret = new HashMap<String, ArrayList<String>>();
		Cursor c = null;
		String query;
		
		try {
			query = "SELECT name, image FROM " + TABLE_CHAMPIONS;
			c = db.rawQuery(query, null);
			if (c != null && c.moveToFirst())
			{
				ArrayList<String> namesList = new ArrayList<String>();
				ArrayList<String> imagesList = new ArrayList<String>();
			    do {
			    	namesList.add(c.getString(c.getColumnIndex(COLUMN_NAME)));
			    	imagesList.add(c.getString(c.getColumnIndex(COLUMN_IMAGE)));
			    } while (c.moveToNext());
			    
			    ret.put("names", namesList);
			    ret.put("images", imagesList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null && !c.isClosed())
				c.close();
		    
			if (db != null)
				db.close();
		}
		
		return ret;
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHAMPIONS);
		this.onCreate(db);
		
	}
	
	/**
	 * The bound parameter needs no quote escaping, and limit 1 keeps the row count at 0 or 1.
	 */
	public boolean isChampInDb(String name) {
		SQLiteDatabase db = this.getWritableDatabase();
		int ret = 0;
		Cursor c = null;
		String query;
		
		try {
			query = "SELECT " + COLUMN_NAME + " FROM " + TABLE_CHAMPIONS + " WHERE name = ? limit 1";
			c = db.rawQuery(query, new String[] { name });

			if (c != null && c.moveToFirst())
			{
			      while (!c.isAfterLast()) {
			    	  ret++;
			    	  c.moveToNext();
			      }
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally {
			if (c != null && !c.isClosed())
				c.close();
		    
			if (db != null)
				db.close();
		}
		
		return ret > 0;
	}
}
