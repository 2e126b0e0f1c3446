/*
 * Receives lookup-service events over RMI and answers each one by asking its dispatcher to start a
 * new finder; the event's content is not read. The object is exported on construction and stays
 * reachable remotely until _RemoteEventListenerEngine unexports it.
 */
package ixleNia.genControl.client.gM;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.event.UnknownEventException;
import net.jini.core.lookup.ServiceID;

// Remote Event Listener class in Jini servants framework

class RemoteEventListenerEngine implements RemoteEventListener {

  private final LogM logM;
  private final FinderDispatcher finderDispatcher;
  private final ServiceID serviceID;

  RemoteEventListenerEngine (LogM logM, FinderDispatcher finderDispatcher, ServiceID serviceID) throws RemoteException {
    this.logM = logM;
    this.finderDispatcher = finderDispatcher;
    this.serviceID = serviceID;
    UnicastRemoteObject.exportObject(this);
  }

  /**
   * The forced unexport drops calls still in progress; an object that is already unexported only
   * gets a printed stack trace.
   */
  void _RemoteEventListenerEngine () {
    try {
      UnicastRemoteObject.unexportObject(this, true);
    } catch (NoSuchObjectException e) {
      e.printStackTrace();
    }
  }

  public void notify (RemoteEvent remoteEvent)
    throws UnknownEventException, RemoteException
  {
    logM.log(this, "Jini event " + serviceID);
    finderDispatcher.spanFinder();
  }

}
