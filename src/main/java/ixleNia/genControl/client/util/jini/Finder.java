/*
 * Queries one lookup registrar for services matching a template and hands each result to an
 * OccupantManager. It runs as a daemon thread, so it does not keep the JVM alive, and it must be
 * started by its creator. If the manager rejects any item, it asks the FinderDispatcher for a new
 * Finder once. A RemoteException from either remote call ends the run without a retry.
 */
package ixleNia.genControl.client.util.jini;

import java.rmi.RemoteException;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceMatches;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.core.lookup.ServiceTemplate;

/** Finds all services with the desired template.  Each found
    service is added to the occupant manager. */

class Finder extends Thread
{

  private final Log mf_rLog;
  private final FinderDispatcher mf_rFinderDispatcher;
  private final ServiceRegistrar mf_rServiceRegistrar;
  private final ServiceTemplate mf_rServiceTemplate;
  private final OccupantManager mf_rOccupantManager;

  private static int ms_iCounter = 0;

  Finder(ThreadGroup p_rThreadGroup,
         int p_iPriority,
	 Log p_rLog,
         ServiceRegistrar p_rServiceRegistrar,
         ServiceTemplate p_rServiceTemplate,
         OccupantManager p_rOccupantManager,
         FinderDispatcher p_rFinderDispatcher)
  {
    // The counter gives each Finder a sequence number in its thread name, next to the registrar's
    // ID.
    super(p_rThreadGroup, "Jini finder ("
	  + (++ms_iCounter)
	  + ") "
	  + p_rServiceRegistrar.getServiceID()
	  );
    setPriority(p_iPriority);
    setDaemon(true);
    mf_rLog = p_rLog;
    mf_rFinderDispatcher = p_rFinderDispatcher;
    mf_rServiceRegistrar = p_rServiceRegistrar;
    mf_rServiceTemplate = p_rServiceTemplate;
    mf_rOccupantManager = p_rOccupantManager;
  }

  public void run()
  {
    mf_rLog.out("begin");
    LookupLocator locator;
    try {
      // The locator is fetched only to be logged, but failing to get it still aborts the search.
      locator = mf_rServiceRegistrar.getLocator();
    } catch(RemoteException exception) {
      mf_rLog.out("Error getting Lookup locator: " + exception);
      return;
    }
    mf_rLog.out(locator);
    ServiceMatches matches;
    try {
      // At most 99 items come back; with, say, 150 matching services, only those returned are
      // added in this pass.
      matches = mf_rServiceRegistrar.lookup(mf_rServiceTemplate, 99);
    } catch(RemoteException exception) {
      mf_rLog.out(exception);
      return;
    }
    boolean serviceIDOK = true;
    ServiceItem[] items = matches.items;
    int length = items.length;
    mf_rLog.out(length + " matches");
    for(int ii=0; ii<length; ++ii) {
      ServiceItem serviceItem = items[ii];
      if (!mf_rOccupantManager.add(serviceItem)) {
	// the occupant manager rejected this service's ID
	serviceIDOK = false;
      }
    }
    // A single rejection is enough: with three items of which the second is rejected, spanFinder
    // is called once, after every item has been offered.
    if (!serviceIDOK) {
      mf_rLog.out("One ServiceID was suspicious");
      mf_rFinderDispatcher.spanFinder();
    }
    mf_rLog.out("ended");
  }
 
};
