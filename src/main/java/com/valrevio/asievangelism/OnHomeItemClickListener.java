/*
 * Callback for click and long-click, each taking any number of untyped values.
 */
package com.valrevio.asievangelism;

public interface OnHomeItemClickListener {
	public void onClick(Object... values);
	public void onLongClick(Object... values);
}
