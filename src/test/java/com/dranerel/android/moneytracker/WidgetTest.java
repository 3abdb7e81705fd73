package com.dranerel.android.moneytracker;

import static com.dranerel.android.moneytracker.SettingsSteps.addPayment;
import static com.dranerel.android.moneytracker.SettingsSteps.app;
import static com.dranerel.android.moneytracker.SettingsSteps.follow;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RemoteViews;
import android.widget.TextView;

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
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	private static String shown(View widget, int id) {
		return ((TextView) widget.findViewById(id)).getText().toString();
	}

	@Test
	public void widgetShowsTheTotalsAndFollowsANewEntry() {
		addPayment(Utils.CREDIT, "120", "Employer");
		addPayment(Utils.DEBIT, "45.5", "Grocer");
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app()));
		int id = widgets.createWidget(WidgetProvider.class, R.layout.widget);
		assertEquals("$ 120", shown(widgets.getViewFor(id), R.id.revenue_amount));
		assertEquals("$ 45.5", shown(widgets.getViewFor(id), R.id.expenditure_amount));
		assertEquals("$ 74.5", shown(widgets.getViewFor(id), R.id.balance_amount));

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = main.findViewById(R.id.gridview);
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		PaymentsList expenditure = follow(main, PaymentsList.class).get();
		expenditure.findViewById(R.id.add_to_list).performClick();
		AddPayment add = follow(expenditure, AddPayment.class).get();
		((EditText) add.findViewById(R.id.contact_name)).setText("Baker");
		((EditText) add.findViewById(R.id.amount)).setText("4.5");
		add.findViewById(R.id.save).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("$ 50", shown(widgets.getViewFor(id), R.id.expenditure_amount));
		assertEquals("$ 70", shown(widgets.getViewFor(id), R.id.balance_amount));
	}
}
