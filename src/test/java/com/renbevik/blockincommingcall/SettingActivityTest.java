/*
 * Exercises SettingActivity against the "ShareName" preferences and DbHelper. A test opens the
 * screen, works a control and reads back what was stored, often reopening the screen to see the
 * stored value shown again. Contact picks are answered through Robolectric's shadow with a Uri
 * from FakeContacts. Before that, the test checks that the screen asked for ACTION_PICK on the
 * contacts list.
 */
package com.renbevik.blockincommingcall;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import com.renbevik.blockincommingcall.activity.SettingActivity;
import com.renbevik.blockincommingcall.storage.DbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings screen stores the mode and the SMS reply, and adds picked contacts.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("ShareName", Context.MODE_PRIVATE);
	}

	/**
	 * Creates, starts and resumes a new SettingActivity on each call, so a later open() sees only
	 * what earlier ones stored.
	 */
	private SettingActivity open() {
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	/** Each button stores its mode, and reopening checks it. */
	@Test
	public void radioButtonsStoreMode() {
		// Buttons and modes pair by index, for example radioBlockall with "none".
		int[] buttons = { R.id.radioAllWhitelst, R.id.radioBlockonlyBlacklist, R.id.radioBlockall, R.id.radioAllowall };
		String[] modes = { "allowwhiteList", "allowonlyblacklist", "none", "all" };
		for (int i = 0; i < buttons.length; i++) {
			open().findViewById(buttons[i]).performClick();
			assertEquals(modes[i], prefs.getString("mode", null));
			// A new instance is opened for the check, so the checked state comes from the stored
			// mode and not from the click.
			assertTrue(((RadioButton) open().findViewById(buttons[i])).isChecked());
		}
	}

	@Test
	public void noStoredModeMeansAllowAll() {
		// Opening with no stored mode both checks radioAllowall and writes "all" to the
		// preferences.
		assertTrue(((RadioButton) open().findViewById(R.id.radioAllowall)).isChecked());
		assertEquals("all", prefs.getString("mode", null));
	}

	/** The check box stores "yes"/"no"; the text is kept on back and shown on reopening. */
	@Test
	public void smsReplyIsStored() {
		SettingActivity settings = open();
		CheckBox sms = (CheckBox) settings.findViewById(R.id.checkBox1);
		// Each click toggles the box and stores the value at once, without waiting for back.
		sms.performClick();
		assertEquals("yes", prefs.getString("allowSms", null));
		assertTrue(((CheckBox) open().findViewById(R.id.checkBox1)).isChecked());
		sms.performClick();
		assertEquals("no", prefs.getString("allowSms", null));

		((EditText) settings.findViewById(R.id.editText1)).setText("In a meeting");
		// Back both finishes the screen and saves the text.
		settings.onBackPressed();
		assertTrue(settings.isFinishing());
		assertEquals("In a meeting", prefs.getString("sms", null));

		// an empty text keeps the saved one
		settings = open();
		EditText text = (EditText) settings.findViewById(R.id.editText1);
		// Reopening fills the text field from the stored "sms" value.
		assertEquals("In a meeting", text.getText().toString());
		text.setText("");
		settings.onBackPressed();
		assertEquals("In a meeting", prefs.getString("sms", null));
	}

	/**
	 * Clicks control, checks the picker intent, then delivers resultCode with contact as the
	 * result's data.
	 */
	private void pick(SettingActivity settings, int control, int resultCode, Uri contact) {
		settings.findViewById(control).performClick();
		ShadowActivity.IntentForResult picker = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, picker.intent.getData());
		shadowOf(settings).receiveResult(picker.intent, resultCode, new Intent().setData(contact));
	}

	/** Every number of the picked contact goes to the list of the control, a toast each. */
	@Test
	public void pickedContactIsAddedToEitherList() {
		FakeContacts contacts = FakeContacts.register();
		Uri ann = contacts.add("Ann", "5551001", "5551002");
		Uri bob = contacts.add("Bob", "5552001");
		SettingActivity settings = open();
		DbHelper db = new DbHelper(settings);

		pick(settings, R.id.btnAddBlackList, Activity.RESULT_OK, ann);
		// Ann's two numbers become two rows with one toast each; the latest toast is the name
		// followed by a space.
		assertArrayEquals(new String[] { "5551001;Ann", "5551002;Ann" }, db.listBlockedNumbers());
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("Ann ", ShadowToast.getTextOfLatestToast());

		pick(settings, R.id.btnAddWhiteList, Activity.RESULT_OK, bob);
		assertArrayEquals(new String[] { "5552001;Bob" }, db.listWhiteList());
		// on coming back to the screen the platform requeries each cursor that it still manages
		for (Cursor managed : shadowOf(settings).getManagedCursors()) {
			// FakeContacts' contact cursor refuses requery once it is closed, so this fails if the
			// screen leaves a closed cursor under management.
			assertTrue(managed.requery());
		}
	}

	@Test
	public void contactWithoutNumberOrCancelledPickAddsNothing() {
		FakeContacts contacts = FakeContacts.register();
		Uri noNumber = contacts.add("Carl");
		Uri dan = contacts.add("Dan", "5553001");
		SettingActivity settings = open();
		DbHelper db = new DbHelper(settings);

		pick(settings, R.id.btnAddBlackList, Activity.RESULT_OK, noNumber);
		// The cancelled pick must be ignored, even though it delivers a contact with a number.
		pick(settings, R.id.btnAddWhiteList, Activity.RESULT_CANCELED, dan);

		assertEquals(0, db.listBlockedNumbers().length);
		assertEquals(0, db.listWhiteList().length);
		// Unlike the white-list add on MainScreen, these cases show no toast at all.
		assertNull(ShadowToast.getLatestToast());
	}
}
