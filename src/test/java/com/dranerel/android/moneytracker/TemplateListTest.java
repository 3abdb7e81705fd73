/*
 * Runs one template through its whole life. The home grid opens the list, and the add button's
 * intent is replayed into a real AddTemplate that saves. The list then resumes and reloads. A tap
 * and the context menu's Edit must both pass the row id as a String "_id" extra. Delete must empty
 * both the adapter and the Template table.
 */
package com.dranerel.android.moneytracker;

import static com.dranerel.android.moneytracker.ScreenSteps.contextMenu;
import static com.dranerel.android.moneytracker.ScreenSteps.dbCount;
import static com.dranerel.android.moneytracker.ScreenSteps.followController;
import static com.dranerel.android.moneytracker.ScreenSteps.gridItem;
import static com.dranerel.android.moneytracker.ScreenSteps.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dranerel.android.moneytracker.add.AddTemplate;
import com.dranerel.android.moneytracker.db.Template;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The templates screen as a user runs it: opened from the home grid, a template saved in
 * AddTemplate shows in the list, a tap and the context menu's Edit open it again, Delete removes it.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateListTest {

	@Test
	public void addOpenEditAndDeleteATemplate() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Grid position 3 must lead to TemplateList, which followController then asserts.
		gridItem(main, 3);
		ActivityController<TemplateList> listController = followController(main, TemplateList.class);
		TemplateList list = listController.get();
		list.findViewById(R.id.add_to_list).performClick();
		Intent toAdd = shadowOf(list).getNextStartedActivity();
		assertEquals(AddTemplate.class.getName(), toAdd.getComponent().getClassName());
		// The list is paused and stopped while the add screen runs, so the later restart tests its
		// reload on return.
		listController.pause().stop();

		AddTemplate add = Robolectric.buildActivity(AddTemplate.class, toAdd).setup().get();
		((EditText) add.findViewById(R.id.contact_name)).setText("Landlord");
		((EditText) add.findViewById(R.id.amount)).setText("450");
		add.findViewById(R.id.save).performClick();
		// Finishing shows the save was accepted rather than refused with a toast.
		assertTrue(add.isFinishing());

		listController.restart().start().resume();
		// Called before the adapter is read, so the count reflects the reload started by resume.
		idle();
		ListView listView = list.getListView();
		assertEquals(1, listView.getAdapter().getCount());
		assertEquals("Landlord", ((TextView) listView.getChildAt(0).findViewById(R.id.item_title)).getText().toString());

		// A tap opens AddTemplate on that template, which shows it.
		long id = listView.getAdapter().getItemId(0);
		listView.performItemClick(listView.getChildAt(0), 0, id);
		Intent toEdit = shadowOf(list).getNextStartedActivity();
		assertEquals(AddTemplate.class.getName(), toEdit.getComponent().getClassName());
		// The id travels as a String, not a long.
		assertEquals(String.valueOf(id), toEdit.getStringExtra("_id"));
		AddTemplate edit = Robolectric.buildActivity(AddTemplate.class, toEdit).setup().get();
		assertEquals("Landlord", ((EditText) edit.findViewById(R.id.contact_name)).getText().toString());
		// An existing template opens with the save button labelled Update.
		assertEquals(list.getString(R.string.update), ((TextView) edit.findViewById(R.id.save)).getText().toString());

		// Edit from the context menu must yield the same intent shape as a tap.
		contextMenu(listView.getChildAt(0), list.getString(R.string.menu_edit));
		Intent fromMenu = shadowOf(list).getNextStartedActivity();
		assertEquals(AddTemplate.class.getName(), fromMenu.getComponent().getClassName());
		assertEquals(String.valueOf(id), fromMenu.getStringExtra("_id"));

		contextMenu(listView.getChildAt(0), list.getString(R.string.menu_delete));
		idle();
		// Delete must empty both the visible adapter and the provider table.
		assertEquals(0, listView.getAdapter().getCount());
		assertEquals(0, dbCount(Template.CONTENT_URI, null));
	}
}
