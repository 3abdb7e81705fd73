package com.dranerel.android.moneytracker.popupwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dranerel.android.moneytracker.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain popup list of ActionItems, shown below (or above, when there is no room) the view it is
 * anchored to. Items are listed top to bottom in the order they were added. A tap on a row reports
 * the row position and the item's action id to the click listener, then closes the popup.
 */
public class QuickAction {

	private LayoutInflater inflater;
	private PopupWindow popupWindow;
	private LinearLayout itemContainer;
	private List<ActionItem> actionItems = new ArrayList<ActionItem>();
	private OnActionItemClickListener itemClickListener;
	private OnDismissListener dismissListener;

	/**
	 * Every caller passes 1 as the orientation; the items are always listed vertically.
	 */
	public QuickAction(Context context, int orientation) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		itemContainer = (LinearLayout) inflater.inflate(R.layout.quick_action, null);

		// Focusable, so the Back key and a touch outside the popup close it.
		popupWindow = new PopupWindow(itemContainer, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background is needed for outside touches to dismiss the popup.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		popupWindow.setOutsideTouchable(true);
		// Reports every way the popup closes: a row tap, dismiss(), Back or an outside touch.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				if (dismissListener != null) {
					dismissListener.onDismiss();
				}
			}
		});
	}

	/**
	 * Appends the item as the last row of the popup.
	 */
	public void addActionItem(ActionItem actionItem) {
		final int position = actionItems.size();
		actionItems.add(actionItem);

		TextView row = (TextView) inflater.inflate(R.layout.quick_action_item, itemContainer, false);
		row.setText(actionItem.getTitle());
		row.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onItemClick(QuickAction.this, position,
							actionItems.get(position).getActionId());
				}
				// Listeners may already have closed the popup; dismiss() then does nothing.
				dismiss();
			}
		});
		itemContainer.addView(row);
	}

	/**
	 * Returns the item at the given row position, in the order the items were added.
	 */
	public ActionItem getActionItem(int pos) {
		return actionItems.get(pos);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		this.itemClickListener = listener;
	}

	public void setOnDismissListener(OnDismissListener listener) {
		this.dismissListener = listener;
	}

	/**
	 * Opens the popup anchored to the given view. Does nothing when it is already open.
	 */
	public void show(View anchor) {
		if (!popupWindow.isShowing()) {
			popupWindow.showAsDropDown(anchor);
		}
	}

	/**
	 * Closes the popup. Safe to call when it is not showing.
	 */
	public void dismiss() {
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	public interface OnDismissListener {
		void onDismiss();
	}
}
