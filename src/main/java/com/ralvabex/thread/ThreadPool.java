/*
 * Fixed-size executor whose worker threads are daemons named namePrefix followed by a running
 * number, built only through getThreadPool.
 */
package com.ralvabex.thread;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A fixed pool of daemon threads named namePrefix followed by a number.
 */
public class ThreadPool extends ThreadPoolExecutor {

	private ThreadPool(final String namePrefix, int size)
	{
		// Core and maximum size are equal and the queue is unbounded, so tasks beyond size wait
		// instead of being rejected; a size of 0 or less makes this constructor throw
		// IllegalArgumentException.
		super(size, size, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
		// Each pool has its own counter, so with prefix worker- the first thread is worker-1.
		final AtomicInteger count = new AtomicInteger();
		setThreadFactory(new ThreadFactory() {
			public Thread newThread(Runnable runnable)
			{
				Thread thread = new Thread(runnable, namePrefix + count.incrementAndGet());
				// Daemon threads do not keep the JVM alive, so queued tasks can be lost when the
				// program exits.
				thread.setDaemon(true);
				return thread;
			}
		});
	}

	public static ThreadPool getThreadPool(String namePrefix, int size)
	{
		return new ThreadPool(namePrefix, size);
	}
}
