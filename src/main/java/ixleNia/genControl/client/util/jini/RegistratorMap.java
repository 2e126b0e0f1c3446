package ixleNia.genControl.client.util.jini;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.jini.core.lookup.ServiceRegistrar;

/**
 * Maps each lookup service to its current registrator.
 */
class RegistratorMap {
		
	private final Log	log;
	
	private final Map map = new HashMap(); 
	
	RegistratorMap(Log log) {
		this.log = log;
	}
	
	/**
	 * Stops every registrator while holding the lock; a registrator's own run() cannot call remove
	 * meanwhile, but its finally block skips removal because finished is already set.
	 */
	synchronized void _RegistratorMap() {
		for(Iterator it = map.values().iterator(); it.hasNext(); ) {
			Registrator registrator = (Registrator)it.next();
			registrator._Registrator();
		}
	}
	
	synchronized void put(ServiceRegistrar serviceRegistrar, Registrator registrator) {
		map.put(serviceRegistrar, registrator);
	}
	
	synchronized void remove(ServiceRegistrar serviceRegistrar, Registrator registrator) {
		
		// Removal only if the entry still belongs to the caller, so an ending registrator cannot
		// drop its replacement.
		if(map.get(serviceRegistrar) != registrator)
			return;
		
		map.remove(serviceRegistrar);
	}
	
	synchronized void discard(ServiceRegistrar serviceRegistrar) {

		Registrator registrator = (Registrator)map.get(serviceRegistrar);
		
		if(registrator != null)
			registrator._Registrator();
	}
}
