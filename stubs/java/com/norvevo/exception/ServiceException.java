/* Stand-in for the maker's library class com.norvevo.exception.ServiceException: only the members the passport calls. */
package com.norvevo.exception;

/**
 * A failure of a service call (ApiService.doService declares it). Unchecked: callers never catch it.
 */
public class ServiceException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ServiceException() {
		super();
	}

	public ServiceException(String message) {
		super(message);
	}

	public ServiceException(String message, Throwable cause) {
		super(message, cause);
	}

	public ServiceException(Throwable cause) {
		super(cause);
	}
}
