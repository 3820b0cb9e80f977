/*
 * Callback that receives one typed value when an operation finishes.
 */
package com.valrevio.asievangelism;

interface OnFinishListener<T> {
	public void onFinish(T value);
}
