/*
 * Receives server messages: inform for accept failures, explain for per-client events, hint for
 * traces.
 */
package ixleNia.genControl.client.util.httpd;

public interface HttpOutput {
	public void inform( Object p_cOrigin, String p_strMessage);
	public void explain( Object p_cOrigin, String p_strMessage);
	public void hint( Object p_cOrigin, String p_strMessage);
}
