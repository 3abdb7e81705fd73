package com.dranerel.android.moneytracker;

import static com.dranerel.android.moneytracker.ScreenSteps.allText;
import static com.dranerel.android.moneytracker.ScreenSteps.app;
import static com.dranerel.android.moneytracker.ScreenSteps.categoryId;
import static com.dranerel.android.moneytracker.ScreenSteps.dbInsert;
import static com.dranerel.android.moneytracker.ScreenSteps.follow;
import static com.dranerel.android.moneytracker.ScreenSteps.gridItem;
import static com.dranerel.android.moneytracker.ScreenSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TabHost;

import com.dranerel.android.moneytracker.add.AddBudget;
import com.dranerel.android.moneytracker.db.Budget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;

/**
 * The budget screen from the home grid: four tabs, each a BudgetList of its duration, and an add
 * button that opens AddBudget with the shown tab's duration.
 *
 * Robolectric replaces TabActivity.getTabHost() and TabHost.addTab (ShadowTabActivity,
 * ShadowTabHost): the tab host is a new one outside the layout, addTab only records the TabSpec,
 * and no tab content is started through the LocalActivityManager. So the test reads each tab's
 * spec, switches tabs with setCurrentTab, and starts each tab's BudgetList from the spec's
 * content intent as its own activity.
 */
@RunWith(RobolectricTestRunner.class)
public class BudgetListTabTest {

	@Test
	public void homeGridOpensFourDurationTabsAndAddUsesTheShownTabsDuration() {
		long food = categoryId("Food");
		String[] names = { "Daily", "Weekly", "Monthly", "Yearly" };
		for (int duration = 1; duration <= 4; duration++) {
			ContentValues v = new ContentValues();
			v.put(Budget.TYPE, Utils.BUDGET_TYPE_CATEGORY);
			v.put(Budget.TYPE_ID, food);
			v.put(Budget.AMOUNT, 100);
			v.put(Budget.DURATION, duration);
			v.put(Budget.BUDGET_DESCRIPTION, names[duration - 1] + " food");
			dbInsert(Budget.CONTENT_URI, v);
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		gridItem(main, 6);
		BudgetListTab screen = follow(main, BudgetListTab.class);
		assertEquals(screen.getString(R.string.budget), text(screen, R.id.title));
		TabHost host = screen.getTabHost();
		ShadowTabHost tabs = shadowOf(host);
		for (int i = 0; i < 4; i++) {
			TabHost.TabSpec spec = tabs.getSpecByTag(names[i]);
			assertEquals(names[i] + "\n", allText(shadowOf(spec).getIndicatorAsView()));
			Intent content = shadowOf(spec).getContentAsIntent();
			assertEquals(BudgetList.class.getName(), content.getComponent().getClassName());
			assertEquals(String.valueOf(i + 1), content.getStringExtra(Budget.DURATION));

			// The tab's list holds only the budgets of its duration.
			BudgetList list = Robolectric.buildActivity(BudgetList.class, content).setup().get();
			ListView rows = list.getListView();
			assertEquals(1, rows.getChildCount());
			assertTrue(allText(rows.getChildAt(0)).contains(names[i] + " food"));

			host.setCurrentTab(i);
			screen.findViewById(R.id.add_to_list).performClick();
			Intent add = shadowOf(screen).getNextStartedActivity();
			assertEquals(AddBudget.class.getName(), add.getComponent().getClassName());
			assertEquals(String.valueOf(i + 1), add.getStringExtra(Budget.DURATION));
		}
	}

	@Test
	public void aNewIntentShowsItsMessageOnTheSameFourTabs() {
		ActivityController<BudgetListTab> screen = Robolectric.buildActivity(BudgetListTab.class).setup();
		screen.newIntent(new Intent(app(), BudgetListTab.class).putExtra(Utils.MESSAGE, "Budget exceeded for Food"));
		assertEquals("Budget exceeded for Food", text(ShadowDialog.getLatestDialog().findViewById(R.id.tvmessagedialogtext)));
		assertEquals(4, screen.get().getTabHost().getChildCount());
	}
}
