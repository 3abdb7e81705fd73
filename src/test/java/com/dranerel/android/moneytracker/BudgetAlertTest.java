/*
 * Checks that a save which takes a notify budget over its amount posts a notification, then
 * follows that notification back into BudgetListTab. The helpers read the posted notifications
 * from Robolectric's shadow NotificationManager and take the intent saved in each one's
 * PendingIntent, along with its Utils.MESSAGE extra. Spending runs through the real screens:
 * AddPayment launched with the intent that AddBudget's menu started, AccountTransfer, and
 * ScheduledActivity for a due reminder. In these cases each over-budget save adds a notification
 * rather than replacing the last one, so counts grow and get(1) is the second alert.
 */
package com.dranerel.android.moneytracker;

import static com.dranerel.android.moneytracker.ScreenSteps.account;
import static com.dranerel.android.moneytracker.ScreenSteps.allText;
import static com.dranerel.android.moneytracker.ScreenSteps.budget;
import static com.dranerel.android.moneytracker.ScreenSteps.categoryId;
import static com.dranerel.android.moneytracker.ScreenSteps.contact;
import static com.dranerel.android.moneytracker.ScreenSteps.midnight;
import static com.dranerel.android.moneytracker.ScreenSteps.payment;
import static com.dranerel.android.moneytracker.ScreenSteps.pick;
import static com.dranerel.android.moneytracker.ScreenSteps.reminder;
import static com.dranerel.android.moneytracker.ScreenSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.dranerel.android.moneytracker.add.AccountTransfer;
import com.dranerel.android.moneytracker.add.AddBudget;
import com.dranerel.android.moneytracker.add.AddPayment;
import com.dranerel.android.moneytracker.reminder.ScheduledActivity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The budget alert: an expenditure, a transfer or a reminder's payment that takes a budget with
 * notify set over its amount posts a notification; tapping it opens BudgetListTab, whose dialog
 * shows the message.
 */
@RunWith(RobolectricTestRunner.class)
public class BudgetAlertTest {

	/**
	 * Lists every notification posted so far, through the shadow of the system
	 * NotificationManager.
	 */
	private static List<Notification> notifications() {
		Context app = RuntimeEnvironment.getApplication();
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** The intent a tap on the notification starts. */
	private static Intent tap(Notification notification) {
		// Reads back the Intent wrapped in the notification's content PendingIntent.
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	private static String message(Notification notification) {
		return tap(notification).getStringExtra(Utils.MESSAGE);
	}

	/** Saves an expenditure in AddPayment opened from a category budget's menu. */
	private static void spendFromBudgetMenu(long budgetId, String payee, String amount) {
		// The budget id goes in as a string extra.
		AddBudget budget = Robolectric.buildActivity(AddBudget.class,
				new Intent().putExtra("_id", String.valueOf(budgetId))).setup().get();
		shadowOf(budget).clickMenuItem(R.id.menu_addexpenditure);
		// The intent AddBudget started is used as it is to build AddPayment, so anything it preset
		// for the budget carries over.
		Intent add = shadowOf(budget).getNextStartedActivity();
		AddPayment payment = Robolectric.buildActivity(AddPayment.class, add).setup().get();
		((EditText) payment.findViewById(R.id.contact_name)).setText(payee);
		((EditText) payment.findViewById(R.id.amount)).setText(amount);
		payment.findViewById(R.id.save).performClick();
		// Finishing shows the entry passed its checks and was saved.
		assertTrue(payment.isFinishing());
	}

	@Test
	public void expenditureOverABudgetAlertsAndTheAlertOpensBudgetListTabWithTheMessage() {
		long food = categoryId("Food");
		// Food has a monthly budget of 100 with notify on.
		long budgetId = budget(Utils.BUDGET_TYPE_CATEGORY, food, 100, Utils.BUDGET_DURATION_MONTHLY, true);
		// 80 is already spent in Food today, on account 1.
		payment(1, Utils.DEBIT, "80", food, 0, "", midnight(0), "");

		// 80 + 30 = 110, which is over 100.
		spendFromBudgetMenu(budgetId, "Grocer", "30");

		assertEquals(1, notifications().size());
		Notification alert = notifications().get(0);
		// The alert clears itself once tapped.
		assertTrue((alert.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		Intent open = tap(alert);
		assertEquals(BudgetListTab.class.getName(), open.getComponent().getClassName());
		assertEquals("Budget exceeded for Food", open.getStringExtra(Utils.MESSAGE));

		ActivityController<BudgetListTab> screen = Robolectric.buildActivity(BudgetListTab.class, open).setup();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// allText gathers every text in the dialog, one per line: the title, the message and the
		// button.
		assertEquals("Budget\nBudget exceeded for Food\nClose\n", allText(dialog.findViewById(R.id.title).getRootView()));
		// The Yes button, labelled Close here, dismisses the dialog.
		dialog.findViewById(R.id.bmessageDialogYes).performClick();
		assertFalse(dialog.isShowing());

		// A later alert tapped while the budget screen is on top reaches it as a new intent.
		spendFromBudgetMenu(budgetId, "Grocer", "5");
		// 115 is still over the budget, so a second notification exists; delivering its intent to
		// the live screen must open a fresh dialog.
		screen.newIntent(tap(notifications().get(1)));
		Dialog again = ShadowDialog.getLatestDialog();
		assertTrue(again != dialog && again.isShowing());
		assertEquals("Budget exceeded for Food", text(again.findViewById(R.id.tvmessagedialogtext)));
	}

	@Test
	public void twoAlertsInARowEachOpenWithTheirOwnMessage() {
		long food = categoryId("Food");
		long fuel = categoryId("Fuel");
		long foodBudget = budget(Utils.BUDGET_TYPE_CATEGORY, food, 20, Utils.BUDGET_DURATION_MONTHLY, true);
		long fuelBudget = budget(Utils.BUDGET_TYPE_CATEGORY, fuel, 20, Utils.BUDGET_DURATION_MONTHLY, true);

		// 25 goes over Food's 20, and 40 goes over Fuel's 20.
		spendFromBudgetMenu(foodBudget, "Grocer", "25");
		spendFromBudgetMenu(fuelBudget, "Garage", "40");

		assertEquals(2, notifications().size());
		// They are compared as a set, so the order the manager returns them in does not matter.
		Set<String> messages = new HashSet<>();
		for (Notification alert : notifications()) {
			messages.add(message(alert));
		}
		assertEquals(new HashSet<>(Arrays.asList("Budget exceeded for Food", "Budget exceeded for Fuel")), messages);
	}

	@Test
	public void transferOverAnAccountBudgetAlerts() {
		account("Savings");
		// An account budget of 300 on account 1, Personal.
		budget(Utils.BUDGET_TYPE_ACCOUNT, 1, 300, Utils.BUDGET_DURATION_MONTHLY, true);

		AccountTransfer transfer = Robolectric.buildActivity(AccountTransfer.class).setup().get();
		transfer.findViewById(R.id.from_account).performClick();
		pick("Personal");
		transfer.findViewById(R.id.to_account).performClick();
		pick("Savings");
		((EditText) transfer.findViewById(R.id.amount)).setText("500");
		// Moving 500 out of Personal counts against its budget.
		transfer.findViewById(R.id.save).performClick();

		assertTrue(transfer.isFinishing());
		assertEquals(1, notifications().size());
		// An account budget's message names the account followed by "Account".
		assertEquals("Budget exceeded for Personal Account", message(notifications().get(0)));
	}

	@Test
	public void reminderPaymentOverABudgetAlerts() {
		long food = categoryId("Food");
		contact("Canteen");
		// A daily budget of 50 on Food.
		budget(Utils.BUDGET_TYPE_CATEGORY, food, 50, Utils.BUDGET_DURATION_DAILY, true);
		// A one-time reminder due today that adds a 60 expenditure in Food for Canteen on account
		// 1.
		reminder(1, food, "Canteen", 60, Utils.REMINDER_TYPE_ONCE, Utils.REMINDER_BEFORE_SAME_DAY,
				Utils.REMINDER_ADD_TO_PAYMENT_EXPENDITURE, midnight(0), midnight(0));

		// Starting ScheduledActivity, with no clicks, is enough for the due reminder to post its
		// payment and the alert.
		Robolectric.buildActivity(ScheduledActivity.class).setup();

		assertEquals(1, notifications().size());
		assertEquals("Budget exceeded for Food", message(notifications().get(0)));
	}
}
