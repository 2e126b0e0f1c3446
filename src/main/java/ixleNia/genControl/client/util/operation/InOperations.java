package ixleNia.genControl.client.util.operation;

import java.util.ArrayList;
import java.util.Iterator;

/** Buffer of newly added operations that are transferred to the operations to be performed.
 */
class InOperations extends ArrayList {
	
	private final OutOperations outOperations;
	
	
	InOperations (OutOperations outOperations) {
		this.outOperations = outOperations;
	}
	
	/**
	 * Holding the lock keeps add() from changing the list while it is being iterated and cleared.
	 */
	synchronized void transfer() {
		for (Iterator iterator = iterator(); iterator.hasNext(); )
			outOperations.add(iterator.next());
		clear();
	}
	
	synchronized void add(Operation operation) {
		super.add(operation);
		notify();
	}
	
	/**
	 * Checked under add()'s lock, so entries added since transfer() skip the wait, and a wake-up
	 * without entries just loops back.
	 */
	synchronized void waitForEntry() throws InterruptedException {
		if (isEmpty())
			wait();
	}
	
}
