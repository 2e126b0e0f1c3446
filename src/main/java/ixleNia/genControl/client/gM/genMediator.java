/*
 * Puts a Jini session behind the Directory calls: open creates it with the caller's listener and
 * turns an IOException into a ClientException, and close tears it down.
 */
package ixleNia.genControl.client.gM;

import ixleNia.genControl.client.ClientException;

import java.io.IOException;

/**
 * generic Mediator for mediating
 * ixleNia microSystem clients<->genServants
 */

public class genMediator implements Directory {

  private final LogM logM;
  private final ThreadGroup threadGroup;
  private Jini jini;

  public genMediator (LogM logM, ThreadGroup threadGroup) {
    this.logM = logM;
    this.threadGroup = threadGroup;
  }

  public void open (DirectoryListener directoryListener)
    throws ClientException
  {
    logM.log(this, "open (" + directoryListener + ")");
    try {
      jini = new Jini(logM, threadGroup, directoryListener);
    } catch (IOException e) {
      throw new ClientException("Jini initialization failed", e);
    }
  }

  /**
   * Needs a successful open first, since jini is only assigned there.
   */
  public void close () {
    logM.log(this, "close ()");
    jini._Jini();
  }

}
