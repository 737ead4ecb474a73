/*
 * Keeps one process-wide SQLite database behind static fields. initDB stores the context and
 * names, seeds the database file from a bundled asset of the same name, and opens it once through
 * a version-2 helper. Every insert, delete, update and select call then runs on the shared DB
 * field, so initDB must run before any of them. Argument strings are split on commas into arrays.
 * Query results are copied row by row into ContentValues that hold each column as a string,
 * returned either in an ArrayList or in an array whose unused slots are null.
 */
package com.dortevio.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class UtilDB {

	/**
	 * A non-null helper marks the database as already opened, and initDB then skips creating a new
	 * one.
	 */
	public static SQLiteOpenHelper DB_HELPER;
	/**
	 * The handle every data method uses; it stays null until the first initDB call.
	 */
	public static SQLiteDatabase DB;
	public static Context context;
	public static String DB_NAME;
	public static String PACKAGE_NAME;

	public static void initDB(Context ctx, String packageName, String dbName) {	
		
		context     = ctx;
		DB_NAME = dbName;
		PACKAGE_NAME  = packageName;
		
		// Any copy has to finish before SQLiteOpenHelper opens the file below; a file still
		// missing at that point is created empty by the helper.
		// The asset is copied to the path the helper opens whenever that file is missing or empty.
		File outfile = context.getDatabasePath(DB_NAME);
		File folder = outfile.getParentFile();
	
		// The copy is tried only when the parent folder exists or can be created; otherwise initDB
		// goes straight to opening the helper.
		if (folder.isDirectory() || folder.mkdirs()) {			
			
			InputStream is;
			
			// 기존에 DB가 있는지 있다면 복사할 필요가 없습니다. 
			if(outfile.length() <= 0)
			{
				AssetManager assetManager = context.getResources().getAssets();
				
				try {
					
					is = assetManager.open(DB_NAME, AssetManager.ACCESS_BUFFER);
					
					// The whole asset size is taken from available(), and a single read fills the
					// buffer.
					long filesize = is.available();
					
					byte[] tempdata = new byte[(int) filesize];
					
					is.read(tempdata);
					is.close();
					
					outfile.createNewFile();
					
					FileOutputStream fo = new FileOutputStream(outfile);
					fo.write(tempdata);

					fo.close();
					
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Later initDB calls overwrite the name fields but keep the already open DB, even if they
		// pass a different database name.
		if (DB_HELPER == null) {
			
			// Version 2 makes the helper call onUpgrade when the file's stored version is 1. A
			// file at version 0, such as a new empty one, goes to onCreate, which only logs, so it
			// gets no tables.
			DB_HELPER = new SQLiteOpenHelper(context,DB_NAME,null, 2)
			{
				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
				{
					Log.d("Test","onUpgrade");
					
					// Only the step from 1 to 2 is handled; any other version pair leaves the
					// schema as it is.
					if(oldVersion == 1 && newVersion == 2)
					{
						String sqlFavorite = "CREATE TABLE IF NOT EXISTS 'Favorite' ('favoriteSeq' INTEGER PRIMARY KEY  AUTOINCREMENT NOT NULL, 'favoriteName' VARCHAR NOT NULL)";
						String sqlFavoriteSite = "CREATE TABLE IF NOT EXISTS 'FavoriteSite' ('favoriteSiteSeq' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, 'siteSeq' INTEGER NOT NULL, 'camera' VARCHAR NOT NULL, 'favoriteSeq' INTEGER NOT NULL)";		
						String sqlMultipleSite = "CREATE TABLE IF NOT EXISTS 'MultipleSite' ('multipleSiteSeq' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, 'siteSeq' INTEGER NOT NULL, 'camera' VARCHAR NOT NULL )";		
						String sqlSearchSite = "CREATE TABLE IF NOT EXISTS 'SearchSite' ('searchSiteSeq' INTEGER PRIMARY KEY  AUTOINCREMENT NOT NULL  , 'siteSeq' INTEGER NOT NULL  , 'camera' VARCHAR)";		
							
						db.execSQL(sqlFavorite);
						db.execSQL(sqlFavoriteSite);
						db.execSQL(sqlMultipleSite);
						db.execSQL(sqlSearchSite);
						// Adds one to the camera value in every SingleSite row, once, as part of
						// this upgrade.
						db.execSQL("UPDATE SingleSite SET camera = camera+1");
					}
				}
				
				@Override
				public void onCreate(SQLiteDatabase db) 
				{
					Log.d("Test","onCreate");
				}
			};
			
			// Opening here runs onCreate or onUpgrade if they are needed, before any data call can
			// reach DB.
			DB = DB_HELPER.getWritableDatabase();
		}
	}
	
	public static void closeDB(Context ctx) {
		
		// DB must be non-null here, so closeDB needs an earlier initDB.
		if(DB.isOpen()) {
			DB.close();
		}
		// the next initDB opens it again
		DB_HELPER = null;
	}
	
	public static long insert (String table, ContentValues data) {
		
		// Returns the new row ID, or -1 when SQLiteDatabase reports an error.
		return DB.insert(table, "", data);
	}
	
	public static int delete(String table, String where, String whereArgs) {

		String[] args = null;
		
		// "a,b" becomes {"a","b"}, so a single argument cannot itself contain a comma.
		if (whereArgs != null)
			args = whereArgs.split(",");
			
		// Returns the number of rows deleted.
		return DB.delete(table, where , args );
	}
	
	public static int update(String table, ContentValues data, String where, String whereArgs) {
		
		String[] args = null;
		int num=0; //갱신된 행의 수, 실패하면 0
		
		if (whereArgs != null)
			args = whereArgs.split(",");
		
		// Any exception is swallowed, and the method then returns 0, the same as when no row
		// matched.
		try{
			num=DB.update(table, data, where , args );
		}catch(Exception e){
			
		}
		
		return num;
	}
	
	public static ArrayList<ContentValues> select(String tableName, String selectParam, String whereClause, String orderByClause){
		
		return select(tableName, selectParam, whereClause, null, null, null, orderByClause);
	}
	public static ArrayList<ContentValues> select(String tableName, String selectParam, String whereClause, String whereArgs, String orderByClause){
		
		return select(tableName, selectParam, whereClause, whereArgs, null, null, orderByClause);
	}
	/**
	 * A null selectParam selects all columns. No match and any exception both give an empty list,
	 * so callers cannot tell them apart.
	 */
	public static ArrayList<ContentValues> select(String tableName, String selectParam, String whereClause, String whereArgs, String groupBy, String having, String orderByClause){

		Cursor c;
		ArrayList<ContentValues> list = new ArrayList<ContentValues>();
		ContentValues values;
		String[] selection = null;
		String[] selectionArgs = null;
		
		int i = 0;
		
		if (selectParam != null)
			selection = selectParam.split(",");
		
		if (whereArgs != null)
			selectionArgs = whereArgs.split(",");
			
		try{
			c=DB.query(tableName, selection, whereClause, selectionArgs, groupBy, having, orderByClause);
			
			if (c.moveToFirst()) {
				
				do {
					
					values = new ContentValues();
					
					// Every column is read as a string, so numbers come back as text. A repeated
					// column name in the result overwrites the earlier value in the same
					// ContentValues.
					for (i = 0; i < c.getColumnCount(); i++)
						values.put(c.getColumnName(i), c.getString(i));
					
					list.add(values);
					
				} while (c.moveToNext());
			}

			c.close();
		}catch(Exception e){
			
		}
		
		return list;
		
		
	}
		
	/**
	 * Runs raw SQL whose ? placeholders take selectionArgs as given, with no comma splitting, and
	 * swallows exceptions like the table-based select.
	 */
	public static ArrayList<ContentValues> select(String query, String[] selectionArgs){

		Cursor c;
		ArrayList<ContentValues> list = new ArrayList<ContentValues>();
		ContentValues values;
		
		int i = 0;
		
		try{
			c = DB.rawQuery(query, selectionArgs);
			
			if (c.moveToFirst()) {
				
				do {
					
					values = new ContentValues();
					
					for (i = 0; i < c.getColumnCount(); i++)
						values.put(c.getColumnName(i), c.getString(i));
					
					list.add(values);
					
				} while (c.moveToNext());
			}

			c.close();
		}catch(Exception e){
			
		}
		
		return list;
	}
	
	public static ContentValues[] selectArray(String tableName, String selectParam, String whereClause, String orderByClause){
		
		return selectArray(tableName, selectParam, whereClause, null, null, null, orderByClause);
	}
	public static ContentValues[] selectArray(String tableName, String selectParam, String whereClause, String whereArgs, String orderByClause){
		
		return selectArray(tableName, selectParam, whereClause, whereArgs, null, null, orderByClause);
	}
	/**
	 * Returns a 32-slot array filled from index 0, longer when more rows match. Unused slots stay
	 * null, so callers find the end at the first null. Unlike select, exceptions reach the caller.
	 */
	public static ContentValues[] selectArray(String tableName, String selectParam, String whereClause, String whereArgs, String groupBy, String having, String orderByClause){

		Cursor c;
		ContentValues[] list = new ContentValues[32];
		ContentValues values;
		String[] selection = null;
		String[] selectionArgs = null;
		
		int i = 0;
		int j = 0;
			
		if (selectParam != null)
			selection = selectParam.split(",");
		
		if (whereArgs != null)
			selectionArgs = whereArgs.split(",");
		

			c=DB.query(tableName, selection, whereClause, selectionArgs, groupBy, having, orderByClause);
			
			if (c.moveToFirst()) {
				
				do {
					
					values = new ContentValues();
					
					for (i = 0; i < c.getColumnCount(); i++)
						values.put(c.getColumnName(i), c.getString(i));
					
					// When the array is full it doubles, so the 33rd row (j = 32) grows it to 64
					// slots.
					if (j == list.length)
						list = Arrays.copyOf(list, j * 2);
					list[j++] = values;
					
				} while (c.moveToNext());
			}

			c.close();
		
		
		return list;
		
		
	}
	
	/**
	 * Same array layout and growth as the table-based selectArray, but for raw SQL. Exceptions
	 * from the query reach the caller.
	 */
	public static ContentValues[] selectArray(String query, String[] selectionArgs){

		Cursor c;
		ContentValues[] list = new ContentValues[32];
		ContentValues values;

		int i = 0;
		int j = 0;
		
		
			c = DB.rawQuery(query, selectionArgs);
			
			if (c.moveToFirst()) {
				
				do {
					
					values = new ContentValues();
					
					for (i = 0; i < c.getColumnCount(); i++)
						values.put(c.getColumnName(i), c.getString(i));
					
					if (j == list.length)
						list = Arrays.copyOf(list, j * 2);
					list[j++] = values;
					
				} while (c.moveToNext());
			}

			c.close();
			
		
		return list;
	}
}
