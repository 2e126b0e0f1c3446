package host;

import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.ExportException;
import java.rmi.server.UnicastRemoteObject;

import net.jini.export.Exporter;

/**
 * Stand-in exporter for the lookup service: River 2.2.3 ships no JRMP exporter, and its default
 * JERI one needs java.rmi.activation, which Java 17 no longer has. It exports over plain JRMP.
 */
public class JrmpExporter implements Exporter {

  private Remote impl;

  public synchronized Remote export (Remote impl) throws ExportException {
    Remote proxy;
    try {
      proxy = UnicastRemoteObject.exportObject(impl, 0);
    } catch (ExportException e) {
      throw e;
    } catch (RemoteException e) {
      throw new ExportException("export failed", e);
    }
    this.impl = impl;
    return proxy;
  }

  public synchronized boolean unexport (boolean force) {
    try {
      return UnicastRemoteObject.unexportObject(impl, force);
    } catch (NoSuchObjectException e) {
      return true;
    }
  }

}
