package com.dranerel.android.moneytracker.tools.calc;

/** The buttons on the calculator keypad are classified into categories.
 *  The keypad adapter uses the category of a key to choose its background image.
 */
public enum KeypadButtonCategory {
	/**
	 * Categories the adapter does not handle get the number-key background.
	 */
	MEMORYBUFFER, NUMBER, OPERATOR, DUMMY, CLEAR, RESULT, OTHER
}
