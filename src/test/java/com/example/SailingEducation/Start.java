package com.example.SailingEducation;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The app's start: launches the manifest's launcher activity, MainActivity, as a person opening
 * the app would, and prints what the screen shows and the screen it opens next.
 * Run by the README's start command; not part of the test suite.
 */
public class Start extends AppTestCase {

	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.example.SailingEducation", "com.example.SailingEducation.MainActivity");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
		MainActivity main = controller.get();
		System.out.println("== " + main.getClass().getName() + " shows:");
		System.out.println(screenText(main.getWindow().getDecorView()));
		Intent next = nextStarted(main);
		System.out.println("== and opens: " + (next == null ? "nothing" : next.getComponent().getClassName()));
	}
}
