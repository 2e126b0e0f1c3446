/*
 * Performs the operations that InOperations transfers in, in list order, sleeping the fixed delay
 * before each one, then empties the list.
 */
package ixleNia.genControl.client.util.operation;

import java.util.ArrayList;
import java.util.Iterator;

/** Operations waiting to be performed, each after the configured delay.
 */
class OutOperations extends ArrayList {
	
	private final int delayMs;
	
	
	OutOperations (int delayMs) {
		if (delayMs < 0)
			delayMs = 0;
		this.delayMs = delayMs;
	}
	
	void perform() throws InterruptedException {
		for (Iterator iterator = iterator(); iterator.hasNext(); ) {
			// An interrupt during this sleep throws InterruptedException, which skips clear()
			// below and leaves every operation, performed or not, in the list.
			Thread.sleep(delayMs);
			((Operation) iterator.next()).perform();
		}
		clear();
	}
	
}
