package ixleNia.genControl.client.gM;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.jini.core.lookup.ServiceRegistrar;

// Registrator Map class in Jini servants framework

class RegistratorMap {

  private final LogM logM;
  private final Map map; // keys: ServiceRegistrar, values: Registrator

  RegistratorMap (LogM logM) {
    this.map = new HashMap();
    this.logM = logM;
  }

  /**
   * Each _Registrator joins its thread outside this lock, which an ending thread needs for remove;
   * entries stay in the map.
   */
  void _RegistratorMap () {
    logM.log(this, "_RegistratorMap () begin");
    Map registrators;
    synchronized (this) {
      registrators = new HashMap(map);
    }
    for (Iterator it = registrators.values().iterator(); it.hasNext(); ) {
      Registrator registrator = (Registrator) it.next();
      registrator._Registrator();
    }
    logM.log(this, "_RegistratorMap () end");
  }

  synchronized void put (ServiceRegistrar serviceRegistrar, Registrator registrator) { 
    map.put(serviceRegistrar, registrator);
  }
  
  synchronized void remove (ServiceRegistrar serviceRegistrar, Registrator registrator) { 
    Registrator registeredRegistrator = (Registrator) map.get(serviceRegistrar);
    // Removes only if the entry still maps to this registrator, so an ending thread cannot drop a
    // newer registrator for the same registrar.
    if (registeredRegistrator != registrator) {
      return;
    }
    map.remove(serviceRegistrar);
  }

  void discard (ServiceRegistrar serviceRegistrar) {
    Registrator registrator;
    synchronized (this) {
      registrator = (Registrator) map.get(serviceRegistrar);
    }
    if (registrator != null) {
      registrator._Registrator();
    }
  }

}
