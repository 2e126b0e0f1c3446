/*
 * Tracks servers by ID so that only one caller sets up a given server. get returns either a
 * finished ServerImpl or a placeholder object, and flags whether this call created that
 * placeholder. put replaces the placeholder with the ServerImpl, after which get returns that
 * ServerImpl. Every method locks the instance, so the check-then-insert in get is atomic.
 */
package ixleNia.genControl.client.base;

import ixleNia.genControl.client.server.ID;
import ixleNia.genControl.client.util.Logger;

import java.util.HashMap;
import java.util.Iterator;

public class ServerHashMap
{
  /**
   * get sets either m_rServerImpl or m_rObject, never both; m_bNewServer is true only when this
   * very call created the placeholder.
   */
  public static class Result
  {
    public Object m_rObject;
    public boolean m_bNewServer;
    public ServerImpl m_rServerImpl;
  }

  private final Logger logger;
  private final HashMap servers = new HashMap();

  ServerHashMap (Logger logger)
  {
    this.logger = logger;
  }

  public synchronized String toString ()
  {
    StringBuffer buffer = new StringBuffer ();
    Iterator i = servers.keySet ().iterator ();
    while (i.hasNext ())
    {
      buffer.append (i.next () + " ");
    }
    return buffer.toString ();
  }

  public synchronized Result get (ID id)
  {
    if (logger.connect)
    {
      logger.connect (
        this,
        "get (" + id + ")");
    }

    Result result = new Result ();
    Object object = servers.get (id);
    if (object instanceof ServerImpl)
    {
      ServerImpl serverImpl = (ServerImpl) object;
      if (logger.connect)
      {
        logger.connect (
          this,
          "get (" + id + ") -> " + serverImpl);
      }
      result.m_rServerImpl = serverImpl;
    }
    else
    {
      // a placeholder object marks a server whose setup is in progress
      result.m_bNewServer = (object == null);
      if (result.m_bNewServer)
      {
        if (logger.connect)
        {
          logger.connect (
            this,
            "get (" + id + ") -> new server getting handled");
        }
        // First caller for this ID stores a fresh placeholder, so later callers find a non-null,
        // non-ServerImpl entry and get m_bNewServer false with this same object.
        result.m_rObject = new Object ();
        servers.put (id, result.m_rObject);
      }
      else
      {
        if (logger.connect)
        {
          logger.connect (
            this,
            "get (" + id + ") -> new server being handled");
        }
        result.m_rObject = object;
      }
    }
    return result;
  }

  public synchronized void put (ID id, ServerImpl serverImpl)
  {
    if (logger.connect)
    {
      logger.connect (
        this,
        "put (" + id + "," + serverImpl + ")");
    }

    servers.put (id, serverImpl);
  }

  public synchronized int size ()
  {
    return servers.size ();
  }
}
