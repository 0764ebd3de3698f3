/*
 * Runs construct() on a new thread that the constructor creates and start() launches; the value
 * construct returns is dropped.
 */
package cz.i.rep.client.utils;

/**
 * Dlouha uloha mimo event thread: construct() bezi ve vlastnim vlakne po start().
 */
public abstract class SwingWorker {
	private final Thread thread;

	/** prace ulohy, bezi v novem vlakne */
	public abstract Object construct();

	public SwingWorker() {
		// One thread per instance, so start() may be called only once, since Thread.start throws
		// IllegalThreadStateException on a second call.
		thread = new Thread(new Runnable() {
			public void run() {
				construct();
			}
		});
	}

	public void start() {
		thread.start();
	}
}
