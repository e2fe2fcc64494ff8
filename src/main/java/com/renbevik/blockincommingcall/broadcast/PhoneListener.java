/*
 * Logs each call-state change with its state code and number, plus one line naming idle, offhook
 * or ringing, and changes nothing else. BroadCastListener builds one per broadcast and registers
 * it through TelephonyManager.listen with LISTEN_CALL_STATE.
 */
package com.renbevik.blockincommingcall.broadcast;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.internal.telephony.ITelephony;

public class PhoneListener extends PhoneStateListener {
	private static final String BLOCK="block";
	private static  final String SHAREPREFERENCE_NAME="ShareName";
	private static final String YES="yes";
	private static final String NO="no";
	SharedPreferences msharePrefernce;
	SharedPreferences.Editor mEdt;
	private ITelephony telephonyService;
	private Context context;

	
	public PhoneListener(Context context) {
		Log.i("CallRecorder", "PhoneListener constructor");
		this.context=context;
		// Opens the same "ShareName" preferences file that BroadCastListener reads its mode from.
		msharePrefernce=this.context.getSharedPreferences(SHAREPREFERENCE_NAME,Context.MODE_PRIVATE);
		mEdt=msharePrefernce.edit();

	}

	
	@Override
	public void onCallStateChanged(int state, String incomingNumber)  {
		Log.d("CallRecorder", "PhoneListener::onCallStateChanged state:" + state + " incomingNumber:" + incomingNumber);

		// Only the three TelephonyManager call states get a message of their own; any other value
		// logs just the line above.
		switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				Log.d("CallRecorder", "CALL_STATE_IDLE, stoping recording");
			break;
	
			case TelephonyManager.CALL_STATE_OFFHOOK:
				Log.d("CallRecorder", "CALL_STATE_OFFHOOK starting recording");
			break;
	
			case TelephonyManager.CALL_STATE_RINGING:
				Log.d("CallRecorder", "CALL_STATE_RINGING");
			break;
		}
	}
}
