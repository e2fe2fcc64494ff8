package com.renbevik.blockincommingcall;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneNumberUtils;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Plays the host's contacts app: the picked contact, its phone rows and the phone-book lookup by
 * number. Contact n is element n - 1 of contacts, its name first, then its numbers.
 */
public class FakeContacts extends ContentProvider {
	private final List<String[]> contacts = new ArrayList<>();

	public static FakeContacts register() {
		return Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
	}

	/** Adds a contact and returns the Uri that the contact picker would hand back for it. */
	public Uri add(String name, String... numbers) {
		String[] contact = new String[numbers.length + 1];
		contact[0] = name;
		System.arraycopy(numbers, 0, contact, 1, numbers.length);
		contacts.add(contact);
		return ContentUris.withAppendedId(Contacts.CONTENT_URI, contacts.size());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> path = uri.getPathSegments();
		if (path.get(0).equals("contacts")) {
			String[] contact = contacts.get(Integer.parseInt(path.get(1)) - 1);
			MatrixCursor cursor = new MatrixCursor(new String[] { Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER }) {
				// as with a database cursor, a closed one can't be requeried
				@Override
				public boolean requery() {
					return !isClosed() && super.requery();
				}
			};
			cursor.addRow(new Object[] { path.get(1), contact[0], contact.length > 1 ? 1 : 0 });
			return cursor;
		}
		if (uri.equals(Phone.CONTENT_URI)) {
			String[] contact = contacts.get(Integer.parseInt(selectionArgs[0]) - 1);
			MatrixCursor cursor = new MatrixCursor(new String[] { Phone.NUMBER });
			for (String number : Arrays.copyOfRange(contact, 1, contact.length)) {
				cursor.addRow(new Object[] { number });
			}
			return cursor;
		}
		// PhoneLookup.CONTENT_FILTER_URI with the number as its last segment; as in the phone book's
		// own database, the caller's selection then applies to the rows found
		SQLiteDatabase book = SQLiteDatabase.create(null);
		book.execSQL("CREATE TABLE lookup (" + PhoneLookup._ID + " INTEGER, " + PhoneLookup.NUMBER + " TEXT, "
				+ PhoneLookup.DISPLAY_NAME + " TEXT, " + PhoneLookup.PHOTO_ID + " INTEGER)");
		for (int id = 1; id <= contacts.size(); id++) {
			String[] contact = contacts.get(id - 1);
			for (String number : Arrays.copyOfRange(contact, 1, contact.length)) {
				if (PhoneNumberUtils.compare(number, uri.getLastPathSegment())) {
					book.execSQL("INSERT INTO lookup VALUES (?, ?, ?, NULL)", new Object[] { id, number, contact[0] });
				}
			}
		}
		return book.query("lookup", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
