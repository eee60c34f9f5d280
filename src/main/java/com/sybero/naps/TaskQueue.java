/*
 * Blocking first-in-first-out queue of dispatch tasks shared between threads, guarded by the
 * queue's own monitor.
 */
package com.sybero.naps;

import java.util.LinkedList;

class TaskQueue {
	private LinkedList<DispatchTask> data;
	
	TaskQueue() {
		data = new LinkedList<>();
	}
	
	synchronized void enqueue(DispatchTask task) {
		data.addLast(task);
		notifyAll();
	}
	
	synchronized DispatchTask dequeue() {
		while (data.isEmpty()) {
			try {
				// An interrupt ends the wait and returns null, so callers must handle a null task.
				wait();
			} catch (InterruptedException ie) {
				return null;
			}
		}
		return data.isEmpty() ? null : data.removeFirst();
	}
}
