/*
 * Stores favorite Content entries in a local SQLite table through a process-wide singleton that
 * init must create before getInstance is used. Adding copies a content's guid, name, description,
 * image URL, first isHD and channel_number property values and the current time into one row;
 * reading rebuilds Content objects from those columns, oldest addition first. Every operation
 * opens the database, does its work and closes it again, and each public instance method is
 * synchronized.
 */
package com.app.feddms.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.drarito.api.data.Content;
import com.drarito.api.data.Content.Property;
import com.drarito.api.data.Content.Property.PropertyItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FavoriteDatabase extends SQLiteOpenHelper {

	private static String tag = "FavoriteSQL";
	/**
	 * Set once by init; every instance method reaches the database through this field rather than
	 * through the receiver.
	 */
	private static FavoriteDatabase instance;

	public FavoriteDatabase(Context context) {
		super(context, "favorite.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _ID holds the content guid, so a guid has at most one row; _TIME is the insertion
		// timestamp that getAllFavorites sorts by.
		db.execSQL("CREATE TABLE favorite"
				+ "(_ID CHAR PRIMARY KEY NOT NULL, "
				+ "_NAME CHAR, "
				+ "_DESCRIPTION CHAR,"
				+ "_IMAGEURL CHAR,"
				+ "_ISHD CHAR,"
				+ "_CHANNEL_NUMBER CHAR,"
				+ "_TIME LONG)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	
	/**
	 * Only the first call creates the helper; later calls with other contexts are ignored.
	 */
	public static void init(Context context){
		if(context == null)
			throw new NullPointerException();
		
		if(instance == null)
			instance = new FavoriteDatabase(context);
	}
	
	/**
	 * Throws NullPointerException if init has not run yet.
	 */
	public static FavoriteDatabase getInstance(){
		if(instance == null)
			throw new NullPointerException();
		
		return instance;
	}
	
	public synchronized void addFavorite(Content content) {
		SQLiteDatabase db = instance.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("_ID", content.getGuid());
		values.put("_NAME", content.getName());
		values.put("_DESCRIPTION", content.getDescription());
		values.put("_IMAGEURL", content.getImageURL());
		
		// Any failure along the lookup chain, such as a missing key or an empty item list, is
		// swallowed and leaves the column NULL.
		try {
			values.put("_ISHD", content.getPropertyMap().get("isHD").getPropertyItemList().get(0).getValue());
		} catch (Exception e) {
		}
		
		try {
			values.put("_CHANNEL_NUMBER", content.getPropertyMap().get("channel_number").getPropertyItemList().get(0).getValue());
		} catch (Exception e) {
		}
		
		values.put("_TIME", System.currentTimeMillis());

		// insert reports a primary-key conflict by returning -1 instead of throwing, so re-adding
		// a stored guid keeps the first row and its original time.
		db.insert("favorite", null, values);
		db.close();
	}

	public synchronized void removeFavorite(Content content) {
		SQLiteDatabase db = instance.getWritableDatabase();

		String where = "_ID = ?";
		String[] whereArgs = { content.getGuid() };
		db.delete("favorite", where, whereArgs);
		db.close();
	}

	public synchronized boolean isFavorite(Content content) {

		SQLiteDatabase db = instance.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM favorite WHERE _ID = ?",
				new String[] { content.getGuid() });

		// The row contents are not read; a count above zero is enough.
		if (cursor != null && cursor.getCount() > 0) {

			cursor.close();
			db.close();
			return true;
		} else {

			if (cursor != null) {

				cursor.close();
			}

			db.close();
			return false;
		}
	}

	public synchronized List<Content> getAllFavorites() {

		SQLiteDatabase db = instance.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM favorite ORDER BY _TIME",
				null);
		List<Content> list = new ArrayList<Content>();
		Log.e("devlog", "getAllFavoriteChannel");
		
		if (cursor != null && cursor.getCount() > 0) {
			Log.e("devlog", "Favorite size:" + cursor.getCount());

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Content content = new Content();
				content.setGuid(cursor.getString(cursor.getColumnIndex("_ID")));
				content.setName(cursor.getString(cursor.getColumnIndex("_NAME")));
				content.setDescription(cursor.getString(cursor.getColumnIndex("_DESCRIPTION")));
				content.setImageURL(cursor.getString(cursor.getColumnIndex("_IMAGEURL")));
				// Both properties are rebuilt as single-item lists even when the stored value is
				// NULL, so readers find an item whose value is null rather than a missing key.
				HashMap<String, Property> propertyMap = new HashMap<String, Property>();
				Property hdProperty = new Property();
				List<PropertyItem> hdItems = new ArrayList<PropertyItem>();
				PropertyItem hdItem = new PropertyItem();
				hdItem.setValue(cursor.getString(cursor.getColumnIndex("_ISHD")));
				hdItems.add(hdItem);
				hdProperty.setPropertyItemList(hdItems);
				propertyMap.put("isHD", hdProperty);
				Property numberProperty = new Property();
				List<PropertyItem> channelItems = new ArrayList<PropertyItem>();
				PropertyItem numberItem = new PropertyItem();
				numberItem.setValue(cursor.getString(cursor.getColumnIndex("_CHANNEL_NUMBER")));
				channelItems.add(numberItem);
				numberProperty.setPropertyItemList(channelItems);
				propertyMap.put("channel_number", numberProperty);
				
				content.setPropertyMap(propertyMap);
				list.add(content);

				cursor.moveToNext();
			}

			cursor.close();
		} else {

			if (cursor != null) {

				cursor.close();
			}
		}

		db.close();
		return list;
	}
}
