package com.evlemex.numberpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Vertical picker of a whole number in a range: "+" above the value, "-" below, wrapping
 * around at either end.
 */
public class NumberPicker extends LinearLayout implements View.OnClickListener {

	private final Button incrementButton;
	private final Button decrementButton;
	private final TextView valueText;
	private int start;
	private int end;
	private int current;

	public NumberPicker(Context context) {
		this(context, null);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		incrementButton = new Button(context);
		incrementButton.setText("+");
		valueText = new TextView(context);
		valueText.setGravity(Gravity.CENTER);
		valueText.setTextSize(22);
		decrementButton = new Button(context);
		decrementButton.setText("-");
		addView(incrementButton);
		addView(valueText);
		addView(decrementButton);
		incrementButton.setOnClickListener(this);
		decrementButton.setOnClickListener(this);
		setRange(0, 9);
	}

	/**
	 * Sets the allowed values; a current value outside them is moved to the nearer end.
	 */
	public void setRange(int start, int end) {
		this.start = start;
		this.end = end;
		setCurrent(current);
	}

	/**
	 * Shows the given value, kept within the range.
	 */
	public void setCurrent(int current) {
		this.current = Math.max(start, Math.min(end, current));
		valueText.setText(String.valueOf(this.current));
	}

	public int getCurrent() {
		return current;
	}

	@Override
	public void onClick(View v) {
		if (v == incrementButton) {
			setCurrent(current == end ? start : current + 1);
		} else {
			setCurrent(current == start ? end : current - 1);
		}
	}
}
