/*
 * Mutable rectangle stored as four public integer edges, all overwritten together by set.
 */
package com.dalvavex.szt.struct;

public class OFRect {

	public int iLeft;
	public int iTop;
	public int iRight;
	public int iBottom;
	
	public void set(int iInLeft, int iInTop, int iInRight, int iInBottom)
	{
		this.iLeft = iInLeft;
		this.iTop = iInTop;
		this.iRight = iInRight;
		this.iBottom = iInBottom;
	}
}
