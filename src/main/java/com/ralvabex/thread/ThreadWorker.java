package com.ralvabex.thread;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

public class ThreadWorker {

	/**
	 * Runs the tasks on the pool and returns when every one of them has finished.
	 */
	public static void runTasks(ThreadPool pool, List<Runnable> tasks) throws InterruptedException
	{
		List<Callable<Object>> callables = new ArrayList<Callable<Object>>();
		for (Runnable task : tasks)
			callables.add(Executors.callable(task));
		pool.invokeAll(callables);
	}
}
