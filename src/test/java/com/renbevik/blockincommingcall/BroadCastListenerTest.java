/*
 * Drives the call-blocking receiver end to end under Robolectric. Each test stores a mode and
 * options in the "ShareName" preferences and fills DbHelper's lists. It then sends a ringing
 * PHONE_STATE broadcast and reads the outcome from three places: the blocked-call log, the posted
 * notification and the last text recorded by the SMS shadow. When a call is let through, the test
 * checks instead that a PhoneListener was registered with TelephonyManager. setUp must run before
 * any ring, because it opens the preferences and database and registers the SMS binder.
 */
package com.renbevik.blockincommingcall;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ISms;
import com.renbevik.blockincommingcall.activity.MainScreen;
import com.renbevik.blockincommingcall.broadcast.PhoneListener;
import com.renbevik.blockincommingcall.storage.DbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.Arrays;
import java.util.Collections;

/**
 * A PHONE_STATE broadcast reaches BroadCastListener through the manifest, and the
 * stored mode decides what comes of it.
 */
@RunWith(RobolectricTestRunner.class)
public class BroadCastListenerTest {
	private Application app;
	private SharedPreferences prefs;
	private DbHelper db;

	@Before
	public void setUp() {
		// Robolectric builds a fresh application for each test, so the preferences and database
		// start empty. The "no log row" asserts depend on that.
		app = RuntimeEnvironment.getApplication();
		// The tests write the keys "mode", "allowSms", "sms" and "exact_match" to this file, and
		// the blocking code is expected to read them from the same file.
		prefs = app.getSharedPreferences("ShareName", Context.MODE_PRIVATE);
		db = new DbHelper(app);
		// the host is a phone with an SMS service; ShadowSmsManager records what is sent
		ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
			// Only asBinder is overridden, because registering the service needs a binder object.
			// The other ISms calls keep ISms.Default's behaviour.
			@Override
			public IBinder asBinder() {
				return new Binder();
			}
		});
	}

	/**
	 * Sends a RINGING state change and adds the caller's number only when one is given. A null
	 * number imitates the broadcast that carries no number. Idling the main looper afterwards lets
	 * the manifest receiver run and finish before the test asserts.
	 */
	private void ring(String number) {
		Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
		if (number != null) {
			intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
		}
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns null when nothing was posted under id 1982, and several tests read that null as "no
	 * notification".
	 */
	private Notification notification() {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getNotification(1982);
	}

	/**
	 * Returns only multipart sends, or null if none was made, so the reply is expected to go out
	 * through the multipart call.
	 */
	private ShadowSmsManager.TextMultipartParams sms() {
		return shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
	}

	/**
	 * The listener last registered with TelephonyManager; a call that was let through is
	 * recognised by a PhoneListener here.
	 */
	private PhoneStateListener phoneListener() {
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		return shadowOf(telephony).getListener();
	}

	/** Spaces and dashes are ignored and a listed number within the caller's matches. */
	@Test
	public void blackListModeBlocksListedNumber() {
		// The log row and the SMS address use the stored form "555-1234", not the caller's raw "+1
		// 555 1234".
		prefs.edit().putString("mode", "allowonlyblacklist").putString("allowSms", "yes").commit();
		db.addBlockedNumber("555-1234", "Spammer");

		ring("+1 555 1234");

		String[] log = db.listLog();
		assertEquals(1, log.length);
		assertTrue(log[0], log[0].startsWith("555-1234;Spammer;"));
		Notification notification = notification();
		assertEquals("Call blocked", notification.extras.getString(Notification.EXTRA_TITLE));
		// The notification's tap target is read from the saved intent of its PendingIntent.
		assertEquals(MainScreen.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		// no text saved: "yup"
		assertEquals("555-1234", sms().getDestinationAddress());
		assertEquals(Collections.singletonList("yup"), sms().getParts());
	}

	@Test
	public void blackListModeLetsOtherNumbersRing() {
		prefs.edit().putString("mode", "allowonlyblacklist").putString("allowSms", "yes").commit();
		// "5559999" shares only the "555" prefix with the listed number, so nothing is logged,
		// notified or sent.
		db.addBlockedNumber("5551234", "Spammer");

		ring("5559999");

		assertEquals(0, db.listLog().length);
		assertNull(notification());
		assertNull(sms());
	}

	@Test
	public void exactMatchNeedsTheStoredForm() {
		// With exact_match on, the digit-equal "5551234" rings through (no row), and only the
		// caller string equal to the stored "555-1234" is blocked.
		prefs.edit().putString("mode", "allowonlyblacklist").putBoolean("exact_match", true).commit();
		db.addBlockedNumber("555-1234", "Spammer");

		ring("5551234");
		assertEquals(0, db.listLog().length);

		ring("555-1234");
		assertEquals(1, db.listLog().length);
	}

	/** Newer platforms ring first without the number: the list modes let that broadcast pass. */
	@Test
	public void listModesLetRingingWithoutNumberPass() {
		db.addBlockedNumber("5551234", "Spammer");
		db.addWhiteList("5551000", "Friend");
		// Both list modes run in one test, so the empty log and the missing notification must hold
		// after both broadcasts.
		for (String mode : new String[] { "allowonlyblacklist", "allowwhiteList" }) {
			prefs.edit().putString("mode", mode).commit();
			ring(null);
		}

		assertEquals(0, db.listLog().length);
		assertNull(notification());
	}

	/** A listed caller rings on under PhoneListener; any other is blocked under its phone-book name. */
	@Test
	public void whiteListModeBlocksAnyoneElse() {
		prefs.edit().putString("mode", "allowwhiteList").putString("allowSms", "yes")
				.putString("sms", "Busy").commit();
		// Stored with a space and rung with a dash, so white-list matching also ignores that
		// formatting.
		db.addWhiteList("555 1000", "Friend");
		// "Colleague" is in neither list; the log name comes from the phone-book lookup served by
		// FakeContacts.
		FakeContacts.register().add("Colleague", "5552000");

		ring("555-1000");
		assertEquals(0, db.listLog().length);
		assertTrue(phoneListener() instanceof PhoneListener);

		ring("5552000");
		String[] log = db.listLog();
		assertEquals(1, log.length);
		assertTrue(log[0], log[0].startsWith("5552000;Colleague;"));
		assertEquals("Call blocked", notification().extras.getString(Notification.EXTRA_TITLE));
		// The saved "sms" text replaces the default reply.
		assertEquals(Collections.singletonList("Busy"), sms().getParts());
	}

	/** Every call is blocked; the log carries no name over from the call before. */
	@Test
	public void blockAllModeBlocksEveryCall() {
		// Mode "none" blocks every call. The first caller is found in the phone book, and the
		// second is not, so its name must be "Unknown" and not "Colleague" again.
		prefs.edit().putString("mode", "none").commit();
		FakeContacts.register().add("Colleague", "5552000");

		ring("5552000");
		ring("5553000");

		String[] log = db.listLog();
		assertEquals(2, log.length);
		// The names are sorted before comparing, so the assert does not depend on the order in
		// which listLog returns rows.
		String[] names = { log[0].split(";")[1], log[1].split(";")[1] };
		Arrays.sort(names);
		assertArrayEquals(new String[] { "Colleague", "Unknown" }, names);
		assertTrue(notification() != null);
		// SMS is off unless "allowSms" is "yes"
		assertNull(sms());
	}

	@Test
	public void blockAllModeWithoutNumberOnlyEndsTheCall() {
		// With no number there is nothing to log, notify or text, even with allowSms set to "yes".
		prefs.edit().putString("mode", "none").putString("allowSms", "yes").commit();

		ring(null);

		assertEquals(0, db.listLog().length);
		assertNull(notification());
		assertNull(sms());
	}

	/** With no blocking mode the call is only watched. */
	@Test
	public void allowAllModeRegistersPhoneListener() {
		// Mode "all" blocks nothing.
		prefs.edit().putString("mode", "all").commit();

		ring("5552000");

		assertTrue(phoneListener() instanceof PhoneListener);
		assertEquals(0, db.listLog().length);
		assertNull(notification());
	}
}
