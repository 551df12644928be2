/*
 * Checked exception that carries only a cause, so callers must catch or declare it and reach the
 * underlying failure through getCause.
 */
package com.zenvoria.essc.frame.exception;

/**
 * 业务异常，包装引起它的异常
 */
public class BusinessException extends Exception {

	private static final long serialVersionUID = 1L;

	public BusinessException(Throwable cause) {
		super(cause);
	}
}
