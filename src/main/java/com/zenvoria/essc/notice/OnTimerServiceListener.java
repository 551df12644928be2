/*
 * Single-method callback contract: implementers supply getData, which takes and returns nothing.
 */
package com.zenvoria.essc.notice;

public interface OnTimerServiceListener {

	public void getData();
}
