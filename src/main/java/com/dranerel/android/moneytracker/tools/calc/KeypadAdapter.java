/*
 * Builds the calculator keypad for a grid-style view, turning each of twenty fixed keys into a
 * styled Button. Each button's background comes from its key's category, and the button is tagged
 * with its KeypadButton. Every clickable key shares one click listener, which reads that tag to
 * tell keys apart. That listener is read when a button is built, so it should be set before the
 * grid first asks for views.
 */
package com.dranerel.android.moneytracker.tools.calc;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.dranerel.android.moneytracker.R;

public class KeypadAdapter extends BaseAdapter {

	private Context mContext;
	private KeypadButton[] mButtons;
	private View.OnClickListener mOnButtonClick;
	
	public KeypadAdapter (Context c) {
		// Positions passed to getItem and getView index this array, so this order is the order the
		// keys appear on screen.
		mButtons = new KeypadButton[] {
				KeypadButton.C, KeypadButton.CE, KeypadButton.BACKSPACE, KeypadButton.PLUS,
				KeypadButton.SEVEN, KeypadButton.EIGHT, KeypadButton.NINE, KeypadButton.DIV,
				KeypadButton.FOUR, KeypadButton.FIVE, KeypadButton.SIX, KeypadButton.MULTIPLY,
				KeypadButton.ONE, KeypadButton.TWO, KeypadButton.THREE, KeypadButton.MINUS,
				KeypadButton.SIGN, KeypadButton.ZERO, KeypadButton.DECIMAL_SEP, KeypadButton.CALCULATE
		};
		mContext = c;
	}
	
	/**
	 * Only applies to buttons built after this call; buttons already returned by getView keep the
	 * listener they were given.
	 */
	public void setOnButtonClickListener (View.OnClickListener onButtonClick) {
		mOnButtonClick = onButtonClick;
	}
	
	@Override
	public int getCount() { return mButtons.length; }

	@Override
	public Object getItem(int position) { return mButtons[position]; }

	/**
	 * Every key reports id 0, so item ids cannot tell keys apart; use getItem or the button tag
	 * instead.
	 */
	@Override
	public long getItemId(int position) { return 0; }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Button btn;
		// A recycled button is reused and restyled below for the key now at this position.
		if (convertView == null)
			btn = new Button(mContext);
		else
			btn = (Button) convertView;
		
		KeypadButton kpbtn = mButtons[position];
		switch(kpbtn.mCategory) {
			case MEMORYBUFFER:
				btn.setBackgroundResource(R.drawable.keypadmembuffer1);
				break;
			case NUMBER:
				btn.setBackgroundResource(R.drawable.keypad1);
				break;
			case OPERATOR:
				btn.setBackgroundResource(R.drawable.keypadop1);
				break;
			case DUMMY:
				btn.setBackgroundResource(R.drawable.appvertical1);
				break;
			case CLEAR:
				btn.setBackgroundResource(R.drawable.keypadclear1);
				break;
			case RESULT:
				btn.setBackgroundResource(R.drawable.keypadresult1);
				break;
			case OTHER:
				btn.setBackgroundResource(R.drawable.keypadother1);
				break;
			default:
				btn.setBackgroundResource(R.drawable.keypad1);
				break;
		}
		if (kpbtn == KeypadButton.DUMMY) {
			btn.setClickable(false);
		}
		else {
			btn.setOnClickListener(mOnButtonClick);
		}
		// The shared click listener identifies the pressed key through this tag.
		btn.setTag(kpbtn);
		
		btn.setText(mButtons[position].getText());
		
		if (kpbtn.mCategory == KeypadButtonCategory.RESULT) {
			btn.setTextColor(mContext.getResources().getColor(R.color.white));
		}
		else {
			btn.setTextColor(mContext.getResources().getColor(R.color.line_color));
		}
		
		// Replaces the text set above with an arrow glyph decoded from an HTML entity.
		if (mButtons[position] == KeypadButton.BACKSPACE) {
			btn.setText(Html.fromHtml("&#8592;"));
		}
		
		btn.setTextSize(18);
		btn.setTypeface(Typeface.DEFAULT_BOLD);
		return btn;
	}

}
