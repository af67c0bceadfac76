/*
 * Polling loop for TaskExecutor: hands each dequeued task to the pool, sleeps 200 ms when the
 * queue is empty, and exits on interrupt.
 */
package com.welsara.kk.util;

/**
 * Task worker in background thread.
 */
class TaskWorker implements Runnable {
	final TaskExecutor pool;
	
	TaskWorker(TaskExecutor pool, ExecutorAccessToken token) {
		this.pool = pool;
	}

	@Override
	public void run() {
		try {
			while (!Thread.currentThread().isInterrupted()) {
				Task task = pool.nextTask();
				if (task != null) {
					pool.executor.execute(task);
				} else {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						// Restoring the flag lets the loop condition see the interrupt and exit.
						Thread.currentThread().interrupt();
					}
				}
			}
		} finally {
			// shutdown lets work already handed to the pool finish but refuses new tasks.
			pool.executor.shutdown();
		}
	}
}
