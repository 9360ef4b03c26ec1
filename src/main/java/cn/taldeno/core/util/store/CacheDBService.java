/*
 * Keeps three SQLite tables in one database opened through a single helper: push records looked up
 * by id and city, notices looked up by id, and a key-to-blob table where each blob is a
 * Java-serialized ArrayList. The list methods read the whole list for a key, change it in memory
 * and write the whole list back with a replace, so a key's row is always rewritten in full. Every
 * method asks db() for the writable database instead of holding one itself.
 */
package cn.taldeno.core.util.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.taldeno.core.bean.NoticeDataRec;
import cn.taldeno.core.bean.NoticeDataRec.NoticeTable;
import cn.taldeno.core.bean.NotificationDataRec;
import cn.taldeno.core.bean.NotificationDataRec.PushTable;
import cn.taldeno.core.reflect.ReflectException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The framework's SQLite store: push records (one row per id and city), notices (one row per id)
 * and the api cache, where each key holds a list of serialized items.
 */
public class CacheDBService {

	private static final String DB_NAME = "core_cache.db";
	/**
	 * Raising this runs onUpgrade, which drops all three tables and recreates them empty, so every
	 * push record, notice and cache entry is lost.
	 */
	private static final int DB_VERSION = 1;
	/** Push records older than this many days are out of date. */
	private static final int PUSH_KEEP_DAYS = 7;

	private static final String CACHE_TABLE = "cache_table";
	private static final String COLUMN_KEY = "cache_key";
	private static final String COLUMN_VALUE = "cache_value";
	/**
	 * cache_key is the primary key, so the replace in writeList overwrites the one row for a key
	 * instead of adding a second.
	 */
	private static final String CACHE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + CACHE_TABLE
			+ " (" + COLUMN_KEY + " TEXT PRIMARY KEY, " + COLUMN_VALUE + " BLOB)";

	/**
	 * Built by getInstance and tied to the application context it was created with.
	 */
	private static CacheDBService instance;

	private final Context context;
	private final SQLiteOpenHelper helper;

	private CacheDBService(Context context) {
		this.context = context;
		helper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL(NotificationDataRec.PUSH_TABLE_CREATE);
				db.execSQL(NoticeDataRec.NOTICE_TABLE_CREATE);
				db.execSQL(CACHE_TABLE_CREATE);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				db.execSQL(NotificationDataRec.PUSH_TABLE_DELETE);
				db.execSQL(NoticeDataRec.NOTICE_TABLE_DELETE);
				db.execSQL("DROP TABLE IF EXISTS " + CACHE_TABLE);
				onCreate(db);
			}
		};
	}

	public static synchronized CacheDBService getInstance(Context context) {
		Context app = context.getApplicationContext();
		// A new service is built when none exists or when the application context differs from the
		// one held; the earlier instance is then no longer returned.
		if (instance == null || instance.context != app) {
			instance = new CacheDBService(app);
		}
		return instance;
	}

	private SQLiteDatabase db() {
		// SQLiteOpenHelper opens the file on the first call, running onCreate if the database is
		// new, and returns the same open database on later calls.
		return helper.getWritableDatabase();
	}

	// ---- push records, per id and city ----

	/** A null city matches rows stored without one. */
	private static String pushWhere(String city) {
		// A null city needs IS NULL because a comparison with = NULL is never true in SQL; args
		// then supplies only the id, matching the single placeholder.
		return PushTable.COLUMN_NAME_PUSH_ID + " = ? AND " + PushTable.COLUMN_NAME_CITY
				+ (city == null ? " IS NULL" : " = ?");
	}

	private static String[] args(String id, String city) {
		return city == null ? new String[] { id } : new String[] { id, city };
	}

	public void addPushCache(ContentValues values) {
		// Inserts the values as given; nothing here looks for an existing row with the same id and
		// city.
		db().insert(PushTable.TABLE_NAME, null, values);
	}

	public NotificationDataRec getPushCache(String id, String city) {
		Cursor cursor = db().query(PushTable.TABLE_NAME, null, pushWhere(city), args(id, city), null, null, null);
		try {
			return NotificationDataRec.createFromCursor(cursor);
		} finally {
			cursor.close();
		}
	}

	public void deletePushCache(String id, String city) {
		db().delete(PushTable.TABLE_NAME, pushWhere(city), args(id, city));
	}

	public boolean isNotificationAlreadyRead(String id, String city) {
		NotificationDataRec rec = getPushCache(id, city);
		// A missing record counts as unread.
		return rec != null && rec.getAlreadyRead() == 1;
	}

	public void markNotificationIsAlreadyRead(String id, String city) {
		ContentValues values = new ContentValues();
		values.put(PushTable.COLUMN_NAME_ALREADY_READ, 1);
		// Sets the flag on every row matching id and city; when none matches, nothing changes and
		// no row is inserted.
		db().update(PushTable.TABLE_NAME, values, pushWhere(city), args(id, city));
	}

	public void deleteOutOfDatePushCache() {
		// The bound argument is the modifier "-7 days", so rows whose timestamp is earlier than
		// local time seven days ago are removed.
		db().delete(PushTable.TABLE_NAME, PushTable.COLUMN_NAME_TIMESTAMP
				+ " < datetime('now', 'localtime', ?)", new String[] { "-" + PUSH_KEEP_DAYS + " days" });
	}

	/** The city's records, newest first. */
	public List<NotificationDataRec> getAllPushCache(String city) {
		return queryPush(PushTable.COLUMN_NAME_CITY + (city == null ? " IS NULL" : " = ?"), city);
	}

	/** The city's records stored today (local time), newest first. */
	public List<NotificationDataRec> getCurrentDatePushCache(String city) {
		// date() cuts the timestamp to its day, so a record from 23:59 yesterday is left out and
		// one from 00:01 today is kept.
		return queryPush(PushTable.COLUMN_NAME_CITY + (city == null ? " IS NULL" : " = ?") + " AND date("
				+ PushTable.COLUMN_NAME_TIMESTAMP + ") = date('now', 'localtime')", city);
	}

	private List<NotificationDataRec> queryPush(String where, String city) {
		// The argument array is null for a null city because the IS NULL form has no placeholder;
		// records with equal timestamps come larger _id first.
		Cursor cursor = db().query(PushTable.TABLE_NAME, null, where,
				city == null ? null : new String[] { city }, null, null,
				PushTable.COLUMN_NAME_TIMESTAMP + " DESC, _id DESC");
		try {
			return NotificationDataRec.createListFromCursor(cursor);
		} finally {
			cursor.close();
		}
	}

	// ---- notices, per id ----

	private static final String NOTICE_WHERE = NoticeTable.COLUMN_NAME_NOTICE_ID + " = ?";

	public void addNoticeCache(String id) {
		ContentValues values = new ContentValues();
		values.put(NoticeTable.COLUMN_NAME_NOTICE_ID, id);
		// A new notice starts unread.
		values.put(NoticeTable.COLUMN_NAME_ALREADY_READ, 0);
		db().insert(NoticeTable.TABLE_NAME, null, values);
	}

	public NoticeDataRec getNoticeCache(String id) {
		Cursor cursor = db().query(NoticeTable.TABLE_NAME, null, NOTICE_WHERE, new String[] { id }, null, null, null);
		try {
			return NoticeDataRec.createFromCursor(cursor);
		} finally {
			cursor.close();
		}
	}

	public void deleteNoticeCache(String id) {
		db().delete(NoticeTable.TABLE_NAME, NOTICE_WHERE, new String[] { id });
	}

	public boolean isNoticeAlreadyRead(String id) {
		NoticeDataRec rec = getNoticeCache(id);
		// A missing notice counts as unread.
		return rec != null && rec.getAlreadyRead() == 1;
	}

	public void markNoticeIsAlreadyRead(String id) {
		ContentValues values = new ContentValues();
		values.put(NoticeTable.COLUMN_NAME_ALREADY_READ, 1);
		db().update(NoticeTable.TABLE_NAME, values, NOTICE_WHERE, new String[] { id });
	}

	// ---- api cache: a list of items per key ----

	/**
	 * The list under key with every item checked to be of the prototype's class; empty when the key
	 * holds nothing.
	 */
	@SuppressWarnings("unchecked")
	public <T extends Serializable> List<T> getListWithCast(T prototype, String key) {
		ArrayList<T> result = new ArrayList<T>();
		for (Object item : readList(key)) {
			// isInstance also accepts subclasses of the prototype's class; the first item that
			// fails throws, so the caller gets either every item or an exception, never part of
			// the list.
			if (!prototype.getClass().isInstance(item)) {
				throw new ReflectException(item.getClass().getName() + " stored under " + key
						+ " is not a " + prototype.getClass().getName());
			}
			result.add((T) item);
		}
		return result;
	}

	public boolean hasListItem(String key, Serializable item) {
		// Deserializes the whole list to answer; a key with no row gives an empty list and so
		// false.
		return indexOf(readList(key), item) >= 0;
	}

	/** Appends the item at the end of the list under key. */
	public void addListItem(String key, Serializable item) {
		// Read, append, write: a list of n items is rewritten as n+1 on every call.
		ArrayList<Object> list = readList(key);
		list.add(item);
		writeList(key, list);
	}

	/** Removes the first stored item that is the same as item. */
	public void removeListItem(String key, Serializable item) {
		ArrayList<Object> list = readList(key);
		int index = indexOf(list, item);
		// With no match, the row is left as it was and not rewritten.
		if (index >= 0) {
			list.remove(index);
			writeList(key, list);
		}
	}

	public void deleteCache(String key) {
		db().delete(CACHE_TABLE, COLUMN_KEY + " = ?", new String[] { key });
	}

	/** Empties the whole api cache. */
	public void clearCache() {
		// Only cache_table is emptied; push and notice rows stay.
		db().delete(CACHE_TABLE, null, null);
	}

	/** Items are the same when SharedPreferencesDTO.isSame says so, otherwise when equal. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static int indexOf(List<Object> list, Object item) {
		for (int i = 0; i < list.size(); i++) {
			Object stored = list.get(i);
			boolean same;
			// isSame is used only when the stored item is an instance of item's own class, so it
			// never receives another type; otherwise equals decides. Example: list [a, b] with
			// item.isSame(b) true gives 1.
			if (item instanceof SharedPreferencesDTO && item.getClass().isInstance(stored)) {
				same = ((SharedPreferencesDTO) item).isSame(stored);
			} else {
				same = item.equals(stored);
			}
			if (same) {
				return i;
			}
		}
		return -1;
	}

	@SuppressWarnings("unchecked")
	private ArrayList<Object> readList(String key) {
		Cursor cursor = db().query(CACHE_TABLE, new String[] { COLUMN_VALUE }, COLUMN_KEY + " = ?",
				new String[] { key }, null, null, null);
		try {
			// A key with no row gives a fresh empty list, which callers may add to and write back.
			if (!cursor.moveToFirst()) {
				return new ArrayList<Object>();
			}
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(cursor.getBlob(0)));
			try {
				return (ArrayList<Object>) in.readObject();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new ReflectException("cannot read " + key, e);
		} catch (ClassNotFoundException e) {
			throw new ReflectException("cannot read " + key, e);
		} finally {
			cursor.close();
		}
	}

	private void writeList(String key, ArrayList<Object> list) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(list);
			// Closing flushes the stream's buffered data into bytes; taking toByteArray before
			// this could miss the end of the stream.
			out.close();
			ContentValues values = new ContentValues();
			values.put(COLUMN_KEY, key);
			values.put(COLUMN_VALUE, bytes.toByteArray());
			// replace is SQLite's INSERT OR REPLACE, so an existing row for the key is
			// overwritten.
			db().replace(CACHE_TABLE, null, values);
		} catch (IOException e) {
			throw new ReflectException("cannot store " + key, e);
		}
	}
}
