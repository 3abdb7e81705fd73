/*
 * Checks each home-screen shortcut offered in Preferences, one row after another on the same
 * screen. Tapping a row opens ShortcutCreator, which finishes at once, shows a toast and
 * broadcasts a launcher install intent. Launching MainActivity with the intent carried in that
 * broadcast then forwards to the matching screen.
 */
package com.dranerel.android.moneytracker;

import static com.dranerel.android.moneytracker.ScreenSteps.app;
import static com.dranerel.android.moneytracker.ScreenSteps.follow;
import static com.dranerel.android.moneytracker.ScreenSteps.openPreferencesFromMore;
import static com.dranerel.android.moneytracker.ScreenSteps.tapPreference;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Preferences → a shortcut row: the launcher's install broadcast, and the shortcut opening its screen. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutTest {

	@Test
	public void eachShortcutIsInstalledAndOpensItsScreenThroughTheMainScreen() {
		// Each row holds the preference title, the screen title used as the shortcut name, and the
		// payment type the opened screen receives, with zero for screens that take none.
		int[][] rows = {
				{ R.string.preference_shortcut_revenue, R.string.revenue, Utils.CREDIT },
				{ R.string.preference_shortcut_expenditure, R.string.expenditure, Utils.DEBIT },
				{ R.string.preference_shortcut_tools, R.string.tools, 0 },
				{ R.string.preference_shortcut_notes, R.string.notes, 0 } };
		// Target screens, in the same order as the rows.
		Class<?>[] screens = { PaymentsList.class, PaymentsList.class, Tools.class, NotesList.class };
		Preferences preferences = openPreferencesFromMore();
		for (int i = 0; i < rows.length; i++) {
			String name = app().getString(rows[i][1]);
			tapPreference(preferences, rows[i][0]);
			ShortcutCreator creator = follow(preferences, ShortcutCreator.class);
			assertTrue(creator.isFinishing());
			assertEquals(app().getString(R.string.shortcut) + " \"" + name + "\" " + app().getString(R.string.created),
					ShadowToast.getTextOfLatestToast());
			List<Intent> broadcasts = shadowOf(app()).getBroadcastIntents();
			// Broadcasts pile up across iterations, so the last one belongs to this row.
			Intent install = broadcasts.get(broadcasts.size() - 1);
			assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
			assertEquals(name, install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));

			Intent shortcut = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
			// The shortcut goes through MainActivity, which finishes and starts the real screen,
			// marked as coming from a shortcut.
			MainActivity main = Robolectric.buildActivity(MainActivity.class, shortcut).setup().get();
			assertTrue(main.isFinishing());
			Intent opened = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), opened.getComponent().getClassName());
			assertEquals(Utils.SHORTCUT_SOURCE_VALUE, opened.getStringExtra(Utils.SHORTCUT_SOURCE_NAME));
			if (rows[i][2] != 0) {
				// The payment type travels as a decimal string extra.
				assertEquals(String.valueOf(rows[i][2]), opened.getStringExtra(Utils.PAYMENT_TYPE_KEY));
			}
		}
	}
}
