/*
 * Starts Jini discovery in client-only mode for Slots services and turns each found service into a
 * Client built by the supplied Factory. The constructor starts this object as a thread and joins
 * it, so it returns only after run() has built the DiscoveryHandler, and rethrows any IOException
 * from that step. The handler later calls UtilFactory.createOccupant for each matching service
 * item, which packs a Client.Helper and passes service ID, Slots proxy and name to the Factory.
 * UtilLog forwards the utility layer's log calls to the caller's Log. finish() tears the discovery
 * down.
 */
package ixleNia.genControl.client.jini;

import ixleNia.genControl.client.server.Slots;
import ixleNia.genControl.client.util.jini.DiscoveryHandler;
import ixleNia.genControl.client.util.jini.Occupant;
import ixleNia.genControl.client.util.jini.OccupantFactory;
import ixleNia.genControl.client.util.jini.OccupantMap;

import java.io.IOException;

import net.jini.core.lookup.ServiceItem;
import net.jini.lookup.entry.Name;

public class Exchange extends Thread
{

  public static final int mfs_iPriority = 6;

  private final Factory mf_rFactory;
  private final Log mf_rLog;
  private final UtilLog mf_rUtilLog;

  private DiscoveryHandler mf_rDiscoveryHandler;

  /**
   * Written by the run() thread and read by the constructor after join(), which makes the write
   * visible.
   */
  private IOException m_rIOException;
  private ThreadGroup m_rThreadGroup;

  public Exchange(Factory p_rFactory, Log p_rLog)
       throws IOException
  {
    super(new ThreadGroup("jini"), "Jini starter");
    setPriority(mfs_iPriority);
    mf_rFactory = p_rFactory;
    mf_rLog = p_rLog;
    mf_rUtilLog = new UtilLog();
    start();
    try {
      // If this wait is interrupted, the trace is printed and construction continues to the
      // exception check.
      join();
    } catch (InterruptedException exception) {
      exception.printStackTrace();
    }
    if (m_rIOException != null) {
      throw m_rIOException;
    }
  }

  public void run()
  {
    mf_rLog.out("begin");
    m_rThreadGroup = new ThreadGroup("util");
    UtilFactory factory = new UtilFactory();
    try {
      // A null service with Slots.class as service class selects the client-only role: nothing is
      // registered, only lookups are done.
      mf_rDiscoveryHandler = new DiscoveryHandler
	(m_rThreadGroup,
	 mfs_iPriority,
	 mf_rUtilLog,
	 null,
	 Slots.class,
	 factory);
    } catch (IOException exception) {
      m_rIOException = exception;
    }
  }

  public class UtilFactory implements OccupantFactory
  {
    public UtilFactory()
    {
    }

    public Occupant createOccupant(ServiceItem p_rServiceItem,
				   OccupantMap p_rOccupantMap)
    {
      Client.Helper helper = new Client.Helper();
      helper.m_rLog = mf_rUtilLog;
      helper.m_rServiceItem = p_rServiceItem;
      helper.m_rOccupantMap = p_rOccupantMap;
      try {
	// The name is read from the item's first attribute; if it is missing or not a Name, or the
	// service is not a Slots, the exception is caught below.
	return mf_rFactory.createClient(
					 m_rThreadGroup,
					 mfs_iPriority,
					 helper,
					 mf_rLog,
					 p_rServiceItem.serviceID,
					 (Slots)p_rServiceItem.service,
					 ((Name)(p_rServiceItem.attributeSets)[0]).name
					 );
      } catch (Exception exception) {
	exception.printStackTrace();
      }
      // Reached only when createClient or the argument extraction threw; the caller gets null
      // instead of an occupant.
      return null;
    }

  };

  private class UtilLog implements ixleNia.genControl.client.util.jini.Log
  {
    public UtilLog()
    {
    }

    public void out(String p_strMessage)
    {
      mf_rLog.out(p_strMessage);
    }

    public void out(Object p_rObject)
    {
      mf_rLog.out(p_rObject);
    }

  };

  public void finish()
  {
    // Removes the discovery listener and shuts down registrators, lookup discovery and occupants.
    mf_rDiscoveryHandler._DiscoveryHandler();
  }

};
