package ixleNia.genControl.client.util.operation;

/**<br>An operation is executable object.
 *
 * @see Operator
 */
public interface Operation {
	
	/**
	 * Runs on the operator's worker thread; throwing InterruptedException stops that worker.
	 */
	void perform() throws InterruptedException;
	
}
