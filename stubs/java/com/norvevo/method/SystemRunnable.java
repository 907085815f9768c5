/* Stand-in for the maker's library class com.norvevo.method.SystemRunnable: only the members the passport calls. */
package com.norvevo.method;

/**
 * A background task for a ThreadPool.
 */
public abstract class SystemRunnable implements Runnable {

	@Override
	public abstract void run();
}
