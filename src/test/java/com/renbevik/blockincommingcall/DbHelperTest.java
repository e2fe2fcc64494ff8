/*
 * Checks DbHelper's three stores against the application's database. Each test adds rows and reads
 * them back as "number;name" strings, where log rows add a timestamp. It then deletes one number
 * and finally everything.
 */
package com.renbevik.blockincommingcall;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renbevik.blockincommingcall.storage.DbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The black list, the white list and the log in DbHelper's database.
 */
@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {
	/**
	 * JUnit makes a new instance for each test, so each test gets its own helper on that test's
	 * fresh application.
	 */
	private final DbHelper db = new DbHelper(RuntimeEnvironment.getApplication());

	@Test
	public void blackListAddsCountsNamesAndDeletes() {
		db.addBlockedNumber("5551001", "Spammer");
		db.addBlockedNumber("5551002", "Other");
		// A duplicate number is kept as a third row. getContactName then returns the first row's
		// name, "Spammer".
		db.addBlockedNumber("5551001", "Again");

		assertArrayEquals(new String[] { "5551001;Spammer", "5551002;Other", "5551001;Again" }, db.listBlockedNumbers());
		// Counts come back as strings, not ints.
		assertEquals("3", db.getBlockListCount());
		assertEquals("Spammer", db.getContactName("5551001"));

		// Both "5551001" rows go, so deleteEntry removes every row with that number.
		db.deleteEntry("5551001");
		assertArrayEquals(new String[] { "5551002;Other" }, db.listBlockedNumbers());
		db.deleteAllEntry();
		assertEquals("0", db.getBlockListCount());
	}

	@Test
	public void whiteListAddsNamesAndDeletes() {
		db.addWhiteList("5552001", "Friend");
		db.addWhiteList("5552002", "Mate");

		assertArrayEquals(new String[] { "5552001;Friend", "5552002;Mate" }, db.listWhiteList());
		assertEquals("Friend", db.getContactNameWhite("5552001"));
		assertEquals("Unknown", db.getContactNameWhite("5559999"));

		db.deleteEntryWhiteList("5552001");
		assertArrayEquals(new String[] { "5552002;Mate" }, db.listWhiteList());
		db.deleteAllEntryWhiteList();
		assertEquals(0, db.listWhiteList().length);
	}

	@Test
	public void logTakesBlackListNameAndDeletes() {
		db.addBlockedNumber("5551001", "Spammer");
		db.addBlockedLogItem("5551001", 0);
		// The second argument decides whether a row is written. The calls with 0 add rows and the
		// call with 2 adds none, so the count is "2". A later call with 1 adds a row.
		db.addBlockedLogItem("5551001", 2);
		db.addBlockedLogItem("5551001", 0);

		String[] log = db.listLog();
		assertEquals("2", db.getBlockLogCount());
		// The timestamp has the form dd/dd/dddd-dd:dd:dd, which is 19 characters long.
		assertTrue(log[0], log[0].matches("5551001;Spammer;\\d\\d/\\d\\d/\\d{4}-\\d\\d:\\d\\d:\\d\\d"));

		db.deleteEntryLogList("5551001");
		assertEquals("0", db.getBlockLogCount());
		db.addBlockedLogItem("5551001", 0);
		db.deleteAllEntryLogList();
		assertEquals(0, db.listLog().length);

		// a short code, not in the phone book
		db.addBlockedLogItem("12345", 1);
		assertTrue(db.listLog()[0], db.listLog()[0].startsWith("12345;Unknown;"));
	}
}
