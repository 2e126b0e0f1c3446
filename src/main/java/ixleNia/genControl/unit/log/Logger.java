package ixleNia.genControl.unit.log;

import org.roblet.Unit;

/**<br>A logger is a roblet that logs data reported by other roblets.<br><br><br><br>
 * Rule: Data reported to a logger must not be <code>null</code>.<br><br>
 * Rule: A logger must comply with the rules of a roblet.<br><br>
 * Rule: A class implementing this interface must maintain the rules of a logger.
 *
 */
public interface Logger extends Unit {
	
	/**
	 * Any object may be reported but, by the rules above, never null.
	 */
	void log(Object data);
	
}
