/*
 * Runs Jini lookup discovery and builds the shared state each spawned Registrator needs: an
 * optional ServiceItem to register, an optional ServiceTemplate to search with, an OccupantMap and
 * a RegistratorMap. Every discovered registrar gets a new Registrator; discarded ones are dropped
 * from the RegistratorMap. Several constructors narrow to the eight-argument one, which fixes the
 * server and client roles. _DiscoveryHandler() tears everything down in a fixed order.
 * setServiceID lets registrators agree on one service ID for our service.
 */
package ixleNia.genControl.client.util.jini;

import java.io.IOException;
import java.rmi.RemoteException;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.discovery.DiscoveryEvent;
import net.jini.discovery.DiscoveryListener;
import net.jini.discovery.LookupDiscovery;
import net.jini.lookup.entry.Name;

/** Discovers lookup services in all groups.  For each discovered
    registrar, spawns a <code>Registrator</code>; discarded registrars
    are removed again.<br>
    Acts as server (service object given), client (service class
    given), or both.
*/
public class DiscoveryHandler
  implements DiscoveryListener, RegistratorDispatcher
{
  private final ThreadGroup mf_rThreadGroup;
  private final int mf_iPriority;
  private final Log mf_rLog;
  private final DeletionListener mf_rDeletionListener;
  private final ServiceItem mf_rServiceItem;
  private final OccupantMap mf_rOccupantMap;
  private final LookupDiscovery mf_rLookupDiscovery;
  private RegistratorMap m_rRegistratorMap;
  private ServiceTemplate m_rServiceTemplate;

  public DiscoveryHandler(ThreadGroup p_rThreadGroup,
			  int p_iPriority,
			  Log p_rLog,
			  Object p_rService,
			  OccupantFactory p_rOccupantFactory)
    throws IOException
  {
    // p_rService must be non-null here, since its runtime class becomes the service class;
    // getClass() on null throws NullPointerException before the delegation runs.
    this(p_rThreadGroup, p_iPriority, p_rLog,
	 p_rService, p_rService.getClass(),
	 p_rOccupantFactory, null, null);
  }

  public DiscoveryHandler(ThreadGroup p_rThreadGroup,
			  int p_iPriority,
			  Log p_rLog,
			  Object p_rService,
			  OccupantFactory p_rOccupantFactory,
			  String p_strServiceName)
    throws IOException
  {
    this(p_rThreadGroup, p_iPriority, p_rLog,
	 p_rService, p_rService.getClass(),
	 p_rOccupantFactory, p_strServiceName, null);
  }

  public DiscoveryHandler(ThreadGroup p_rThreadGroup,
			  int p_iPriority,
			  Log p_rLog,
			  Object p_rService,
			  Class p_rServiceClass,
			  OccupantFactory p_rOccupantFactory)
    throws IOException
  {
    this(p_rThreadGroup, p_iPriority, p_rLog,
	 p_rService, p_rServiceClass, p_rOccupantFactory,
	 null, null);
  }

  public DiscoveryHandler(ThreadGroup p_rThreadGroup,
			  int p_iPriority,
			  Log p_rLog,
			  Object p_rService,
			  Class p_rServiceClass,
			  OccupantFactory p_rOccupantFactory,
			  DeletionListener p_rDeletionListener)
    throws IOException
  {
    this(p_rThreadGroup, p_iPriority, p_rLog,
	 p_rService, p_rServiceClass, p_rOccupantFactory,
	 null, p_rDeletionListener);
  }

  public DiscoveryHandler(ThreadGroup p_rThreadGroup,
			  int p_iPriority,
			  Log p_rLog,
			  Object p_rService,
			  Class p_rServiceClass,
			  OccupantFactory p_rOccupantFactory,
			  String p_strServiceName,
			  DeletionListener p_rDeletionListener)
    throws IOException
  {
    // At least one role is required; a service with no class, a class with no service, or both are
    // all accepted.
    if (p_rService == null && p_rServiceClass == null) {
      throw new IllegalArgumentException("Must be server and/or client");
    }
    mf_rThreadGroup = p_rThreadGroup;
    mf_iPriority = p_iPriority;
    mf_rLog = p_rLog;
    mf_rDeletionListener = p_rDeletionListener;
    if (p_rService != null) {
      p_rLog.out("Our service is " + p_rService);
      Entry[] entries = null;
      if (p_strServiceName != null) {
	entries = new Entry[1];
	entries[0] = new Name(p_strServiceName);
      }
      // The ID starts null and is assigned later through setServiceID; without a name, no
      // attributes are attached.
      mf_rServiceItem = new ServiceItem(null, p_rService, entries);
    } else {
      mf_rServiceItem = null;
    }
    mf_rOccupantMap = new OccupantMap
      (mf_rServiceItem, mf_rLog, p_rOccupantFactory);
    // Discovery across all groups begins here, but no events reach this object until the listener
    // is added at the end.
    mf_rLookupDiscovery = new LookupDiscovery(LookupDiscovery.ALL_GROUPS);
    m_rRegistratorMap = new RegistratorMap(mf_rLog);
    if (p_rServiceClass != null) {
      p_rLog.out("Service class is " + p_rServiceClass.getName());
      // Null ID and null attributes leave only the type to match, so any service implementing
      // p_rServiceClass matches.
      m_rServiceTemplate = new ServiceTemplate
	(null, new Class[] {p_rServiceClass}, null);
    } else {
      m_rServiceTemplate = null;
    }
    // Registered last so that discovered() cannot run before every field it reads has been
    // assigned.
    mf_rLookupDiscovery.addDiscoveryListener(this);
  }

  public void _DiscoveryHandler()
  {
      // The listener goes first so no new Registrator is spawned while the existing ones are being
      // shut down.
      mf_rLookupDiscovery.removeDiscoveryListener(this);
      m_rRegistratorMap._RegistratorMap();
      mf_rLookupDiscovery.terminate();
      mf_rOccupantMap._OccupantMap();
  }

  public void discovered(DiscoveryEvent event)
  {
    ServiceRegistrar[] registrars = event.getRegistrars();
    for (int i=0; i<registrars.length; ++i) {
      ServiceRegistrar registrar = registrars[i];
      ServiceID serviceID = registrar.getServiceID();
      mf_rLog.out("Discovered registrar " + serviceID);
      // One Registrator per registrar in the event; a registrar reported again gets another one.
      spanRegistrator(registrar);
    }
  }

  public void discarded(DiscoveryEvent event)
  {
    ServiceRegistrar[] registrars = event.getRegistrars();
    for (int i=0; i<registrars.length; ++i) {
      ServiceRegistrar registrar = registrars[i];
      mf_rLog.out("Discard " + registrar);
      m_rRegistratorMap.discard(registrar);
    }
  }

  /**
   * A RemoteException during Registrator setup is only logged, and that registrar gets no
   * Registrator until it is discovered again.
   */
  public void spanRegistrator(ServiceRegistrar p_rServiceRegistrar)
  {          
    try {
      new Registrator(
		      mf_rThreadGroup, mf_iPriority,
		      mf_rLog, m_rRegistratorMap,
		      mf_rServiceItem, m_rServiceTemplate,
		      p_rServiceRegistrar,
		      mf_rOccupantMap,
		      this, mf_rLookupDiscovery,
		      mf_rDeletionListener
		      );
    } catch (RemoteException exception) {
      mf_rLog.out("Error handling " + p_rServiceRegistrar + ": " + exception);
    }
  }

  /**
   * The first call stores its ID and returns true; later calls return true only for the same ID.
   * For example, storing A, then A again gives true, while B then gives false and A stays.
   */
  public boolean setServiceID(ServiceID p_rServiceID)
  {
    boolean ok = false;
    synchronized(mf_rServiceItem) {
      if (mf_rServiceItem.serviceID == null) {
	mf_rServiceItem.serviceID = p_rServiceID;
	ok = true;
      } else {
	ok = mf_rServiceItem.serviceID.equals(p_rServiceID);
      }
    }
    return ok;
  }
 
};
