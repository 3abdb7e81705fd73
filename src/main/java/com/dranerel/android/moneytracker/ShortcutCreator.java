/*
 * Asks the launcher to add a home-screen shortcut that opens MainActivity, by sending the
 * install-shortcut broadcast, then shows a toast and finishes without showing any screen. The
 * label defaults to the app name. When the launching intent carries a SHORTCUT_ITEM_NAME equal to
 * the revenue, expenditure, tools or notes string, that name becomes the label, and the extra is
 * passed on to MainActivity.
 */
package com.dranerel.android.moneytracker;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.Toast;

public class ShortcutCreator extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Resources resources = getResources();
		
		String shortcutName = resources.getString(R.string.app_name);
		
		// Use the requested shortcut item as name, if one is given
		Intent shortcutIntent = new Intent(this, MainActivity.class);
		// Any other non-null value is still forwarded to MainActivity, but the label stays the app
		// name.
		if (getIntent().hasExtra(Utils.SHORTCUT_ITEM_NAME) && getIntent().getStringExtra(Utils.SHORTCUT_ITEM_NAME) != null) {
			String itemName = getIntent().getStringExtra(Utils.SHORTCUT_ITEM_NAME);
			shortcutIntent.putExtra(Utils.SHORTCUT_ITEM_NAME, itemName);
			if (itemName.equals(resources.getString(R.string.revenue))) {
				shortcutName = itemName;
			} else if (itemName.equals(resources.getString(R.string.expenditure))) {
				shortcutName = itemName;
			} else if (itemName.equals(resources.getString(R.string.tools))) {
				shortcutName = itemName;
			} else if (itemName.equals(resources.getString(R.string.notes))) {
				shortcutName = itemName;
			}
		}
		
		// These flags let the shortcut, started from the home screen, open a new task or return to
		// an existing MainActivity; the source extra tells MainActivity the launch came from a
		// shortcut.
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		shortcutIntent.putExtra(Utils.SHORTCUT_SOURCE_NAME, Utils.SHORTCUT_SOURCE_VALUE);
		Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.icon);
		Intent installIntent = new Intent();
		installIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		installIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
		installIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
		// The launcher must handle this broadcast action for the shortcut to appear.
		installIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		sendBroadcast(installIntent);
		
		// Builds the message as the shortcut string, the label in double quotes, then the created
		// string.
		String message = resources.getString(R.string.shortcut) + " \"" + shortcutName + "\" " + resources.getString(R.string.created);
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		
		finish();
	}
}
