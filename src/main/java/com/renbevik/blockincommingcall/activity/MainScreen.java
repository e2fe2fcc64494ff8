package com.renbevik.blockincommingcall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;

import com.renbevik.blockincommingcall.R;
import com.renbevik.blockincommingcall.adapter.CallLogAdapter;
import com.renbevik.blockincommingcall.storage.DbHelper;

/**
 * Opened by the splash and by the "call blocked" notification. Shows the blocked-call log, and
 * the black and white lists through the fragments of its layout.
 */
public class MainScreen extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_screen);

		ListView listLog = (ListView) findViewById(R.id.listLog);
		listLog.setAdapter(new CallLogAdapter(this, new DbHelper(this).listLog()));

		findViewById(R.id.btnSetting).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainScreen.this, SettingActivity.class));
			}
		});
	}

	/**
	 * Back from the settings or from another app: the log and both lists are read again.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		recreate();
	}
}
