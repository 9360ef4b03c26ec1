/*
 * Holds one push notification record and maps it to and from the push_table SQLite table. The
 * CREATE and DROP strings define the schema from the PushTable column names. getContentValues
 * produces the insert row, and the cursor helpers rebuild records from query rows by looking up
 * each column by name. The application layer sets the city on these records and stores the
 * ContentValues through its cache service.
 */
package cn.taldeno.core.bean;

import android.content.ContentValues;
import android.database.Cursor;

import cn.taldeno.core.util.store.SharedPreferencesDTO;

import java.util.ArrayList;
import java.util.List;

public class NotificationDataRec extends
		SharedPreferencesDTO<NotificationDataRec> {

	/**
	 * The type fragments start with a space so they join a column name directly in the CREATE
	 * statement.
	 */
	private static final String COMMA_SEP = ",";
	private static final String INTEGER_TYPE = " INTEGER";
	private static final String TEXT_TYPE = " TEXT";
	private static final long serialVersionUID = -829039834277394475L;
	private String time;
	private String id;
	private String title;
	private String message;
	private String uri;
	private String city;
	private int alreadyRead;

	/**
	 * The autoincrement _id is independent of pushid, so uniqueness per id and city depends on
	 * callers removing old rows first. The timestamp column defaults to the local date and time,
	 * to the second, when a row is inserted.
	 */
	public static final String PUSH_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "
			+ PushTable.TABLE_NAME
			+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ PushTable.COLUMN_NAME_PUSH_ID
			+ TEXT_TYPE
			+ COMMA_SEP
			+ PushTable.COLUMN_NAME_CITY
			+ TEXT_TYPE
			+ COMMA_SEP
			+ PushTable.COLUMN_NAME_TITLE
			+ TEXT_TYPE
			+ COMMA_SEP
			+ PushTable.COLUMN_NAME_MESSAGE
			+ TEXT_TYPE
			+ COMMA_SEP
			+ PushTable.COLUMN_NAME_URI
			+ TEXT_TYPE
			+ COMMA_SEP
			+ PushTable.COLUMN_NAME_ALREADY_READ
			+ INTEGER_TYPE
			+ COMMA_SEP
	// 精确到秒
			+ PushTable.COLUMN_NAME_TIMESTAMP
			+ " DATETIME DEFAULT (datetime(CURRENT_TIMESTAMP,'localtime')) )";

	public static final String PUSH_TABLE_DELETE = "DROP TABLE IF EXISTS "
			+ PushTable.TABLE_NAME;

	/**
	 * 定义数据表以及表结构
	 */
	public static abstract class PushTable {

		/**
		 * These names must stay in step with the CREATE statement and with getNotification. The
		 * read flag lives in a column named "read", and the id in "pushid".
		 */
		public static final String TABLE_NAME = "push_table";
		public static final String COLUMN_NAME_PUSH_ID = "pushid";
		public static final String COLUMN_NAME_CITY = "city";
		public static final String COLUMN_NAME_TITLE = "title";
		public static final String COLUMN_NAME_MESSAGE = "message";
		public static final String COLUMN_NAME_URI = "uri";
		public static final String COLUMN_NAME_ALREADY_READ = "read";

		public static final String COLUMN_NAME_TIMESTAMP = "timestamp";

	}

	public NotificationDataRec() {

	}

	public NotificationDataRec(String id, String title, String message,
			String uri, int alreadyRead, String city) {
		this.id = id;
		this.title = title;
		this.message = message;
		this.uri = uri;
		this.city = city;
		this.alreadyRead = 0;
	}

	/**
	 * The city stays null with this constructor; callers that store records set it afterwards or
	 * use the form that takes a city.
	 */
	public NotificationDataRec(NotificationData notification) {
		id = notification.getId();
		title = notification.getTitle();
		message = notification.getMessage();
		uri = notification.getUri();
	}

	/**
	 * The application uses this form to wrap incoming notification data with the current city
	 * before storing it.
	 */
	public NotificationDataRec(NotificationData notification, String city) {
		id = notification.getId();
		title = notification.getTitle();
		message = notification.getMessage();
		uri = notification.getUri();
		this.city = city;
	}

	public static NotificationDataRec createFromCursor(Cursor cursor) {
		// Advances the cursor by exactly one row. It returns null for a null cursor or when no
		// further rows exist.
		return (cursor != null && cursor.moveToNext()) ? getNotification(cursor)
				: null;
	}

	public static List<NotificationDataRec> createListFromCursor(
			Cursor cursor) {
		List<NotificationDataRec> list = new ArrayList<NotificationDataRec>();
		if (cursor != null) {
			// Collects rows from the cursor's current position to the end. A null or empty cursor
			// gives an empty list.
			while (cursor.moveToNext()) {
				NotificationDataRec data = getNotification(cursor);
				list.add(data);
			}
		}
		return list;
	}

	/**
	 * Looking up each column by name keeps this independent of the column order in the query. The
	 * time field is set only here, from the timestamp column.
	 */
	private static NotificationDataRec getNotification(Cursor cursor) {
		NotificationDataRec data = new NotificationDataRec();
		data.id = cursor.getString(cursor
				.getColumnIndex(PushTable.COLUMN_NAME_PUSH_ID));
		data.city = cursor.getString(cursor
				.getColumnIndex(PushTable.COLUMN_NAME_CITY));
		data.title = cursor.getString(cursor
				.getColumnIndex(PushTable.COLUMN_NAME_TITLE));
		data.message = cursor.getString(cursor
				.getColumnIndex(PushTable.COLUMN_NAME_MESSAGE));
		data.uri = cursor.getString(cursor
				.getColumnIndex(PushTable.COLUMN_NAME_URI));
		data.time = cursor.getString(cursor
				.getColumnIndex(PushTable.COLUMN_NAME_TIMESTAMP));
		data.alreadyRead = cursor.getInt(cursor
				.getColumnIndex(PushTable.COLUMN_NAME_ALREADY_READ));
		return data;
	}

	/**
	 * The _id and timestamp columns are left out, so the database supplies both on insert.
	 */
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put(PushTable.COLUMN_NAME_PUSH_ID, id);
		values.put(PushTable.COLUMN_NAME_CITY, city);
		values.put(PushTable.COLUMN_NAME_TITLE, title);
		values.put(PushTable.COLUMN_NAME_MESSAGE, message);
		values.put(PushTable.COLUMN_NAME_URI, uri);
		values.put(PushTable.COLUMN_NAME_ALREADY_READ, alreadyRead);
		return values;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public int getAlreadyRead() {
		return alreadyRead;
	}

	public void setAlreadyRead(int alreadyRead) {
		this.alreadyRead = alreadyRead;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	@Override
	public boolean isSame(NotificationDataRec data) {
		// Equality here compares ids only and ignores city, text and read state. This record's id
		// must be non-null.
		return id.equals(data.getId());
	}
}
