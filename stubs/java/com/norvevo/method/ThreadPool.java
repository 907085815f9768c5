/* Stand-in for the maker's library class com.norvevo.method.ThreadPool: only the members the passport calls. */
package com.norvevo.method;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A fixed pool of named daemon threads.
 */
public class ThreadPool {

	private final ExecutorService executor;

	/**
	 * @param size number of threads
	 * @param name name of the pool; its threads are named name-1, name-2, ...
	 */
	public ThreadPool(int size, final String name) {
		final AtomicInteger count = new AtomicInteger();
		this.executor = Executors.newFixedThreadPool(size, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, name + "-" + count.incrementAndGet());
				t.setDaemon(true);
				return t;
			}
		});
	}

	/** Runs the task on one of the pool's threads. */
	public void execute(Runnable task) {
		executor.execute(task);
	}
}
