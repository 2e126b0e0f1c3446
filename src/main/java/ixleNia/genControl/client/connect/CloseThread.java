/*
 * Runs a transport close on its own daemon thread so the caller does not block while the transport
 * shuts down. The thread takes its group and priority from the context, and its name is the
 * context prefix plus "-close".
 */
package ixleNia.genControl.client.connect;

import ixleNia.genControl.client.protocol.Transport;
import ixleNia.genControl.client.protocol.TransportContext;
import ixleNia.genControl.client.util.Logger;

public class CloseThread extends Thread
{
  private final Logger logger;
  private final Transport transport;

  public CloseThread
    (TransportContext transportContext,
     Transport transport)
  {
    super (
           transportContext.mf_rThreadGroup,
           transportContext.mf_strPrefix + "-" + "close");
    setPriority (transportContext.mf_iPriority);
    setDaemon (true);
    logger = transportContext.mf_rLogger;
    this.transport = transport;
  }

  public void run ()
  {
    if (logger.connect)
    {
      logger.connect (
        this,
        "START");
    }
    try
    {
      work ();
    }
    finally
    {
      if (logger.connect)
      {
        logger.connect (
          this,
          "END");
      }
    }
  }

  private void work ()
  {
    try
    {
      // Close is called with null; an interruption during close is only logged, and the thread
      // then ends.
      transport.close (null);
    }
    catch (InterruptedException e)
    {
      if (logger.connect)
      {
        logger.connect (
          this,
          e);
      }
    }
  }
}
