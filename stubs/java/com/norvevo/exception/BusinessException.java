/* Stand-in for the maker's library class com.norvevo.exception.BusinessException: only the members the passport calls. */
package com.norvevo.exception;

/**
 * A failure of a business operation (managers declare it). Unchecked: callers never catch it.
 */
public class BusinessException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public BusinessException() {
		super();
	}

	public BusinessException(String message) {
		super(message);
	}

	public BusinessException(String message, Throwable cause) {
		super(message, cause);
	}

	public BusinessException(Throwable cause) {
		super(cause);
	}
}
