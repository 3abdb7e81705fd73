/*
 * Checks the Export screen's CSV (grid cell 0) and HTML (grid cell 1) output, written under "Money
 * Tracker/" on external storage and read back as UTF-8 text. Payments are inserted straight into
 * the provider, the export is triggered from the screen, and the test compares the toast, the
 * file's contents and whether the screen finished. It also covers CSV quoting, an empty database,
 * a removed card, a filtered export named after its title, overwriting on a repeat export, and
 * managed cursors staying open across a stop and restart. Storage is marked mounted before each
 * test; the one test that removes the card mounts it again before going on.
 */
package com.dranerel.android.moneytracker;

import static com.dranerel.android.moneytracker.ScreenSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;

import com.dranerel.android.moneytracker.db.Payment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExportTest {

	static File exported(String name) {
		return new File(Environment.getExternalStorageDirectory(), "Money Tracker/" + name);
	}

	/**
	 * Reads the whole file at once and decodes it as UTF-8.
	 */
	static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Before
	public void sdCardIsIn() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void allPaymentsAreExportedAsCsvAndHtmlFromTheMainMenu() throws Exception {
		long personal = personalAccount();
		long savings = account("Savings");
		// There are three payments: revenue of 100 on 1 March, a card expense of 25.5 on 5 March
		// marked uncleared, and a transfer of 40 from Personal to Savings on 9 March.
		dbInsert(Payment.CONTENT_URI, Payment.ACCOUNT_ID, personal, Payment.TYPE, Utils.CREDIT, Payment.AMOUNT, "100",
				Payment.CATERGORY_ID, categoryId("Salary"), Payment.CONTACT_NAME, "ACME",
				Payment.REFERENCE_NUMBER, "R1", Payment.DESCRIPTION, "March pay", Payment.PAYMENT_DATE, SearchTest.at(1));
		dbInsert(Payment.CONTENT_URI, Payment.ACCOUNT_ID, personal, Payment.TYPE, Utils.DEBIT, Payment.AMOUNT, "25.5",
				Payment.CATERGORY_ID, categoryId("Food"), Payment.CONTACT_NAME, "Bob",
				Payment.PAYMENT_MODE, Utils.PAYMENT_MODE_CREDIT_CARD, Payment.STATUS, Utils.PAYMENT_STATUS_UNCLEARED,
				Payment.REFERENCE_NUMBER, "INV-7", Payment.DESCRIPTION, "groceries", Payment.PAYMENT_DATE, SearchTest.at(5));
		dbInsert(Payment.CONTENT_URI, Payment.TYPE, Utils.ACCOUNT_TRANSFER, Payment.SOURCE_ACCOUNT_ID, personal,
				Payment.DESTINATION_ACCOUNT_ID, savings, Payment.AMOUNT, "40", Payment.PAYMENT_DATE, SearchTest.at(9));

		MainActivity main = start(MainActivity.class, new Intent());
		shadowOf(main).clickMenuItem(R.id.menu_export);
		// The controller is kept so the test can take the screen through its lifecycle later.
		ActivityController<Export> screen = followController(main, Export.class);
		Export export = screen.get();
		gridItem(export, 0);
		assertEquals("Saved at: " + exported("Money_Tracker.csv").getAbsolutePath(), ShadowToast.getTextOfLatestToast());
		// Rows come newest first (9, 5, 1). The transfer row reads "Personal to Savings" with the
		// category, contact, mode and status empty. The revenue row shows Cash and Cleared
		// although neither was set. The totals leave out the transfer, and each line ends in CRLF.
		assertEquals("Accounts,PaymentType,Category,Contact,Amount,Date,Mode,Status,Reference No,Description\r\n"
				+ "Personal to Savings,Account Transfer,,,$ 40,9 - 3 - 2024,,,,\r\n"
				+ "Personal,Expenditure,Food,Bob,$ 25.5,5 - 3 - 2024,Credit Card,Uncleared,INV-7,groceries\r\n"
				+ "Personal,Revenue,Salary,ACME,$ 100,1 - 3 - 2024,Cash,Cleared,R1,March pay\r\n"
				+ "Total Revenue , $ 100\r\n"
				+ "Total Expenditure , $ 25.5\r\n", read(exported("Money_Tracker.csv")));
		// An unfiltered export leaves the screen open, unlike the filtered one further down.
		assertFalse(export.isFinishing());

		// The user leaves the screen and comes back to it for the HTML file. On return Android
		// requeries every cursor the screen manages, and a closed one crashes it (Robolectric
		// does not requery them, so their state is checked).
		screen.pause().stop().restart().start().resume();
		for (Cursor managed : shadowOf(export).getManagedCursors()) {
			assertFalse("a managed cursor was closed", managed.isClosed());
		}
		gridItem(export, 1);
		String html = read(exported("Money_Tracker.html"));
		assertTrue(html, html.startsWith("<html><body><center><h1 style='color:#168da5;'>Money Tracker</h1>"));
		// Splitting on the row marker and subtracting one counts its occurrences: three rows give
		// four pieces, so 3, one per payment.
		assertEquals(3, html.split("<tr bgcolor='#").length - 1);
		assertTrue(html, html.contains(">Personal to Savings</td><td style='border:1px solid #e3e3e3;'>Account Transfer</td>"));
		assertTrue(html, html.contains(">Bob</td>"));
		assertTrue(html, html.contains("Total Revenue : <b> $ 100</b><br/>Total Expenditure : <b>$ 25.5</b>"));
		assertTrue(html, html.endsWith("</center></body></html>"));
	}

	@Test
	public void csvQuotesFieldsWithACommaQuoteOrLineBreak() throws Exception {
		// A contact id of 0 and no category leave the category column empty. The contact holds a
		// comma, and the description holds quotes and a line break.
		payment(personalAccount(), Utils.DEBIT, "3", 0, 0, "Smith, J", SearchTest.at(2), "2 \"fresh\" rolls\nand tea");
		gridItem(start(Export.class, new Intent()), 0);
		String csv = read(exported("Money_Tracker.csv"));
		// A field with a comma, quote or line break is wrapped in quotes, inner quotes are
		// doubled, and the line break inside the field comes out as CRLF.
		assertTrue(csv, csv.contains("\r\nPersonal,Expenditure,,\"Smith, J\",$ 3,2 - 3 - 2024,Cash,Cleared,,\"2 \"\"fresh\"\" rolls\r\nand tea\"\r\n"));
	}

	@Test
	public void nothingToExportNoSdCardAndAFilteredExportNamedAfterItsTitle() throws Exception {
		Export export = start(Export.class, new Intent());
		gridItem(export, 0);
		// With no payments, the export shows the empty-content toast and writes no file.
		assertEquals(export.getString(R.string.empty_file_content), ShadowToast.getTextOfLatestToast());
		assertFalse(exported("Money_Tracker.csv").exists());

		long personal = personalAccount();
		payment(personal, Utils.DEBIT, "3", 0, 0, "Bob", SearchTest.at(2), "first");
		payment(personal, Utils.DEBIT, "4", 0, 0, "Eve", SearchTest.at(3), "second");
		export = start(Export.class, new Intent());
		// The card is removed after the screen opens, so the check happens when the export is
		// tapped and no HTML file appears.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		gridItem(export, 1);
		assertEquals("No SD card found.", ShadowToast.getTextOfLatestToast());
		assertFalse(exported("Money_Tracker.html").exists());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		// A filter from a list: only its rows, in a file named after its title, and the screen closes.
		Intent filtered = new Intent().putExtra("where", Payment.CONTACT_NAME + " = 'Bob'").putExtra("title", "AC/DC: Bob's");
		// The "where" extra limits the rows and "title" becomes the heading after "Export ". In
		// the file name, the slash, colon, space and apostrophe each turn into an underscore, so
		// "AC/DC: Bob's" becomes "AC_DC__Bob_s".
		export = start(Export.class, filtered);
		assertEquals("Export AC/DC: Bob's", text(export, R.id.title));
		gridItem(export, 0);
		// A filtered export closes its screen once the file is written.
		assertTrue(export.isFinishing());
		String csv = read(exported("AC_DC__Bob_s.csv"));
		assertTrue(csv, csv.contains("first"));
		assertFalse(csv, csv.contains("second"));

		// Exporting again overwrites the file.
		dbInsert(Payment.CONTENT_URI, Payment.ACCOUNT_ID, personal, Payment.TYPE, Utils.CREDIT, Payment.AMOUNT, "1",
				Payment.CONTACT_NAME, "Bob", Payment.PAYMENT_DATE, SearchTest.at(1));
		gridItem(start(Export.class, filtered), 0);
		csv = read(exported("AC_DC__Bob_s.csv"));
		// A single "Total Revenue" line showing the new credit of 1 means the file was replaced,
		// with nothing appended to it.
		assertEquals(csv, 1, csv.split("Total Revenue").length - 1);
		assertTrue(csv, csv.contains("Total Revenue , $ 1\r\n"));
	}
}
