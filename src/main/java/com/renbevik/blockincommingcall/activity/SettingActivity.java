/*
 * Settings screen for call blocking, kept in one private SharedPreferences file: a blocking mode
 * picked from a radio group, a yes/no SMS flag from a checkbox, and an SMS text that is saved when
 * the user leaves. Two buttons open the system contact picker, and onActivityResult stores every
 * phone number of the picked contact in DbHelper as a blacklist or whitelist entry, then shows a
 * toast with the name. The radio and checkbox listeners and onBackPressed all write through the
 * shared editor mEdt, so onCreate wires the views, gets the preferences and then restores the
 * stored state. A banner ad is also added.
 */
package com.renbevik.blockincommingcall.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.renbevik.blockincommingcall.R;
import com.renbevik.blockincommingcall.storage.DbHelper;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {
	Toolbar toolbar;
	private RadioButton btnAllowAll, btnAllowOnlyWhitelist, btnBloclBlackList,
			btnBlockAll, btnSms;
	private CheckBox chkSms;
	/**
	 * Request codes that let onActivityResult tell a blacklist pick from a whitelist pick.
	 */
	static final int PICK_CONTACT = 1;
	static final int PICK_CONTACT_FOR_WHITE_LIST = 2;
	private static final String NO = "no";
	private static final String YES = "yes";
	SharedPreferences msharePrefernce;
	SharedPreferences.Editor mEdt;

	private static final String SMS = "sms";
	private static String sms = "";
	private static final String SHAREPREFERENCE_NAME = "ShareName";
	private static final String ALLOW_ALL = "all";
	private static final String ALLOW_DISPLAY_WITH_SMS = "displaywithsms";
	private static final String ALLOW_SHOW_NOTIFICATION = "shownotification";
	private static final String ALLOW_ONLY_WHITE_LIST = "allowwhiteList";
	private static final String ALLOW_BLOCK_ONLY_BLACK_LIST = "allowonlyblacklist";
	private static final String ALLOW_NONE = "none";

	private static final String ADD_IN_BLACK_LIST = "addinBlackList";
	private static final String ADD_IN_WHITE_LIST = "addInWhiteList";
	private static final String BLOCK = "block";

	private static final String KEY_NAME = "keyName";
	private static final String MODE = "mode";
	private static final String ALLOW_SMS = "allowSms";
	private AdView adView;

	private InterstitialAd interstitial;
	private boolean interstitialCanceled = false;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setupToolbar();
		// Must run before setDefaultButtonChecked, which reads chkSms; the click listener it sets
		// writes to mEdt only on a later tap, so it is safe to attach before mEdt is assigned.
		addListenerOnChkSms();
		// mEdt is the one editor that every listener commits through, so it must exist before any
		// button can fire.
		msharePrefernce = getApplicationContext().getSharedPreferences(
				SHAREPREFERENCE_NAME, MODE_PRIVATE);
		mEdt = msharePrefernce.edit();
		final RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radGroup1);
		// Set before setDefaultButtonChecked, so restoring a button fires onCheckedChanged and
		// commits that mode again; with no stored mode this writes "all".
		radioGroup.setOnCheckedChangeListener(this);
		btnAllowAll = (RadioButton) findViewById(R.id.radioAllowall);
		btnAllowOnlyWhitelist = (RadioButton) findViewById(R.id.radioAllWhitelst);
		btnBloclBlackList = (RadioButton) findViewById(R.id.radioBlockonlyBlacklist);
		btnBlockAll = (RadioButton) findViewById(R.id.radioBlockall);
		findViewById(R.id.btnAddBlackList).setOnClickListener(this);
		findViewById(R.id.btnAddWhiteList).setOnClickListener(this);

		setDefaultButtonChecked();

		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(getResources().getString(R.string.banner));

		LinearLayout layout = (LinearLayout) findViewById(R.id.add_layout);
		layout.addView(adView);

		Bundle adExtras = new Bundle();
		// Asks AdMob for general-audience ("G") ad content only.
		adExtras.putString("max_ad_content_rating", "G");
		AdRequest adRequest = new AdRequest.Builder()
				.addNetworkExtrasBundle(AdMobAdapter.class, adExtras).build();

		adView.loadAd(adRequest);
	}

	public void setupToolbar() {
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		getSupportActionBar().setTitle(
				getResources().getString(R.string.title_activity_setting));
		toolbar.setNavigationIcon(getResources().getDrawable(R.mipmap.back1));
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	// Checks the radio button of the stored mode, "allow all" when none is stored
	private void setDefaultButtonChecked() {
		String mode = getSharedPreferences();
		if (mode.equals(ALLOW_ALL)) {
			btnAllowAll.setChecked(true);
		} else if (mode.equals(ALLOW_ONLY_WHITE_LIST)) {
			btnAllowOnlyWhitelist.setChecked(true);
		} else if (mode.equals(ALLOW_BLOCK_ONLY_BLACK_LIST)) {
			btnBloclBlackList.setChecked(true);
		} else if (mode.equals(ALLOW_NONE)) {
			btnBlockAll.setChecked(true);
		} else {
			btnAllowAll.setChecked(true);
		}
		// setChecked does not fire the click listener, so restoring the box writes nothing back.
		chkSms.setChecked(msharePrefernce.getString(ALLOW_SMS, NO).equalsIgnoreCase(YES));
		// A stored empty text leaves the field at its layout default.
		if (!msharePrefernce.getString(SMS, "").equalsIgnoreCase("")) {
			EditText editText = (EditText) findViewById(R.id.editText1);
			editText.setText(msharePrefernce.getString(SMS, ""));
		}
	}

	/**
	 * Gets the preferences again and replaces mEdt with a fresh editor. An absent mode returns
	 * "not", which matches no mode, so the caller falls back to "allow all".
	 */
	private String getSharedPreferences() {
		msharePrefernce = getApplicationContext().getSharedPreferences(
				SHAREPREFERENCE_NAME, MODE_PRIVATE);
		String mode = msharePrefernce.getString(MODE, "not");
		mEdt = msharePrefernce.edit();

		return mode;
	}

	@Override
	public void onCheckedChanged(final RadioGroup group, final int checkedId) {
		// Each choice is committed at once, so the mode persists even if the screen is left
		// without the back button.
		switch (checkedId) {
		case R.id.radioAllWhitelst:
			mEdt.putString(MODE, ALLOW_ONLY_WHITE_LIST);
			mEdt.commit();
			break;
		case R.id.radioAllowall:
			mEdt.putString(MODE, ALLOW_ALL);
			mEdt.commit();
			break;
		case R.id.radioBlockall:
			mEdt.putString(MODE, ALLOW_NONE);
			mEdt.commit();
			break;
		case R.id.radioBlockonlyBlacklist:
			mEdt.putString(MODE, ALLOW_BLOCK_ONLY_BLACK_LIST);
			mEdt.commit();
			break;
		default:
			break;
		}

	}

	/**
	 * Matching is case-insensitive, and any other type launches nothing. Both paths open the same
	 * contacts picker; only the request code differs.
	 */
	public void addBlockedNumber(String type) {
		if (type.equalsIgnoreCase(ADD_IN_BLACK_LIST)) {

			Intent i = new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(i, PICK_CONTACT);
		} else if (type.equalsIgnoreCase(ADD_IN_WHITE_LIST)) {
			Intent i = new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(i, PICK_CONTACT_FOR_WHITE_LIST);
		}

	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.btnAddBlackList:
			addBlockedNumber(ADD_IN_BLACK_LIST);
			break;
		case R.id.btnAddWhiteList:
			addBlockedNumber(ADD_IN_WHITE_LIST);
			break;
		}
	}

	@Override
	protected void onActivityResult(final int reqCode, final int resultCode,
			final Intent data) {
		DbHelper dbHelper = new DbHelper(this);
		switch (reqCode) {
		case (PICK_CONTACT):
			// A cancelled pick stores nothing.
			if (resultCode == Activity.RESULT_OK) {
				final Uri contactData = data.getData();
				// Reads the single contact row behind the picked URI for its id and phone flag.
				final Cursor addCursor = managedQuery(contactData, null, null,
						null, null);

				if (addCursor.moveToFirst()) {
					final String name = addCursor
							.getString(addCursor
									.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));

					final String id = addCursor
							.getString(addCursor
									.getColumnIndex(ContactsContract.Contacts._ID));

					final String hasPhone = addCursor
							.getString(addCursor
									.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

					// HAS_PHONE_NUMBER is a numeric string; a contact with "0" adds no entry.
					if (Integer.parseInt(hasPhone) > 0) {
						// Phone data rows are matched by contact id, so each number becomes its
						// own entry. A contact with two numbers gives two addBlockedNumber calls
						// and two toasts, both with that contact's name.
						final Cursor phones = getContentResolver().query(
								ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								null,
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID
										+ " = ?", new String[] { id }, null);

						while (phones.moveToNext()) {
							final int phoneNumberIndex = phones
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
							// The name comes from the contact row, not the phone row, so all of a
							// contact's numbers share one display name.
							final String phoneName = addCursor
									.getString(addCursor
											.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
							final String phoneNumber = phones
									.getString(phoneNumberIndex);
							dbHelper.addBlockedNumber(phoneNumber, phoneName);

							showSelectedNumber(phoneNumber, phoneName);
						}
						phones.close();
					}
					// Removes the cursor from the activity's lifecycle management before closing
					// it, so the activity does not later try to requery a closed cursor.
					stopManagingCursor(addCursor);
					addCursor.close();
				}
			}
			break;
		// Same flow as the blacklist case, but each number is stored with addWhiteList.
		case (PICK_CONTACT_FOR_WHITE_LIST):
			if (resultCode == Activity.RESULT_OK) {
				Uri contactData = data.getData();
				Cursor c = managedQuery(contactData, null, null, null, null);
				if (c.moveToFirst()) {
					final String name = c
							.getString(c
									.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));

					final String id = c.getString(c
							.getColumnIndex(ContactsContract.Contacts._ID));

					String hasPhone = c
							.getString(c
									.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

					if (Integer.parseInt(hasPhone) > 0) {
						final Cursor phones = getContentResolver().query(
								ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								null,
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID
										+ " = ?", new String[] { id }, null);

						while (phones.moveToNext()) {
							final int phoneNumberIndex = phones
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
							final String phoneName = c
									.getString(c
											.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
							final String phoneNumber = phones
									.getString(phoneNumberIndex);
							dbHelper.addWhiteList(phoneNumber, phoneName);

							showSelectedNumber(phoneNumber, phoneName);
						}
						phones.close();
					}
					stopManagingCursor(c);
					c.close();
				}
			}
			break;
		}
	}

	public void showSelectedNumber(final String phoneNumber, final String name) {
		// Toasts the name followed by a space; the number is not shown.
		Toast.makeText(this, name + " ", Toast.LENGTH_LONG).show();

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		EditText editText = ((EditText) findViewById(R.id.editText1));
		// The text is held in a static field as well as saved.
		sms = editText.getText().toString();

		// An empty field keeps the previously stored message, so clearing the text does not erase
		// it.
		if (sms.equalsIgnoreCase("")) {

		} else {
			mEdt.putString(SMS, sms);
			mEdt.commit();
		}
		// Refreshes msharePrefernce and mEdt; the returned mode is not used here.
		getSharedPreferences();
		finish();
	}

	public void addListenerOnChkSms() {
		chkSms = (CheckBox) findViewById(R.id.checkBox1);

		chkSms.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// By the time onClick runs, the click has already toggled the box, so isChecked is
				// the new state.
				if (((CheckBox) v).isChecked()) {
					mEdt.putString(ALLOW_SMS, YES);
					mEdt.commit();

				} else {
					mEdt.putString(ALLOW_SMS, NO);
					mEdt.commit();

				}

			}
		});

	}

	/**
	 * Builds a "G"-rated interstitial and shows it as soon as it loads while interstitialCanceled
	 * is still false; a failed load does nothing.
	 */
	private void callFulladd() {
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getResources().getString(R.string.inerstitial));
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				if (!interstitialCanceled) {
					interstitial.show();
				}
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {

			}
		});
		Bundle adExtras = new Bundle();
		adExtras.putString("max_ad_content_rating", "G");
		AdRequest adRequest = new AdRequest.Builder()
				.addNetworkExtrasBundle(AdMobAdapter.class, adExtras).build();

		interstitial.loadAd(adRequest);
	}
}
