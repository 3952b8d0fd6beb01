// Stand-in for the Getui SDK's internal EventDispatcher: it queues posted events and dispatch
// moves them to the dispatched list, oldest first.
package com.igexin.base.core.event;

import java.util.ArrayList;
import java.util.List;

public class EventDispatcher {

	private static EventDispatcher instance;

	private final List<Object> pending = new ArrayList<Object>();
	/** Events dispatched so far, oldest first. */
	public final List<Object> dispatched = new ArrayList<Object>();

	public static synchronized EventDispatcher getInstance() {
		if (instance == null) {
			instance = new EventDispatcher();
		}
		return instance;
	}

	public synchronized void post(Object event) {
		pending.add(event);
	}

	public synchronized void dispatch() {
		dispatched.addAll(pending);
		pending.clear();
	}
}
