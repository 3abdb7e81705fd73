/*
 * Checks the password through its screens, with the stored password and hint read and written
 * through Preferences' static methods between steps. passwordScreen taps the password preference
 * and builds the AddPassword it starts. submit fills the fields and returns the newest toast,
 * which is how each outcome is read. The same AddPassword screen acts as set, change or remove,
 * depending on whether a password is already stored; the old-password row and the button labels
 * change with it. The main-screen tests store a password first and then answer the dialog
 * MainActivity shows before it fills its grid.
 */
package com.dranerel.android.moneytracker;

import static com.dranerel.android.moneytracker.ScreenSteps.app;
import static com.dranerel.android.moneytracker.ScreenSteps.follow;
import static com.dranerel.android.moneytracker.ScreenSteps.message;
import static com.dranerel.android.moneytracker.ScreenSteps.openPreferencesFromMore;
import static com.dranerel.android.moneytracker.ScreenSteps.preferencesFromMore;
import static com.dranerel.android.moneytracker.ScreenSteps.tapPreference;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dranerel.android.moneytracker.add.AddPassword;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The password: set, changed and removed in AddPassword, asked for by the main screen, and the lock. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

	/**
	 * Each call builds a fresh AddPassword from the recorded intent, so the screen reads the
	 * stored password and hint anew.
	 */
	private static AddPassword passwordScreen(Preferences preferences) {
		tapPreference(preferences, R.string.preference_password);
		return follow(preferences, AddPassword.class);
	}

	/** Fills the screen's fields (null leaves one as it is) and taps a button. */
	private static String submit(AddPassword screen, String old, String password, String again, int button) {
		// A null old password skips that field, which is hidden while no password is stored.
		if (old != null) {
			((EditText) screen.findViewById(R.id.old_password)).setText(old);
		}
		((EditText) screen.findViewById(R.id.new_password)).setText(password);
		((EditText) screen.findViewById(R.id.new_password_again)).setText(again);
		screen.findViewById(button).performClick();
		// This is the latest toast shown, so a step that shows none would hand back an earlier
		// toast's text.
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * The preference's summary is what tells the user whether a password is set.
	 */
	private static String summary(Preferences preferences) {
		return preferences.findPreference(preferences.getString(R.string.preference_password)).getSummary().toString();
	}

	@Test
	public void passwordIsSetChangedAndRemoved() {
		ActivityController<Preferences> controller = preferencesFromMore();
		Preferences preferences = controller.get();
		// Before anything is saved, the summary is the not-set text.
		assertEquals(app().getString(R.string.password_set_false), summary(preferences));

		AddPassword set = passwordScreen(preferences);
		assertEquals(View.GONE, set.findViewById(R.id.old_password_row).getVisibility());
		assertEquals(app().getString(R.string.set_password), ((Button) set.findViewById(R.id.save)).getText().toString());
		((EditText) set.findViewById(R.id.hint)).setText("first pet");
		// The hint was typed before the save, so it is stored with the password; the change screen
		// later shows it again.
		assertEquals(app().getString(R.string.newpassword_updated), submit(set, null, "rover1", "rover1", R.id.save));
		assertTrue(set.isFinishing());
		assertEquals("rover1", Preferences.getPassword(app()));
		// Pausing and resuming lets Preferences refresh the summary it shows.
		controller.pause().resume();
		assertEquals(app().getString(R.string.password_set_true), summary(preferences));

		AddPassword change = passwordScreen(preferences);
		// With a password stored, the old-password row appears and the hint field comes prefilled.
		assertEquals(View.VISIBLE, change.findViewById(R.id.old_password_row).getVisibility());
		assertEquals("first pet", ((EditText) change.findViewById(R.id.hint)).getText().toString());
		submit(change, "rover1", "felix22", "felix22", R.id.save);
		assertTrue(change.isFinishing());
		assertEquals("felix22", Preferences.getPassword(app()));

		AddPassword remove = passwordScreen(preferences);
		// In remove mode the cancel button carries the remove label. Submitting it with the right
		// old password and empty new fields clears both the password and the hint.
		assertEquals(app().getString(R.string.remove_password), ((Button) remove.findViewById(R.id.cancel)).getText().toString());
		assertEquals(app().getString(R.string.password_removed), submit(remove, "felix22", "", "", R.id.cancel));
		assertTrue(remove.isFinishing());
		assertNull(Preferences.getPassword(app()));
		assertNull(Preferences.getPasswordHint(app()));
	}

	@Test
	public void passwordChecks() {
		Preferences preferences = openPreferencesFromMore();
		AddPassword set = passwordScreen(preferences);
		// The new password is checked in this order: empty, then length, then match. "abcd" with 4
		// characters fails the length check, while the 5-character pair gets past it to the match
		// check, so the limit lies between 4 and 5.
		assertEquals(app().getString(R.string.empty_newpassword), submit(set, null, "", "", R.id.save));
		assertEquals(app().getString(R.string.newpassword_length), submit(set, null, "abcd", "abcd", R.id.save));
		assertEquals(app().getString(R.string.newpassword_match), submit(set, null, "abcde", "abcdf", R.id.save));
		// Failed checks keep the screen open and store nothing.
		assertFalse(set.isFinishing());
		assertNull(Preferences.getPassword(app()));

		// Saving directly puts the next screen into change mode without going through the set
		// flow.
		Preferences.savePassword(app(), "rover1");
		AddPassword change = passwordScreen(preferences);
		// The old password is checked before the new one: an empty one, then a wrong one, is
		// refused before the short "fel" is.
		assertEquals(app().getString(R.string.empty_oldpassword), submit(change, "", "felix22", "felix22", R.id.save));
		assertEquals(app().getString(R.string.incorrect_oldpassword), submit(change, "rover", "felix22", "felix22", R.id.save));
		assertEquals(app().getString(R.string.newpassword_length), submit(change, "rover1", "fel", "fel", R.id.save));
		// Remove checks the old password in the same way, and the check is case-sensitive:
		// "Rover1" does not match "rover1".
		assertEquals(app().getString(R.string.empty_oldpassword), submit(change, "", "", "", R.id.cancel));
		assertEquals(app().getString(R.string.incorrect_oldpassword), submit(change, "Rover1", "", "", R.id.cancel));
		assertFalse(change.isFinishing());
		assertEquals("rover1", Preferences.getPassword(app()));
	}

	@Test
	public void mainScreenAsksForThePasswordBeforeShowingAnything() {
		Preferences.savePassword(app(), "rover1");
		Preferences.savePasswordHint(app(), "first pet");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = main.findViewById(R.id.gridview);
		// Until the password is given, the grid has no adapter and the balance is empty.
		assertNull(grid.getAdapter());
		assertEquals("", ((TextView) main.findViewById(R.id.balance_amount)).getText().toString());

		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		assertEquals(app().getString(R.string.enter_password), message(ask));
		((EditText) ask.findViewById(R.id.passwordtext)).setText("rover2");
		// A wrong answer closes this dialog and opens a new one with the incorrect message. It
		// also toasts the stored hint after the hint label and " : ".
		ask.findViewById(R.id.bmessageDialogYes).performClick();
		assertFalse(ask.isShowing());
		Dialog again = ShadowDialog.getLatestDialog();
		assertTrue(again.isShowing());
		assertEquals(app().getString(R.string.incorrect_password), message(again));
		assertEquals(app().getString(R.string.hint) + " : first pet", ShadowToast.getTextOfLatestToast());
		grid = main.findViewById(R.id.gridview);
		assertNull(grid.getAdapter());

		((EditText) again.findViewById(R.id.passwordtext)).setText("rover1");
		again.findViewById(R.id.bmessageDialogYes).performClick();
		assertFalse(again.isShowing());
		// Only after the right password does the grid get its adapter, with 8 cells, and the
		// balance fills in.
		assertEquals(8, ((GridView) main.findViewById(R.id.gridview)).getAdapter().getCount());
		assertFalse(((TextView) main.findViewById(R.id.balance_amount)).getText().toString().isEmpty());
	}

	@Test
	public void aShortcutReachingTheLockedScreenOpensOnlyAfterThePassword() {
		Preferences.savePassword(app(), "rover1");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		// A shortcut intent naming Tools arrives while the screen is locked. Nothing starts until
		// the dialog is answered, and then Tools opens.
		controller.newIntent(new Intent().putExtra(Utils.SHORTCUT_SOURCE_NAME, Utils.SHORTCUT_SOURCE_VALUE)
				.putExtra(Utils.SHORTCUT_ITEM_NAME, app().getString(R.string.tools)));
		assertNull(shadowOf(main).getNextStartedActivity());
		assertNull(((GridView) main.findViewById(R.id.gridview)).getAdapter());

		Dialog ask = ShadowDialog.getLatestDialog();
		((EditText) ask.findViewById(R.id.passwordtext)).setText("rover1");
		ask.findViewById(R.id.bmessageDialogYes).performClick();
		assertEquals(Tools.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void lockInTheMenuClosesTheScreen() {
		MainActivity open = Robolectric.buildActivity(MainActivity.class).setup().get();
		RoboMenu menu = new RoboMenu(open);
		open.onPrepareOptionsMenu(menu);
		// With no password stored, the lock item is hidden in the prepared menu.
		assertFalse(menu.findItem(R.id.menu_lock).isVisible());

		Preferences.savePassword(app(), "rover1");
		MainActivity locked = Robolectric.buildActivity(MainActivity.class).setup().get();
		Dialog ask = ShadowDialog.getLatestDialog();
		((EditText) ask.findViewById(R.id.passwordtext)).setText("rover1");
		ask.findViewById(R.id.bmessageDialogYes).performClick();
		// After the password is given, the lock item shows; tapping it finishes the main screen.
		menu = new RoboMenu(locked);
		locked.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.menu_lock).isVisible());
		assertTrue(shadowOf(locked).clickMenuItem(R.id.menu_lock));
		assertTrue(locked.isFinishing());
	}
}
