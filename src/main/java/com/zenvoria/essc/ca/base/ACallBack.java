package com.zenvoria.essc.ca.base;

/**
 * 支付交易结束后的回调，由调用SDK的应用实现并传给SDKHelper.payOrder
 */
public abstract class ACallBack {

	/**
	 * @param status  交易是否成功
	 * @param param   交易返回的参数
	 * @param message 交易返回的信息
	 */
	public abstract void doCallBack(boolean status, String param, String message) throws Exception;
}
