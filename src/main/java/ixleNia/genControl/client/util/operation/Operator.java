package ixleNia.genControl.client.util.operation;

/**<br>An operator is what performs operations.<br>
 *<br>All operations are performed sequentially as if originated from some buffer. The order of
 * performance is undefined and varies when operations are added.<br>
 *<br>Optionally, a minimum delay can be set for each operation before it is performed.<br><br>
 *<br>This class is thread-safe.
 *<br>
 *<br>NOTE: If an operation's <code>perform()</code> method is ignorant of thread interruption, the
 * <code>_Operator()</code> method may never return. This should not be a problem for daemon
 * operators.
 */
public class Operator {
	
	private static int counter;
	
	/**
	 * Synchronized so operators created on different threads never get the same default name
	 * number.
	 */
	private static synchronized int getCounter() {
		return counter++;
	}
	
	
	private final Worker worker;
	private final OutOperations outOperations;
	private final InOperations inOperations;
	
	
	/**<br>Creates an operator of the specified priority that spawns daemon thread for
	 * transferring operations and performing operations.
	 *
	 * @throws IllegalArgumentException if the priority is inconsistent with <code>Thread</code>
	 * priorities, not between <code>Thread.MIN_PRIORITY</code> and
	 * <code>Thread.MAX_PRIORITY</code>
	 */
	public Operator(int priority) {
		this(priority, "client-util-operator-#" + getCounter(), 0);
	}
	
	/**<br>Creates an operator of the specified name and priority that spawns daemon thread for
	 * transferring operations and performing operations.
	 *
	 * @throws IllegalArgumentException if the priority is inconsistent with <code>Thread</code>
	 * priorities, not between <code>Thread.MIN_PRIORITY</code> and
	 * <code>Thread.MAX_PRIORITY</code>
	 */
	public Operator(int priority, String name) {
		this(priority, name, 0);
	}
	
	/**<br>Creates an operator of the specified name, priority and perform delay that spawns daemon
	 * thread for
	 * transferring operations and performing operations. A negative delay is treated as zero.
	 *
	 * @throws IllegalArgumentException if the priority is inconsistent with <code>Thread</code>
	 * priorities, not between <code>Thread.MIN_PRIORITY</code> and
	 * <code>Thread.MAX_PRIORITY</code>
	 */
	public Operator(int priority, String name, int delayMs) {
		// Created first so an invalid priority throws before any thread is started.
		worker = new Worker(this, name, priority);
		outOperations = new OutOperations(delayMs);
		inOperations = new InOperations(outOperations);
		// Started last because run() reads outOperations and inOperations, which must already be
		// assigned.
		worker.start();
	}
	
	
	/**<br>Terminates the daemon thread spawned by this operator and waits till it stops.
	 *<br>This method is logically equivalent to invoking the
	 * <code>Thread</code>'s <code>join()</code> method right after its <code>interrupt()</code>
	 * method is invoked.
	 *
	 * @throws InterruptedException if the calling thread gets interrupted while waiting
	 */
	public void _Operator() throws InterruptedException {
		// The interrupt breaks the worker out of its sleep or wait; operations still buffered are
		// never performed.
		worker.interrupt();
		worker.join();
	}
	
	
	/**<br>Delegates to the daemon thread spawned by this operator.
	 *
	 * @return name of the daemon thread spawned by this operator
	 */
	public String getName() {
		return worker.getName();
	}
	
	/**<br>Delegates to the daemon thread spawned by this operator.
	 */
	public void setName(String name) {
		worker.setName(name);
	}
	
	
	/**<br>Adds an operation to be performed.
	 */
	public void add(Operation operation) {
		inOperations.add(operation);
	}
	
	
	private static class Worker extends Thread {
		
		private final Operator operator;
		
		
		Worker(Operator operator, String name, int priority) {
			super(name);
			this.operator = operator;
			setPriority(priority);
			setDaemon(true);
		}
		
		/**
		 * Only InterruptedException ends the loop quietly; any other exception thrown by an
		 * operation also ends the thread, and later operations are then never performed.
		 */
		public void run() {
			while (true) {
				// Performing outside the InOperations lock lets add() proceed while an operation
				// runs.
				operator.inOperations.transfer();
				try {
					operator.outOperations.perform();
					operator.inOperations.waitForEntry();
				} catch (InterruptedException interruptedException) {
					break;
				}
			}
		}
		
	}
	
}
