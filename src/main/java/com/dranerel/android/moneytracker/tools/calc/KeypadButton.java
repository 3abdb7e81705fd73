package com.dranerel.android.moneytracker.tools.calc;

/**
 * The keys of the calculator keypad. Each key has the label shown on its button and a category
 * that the keypad adapter uses to choose the button's background.
 */
public enum KeypadButton {
	C("C", KeypadButtonCategory.CLEAR),
	CE("CE", KeypadButtonCategory.CLEAR),
	BACKSPACE("\u2190", KeypadButtonCategory.CLEAR),
	PLUS("+", KeypadButtonCategory.OPERATOR),
	MINUS("\u2212", KeypadButtonCategory.OPERATOR),
	MULTIPLY("\u00D7", KeypadButtonCategory.OPERATOR),
	DIV("\u00F7", KeypadButtonCategory.OPERATOR),
	ONE("1", KeypadButtonCategory.NUMBER),
	TWO("2", KeypadButtonCategory.NUMBER),
	THREE("3", KeypadButtonCategory.NUMBER),
	FOUR("4", KeypadButtonCategory.NUMBER),
	FIVE("5", KeypadButtonCategory.NUMBER),
	SIX("6", KeypadButtonCategory.NUMBER),
	SEVEN("7", KeypadButtonCategory.NUMBER),
	EIGHT("8", KeypadButtonCategory.NUMBER),
	NINE("9", KeypadButtonCategory.NUMBER),
	ZERO("0", KeypadButtonCategory.NUMBER),
	SIGN("\u00B1", KeypadButtonCategory.OTHER),
	DECIMAL_SEP(".", KeypadButtonCategory.NUMBER),
	CALCULATE("=", KeypadButtonCategory.RESULT),
	DUMMY("", KeypadButtonCategory.DUMMY);

	CharSequence mText;
	KeypadButtonCategory mCategory;

	KeypadButton(CharSequence text, KeypadButtonCategory category) {
		mText = text;
		mCategory = category;
	}

	public CharSequence getText() {
		return mText;
	}
}
