/*
 * Writes log lines to standard output: log feeds the three-part out, which joins tag, origin and
 * message with " - " and hands the result to out(Object), which prefixes the time and the calling
 * thread's name and prints under the object lock. A log call of category "call" from an instance
 * of a.B prints the time, the thread name, "call", "a.B@" plus the identity hash in hex, and the
 * message.
 */
package ixleNia.genControl.client.util;

import ixleNia.genControl.client.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Out implements Log {
	private final DateFormat	mf_rDateFormat;

	public Out() {
		this( new SimpleDateFormat( "HH:mm:ss.SSS"));
	}

	public Out( DateFormat p_rDateFormat) {
		mf_rDateFormat	= p_rDateFormat;
	}

	public void out( Object p_cLocal, Object p_cMessage) {
		StringBuffer l_rBuffer	= new StringBuffer();
		if( p_cLocal != null) {
			l_rBuffer.append( p_cLocal);
			l_rBuffer.append( mfs_Dash);
		}
		l_rBuffer.append( p_cMessage);
		out( l_rBuffer);
	}

	public void out( Object p_cTag, Object p_cLocal, Object p_cMessage) {
		StringBuffer l_rBuffer	= new StringBuffer();
		if( p_cTag != null)
			l_rBuffer.append( p_cTag);
		l_rBuffer.append( mfs_Dash);
		if( p_cLocal != null)
		if( p_cLocal instanceof Class)
			l_rBuffer.append( ((Class)p_cLocal).getName());
		else {
			l_rBuffer.append( p_cLocal.getClass().getName());
			l_rBuffer.append( "@");
			l_rBuffer.append( Integer.toHexString( System.identityHashCode( p_cLocal)));
		}
		l_rBuffer.append( mfs_Dash);
		if( p_cMessage != null)
			l_rBuffer.append( p_cMessage);
		out( l_rBuffer);
	}

	public void log( String p_strCategory, Object p_cLocal, Object p_cMessage) {
		out( p_strCategory, p_cLocal, p_cMessage);
	}

	public void out( Object p_cMessage) {
		out( new Date(), Thread.currentThread(), p_cMessage);
	}

	/**
	 * The lock serializes use of the DateFormat, which a SimpleDateFormat needs since it is not
	 * thread-safe, and keeps lines printed through this object from interleaving.
	 */
	public synchronized void out( Date p_rDate, Thread p_rThread, Object p_cMessage) {
		StringBuffer	l_rBuffer	= new StringBuffer();
		l_rBuffer.append( mf_rDateFormat.format( p_rDate));
		l_rBuffer.append( mfs_Dash);
		l_rBuffer.append( p_rThread.getName());
		l_rBuffer.append( mfs_Dash);
		l_rBuffer.append( p_cMessage);
		System.out.println( l_rBuffer);
		System.out.flush();
	}

	private static final String mfs_Dash	= " - ";
}
