/*
 * Registry of running Acceptors whose add, remove and close-all share the list lock, so an
 * Acceptor removing itself waits until _AcceptorList finishes iterating.
 */
package ixleNia.genControl.client.util.httpd;

import java.util.ArrayList;
import java.util.Iterator;

class AcceptorList extends ArrayList {
	synchronized void _AcceptorList() {
		Iterator l_rI	= iterator();
		while( l_rI.hasNext())
			((Acceptor)l_rI.next())._Acceptor();
	}

	public synchronized void add( Acceptor p_rAcceptor) {
		super.add( p_rAcceptor);
	}

	public synchronized void remove( Acceptor p_rAcceptor) {
		super.remove( p_rAcceptor);
	}
}
