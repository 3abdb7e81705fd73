package com.dranerel.android.moneytracker;

import static com.dranerel.android.moneytracker.DuesTestData.idOf;
import static com.dranerel.android.moneytracker.DuesTestData.insert;
import static com.dranerel.android.moneytracker.DuesTestData.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dranerel.android.moneytracker.add.AddBudget;
import com.dranerel.android.moneytracker.db.Budget;
import com.dranerel.android.moneytracker.db.Category;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
		long food = idOf(Category.CONTENT_URI, Category.CATERGORY_NAME, "Food");
		String[] names = { "Daily", "Weekly", "Monthly", "Yearly" };
		for (int duration = 1; duration <= 4; duration++) {
			ContentValues v = new ContentValues();
			v.put(Budget.TYPE, Utils.BUDGET_TYPE_CATEGORY);
			v.put(Budget.TYPE_ID, food);
			v.put(Budget.AMOUNT, 100);
			v.put(Budget.DURATION, duration);
			v.put(Budget.BUDGET_DESCRIPTION, names[duration - 1] + " food");
			insert(Budget.CONTENT_URI, v);
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = main.findViewById(R.id.gridview);
		grid.performItemClick(grid.getAdapter().getView(6, null, grid), 6, 6);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(BudgetListTab.class.getName(), open.getComponent().getClassName());

		BudgetListTab screen = Robolectric.buildActivity(BudgetListTab.class, open).setup().get();
		assertEquals(screen.getString(R.string.budget), ((TextView) screen.findViewById(R.id.title)).getText().toString());
		TabHost host = screen.getTabHost();
		ShadowTabHost tabs = shadowOf(host);
		for (int i = 0; i < 4; i++) {
			TabHost.TabSpec spec = tabs.getSpecByTag(names[i]);
			assertEquals(names[i] + "\n", text(shadowOf(spec).getIndicatorAsView()));
			Intent content = shadowOf(spec).getContentAsIntent();
			assertEquals(BudgetList.class.getName(), content.getComponent().getClassName());
			assertEquals(String.valueOf(i + 1), content.getStringExtra(Budget.DURATION));

			// The tab's list holds only the budgets of its duration.
			BudgetList list = Robolectric.buildActivity(BudgetList.class, content).setup().get();
			ListView rows = list.getListView();
			assertEquals(1, rows.getChildCount());
			assertTrue(text(rows.getChildAt(0)).contains(names[i] + " food"));

			host.setCurrentTab(i);
			screen.findViewById(R.id.add_to_list).performClick();
			Intent add = shadowOf(screen).getNextStartedActivity();
			assertEquals(AddBudget.class.getName(), add.getComponent().getClassName());
			assertEquals(String.valueOf(i + 1), add.getStringExtra(Budget.DURATION));
		}
	}
}
