/*
 * Reaches Tools three ways from MainActivity: the first item of the More popup, the options menu,
 * and a shortcut. For the shortcut, ShortcutCreator broadcasts an install request. The shortcut
 * intent inside that request, given to a fresh MainActivity, must start Tools and finish the main
 * screen. The second test builds every grid cell, checks its label, clicks it and checks which
 * tool starts. The last two cells both open LocationFinder and differ only by an extra.
 */
package com.dranerel.android.moneytracker;

import static com.dranerel.android.moneytracker.ScreenSteps.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dranerel.android.moneytracker.tools.CurrencyConverter;
import com.dranerel.android.moneytracker.tools.EMICalculator;
import com.dranerel.android.moneytracker.tools.InterestCalculator;
import com.dranerel.android.moneytracker.tools.LocationFinder;
import com.dranerel.android.moneytracker.tools.TaxCalculator;
import com.dranerel.android.moneytracker.tools.TipCalculator;
import com.dranerel.android.moneytracker.tools.calc.Calculator;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The tools screen: reached from the main screen's More popup, its menu and the tools shortcut,
 * and its grid opens each tool.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

	@Test
	public void moreMenuAndShortcutOpenTools() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		main.findViewById(R.id.more).performClick();
		// The popup is read from the application's shadow as the latest shown. More must actually
		// have opened it.
		PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(more.isShowing());
		ListView items = (ListView) more.getContentView();
		// The first row is built straight from the adapter. Its text must be the Tools string
		// before it is clicked at position 0.
		TextView first = (TextView) items.getAdapter().getView(0, null, items);
		assertEquals(main.getString(R.string.tools), first.getText().toString());
		items.performItemClick(first, 0, 0);
		assertEquals(Tools.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// The options menu item must start the same activity.
		shadowOf(main).clickMenuItem(R.id.menu_tools);
		assertEquals(Tools.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// the preference's tools shortcut asks the launcher to install it; the launcher starts its intent
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(ShortcutCreator.class,
				new Intent(app, ShortcutCreator.class).putExtra(Utils.SHORTCUT_ITEM_NAME, app.getString(R.string.tools))).setup();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Takes the most recent broadcast as the install request.
		Intent install = sent.get(sent.size() - 1);
		assertEquals(app.getString(R.string.tools), install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		// The intent a launcher would start when the shortcut is tapped.
		Intent shortcut = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		Activity launched = Robolectric.buildActivity(MainActivity.class, shortcut).setup().get();
		assertEquals(Tools.class.getName(), shadowOf(launched).getNextStartedActivity().getComponent().getClassName());
		// Started from the shortcut, MainActivity hands off to Tools and closes itself.
		assertTrue(launched.isFinishing());
	}

	@Test
	public void gridOpensEachTool() {
		Activity tools = Robolectric.buildActivity(Tools.class).setup().get();
		GridView grid = tools.findViewById(R.id.gridview);
		// Ordered by grid position: opens[i] and names[i] describe cell i.
		Class<?>[] opens = { Calculator.class, TipCalculator.class, InterestCalculator.class, TaxCalculator.class,
				EMICalculator.class, CurrencyConverter.class, LocationFinder.class, LocationFinder.class };
		int[] names = { R.string.calc, R.string.tip_calc, R.string.interest_calc, R.string.tax_calc, R.string.emi_calc,
				R.string.currency_converter, R.string.atm_finder, R.string.bank_finder };
		// Exactly eight cells, so an added or missing tool fails here.
		assertEquals(opens.length, grid.getAdapter().getCount());
		for (int i = 0; i < opens.length; i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			assertTrue(tools.getString(names[i]) + " at " + i, shows(cell, tools.getString(names[i])));
			grid.performItemClick(cell, i, i);
			Intent opened = shadowOf(tools).getNextStartedActivity();
			assertEquals(opens[i].getName(), opened.getComponent().getClassName());
			// Positions 6 and 7 both open LocationFinder, so only the extra, "atm" or "bank",
			// tells them apart.
			if (i >= 6) {
				assertEquals(i == 6 ? "atm" : "bank", opened.getStringExtra(Utils.LOCATION_INTENT_PARAMETER));
			}
		}
	}
}
