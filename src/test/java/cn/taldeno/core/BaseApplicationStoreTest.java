/*
 * Tests the local storage that BaseApplication keeps, on a CoreTestApp under Robolectric. It
 * covers push records and notices with their read flags, the disk cache, the preference flags and
 * the list caches of CacheDBService. CoreTestApp's public city field drives getCityName, so the
 * push test switches it to show that records are kept apart per city.
 */
package cn.taldeno.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentValues;

import cn.taldeno.core.bean.NoticeData;
import cn.taldeno.core.bean.NotificationData;
import cn.taldeno.core.bean.NotificationDataRec;
import cn.taldeno.core.reflect.ReflectException;
import cn.taldeno.core.util.store.CacheDBService;
import cn.taldeno.core.util.store.DiskCache;
import cn.taldeno.core.util.store.SharedPreferencesDTO;
import cn.taldeno.core.util.store.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class BaseApplicationStoreTest {

	private final CoreTestApp app = (CoreTestApp) RuntimeEnvironment.getApplication();

	@Test
	public void pushRecordsAreStoredMarkedReadAndReplacedPerIdAndCity() {
		// The record is created with city "elsewhere", and the next assert shows that adding it
		// replaces the city with the app's current one.
		NotificationDataRec rec = new NotificationDataRec("7", "t1", "m1", "u1", 0, "elsewhere");
		app.addNotificationDataRecRec(rec);
		assertEquals("nanjing", rec.getCity());
		assertTrue(app.hasNotificationDataRecRec(rec));
		// An unread record raises the new-push flag, and marking it read clears the flag again.
		assertTrue(app.isExistNewPushNotification());
		app.markNotificationIsAlreadyRead(rec);
		assertTrue(app.isNotificationAlreadyRead("7"));
		assertFalse(app.isExistNewPushNotification());

		// In another city the nanjing record is no longer found.
		app.city = "beijing";
		assertFalse(app.hasNotificationDataRecRec(rec));
		// Two adds with the same id "7" leave one record holding the later title t3, and the read
		// mark set under nanjing does not apply here.
		app.addNotificationDataRecRec(new NotificationData("7", "t2", "m2", "u2"));
		app.addNotificationDataRecRec(new NotificationData("7", "t3", "m3", "u3"));
		List<NotificationDataRec> beijing = app.queryNotificationDataRec();
		assertEquals(1, beijing.size());
		assertEquals("t3", beijing.get(0).getTitle());
		assertFalse(app.isNotificationAlreadyRead("7"));

		app.city = "nanjing";
		// Back in nanjing the read mark still holds, so marks are kept per id and city.
		assertTrue(app.isNotificationAlreadyRead("7"));
		// A record stamped with a timestamp far in the past is written straight into the cache;
		// the query still returns only t1, so queryNotificationDataRec leaves such old rows out.
		ContentValues old = new NotificationDataRec("8", "t", "m", "u", 0, "nanjing").getContentValues();
		old.put(NotificationDataRec.PushTable.COLUMN_NAME_TIMESTAMP, "2000-01-01 00:00:00");
		app.getCacheService().addPushCache(old);
		List<NotificationDataRec> nanjing = app.queryNotificationDataRec();
		assertEquals(1, nanjing.size());
		assertEquals("t1", nanjing.get(0).getTitle());
		app.removeNotificationDataRecRec(rec);
		assertFalse(app.hasNotificationDataRecRec(rec));
	}

	@Test
	public void noticesAreStoredMarkedReadAndReplacedPerId() {
		// Adding the same id again resets its read flag, as the asserts after the second add show.
		app.addNoticeDataRecRec("n1");
		assertTrue(app.hasNoticeDataRecRec("n1"));
		// isNoticeAlreadyRead takes either a NoticeData or a bare id.
		assertFalse(app.isNoticeAlreadyRead(new NoticeData("n1", "t", "m", "u")));
		app.markNoticeIsAlreadyRead("n1");
		assertTrue(app.isNoticeAlreadyRead("n1"));
		assertFalse(app.isNoticeAlreadyRead("n2"));

		app.addNoticeDataRecRec("n1");
		assertFalse(app.isNoticeAlreadyRead("n1"));
		app.removeNoticeDataRecRec("n1");
		assertFalse(app.hasNoticeDataRecRec("n1"));
	}

	@Test
	public void diskCacheAndPreferencesKeepWhatTheyAreGiven() {
		DiskCache cache = app.getDiskCache();
		assertTrue(cache.available());
		// The key has path and query characters and the value has non-ASCII text, and both come
		// back unchanged.
		cache.put("apicache_/platform-web/x?a=1", "{\"名\":1}");
		assertEquals("{\"名\":1}", cache.get("apicache_/platform-web/x?a=1"));
		cache.remove("apicache_/platform-web/x?a=1");
		assertNull(cache.get("apicache_/platform-web/x?a=1"));

		// Fresh preferences report a first use; setIsFirst(false) is stored under KEY_FIRST_USE,
		// read back here with a default of true.
		assertTrue(app.isFirst());
		app.setIsFirst(false);
		app.setIsFirstVersion(false);
		assertFalse(app.isFirst());
		assertFalse(app.isFirstVersion());
		// Push notifications are enabled unless turned off.
		assertTrue(app.isEnablePushNotification());
		assertFalse(new SharedPreferencesUtil(app).getBoolean("KEY_FIRST_USE", true));
	}

	/** A list item that is the same as another with the same word. */
	static class Word extends SharedPreferencesDTO<Word> {
		final String word;

		Word(String word) {
			this.word = word;
		}

		@Override
		public boolean isSame(Word data) {
			// Sameness compares only the word, so a new Word("tea") matches the stored one for
			// hasListItem and removeListItem.
			return word.equals(data.word);
		}
	}

	@Test
	public void apiCacheListsFindItemsBySamenessCheckTheirTypeAndClear() {
		CacheDBService db = app.getCacheService();
		db.addListItem("apicache__s_keysearch", new Word("tea"));
		db.addListItem("apicache__s_keysearch", new Word("hills"));
		assertTrue(db.hasListItem("apicache__s_keysearch", new Word("tea")));
		db.removeListItem("apicache__s_keysearch", new Word("tea"));
		// The Word("") argument is only a sample of the item type; passing a String sample instead
		// makes getListWithCast throw ReflectException.
		List<Word> words = db.getListWithCast(new Word(""), "apicache__s_keysearch");
		assertEquals(1, words.size());
		assertEquals("hills", words.get(0).word);
		try {
			db.getListWithCast("", "apicache__s_keysearch");
			fail();
		} catch (ReflectException expected) {
		}
		// clearCache empties the keyed list too.
		db.clearCache();
		assertTrue(db.getListWithCast(new Word(""), "apicache__s_keysearch").isEmpty());
	}
}
