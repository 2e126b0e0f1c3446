package ixleNia.genControl.client.util.operation;

/**<br>An operation is executable object.<br><br>@see Operator
 *
 */
public abstract interface Operation {
	
	/**
	 * Runs on the operator's worker thread; throwing InterruptedException stops that worker.
	 */
	abstract void perform() throws InterruptedException;
	
}
