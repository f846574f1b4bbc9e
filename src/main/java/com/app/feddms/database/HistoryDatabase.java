/*
 * Keeps playback history in SQLite behind a singleton created by init: one table maps a content
 * guid to a position number, another maps a guid, item id and item URL to a play position. Save
 * methods insert and update methods change an existing row, so a caller needs the matching has
 * method to know which one applies. Each call opens and closes the database, and each public
 * instance method is synchronized.
 */
package com.app.feddms.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drarito.api.data.Content;
import com.drarito.api.data.ContentItem;

public class HistoryDatabase extends SQLiteOpenHelper {

	private static String tag = "HistorySQL";
	private static HistoryDatabase instance;

	public HistoryDatabase(final Context context) {
		super(context, "HistorySQL.db", null, 1);
	}

	@Override
	public void onCreate(final SQLiteDatabase db) {
		// One row per content guid, enforced by the primary key.
		db.execSQL("CREATE TABLE history_content_item_position"
				+ "(_ID CHAR PRIMARY KEY NOT NULL, "
				+ "CONTENT_ITEM_POSITION INTEGER "
				+ ")");

		// The item URL is stored in _DESCRIPTION, and the three-column key lets the same item id
		// hold separate positions for different URLs under one guid.
		db.execSQL("CREATE TABLE history_content_item_play_position"
				+ "(_ID CHAR, " 
				+ "_ITEM_ID CHAR, " 
				+ "_DESCRIPTION CHAR,"
				+ "_CONTENT_ITEM_PLAY_POSITION INTEGER, "
				+ "PRIMARY KEY (_ID,_ITEM_ID,_DESCRIPTION)" 
				+ ")");
	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion,
			final int newVersion) {
	}

	/**
	 * Only the first call creates the helper; the context is required, but those passed to later
	 * calls are ignored.
	 */
	public static void init(final Context context) {
		if (context == null) {
			throw new NullPointerException();
		}

		if (instance == null) {
			instance = new HistoryDatabase(context);
		}
	}

	/**
	 * Throws NullPointerException when called before init.
	 */
	public static HistoryDatabase getInstance() {
		if (instance == null) {
			throw new NullPointerException();
		}

		return instance;
	}

	public synchronized void saveContentPosition(final Content content,
			final int position) {
		final SQLiteDatabase db = instance.getWritableDatabase();

		final ContentValues values = new ContentValues();
		values.put("_ID", content.getGuid());
		values.put("CONTENT_ITEM_POSITION", position);

		// A guid already present makes insert return -1 without throwing, so the old position
		// stays; updateContentPosition is the call that changes it.
		db.insert("history_content_item_position", null, values);
		db.close();
	}

	public synchronized void saveItemPlayPosition(final Content content,
			final ContentItem item, final int playPosition) {
		final SQLiteDatabase db = instance.getWritableDatabase();
		final ContentValues values = new ContentValues();
		values.put("_ID", content.getGuid());
		values.put("_ITEM_ID", item.getId());
		values.put("_DESCRIPTION", item.getUrl());
		values.put("_CONTENT_ITEM_PLAY_POSITION", playPosition);

		// Same conflict rule as saveContentPosition, applied to the guid, item id and URL
		// together.
		db.insert("history_content_item_play_position", null, values);
		db.close();
	}

	public synchronized void updateContentPosition(final Content content,
			final int position) {
		final SQLiteDatabase db = instance.getWritableDatabase();

		final ContentValues values = new ContentValues();
		values.put("CONTENT_ITEM_POSITION", position);

		final String where = "_ID = ?";
		final String[] whereArgs = { content.getGuid() };
		// Updates nothing when no row matches, so a new guid needs saveContentPosition first.
		db.update("history_content_item_position", values, where, whereArgs);
		db.close();
	}

	public synchronized void updateItemPlayPosition(final Content content,
			final ContentItem item, final int playPosition) {
		final SQLiteDatabase db = instance.getWritableDatabase();

		final ContentValues values = new ContentValues();
		values.put("_CONTENT_ITEM_PLAY_POSITION", playPosition);

		// Matches on all three key columns, so a changed URL misses the stored row.
		final String where = "_ID = ? And _ITEM_ID = ? And _DESCRIPTION = ?";
		final String[] whereArgs = { content.getGuid(), item.getId(),item.getUrl() };
		db.update("history_content_item_play_position", values, where,
				whereArgs);
		db.close();
	}

	public synchronized boolean hasContentPosition(final Content content) {
		final SQLiteDatabase db = instance.getReadableDatabase();
		final Cursor cursor = db
				.rawQuery(
						"SELECT * FROM history_content_item_position WHERE _ID = ?",
						new String[] { content.getGuid() });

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

	public synchronized int getContentPosition(final Content content) {
		final SQLiteDatabase db = instance.getReadableDatabase();
		final Cursor cursor = db
				.rawQuery(
						"SELECT * FROM history_content_item_position WHERE _ID = ?",
						new String[] { content.getGuid() });

		// At most one row can match, because _ID is the primary key.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			final int position = cursor
					.getInt(cursor
							.getColumnIndex("CONTENT_ITEM_POSITION"));

			cursor.close();
			db.close();
			return position;
		} else {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			// -1 marks a guid with no stored position.
			return -1;
		}
	}

	public synchronized boolean hasItemPlayPosition(final Content content,
			final ContentItem item) {
		final SQLiteDatabase db = instance.getReadableDatabase();
		final Cursor cursor = db
				.rawQuery(
						"SELECT * FROM history_content_item_play_position WHERE _ID = ? And _ITEM_ID = ? And _DESCRIPTION = ?",
						new String[] { content.getGuid(), item.getId(),item.getUrl() });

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

	public synchronized int getItemPlayPosition(final Content content,
			final ContentItem item) {
		final SQLiteDatabase db = instance.getReadableDatabase();
		final Cursor cursor = db
				.rawQuery(
						"SELECT * FROM history_content_item_play_position WHERE _ID = ? And _ITEM_ID = ? And _DESCRIPTION = ?",
						new String[] { content.getGuid(), item.getId(),item.getUrl() });

		// Example: a row saved with play position 42000 for guid g, item i and URL u is returned
		// only when all three arguments match.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			int playPosition = cursor
					.getInt(cursor
							.getColumnIndex("_CONTENT_ITEM_PLAY_POSITION"));

			cursor.close();
			db.close();
			return playPosition;
		} else {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			// A missing row yields 0, the same value as a stored zero, so hasItemPlayPosition is
			// needed to tell them apart.
			return 0;
		}
	}
}
