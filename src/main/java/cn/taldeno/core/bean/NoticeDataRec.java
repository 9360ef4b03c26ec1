/*
 * Holds one notice record and maps it to and from the notice_table SQLite table. The CREATE and
 * DROP strings define the schema from the NoticeTable column names. getContentValues turns the
 * fields into an insert row, and the cursor helpers rebuild records from query rows by looking
 * columns up by name. The time field is set only from a cursor, because inserts leave the
 * timestamp to the column default.
 */
package cn.taldeno.core.bean;

import android.content.ContentValues;
import android.database.Cursor;

import cn.taldeno.core.util.store.SharedPreferencesDTO;

import java.util.ArrayList;
import java.util.List;

public class NoticeDataRec extends SharedPreferencesDTO<NoticeDataRec> {

	/**
	 * The type fragments begin with a space so they can follow a column name directly in the
	 * CREATE statement.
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
	 * The autoincrement _id is separate from notice_id, so the schema itself allows repeated
	 * notice ids. The timestamp column defaults to the local date and time, to the second, when a
	 * row is inserted.
	 */
	public static final String NOTICE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "
			+ NoticeTable.TABLE_NAME
			+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ NoticeTable.COLUMN_NAME_NOTICE_ID
			+ TEXT_TYPE
			+ COMMA_SEP
			+ NoticeTable.COLUMN_NAME_CITY
			+ TEXT_TYPE
			+ COMMA_SEP
			+ NoticeTable.COLUMN_NAME_TITLE
			+ TEXT_TYPE
			+ COMMA_SEP
			+ NoticeTable.COLUMN_NAME_MESSAGE
			+ TEXT_TYPE
			+ COMMA_SEP
			+ NoticeTable.COLUMN_NAME_URI
			+ TEXT_TYPE
			+ COMMA_SEP
			+ NoticeTable.COLUMN_NAME_ALREADY_READ
			+ INTEGER_TYPE
			+ COMMA_SEP
	// 精确到秒
			+ NoticeTable.COLUMN_NAME_TIMESTAMP
			+ " DATETIME DEFAULT (datetime(CURRENT_TIMESTAMP,'localtime')) )";

	public static final String NOTICE_TABLE_DELETE = "DROP TABLE IF EXISTS "
			+ NoticeTable.TABLE_NAME;

	/**
	 * 定义数据表以及表结构
	 */
	public static abstract class NoticeTable {

		/**
		 * These names must match both the CREATE statement and the lookups in getNotice. The read
		 * flag is stored in a column named "read".
		 */
		public static final String TABLE_NAME = "notice_table";
		public static final String COLUMN_NAME_NOTICE_ID = "notice_id";
		public static final String COLUMN_NAME_CITY = "city";
		public static final String COLUMN_NAME_TITLE = "title";
		public static final String COLUMN_NAME_MESSAGE = "message";
		public static final String COLUMN_NAME_URI = "uri";
		public static final String COLUMN_NAME_ALREADY_READ = "read";

		public static final String COLUMN_NAME_TIMESTAMP = "timestamp";

	}

	public NoticeDataRec() {

	}

	/**
	 * Every field except time is taken from the arguments. Time is filled only when a record is
	 * read back from the database.
	 */
	public NoticeDataRec(String id, String title, String message, String uri,
			int alreadyRead, String city) {
		this.id = id;
		this.title = title;
		this.message = message;
		this.uri = uri;
		this.city = city;
		this.alreadyRead = alreadyRead;
	}

	/**
	 * The city stays null with this constructor; use the two-argument form when a city is needed.
	 */
	public NoticeDataRec(NoticeData notice) {
		id = notice.getId();
		title = notice.getTitle();
		message = notice.getMessage();
		uri = notice.getUri();
	}

	public NoticeDataRec(NoticeData notice, String city) {
		id = notice.getId();
		title = notice.getTitle();
		message = notice.getMessage();
		uri = notice.getUri();
		this.city = city;
	}

	public static NoticeDataRec createFromCursor(Cursor cursor) {
		// Reads only the next row, so calling it again on the same cursor returns the following
		// row. It gives null for a null cursor or when no rows remain.
		return (cursor != null && cursor.moveToNext()) ? getNotice(cursor)
				: null;
	}

	public static List<NoticeDataRec> createListFromCursor(
			Cursor cursor) {
		List<NoticeDataRec> list = new ArrayList<NoticeDataRec>();
		if (cursor != null) {
			// Rows are read from the cursor's current position onward. A null or exhausted cursor
			// yields an empty list.
			while (cursor.moveToNext()) {
				NoticeDataRec data = getNotice(cursor);
				list.add(data);
			}
		}
		return list;
	}

	/**
	 * Columns are found by name, so the query may return them in any order.
	 */
	private static NoticeDataRec getNotice(Cursor cursor) {
		NoticeDataRec data = new NoticeDataRec();
		data.id = cursor.getString(cursor
				.getColumnIndex(NoticeTable.COLUMN_NAME_NOTICE_ID));
		data.city = cursor.getString(cursor
				.getColumnIndex(NoticeTable.COLUMN_NAME_CITY));
		data.title = cursor.getString(cursor
				.getColumnIndex(NoticeTable.COLUMN_NAME_TITLE));
		data.message = cursor.getString(cursor
				.getColumnIndex(NoticeTable.COLUMN_NAME_MESSAGE));
		data.uri = cursor.getString(cursor
				.getColumnIndex(NoticeTable.COLUMN_NAME_URI));
		data.time = cursor.getString(cursor
				.getColumnIndex(NoticeTable.COLUMN_NAME_TIMESTAMP));
		data.alreadyRead = cursor.getInt(cursor
				.getColumnIndex(NoticeTable.COLUMN_NAME_ALREADY_READ));
		return data;
	}

	/**
	 * Neither _id nor timestamp is put here, so on insert the database assigns the key and fills
	 * in the time.
	 */
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put(NoticeTable.COLUMN_NAME_NOTICE_ID, id);
		values.put(NoticeTable.COLUMN_NAME_CITY, city);
		values.put(NoticeTable.COLUMN_NAME_TITLE, title);
		values.put(NoticeTable.COLUMN_NAME_MESSAGE, message);
		values.put(NoticeTable.COLUMN_NAME_URI, uri);
		values.put(NoticeTable.COLUMN_NAME_ALREADY_READ, alreadyRead);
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
	public boolean isSame(NoticeDataRec data) {
		// Two records count as the same when their ids are equal, whatever their city, text or
		// read state. This record's id must be non-null.
		return id.equals(data.getId());
	}
}
