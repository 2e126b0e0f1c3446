package ixleNia.genControl.client.gM;

import java.rmi.RemoteException;
import java.util.HashSet;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.event.EventRegistration;
import net.jini.core.lease.Lease;
import net.jini.core.lease.LeaseDeniedException;
import net.jini.core.lease.UnknownLeaseException;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.discovery.LookupDiscovery;

// Registrator in Jini servants framework

class Registrator extends Thread implements FinderDispatcher {

  // configuration fields
  private final ThreadGroup threadGroup;
  private final int priority;
  private final LogM logM;
  private final RegistratorMap registratorMap;
  private final ServiceTemplate serviceTemplate;

  // jini structures
  private final ServiceRegistrar serviceRegistrar;
  private final LookupDiscovery lookupDiscovery;
  private final NameMap nameMap;
  private final HashSet nameSet;
  private final RemoteEventListenerEngine remoteEventListenerEngine;

  // controls
  private static int counter = 0;
  private boolean finished = false;
  private boolean clean = false;

  /**
   * Lease length of 2 * 60 * 1000 = 120000 ms, used for the first event lease and for every
   * renewal.
   */
  private static final int leaseMilliseconds = 2 * 60 * 1000;

  // constructor
  Registrator (
    ThreadGroup threadGroup, String name,
    int priority, LogM logM,
    RegistratorMap registratorMap,
    ServiceTemplate serviceTemplate,
    ServiceRegistrar serviceRegistrar,
    LookupDiscovery lookupDiscovery,
    NameMap nameMap
  )
    throws RemoteException
  {
    // constructing thread in a thread group
    super(threadGroup, threadGroup.getName() + "-" + name);
    setPriority(priority);
    setDaemon(true);

    // keeping thread group
    this.threadGroup = threadGroup;

    // keeping configuration fields
    this.priority = priority;
    this.logM = logM;
    this.registratorMap = registratorMap;
    this.serviceTemplate = serviceTemplate;

    // keeping useful jini structures
    this.serviceRegistrar = serviceRegistrar;
    this.lookupDiscovery = lookupDiscovery;
    this.nameMap = nameMap;

    // constructing name set & protocol
    nameSet = new HashSet();
    // Exporting here makes the listener reachable by the registrar; it must be unexported exactly
    // once, either by _Registrator or by run's finally block, and the clean flag records which one
    // did it.
    remoteEventListenerEngine = new RemoteEventListenerEngine(this.logM, this, this.serviceRegistrar.getServiceID());

    // registrator map registration
    this.registratorMap.put(this.serviceRegistrar, this);

    // lets start it!
    start();
  }

  /**
   * The counter is static and shared, so synchronized keeps names unique across concurrent
   * registrators.
   */
  static synchronized String createName (ServiceID serviceID) {
    return "jini-registrator-#" + (counter++) + "-" + serviceID;
  }

  /**
   * Synchronized, so that _RegistratorMap and discard, which may both stop this registrator,
   * unexport the listener only once.
   */
  synchronized void _Registrator () {
    logM.log(this, "_Registrator () begin");
    logM.log(this, "finish");
    // Set before interrupt and join so run's finally block skips the map removal and leaves the
    // teardown to this caller.
    finished = true;
    // Wakes the wait in runRenewal, whose InterruptedException cancels the lease.
    interrupt();
    boolean interrupted = false;
    // Waits until the thread has ended even when interrupted; the interrupt is restored
    // afterwards.
    for (;;) {
      try {
        join();
        break;
      }
      catch (InterruptedException e) {
        interrupted = true;
      }
    }
    if (interrupted) {
      Thread.currentThread().interrupt();
    }
    // Skipped if run's finally block already unexported the listener.
    if (!clean) {
      remoteEventListenerEngine._RemoteEventListenerEngine();
      clean = true;
    }
    logM.log(this, "_Registrator () end");
  }

  public void spanFinder () {
    new Finder(
      threadGroup, priority, logM,
      serviceRegistrar, serviceTemplate, nameMap, nameSet
    ).start();
  }

  public void run () {

    logM.log(this, "BEGIN");

    try {

      LookupLocator lookupLocator;
      try {
        lookupLocator = serviceRegistrar.getLocator();
      } catch (RemoteException e) {
        logM.log(this, "Error getting Lookup locator: " + e);
        // Returning still runs the finally block, so this registrar is discarded.
        return;
      }
      logM.log(this, lookupLocator);

      // Run registration - leasing
      runInner();

    }
    catch (ThreadDeath e) {
      logM.log(this, e);
    }
    finally {
      // if this was not finished through _Registrator
      if (!finished) {
        // removing from registrator map
        registratorMap.remove(serviceRegistrar, this);
        remoteEventListenerEngine._RemoteEventListenerEngine();
        clean = true;
        // discarding service registrar in lookup discovery
        lookupDiscovery.discard(serviceRegistrar);
      }
    }

    logM.log(this, "END");

  }

  private void runInner () {

    EventRegistration eventRegistration;
    logM.log(this, "Registering Services - begin");
    try {
      // All three transitions are requested, so any change in the matching services starts a
      // Finder.
      eventRegistration = serviceRegistrar.notify(
        serviceTemplate,
        ServiceRegistrar.TRANSITION_MATCH_NOMATCH |
        ServiceRegistrar.TRANSITION_MATCH_MATCH |
        ServiceRegistrar.TRANSITION_NOMATCH_MATCH,
        remoteEventListenerEngine, null,
        leaseMilliseconds
      );
    } catch (RemoteException e) {
      logM.log(this, "Error registering: " + e);
      return;
    }
    logM.log(this, "Registering Services - end");

    // Span Finder - first time
    spanFinder();

    // run lease renewal
    runLeasing(eventRegistration);

  }

  private void runLeasing (
    EventRegistration eventRegistration
  ) {
  
    logM.log(this, "Run leasing");
    Lease lease = eventRegistration.getLease();
    try {
      runRenewal(lease);
    }
    catch (InterruptedException e) {
      logM.log(this, "Interruption: Cancel leases");
      cancel (lease);
      logM.log(this, "Interruption: Leases cancelled");
    }
  
  }

  private void runRenewal (Lease lease) throws InterruptedException {
    while(true) {
      // Waits two thirds of the remaining time, e.g. 120000 ms left gives an 80000 ms wait, so
      // renewal comes with a 40000 ms margin.
      int waitTime = (int) 
        ((lease.getExpiration() - System.currentTimeMillis()) * 2 / 3);
      // A lease that has (nearly) run out is renewed at once: wait(0) would wait forever, and a
      // negative time throws.
      if (waitTime < 1) {
        waitTime = 1;
      }
      // wait requires holding this object's monitor.
      synchronized (this) {
        logM.log(this, "wait " + waitTime);
        wait(waitTime);
      }
      logM.log(this, "Run renewal");
      // Any renewal failure ends the thread; run's finally block then drops the registrar.
      if (!renew(lease)) {
        break;
      }
    }
  }

  private boolean renew (Lease lease) {
    try {
      lease.renew(leaseMilliseconds);
    }
    catch (UnknownLeaseException e) {
      logM.log(this, "Lease " + lease + " expired");
      return(false);
    }
    catch (RemoteException e) {
      logM.log(this, e);
      return(false);
    }
    catch (LeaseDeniedException e) {
      logM.log(this, e);
      return(false);
    }
    return(true);
  }
  
  private void cancel (Lease lease) {
    try {
      lease.cancel();
    }
    catch (RemoteException e) {
      logM.log(this, e);
    }
    catch (UnknownLeaseException e) {
      logM.log(this, e);
    }
  }

}
