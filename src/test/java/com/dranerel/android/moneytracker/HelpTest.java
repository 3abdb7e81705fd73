/*
 * Opens Help from the main screen's menu, checks its title, and checks that its home button
 * finishes it and starts MainActivity with FLAG_ACTIVITY_CLEAR_TASK set.
 */
package com.dranerel.android.moneytracker;

import static com.dranerel.android.moneytracker.ScreenSteps.app;
import static com.dranerel.android.moneytracker.ScreenSteps.follow;
import static com.dranerel.android.moneytracker.ScreenSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Menu → Help: its screen opens, and its home icon goes back to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

	@Test
	public void helpOpensFromTheMenuAndGoesHome() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// clickMenuItem returns true only when the activity handled the item.
		assertTrue(shadowOf(main).clickMenuItem(R.id.menu_help));
		Help help = follow(main, Help.class);
		assertEquals(app().getString(R.string.menu_help), text(help, R.id.title));

		help.findViewById(R.id.home).performClick();
		assertTrue(help.isFinishing());
		Intent home = shadowOf(help).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// The clear-task flag is tested as a bit, so other flags on the intent do not affect the
		// check.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
	}
}
