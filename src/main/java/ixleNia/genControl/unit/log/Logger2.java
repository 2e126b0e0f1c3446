package ixleNia.genControl.unit.log;

import java.io.Serializable;

import org.roblet.Unit;

/**<br>A logger is a roblet that logs data reported by other roblets.
 *<br>
 *<br>
 *<br>
 * Rule: A logger must be thread-safe.<br><br>
 * Rule: Data reported to a logger must not be <code>null</code>.<br><br>
 * Rule: A logger must comply with the rules of a roblet.<br><br>
 * Rule: A class implementing this interface must maintain the rules of a logger.
 *
 */
public interface Logger2 extends Unit {
	
	/**
	 * Unlike Logger, data must be Serializable and calls may come from several threads at once;
	 * null is not allowed.
	 */
	public void log(Serializable data);
	
}
