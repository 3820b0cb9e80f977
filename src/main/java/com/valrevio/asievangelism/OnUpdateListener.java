/*
 * Callback receiving any number of typed values on each update.
 */
package com.valrevio.asievangelism;

interface OnUpdateListener<T> {
	public void onUpdate(T... values);
}
