package ixleNia.genControl.client;

/** Receives the client's log lines, each under a category that may be null. */

public interface Log {
	/**
	 * p_strCategory may be null, so implementations must accept that.
	 */
	public void log( String p_strCategory, Object p_cLocal, Object p_cMessage);
}
