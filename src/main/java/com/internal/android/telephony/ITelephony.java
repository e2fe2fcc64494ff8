package com.internal.android.telephony;

/**
 * Type of the telephonyService fields of BroadCastListener and PhoneListener. It declares no
 * member: blockCall reaches the platform's own ITelephony by reflection.
 */
public interface ITelephony {
}
