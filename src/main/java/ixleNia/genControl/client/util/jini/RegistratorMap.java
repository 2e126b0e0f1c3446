/*
 * Tracks the running Registrator for each ServiceRegistrar and stops them on request. Registrators
 * add themselves when built and remove themselves when they end on their own; discard and
 * _RegistratorMap look up entries under the lock and stop them outside it.
 */
package ixleNia.genControl.client.util.jini;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.jini.core.lookup.ServiceRegistrar;

class RegistratorMap {
		
	private final Log	log;
	
	/**
	 * Raw map from registrar to registrator; a later put for the same registrar replaces the
	 * earlier entry.
	 */
	private final Map map = new HashMap(); 
	
	RegistratorMap(Log log) {
		this.log = log;
	}
	
	/**
	 * Stops every registrator outside the lock, since a registrator that ends meanwhile calls
	 * remove from its finally block before it can be joined.
	 */
	void _RegistratorMap() {
		Map registrators;
		synchronized(this) {
			registrators = new HashMap(map);
		}
		for(Iterator it = registrators.values().iterator(); it.hasNext(); ) {
			Registrator registrator = (Registrator)it.next();
			registrator._Registrator();
		}
	}
	
	synchronized void put(ServiceRegistrar serviceRegistrar, Registrator registrator) {
		map.put(serviceRegistrar, registrator);
	}
	
	synchronized void remove(ServiceRegistrar serviceRegistrar, Registrator registrator) {
		
		// The identity check stops an ending registrator from deleting an entry that now belongs
		// to a replacement.
		if(map.get(serviceRegistrar) != registrator)
			return;
		
		map.remove(serviceRegistrar);
	}
	
	void discard(ServiceRegistrar serviceRegistrar) {

		Registrator registrator;
		synchronized(this) {
			// Only the lookup is locked; stopping the registrator joins its thread outside the
			// lock.
			registrator = (Registrator)map.get(serviceRegistrar);
		}
		
		if(registrator != null)
			registrator._Registrator();
	}
}
