package example;

import ixleNia.genControl.client.connect.Name;
import ixleNia.genControl.client.gM.DirectoryListener;
import ixleNia.genControl.client.gM.LogM;
import ixleNia.genControl.client.gM.genMediator;
import ixleNia.genControl.client.util.Logger;
import ixleNia.genControl.client.util.Out;

/**
 * Prints the roblet servers that the Jini lookup services on the network list, as they come and
 * go, until standard input ends. With -DixleNia.genControl.client.log=genMediator it also prints
 * the log lines of the directory.
 */
public class Directory implements DirectoryListener, LogM {

  private final Logger logger = new Logger(new Out());

  public void log (Object object, Object log) {
    // The line is formatted only when the log property names genMediator; otherwise log calls are
    // dropped.
    if (logger.genMediator) {
      logger.genMediator(object, log);
    }
  }

  public void addedName (Name name) {
    System.out.println("added " + name);
  }

  public void removedName (Name name) {
    System.out.println("removed " + name);
  }

  public static void main (String[] args) throws Exception {
    Directory directory = new Directory();
    genMediator mediator = new genMediator(directory, Thread.currentThread().getThreadGroup());
    mediator.open(directory);
    // Blocks until standard input ends. Each byte read is discarded, so input before the end
    // changes nothing.
    while (System.in.read() != -1) {
    }
    // Reached only at end of input; an exception from read skips the close.
    mediator.close();
  }

}
