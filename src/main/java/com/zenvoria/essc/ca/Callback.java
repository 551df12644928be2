package com.zenvoria.essc.ca;

/**
 * 回调接口
 *
 */
public interface Callback {
	/**
	 * 执行
	 */
	public void excute();
	
}
