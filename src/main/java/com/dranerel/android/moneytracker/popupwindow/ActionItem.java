package com.dranerel.android.moneytracker.popupwindow;

/**
 * One entry of a QuickAction popup: the id reported back on a tap and the title shown in the row.
 * The id is chosen by the caller and is independent of the position the item is added at.
 */
public class ActionItem {

	private int actionId;
	private String title;

	public ActionItem(int actionId, String title) {
		this.actionId = actionId;
		this.title = title;
	}

	public int getActionId() {
		return actionId;
	}

	public String getTitle() {
		return title;
	}
}
