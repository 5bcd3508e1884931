/*
 * Wraps five field updaters that give atomic access to WaitNode's thread and next links and to
 * Waitable's waiters, listeners and value fields. The put methods do ordered lazy writes. Each cas
 * method retries its compare-and-set while the field still holds the expected reference, and
 * returns false once it holds any other.
 */
package app.concurrent;

import common.AppUtil;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class WaiterFieldUpdaters extends AppUtil {
	
	public final AtomicReferenceFieldUpdater<WaitNode, Thread> threadUpdater;
	public final AtomicReferenceFieldUpdater<WaitNode,   WaitNode> nextUpdater;
	public final AtomicReferenceFieldUpdater<Waitable,   WaitNode> waitersUpdater;
	public final AtomicReferenceFieldUpdater<Waitable, Listener> listenersUpdater;
	public final AtomicReferenceFieldUpdater<Waitable, Object> valueUpdater;

	public WaiterFieldUpdaters(
								AtomicReferenceFieldUpdater<WaitNode, Thread> threadUpdater,
								AtomicReferenceFieldUpdater<WaitNode, WaitNode> nextUpdater,
								AtomicReferenceFieldUpdater<Waitable, WaitNode> waitersUpdater,
								AtomicReferenceFieldUpdater<Waitable, Listener> listenersUpdater,
								AtomicReferenceFieldUpdater<Waitable, Object> valueUpdater
	) {
		this.threadUpdater = threadUpdater;
		this.nextUpdater = nextUpdater;
		this.waitersUpdater = waitersUpdater;
		this.listenersUpdater = listenersUpdater;
		this.valueUpdater = valueUpdater;
	}
	
	@Override
	public final void putNext(WaitNode waitNode, WaitNode next) {
		// lazySet keeps this write after earlier writes, but it does not promise that other
		// threads see it at once.
		nextUpdater.lazySet(waitNode, next);
	}

	@Override
	public final void putThread(WaitNode waitNode, Thread thread) {
		threadUpdater.lazySet(waitNode, thread);
	}
	
	@Override
	public final boolean casListeners(Waitable promise, Listener listener) {
		// The listener slot is always swapped to EMPTY, never to a value the caller passes, so
		// true means this call replaced the listener that was there.
		Listener EMPTY = Listener.EMPTY;
		do {
			if(listenersUpdater.compareAndSet(promise, listener, EMPTY))
				return true;
		} while(listenersUpdater.get(promise) == listener);
		return false;
	}
	
	@Override
	public final boolean casValue(Waitable promise, Object expect, Object update) {
		do {
			if(valueUpdater.compareAndSet(promise, expect, update))
				return true;
		} while(valueUpdater.get(promise) == expect);
		return false;
	}
	
	@Override
	public final boolean casWaiters(Waitable promise, WaitNode expect, WaitNode update) {
		do {
			if(waitersUpdater.compareAndSet(promise, expect, update))
				return true;
		} while(waitersUpdater.get(promise) == expect);
		return false;
	}
}
