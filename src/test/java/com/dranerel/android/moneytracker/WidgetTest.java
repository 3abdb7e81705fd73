/*
 * Two payments are added before any widget exists. Creating a widget through the shadow manager
 * must show 120, 45.5 and the balance 74.5. A further 4.5 expenditure, entered through the main
 * screen's expenditure list, must refresh the same widget to 50 and 70. The nested shadow makes
 * provider-wide view updates reach the widgets it has created, so that refresh is visible.
 */
package com.dranerel.android.moneytracker;

import static com.dranerel.android.moneytracker.ScreenSteps.addPayment;
import static com.dranerel.android.moneytracker.ScreenSteps.app;
import static com.dranerel.android.moneytracker.ScreenSteps.click;
import static com.dranerel.android.moneytracker.ScreenSteps.follow;
import static com.dranerel.android.moneytracker.ScreenSteps.gridItem;
import static com.dranerel.android.moneytracker.ScreenSteps.text;
import static com.dranerel.android.moneytracker.ScreenSteps.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import com.dranerel.android.moneytracker.add.AddPayment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The home-screen widget: revenue, expenditure and balance, refreshed when an entry is added. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.ShadowWidgetManager.class)
public class WidgetTest {

	/**
	 * Robolectric's AppWidgetManager applies views given by widget id only; on a phone, views given
	 * for the provider (as WidgetProvider gives them) go to each of its widgets, as here.
	 */
	@Implements(AppWidgetManager.class)
	public static class ShadowWidgetManager extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// Resolves all widget ids of the provider and applies the views to each one. With no
			// widgets the id array is empty.
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	@Test
	public void widgetShowsTheTotalsAndFollowsANewEntry() {
		addPayment(Utils.CREDIT, "120", "Employer");
		addPayment(Utils.DEBIT, "45.5", "Grocer");
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app()));
		// Creating the widget drives the provider's update, filling the views read below.
		int id = widgets.createWidget(WidgetProvider.class, R.layout.widget);
		assertEquals("$ 120", text(widgets.getViewFor(id), R.id.revenue_amount));
		assertEquals("$ 45.5", text(widgets.getViewFor(id), R.id.expenditure_amount));
		assertEquals("$ 74.5", text(widgets.getViewFor(id), R.id.balance_amount));

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Grid position 1 must open the expenditure PaymentsList.
		gridItem(main, 1);
		PaymentsList expenditure = follow(main, PaymentsList.class);
		expenditure.findViewById(R.id.add_to_list).performClick();
		AddPayment add = follow(expenditure, AddPayment.class);
		type(add, R.id.contact_name, "Baker");
		type(add, R.id.amount, "4.5");
		click(add, R.id.save);

		// 45.5 + 4.5 = 50, and 120 − 50 = 70.
		assertEquals("$ 50", text(widgets.getViewFor(id), R.id.expenditure_amount));
		assertEquals("$ 70", text(widgets.getViewFor(id), R.id.balance_amount));
	}
}
