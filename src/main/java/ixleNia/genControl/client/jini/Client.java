/*
 * Base class for the per-server worker that Exchange creates for each discovered Slots service.
 * The constructor unpacks a Steward handle to feed the Occupant base, and keeps its own Log, ID,
 * Slots proxy and name for subclass use. occupy() wraps the subclass's runInner() with start and
 * end log lines and absorbs whatever it throws. finish() and destroy() stop the work by
 * interrupting.
 */
package ixleNia.genControl.client.jini;

import ixleNia.genControl.client.server.ExecutionException;
import ixleNia.genControl.client.server.Slots;
import ixleNia.genControl.client.util.jini.Occupant;
import ixleNia.genControl.client.util.jini.OccupantMap;

import java.rmi.ConnectException;

import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;

public abstract class Client extends Occupant
{
  public final Log m_rLog;
  public final ServiceID m_rServiceID;
  public final Slots m_rSlots;
  public final String m_strName;

  public Client(ThreadGroup p_rThreadGroup,
		int p_iPriority,
		Steward p_rSteward,
		Log p_rLog,
		ServiceID p_rServiceID,
		Slots p_rSlots,
		String p_strName)
  {
    // The Steward must really be a Client.Helper, or these casts throw ClassCastException; the
    // Helper carries the utility log, service item and occupant map for the base, while p_rLog is
    // the separate log used by this class's own messages.
    super(p_rThreadGroup, p_iPriority,
	  ((Helper)p_rSteward).m_rLog,
	  ((Helper)p_rSteward).m_rServiceItem,
	  ((Helper)p_rSteward).m_rOccupantMap);
    m_rLog = p_rLog;
    m_rServiceID = p_rServiceID;
    m_rSlots = p_rSlots;
    m_strName = p_strName;
  }

  /**
   * The per-server work, supplied by subclasses; occupy() calls it once and handles any exception
   * it throws.
   */
  public abstract void runInner() throws Exception;

  public void destroy()
  {
    finish();
  }

  public void finish()
  {
    // The interrupt is issued while holding this object's monitor.
    synchronized (this) {
      interrupt();
    }
  }

  /**
   * "End servicing" is logged after every outcome except an Error, because all Exception subtypes,
   * including runtime ones, are caught below.
   */
  public void occupy()
  {
    m_rLog.out("Start servicing roblet server " + m_strName
	       + " with service ID " + m_rServiceID);
    try {
      runInner();
    } catch (InterruptedException exception) {
      // No log line for an interrupt; interrupt() is called again so the interrupted state is not
      // lost after the exception.
      interrupt();
    } catch (ConnectException exception) {
      m_rLog.out("Exception servicing roblet server " + m_strName
		 + " with service ID " + m_rServiceID);
      m_rLog.out(exception);
    } catch (ExecutionException exception) {
      m_rLog.out("Exception servicing roblet server " + m_strName
		 + " with service ID " + m_rServiceID);
      // Unlike the ConnectException branch, which only logs, this also prints the wrapped cause's
      // stack trace.
      m_rLog.out(exception);
      (exception.getCause()).printStackTrace();
    } catch (Exception exception) {
      m_rLog.out("Exception servicing roblet server " + m_strName
		 + " with service ID " + m_rServiceID);
      m_rLog.out(exception);
      exception.printStackTrace();
    }
    m_rLog.out("End servicing roblet server " + m_strName
	       + " with service ID " + m_rServiceID);
  }

  /**
   * Package-private fields are filled in by Exchange.UtilFactory right before the Helper is handed
   * to Factory.createClient.
   */
  static class Helper implements Steward
  {
    ixleNia.genControl.client.util.jini.Log m_rLog;
    ServiceItem m_rServiceItem;
    OccupantMap m_rOccupantMap;
  }

};
