/*
 * Drives the notes screens end to end under Robolectric. MainActivity's menu starts NotesList, and
 * the intent from its add button is built by hand into an AddNotes that saves one note. The list's
 * controller is then brought back to resumed so that it shows the saved row. That row's id travels
 * as text in the "_id" extra of each AddNotes intent, from a tap and from the context menu. Delete
 * then empties both the list and the notes table. One NotesList instance is kept throughout, so
 * every check on its list view relies on the restart having refreshed it.
 */
package com.dranerel.android.moneytracker;

import static com.dranerel.android.moneytracker.ScreenSteps.contextMenu;
import static com.dranerel.android.moneytracker.ScreenSteps.dbCount;
import static com.dranerel.android.moneytracker.ScreenSteps.followController;
import static com.dranerel.android.moneytracker.ScreenSteps.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dranerel.android.moneytracker.add.AddNotes;
import com.dranerel.android.moneytracker.db.Notes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The notes screen as a user runs it: opened from the main menu, a note written in AddNotes shows
 * in the list, a tap and the context menu's Edit open it again, and Delete removes it.
 */
@RunWith(RobolectricTestRunner.class)
public class NotesListTest {

	@Test
	public void addOpenEditAndDeleteANote() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(shadowOf(main).clickMenuItem(R.id.menu_notes));
		// The controller is kept rather than the screen alone, so the list can be stopped while
		// AddNotes runs and then brought back.
		ActivityController<NotesList> listController = followController(main, NotesList.class);
		NotesList list = listController.get();
		list.findViewById(R.id.add_to_list).performClick();
		Intent toAdd = shadowOf(list).getNextStartedActivity();
		assertEquals(AddNotes.class.getName(), toAdd.getComponent().getClassName());
		// An add carries no "_id": the intent may have no extras or an empty bundle, and both
		// pass.
		assertTrue(toAdd.getExtras() == null || toAdd.getExtras().isEmpty());
		// Stopping the list plays the user leaving it for AddNotes; the restart below brings the
		// same instance back.
		listController.pause().stop();

		// Robolectric only records the started intent, so AddNotes is built from that captured
		// intent.
		AddNotes add = Robolectric.buildActivity(AddNotes.class, toAdd).setup().get();
		((EditText) add.findViewById(R.id.notes_title)).setText("Rent");
		((EditText) add.findViewById(R.id.notes)).setText("Pay on the first");
		add.findViewById(R.id.save).performClick();
		assertTrue(add.isFinishing());

		// Going through restart, start and resume, then idling, lets the list reload before its
		// rows are read.
		listController.restart().start().resume();
		idle();
		ListView listView = list.getListView();
		assertEquals(1, listView.getAdapter().getCount());
		// The row view is itself the TextView, and its text is the note's title.
		TextView row = (TextView) listView.getChildAt(0);
		assertEquals("Rent", row.getText().toString());

		// A tap opens AddNotes on that note, which shows it.
		listView.performItemClick(row, 0, listView.getAdapter().getItemId(0));
		Intent toEdit = shadowOf(list).getNextStartedActivity();
		assertEquals(AddNotes.class.getName(), toEdit.getComponent().getClassName());
		String id = toEdit.getStringExtra("_id");
		// The extra holds the row id as text, so it is compared with the adapter's id turned into
		// a string.
		assertEquals(String.valueOf(listView.getAdapter().getItemId(0)), id);
		AddNotes edit = Robolectric.buildActivity(AddNotes.class, toEdit).setup().get();
		assertEquals("Rent", ((EditText) edit.findViewById(R.id.notes_title)).getText().toString());
		assertEquals("Pay on the first", ((EditText) edit.findViewById(R.id.notes)).getText().toString());

		// The context menu's Edit opens the same note; Delete removes it.
		contextMenu(listView.getChildAt(0), list.getString(R.string.menu_edit));
		Intent fromMenu = shadowOf(list).getNextStartedActivity();
		assertEquals(AddNotes.class.getName(), fromMenu.getComponent().getClassName());
		assertEquals(id, fromMenu.getStringExtra("_id"));

		// Delete works in place: the row leaves both the adapter and the provider while the list
		// stays open.
		contextMenu(listView.getChildAt(0), list.getString(R.string.menu_delete));
		idle();
		assertEquals(0, listView.getAdapter().getCount());
		assertEquals(0, dbCount(Notes.CONTENT_URI, null));
		assertFalse(list.isFinishing());
	}
}
