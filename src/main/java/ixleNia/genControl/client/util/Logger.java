/*
 * Maps logging categories onto one Log: each public category method hands its category name, with
 * the caller's local object and message, to the private three-argument log, which forwards them to
 * the Log given at construction. The constructor fills the flags from the property only when that
 * Log is not null, so with a null Log or an unset property every flag stays false. The flags are
 * plain public fields, set once here and open to change by callers afterwards.
 */
package ixleNia.genControl.client.util;

import ixleNia.genControl.client.Log;

/**
 * Holds one on/off flag per log category, read once from the system property
 * "ixleNia.genControl.client.log". The category methods log unconditionally, so callers test the
 * matching flag first.
 */
public class Logger {
	public boolean base;
	public boolean call;
	public boolean confirm;
	public boolean clientConnection;
	public boolean connect;
	public boolean genMediator;
	public boolean httpdInform;
	public boolean httpdExplain;
	public boolean httpdHint;
	public boolean link;
	public boolean load;
	public boolean queues;
	public boolean sieve;
	public boolean stream;
	public boolean transport;
	public boolean tube;

	/**
	 * Target of every message; the category methods call it directly, so they need a non-null Log.
	 */
	private final Log	mf_rLog;

	/**
	 * Passes a null category and is used for the constructor's own startup message, which belongs
	 * to no category.
	 */
	private void log( Object p_cLocal, Object p_cMessage) {
		log( null, p_cLocal, p_cMessage);
	}

	public void base( Object p_cLocal, Object p_cMessage) {
		log( "base", p_cLocal, p_cMessage);
	}

	public void call( Object p_cLocal, Object p_cMessage) {
		log( "call", p_cLocal, p_cMessage);
	}

	public void confirm( Object p_cLocal, Object p_cMessage) {
		log( "confirm", p_cLocal, p_cMessage);
	}

	public void clientConnection( Object p_cLocal, Object p_cMessage) {
		log( "clientConnection", p_cLocal, p_cMessage);
	}

	public void connect( Object p_cLocal, Object p_cMessage) {
		log( "connect", p_cLocal, p_cMessage);
	}

	public void genMediator( Object p_cLocal, Object p_cMessage) {
		log( "genMediator", p_cLocal, p_cMessage);
	}

	public void httpdInform( Object p_cLocal, Object p_cMessage) {
		log( "httpdInform", p_cLocal, p_cMessage);
	}

	public void httpdExplain( Object p_cLocal, Object p_cMessage) {
		log( "httpdExplain", p_cLocal, p_cMessage);
	}

	public void httpdHint( Object p_cLocal, Object p_cMessage) {
		log( "httpdHint", p_cLocal, p_cMessage);
	}

	public void link( Object p_cLocal, Object p_cMessage) {
		log( "link", p_cLocal, p_cMessage);
	}

	public void load( Object p_cLocal, Object p_cMessage) {
		log( "load", p_cLocal, p_cMessage);
	}

	public void queues( Object p_cLocal, Object p_cMessage) {
		log( "queues", p_cLocal, p_cMessage);
	}

	public void sieve( Object p_cLocal, Object p_cMessage) {
		log( "sieve", p_cLocal, p_cMessage);
	}

	public void stream( Object p_cLocal, Object p_cMessage) {
		log( "stream", p_cLocal, p_cMessage);
	}

	public void transport( Object p_cLocal, Object p_cMessage) {
		log( "transport", p_cLocal, p_cMessage);
	}

	public void tube( Object p_cLocal, Object p_cMessage) {
		log( "tube", p_cLocal, p_cMessage);
	}

	public Logger( Log p_rLog) {
		mf_rLog	= p_rLog;
		// Returning here leaves all flags false, so callers that test a flag first never reach the
		// null Log.
		if( p_rLog == null)
			return;
		String	l_strSettings	= System.getProperty( "ixleNia.genControl.client.log");
		if( l_strSettings != null) {
			base	= contains( l_strSettings, "base");
			call	= contains( l_strSettings, "call");
			confirm	= contains( l_strSettings, "confirm");
			clientConnection	= contains( l_strSettings, "clientConnection");
			connect	= contains( l_strSettings, "connect");
			genMediator	= contains( l_strSettings, "genMediator");
			httpdInform	= contains( l_strSettings, "httpdInform");
			httpdExplain	= contains( l_strSettings, "httpdExplain");
			httpdHint	= contains( l_strSettings, "httpdHint");
			link	= contains( l_strSettings, "link");
			load	= contains( l_strSettings, "load");
			queues	= contains( l_strSettings, "queues");
			sieve	= contains( l_strSettings, "sieve");
			stream	= contains( l_strSettings, "stream");
			transport	= contains( l_strSettings, "transport");
			tube	= contains( l_strSettings, "tube");
			// Logged once per Logger whatever flags were set, and only when the property exists.
			log( this, "Client logging enabled with settings '" + l_strSettings + "'");
		}
	}

	/**
	 * Plain case-sensitive substring test with no separators: the settings "xbasex" turn on base,
	 * "base,tube" turns on base and tube, and "Base" turns on nothing.
	 */
	private boolean contains( String p_strSettings, String p_strCategory) {
		return	p_strSettings.indexOf( p_strCategory) != -1;
	}

	/**
	 * Single exit to the Log; the category is passed on as given, which is null for the
	 * uncategorized call.
	 */
	private void log( String p_strCategory, Object p_cLocal, Object p_cMessage) {
		mf_rLog.log( p_strCategory, p_cLocal, p_cMessage);
	}
}
