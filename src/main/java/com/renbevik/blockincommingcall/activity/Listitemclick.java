package com.renbevik.blockincommingcall.activity;

import android.content.Context;

/**
 * Implemented by the list screens; the adapters' row listeners delete an entry through it.
 */
public interface Listitemclick {

	void deleteItem(Context context, int position, String name);
}
