/*
 * Exercises MainScreen and the list fragments in its layout under Robolectric. Each test fills
 * DbHelper and builds the activity. It then reads or taps rows through the list adapters, making
 * row views with getView instead of relying on laid-out children. The white-list tests answer the
 * contact picker and the dialogs through Robolectric's shadows. Afterwards they check both the
 * database and the list's row count, so a change that updates one but not the other fails.
 */
package com.renbevik.blockincommingcall;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renbevik.blockincommingcall.activity.MainScreen;
import com.renbevik.blockincommingcall.activity.SettingActivity;
import com.renbevik.blockincommingcall.storage.DbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The main screen with the log, the black list and the white list.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	private DbHelper db;

	@Before
	public void setUp() {
		db = new DbHelper(RuntimeEnvironment.getApplication());
	}

	/**
	 * Counts the adapter's entries rather than the visible child views.
	 */
	private static int rows(Activity activity, int list) {
		return ((ListView) activity.findViewById(list)).getAdapter().getCount();
	}

	/**
	 * Builds a fresh row for position with no recycled view, so the test does not depend on the
	 * ListView having laid that row out.
	 */
	private static View row(Activity activity, int list, int position) {
		ListView listView = (ListView) activity.findViewById(list);
		return listView.getAdapter().getView(position, null, listView);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The three lists show the database, and again when the user comes back. */
	@Test
	public void showsLogAndListsAndOpensSettings() {
		db.addBlockedNumber("5551001", "Spammer");
		db.addBlockedLogItem("5551001", 0);
		db.addWhiteList("5552001", "Friend");
		ActivityController<MainScreen> controller = Robolectric.buildActivity(MainScreen.class).setup();
		MainScreen main = controller.get();

		View log = row(main, R.id.listLog, 0);
		assertEquals("Spammer", text(log, R.id.textViewLogName));
		// The log row shows the number in parentheses and a 19-character timestamp, the length of
		// the stored dd/dd/dddd-dd:dd:dd form.
		assertEquals("(5551001)", text(log, R.id.textViewLogNumber));
		assertEquals(19, text(log, R.id.textViewLogTimestamp).length());
		assertEquals("Spammer", text(row(main, R.id.listBlack, 0), R.id.textViewName));
		// The white-list row shows the number in the view named txtSize.
		assertEquals("5552001", text(row(main, R.id.listWhite, 0), R.id.txtSize));

		main.findViewById(R.id.btnSetting).performClick();
		assertEquals(SettingActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		db.addBlockedNumber("5551002", "Other");
		db.addWhiteList("5552002", "Mate");
		db.addBlockedLogItem("5551002", 0);
		// Walks the activity through a return from another screen. onRestart calls recreate, which
		// replaces the activity, so main is fetched again after idling.
		controller.pause().stop().restart().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
		main = controller.get();
		assertEquals(2, rows(main, R.id.listLog));
		assertEquals(2, rows(main, R.id.listBlack));
		assertEquals(2, rows(main, R.id.listWhite));
	}

	/** A tap on a black list row deletes that number. */
	@Test
	public void tapOnBlackListRowDeletesIt() {
		db.addBlockedNumber("5551001", "Spammer");
		db.addBlockedNumber("5551002", "Other");
		MainScreen main = Robolectric.buildActivity(MainScreen.class).setup().get();

		// The row's click listener reaches the fragment's deleteItem. "5551001", the first row,
		// must leave both the database and the displayed list.
		row(main, R.id.listBlack, 0).performClick();

		assertArrayEquals(new String[] { "5551002;Other" }, db.listBlockedNumbers());
		assertEquals(1, rows(main, R.id.listBlack));
	}

	/**
	 * Taps the white list's add button, then answers the picker it started with RESULT_OK and the
	 * given contact Uri.
	 */
	private static void pickForWhiteList(MainScreen main, Uri contact) {
		main.findViewById(R.id.btnWhite).performClick();
		ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
		shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(contact));
	}

	/** The add button adds the picked contact's numbers that the black list does not hold. */
	@Test
	public void whiteListAddsPickedContactUnlessBlackListed() {
		db.addBlockedNumber("5551001", "Spammer");
		FakeContacts contacts = FakeContacts.register();
		// Friend has two numbers, and "5551001" is already black-listed. Only "5552001" is added,
		// and the toast for the other is the name joined to "already exits" with no space.
		Uri friend = contacts.add("Friend", "5552001", "5551001");
		// Nobody has no numbers, so the pick adds nothing and only shows a toast.
		Uri noNumber = contacts.add("Nobody");
		MainScreen main = Robolectric.buildActivity(MainScreen.class).setup().get();

		pickForWhiteList(main, friend);
		assertArrayEquals(new String[] { "5552001;Friend" }, db.listWhiteList());
		assertEquals(1, rows(main, R.id.listWhite));
		assertEquals("Friendalready exits", ShadowToast.getTextOfLatestToast());

		pickForWhiteList(main, noNumber);
		assertEquals("No no available", ShadowToast.getTextOfLatestToast());
		assertEquals(1, db.listWhiteList().length);
	}

	/**
	 * Clicks position as a tap would, passing a fresh row view and using position as the id too.
	 * It then idles so that dialog work posted by the listener runs.
	 */
	private static void choose(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Presses a button of the latest dialog and idles so that its listener's effects are in place
	 * before the asserts.
	 */
	private static void answer(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A tap on a white list row offers Delete, which asks first, and Delete All. */
	@Test
	public void whiteListRowOffersDeleteAndDeleteAll() {
		db.addWhiteList("5552001", "Friend");
		db.addWhiteList("5552002", "Mate");
		db.addWhiteList("5552003", "Pal");
		MainScreen main = Robolectric.buildActivity(MainScreen.class).setup().get();
		ListView whiteList = (ListView) main.findViewById(R.id.listWhite);

		// Round one: tap a row, choose item 0 (Delete), then decline the confirmation, so all
		// three rows stay.
		choose(whiteList, 0);
		choose(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), 0);
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(3, db.listWhiteList().length);

		// Round two confirms, so the first row "5552001" goes.
		choose(whiteList, 0);
		choose(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), 0);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertArrayEquals(new String[] { "5552002;Mate", "5552003;Pal" }, db.listWhiteList());
		assertEquals(2, rows(main, R.id.listWhite));

		// Item 1 clears the whole list at once, without a confirmation.
		choose(whiteList, 0);
		choose(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), 1);
		assertEquals(0, db.listWhiteList().length);
		assertEquals(0, rows(main, R.id.listWhite));
	}
}
