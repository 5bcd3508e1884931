package app.concurrent;

public final class WaitNode {
	
	/**
	 * Shared marker, built with the int constructor, so its thread is never set.
	 */
	public static final WaitNode SENTINEL = new WaitNode(0);

	public volatile Thread thread;
	public volatile WaitNode next;
	
	public WaitNode() {
		Thread current = Thread.currentThread();
		// Registers the creating thread.
		Waitable.updaters.putThread(this, current);
	}

	// Creates a node without registering the current thread
	public WaitNode(int marker) {}
}
