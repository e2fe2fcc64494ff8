package com.renbevik.blockincommingcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.renbevik.blockincommingcall.activity.MainScreen;
import com.renbevik.blockincommingcall.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** The launcher's splash gets no ad from the stand-in, opens MainScreen and finishes. */
	@Test
	public void launcherOpensMainScreen() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.renbevik.blockincommingcall");
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launcher, 0).get(0);
		Activity splash = Robolectric.buildActivity(
				Class.forName(info.activityInfo.name).asSubclass(Activity.class)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(MainScreen.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	/** An ad that fails only after the 4.4 s wait opens no second main screen. */
	@Test
	public void adFailingAfterTheWaitOpensMainScreenOnce() throws Exception {
		// the ad's failure waits in the main looper until after the wait
		Activity splash = Robolectric.buildActivity(SplashActivity.class).create().start().resume().get();
		Thread.sleep(5000);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(MainScreen.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}
