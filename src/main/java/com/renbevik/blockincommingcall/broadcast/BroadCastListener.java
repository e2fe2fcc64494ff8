/*
 * Handles telephony broadcasts by reading the "mode" preference and, while the phone is ringing,
 * deciding whether to end the call. Black-list mode ends calls matching a stored entry, white-list
 * mode ends calls matching none, and "none" mode ends every ringing call. Any other mode only
 * registers a PhoneListener. After ending a call it logs it through DbHelper, posts a notification
 * and, if allowSms is "yes", texts the saved sms message to the caller. Matching is
 * substring-based after removing spaces and dashes, unless exact_match is set.
 */
package com.renbevik.blockincommingcall.broadcast;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.telephony.PhoneStateListener;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.renbevik.blockincommingcall.R;
import com.renbevik.blockincommingcall.activity.MainScreen;
import com.renbevik.blockincommingcall.storage.DbHelper;
import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class BroadCastListener extends BroadcastReceiver {
	/**
	 * MODE_DEDAULT is returned when no mode is stored; like ALLOW_ALL it matches no branch, so it
	 * reaches the final else.
	 */
	private static  final String SHAREPREFERENCE_NAME="ShareName";
	private static final String MODE="mode";
	private static final String ALLOW_ALL="all";
	private static final String ALLOW_BLOCK_ONLY_BLACK_LIST="allowonlyblacklist";
	private static final String ALLOW_ONLY_WHITE_LIST="allowwhiteList";
	private static final String ALLOW_NONE="none";
	private static final String MODE_DEDAULT="modeDefault";
	private static final String ALLOW_DISPLAY_WITH_SMS="displaywithsms";
	private static final String ALLOW_SHOW_NOTIFICATION="shownotification";
	private static final String ALLOW_SMS="allowSms";
	private static final String SMS="sms";
	private static final String YES="yes";
	private static final String NO="no";
	SharedPreferences msharePrefernce;
	SharedPreferences.Editor mEdt;

	private static final String TAG="Phone call";
	private ITelephony telephonyService;
	private static String PhoneNoWhite;
	private static String incommingNumber;
	/**
	 * Fixed notification id, so each blocked call replaces the previous notification rather than
	 * adding another.
	 */
	private static int CALLSHIELD_ID=1982;
	private static final String BLOCK="block";
	Context context=null;
	
	public void onReceive(Context context, Intent intent) {
		msharePrefernce=context.getSharedPreferences(SHAREPREFERENCE_NAME,Context.MODE_PRIVATE);
		mEdt=msharePrefernce.edit();
		// Stored for showNotification, which reads this field instead of taking a context
		// parameter.
		this.context=context;
		// Built on every broadcast but passed to telephony.listen only on a white-list hit and in
		// the fallback branch.
		PhoneListener phoneListener = new PhoneListener(context);
		TelephonyManager telephony = (TelephonyManager)
		context.getSystemService(Context.TELEPHONY_SERVICE);
		System.out.println("value at service>>>>"+msharePrefernce.getString(MODE,MODE_DEDAULT));
		if (msharePrefernce.getString(MODE, MODE_DEDAULT).equalsIgnoreCase(ALLOW_BLOCK_ONLY_BLACK_LIST)) {
			System.out.println("inside if>>>>>");
			 Bundle bundle = intent.getExtras();
			 // Only EXTRA_STATE_RINGING leads to blocking; offhook and idle broadcasts fall
			 // through with no effect.
			 String state = bundle.getString(TelephonyManager.EXTRA_STATE);                  
		        if (null != state) {
		                if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)) {
		                        incommingNumber = bundle.getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
		                        // Without the number no entry can match, so the call is left alone.
		                        if (incommingNumber == null) return;

								DbHelper db = new DbHelper(context);

								// last matching blacklist number
								String matchedNumber = "";

								String blackList[] = db.listBlockedNumbers();


								boolean blockme = false;
								// The break below ends the loop at the first hit, so matchedNumber
								// is that entry's stored form, spaces and dashes included.
								for(int i = 0; i < blackList.length; i++) {

									String[] tmp = blackList[i].split(";");
									String phoneno = tmp[0];

									if(!msharePrefernce.getBoolean("exact_match", false)) {
										// Loose matching: entry "555-12" strips to "55512", "+1
										// 55512 99" strips to "+15551299", and contains finds it,
										// so the call matches.
										String stripped = phoneno.replace(" ", "");
										stripped = stripped.replace("-", "");

										incommingNumber = incommingNumber.replace(" ", "");
										incommingNumber = incommingNumber.replace("-", "");

										if(incommingNumber.contains(stripped)) {
											blockme = true;
											matchedNumber = phoneno;
										}
									}
									else {
										// Exact mode compares raw strings, so "555-1234" does not
										// match "5551234".
										if(incommingNumber.equals(phoneno)) {
											blockme = true;
											matchedNumber = phoneno;
										}
									}

									if(blockme) {

										// blockCall catches its own exceptions, so logging,
										// notification and SMS still run if ending the call
										// failed.
										blockCall(context, bundle);

										try {
											// Logs the stored entry rather than the caller's full
											// number; this mode passes 0 where the other two pass
											// 1.
											db.addBlockedLogItem(matchedNumber, 0);
										} catch(Exception e) {
											e.printStackTrace();
										}

										try {
											// showNotification builds its text from string
											// resources only, so neither argument appears in it.
											showNotification(incommingNumber, "name");
										} catch (Exception e) {
											e.printStackTrace();
										}


										try {
											// here you can send sms
											if(msharePrefernce.getString(ALLOW_SMS,NO).equalsIgnoreCase(YES)){
												System.out.println("at condition yes>>>>>>>");
												// The reply goes to the stored entry, which in loose
												// mode may be only part of the caller's number;
												// "yup" is the message when none is saved.
												sendSms(context, msharePrefernce.getString(SMS, "yup"), matchedNumber);
											}
										}
										catch (Exception e) {
											e.printStackTrace();
										}
										break;
									}
								}

		                }
        }
		}else if(msharePrefernce.getString(MODE, MODE_DEDAULT).equalsIgnoreCase(ALLOW_ONLY_WHITE_LIST)) {
			Bundle bundle = intent.getExtras();
			String state = bundle.getString(TelephonyManager.EXTRA_STATE);
			if (null != state) {
				if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)) {
					incommingNumber = bundle.getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
					// Without the number no entry can match, so the call is left alone.
					if (incommingNumber == null) return;

					DbHelper db = new DbHelper(context);
					String whiteList[] = db.listWhiteList();
					// true once the caller is found in the white list
					boolean listed = false;

					for (int i = 0; i < whiteList.length; i++) {
						String[] tmp = whiteList[i].split(";");
						String phoneno = tmp[0];
						if (!msharePrefernce.getBoolean("exact_match", false)) {
							phoneno = phoneno.replace(" ", "");
							phoneno = phoneno.replace("-", "");

							incommingNumber = incommingNumber.replace(" ", "");
							incommingNumber = incommingNumber.replace("-", "");

							if (incommingNumber.contains(phoneno)) {
								listed = true;
							}

						} else {
							if (incommingNumber.equals(phoneno)) {
								PhoneNoWhite=phoneno;
								listed = true;

							}
						}
						// A listed caller is let through: the listener is registered and the
						// method returns before blockCall.
						if (listed) {
							telephony.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
							return;
						}
					}
					// Reached only when no entry matched, including an empty white list, so an
					// empty list ends every ringing call.
					blockCall(context, bundle);
					try {
						// With a non-empty list in loose mode, this number has already had spaces
						// and dashes removed by the loop.
						db.addBlockedLogItem(incommingNumber, 1);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						showNotification(incommingNumber, "name");
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {

						if (msharePrefernce.getString(ALLOW_SMS, NO).equalsIgnoreCase(YES)) {
							System.out.println("at condition yes>>>ALLOW_ONLY_WHITE_LIST>>>");
							sendSms(context, msharePrefernce.getString(SMS, "yup"), incommingNumber);
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}else if(msharePrefernce.getString(MODE,MODE_DEDAULT).equalsIgnoreCase(ALLOW_NONE)) {
			Bundle bundle = intent.getExtras();
			String state = bundle.getString(TelephonyManager.EXTRA_STATE);
			if (null != state) {
				if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)) {

					// No null check precedes blocking here, so a withheld number is still ended;
					// only logging, notification and SMS need the number.
					incommingNumber = bundle.getString(TelephonyManager.EXTRA_INCOMING_NUMBER);

					DbHelper db = new DbHelper(context);

					try {
						blockCall(context, bundle);

					} catch (Exception e) {
						e.printStackTrace();
					}

					if(incommingNumber != null) {
						try {
							db.addBlockedLogItem(incommingNumber, 1);
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							showNotification(incommingNumber, "name");
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							// here you can send sms
							if (msharePrefernce.getString(ALLOW_SMS, NO).equalsIgnoreCase(YES)) {
								System.out.println("inside condition>>>>>yes");
								sendSms(context, msharePrefernce.getString(SMS, "yup"), incommingNumber);
							}else {
								System.out.println("inside condition>>>>>no");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}else {
			// ALLOW_ALL, the default and any unknown mode block nothing and only start listening
			// for call-state changes.
			telephony.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
			}
		
	}


	// Ends the ringing call through the hidden ITelephony interface via reflection
	public void blockCall(Context context, Bundle bundle) {

		try {
			// The first nested class of ITelephony is taken as its Stub, the "phone" binder comes
			// from ServiceManager.getService, and Stub.asInterface wraps it so endCall can be
			// invoked.
			Class c = Class.forName("com.android.internal.telephony.ITelephony");
			// Any failure on this path, such as a hidden class or method being absent, is caught
			// and printed, and the call keeps ringing.
			Class stubClass = c.getClasses()[0];
			Class serviceManagerClass = Class.forName("android.os.ServiceManager");
			Class serviceManagerNativeClass = Class.forName("android.os.ServiceManagerNative");

			Method getService = serviceManagerClass.getMethod("getService", String.class);
			Method asInterface = serviceManagerNativeClass.getMethod("asInterface", IBinder.class);

			Binder b = new Binder();
			b.attachInterface(null, "fake");
			IBinder binder = (IBinder) getService.invoke(asInterface.invoke(null, b), "phone");


			Method stubAsInterface = stubClass.getMethod("asInterface", IBinder.class);

			Object endCallObj = stubAsInterface.invoke(null, binder);
			Method endCall = c.getMethod("endCall");

			endCall.invoke(endCallObj);
		}
		catch (Exception e ) {
			e.printStackTrace();
		}
		
	}
	
	public void showNotification(String phoneNumber, String name) {
		
		NotificationCompat.Builder builder =  new NotificationCompat.Builder(context)
			    .setSmallIcon(R.mipmap.callblock)
			    .setContentTitle(context.getString(R.string.statusbar_call_blocked_title))
			    .setContentText(context.getString(R.string.statusbar_call_blocked_title))
			    .setAutoCancel(true);
		Intent resultIntent = new Intent(context, MainScreen.class);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		stackBuilder.addParentStack(MainScreen.class);
		stackBuilder.addNextIntent(resultIntent);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across notifications; a
		// tap opens MainScreen over its declared parent stack.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(resultPendingIntent);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(CALLSHIELD_ID, builder.build());
		
	
	}
	private static void sendSms(Context context,String content,String num){
	System.out.println( "robin check sms content : " +  content+" , num : " + num);
	try {
		SmsManager smsManager = SmsManager.getDefault();
		// divideMessage splits text longer than one SMS into parts, sent as one multipart message
		// with no sent or delivery intents.
		ArrayList<String> list = smsManager.divideMessage(content);
		smsManager.sendMultipartTextMessage(num, null, list, null, null);
	}catch (Exception e) {
		e.printStackTrace();
		System.out.println( "eeeeeeeeeeeeeeeeeeeeeee" +  "" +e);
	}
}

}
