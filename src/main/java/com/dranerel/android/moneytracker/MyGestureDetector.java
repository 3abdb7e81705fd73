package com.dranerel.android.moneytracker;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Records which way a fling went in public flags. The flags are only ever set here, never reset,
 * and the fling is never consumed.
 */
public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 100;
	private static final int SWIPE_THRESHOLD_VELOCITY = 100;
	public boolean isLeftSwipe = false;
	public boolean isRightSwipe = false;
	public boolean isUpSwipe = false;
	public boolean isDownSwipe = false;

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		Log.i("DD", "Swipeeee");

		try {
			// More than 100 px of drift on both axes drops the gesture with no flag set. Example:
			// moving from x=400 to x=250 (150 px > 120) with 50 px vertical drift and a fast
			// enough X velocity counts as a left swipe.
			if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH && Math.abs(e1.getX() - e2.getX()) > SWIPE_MAX_OFF_PATH){
				
			} // Right to left
			else if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				isLeftSwipe = true;
			} // Left to right
			else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				isRightSwipe = true;
			} // Bottom to top

			else if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
				isUpSwipe = true;
			} // top to bottom

			else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
				isDownSwipe = true;
			}
		} catch (Exception e) {
		}
		// Returning false leaves the fling unconsumed for other handlers.
		return false;
	}
}
