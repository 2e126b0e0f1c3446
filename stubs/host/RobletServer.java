package host;

import ixleNia.genControl.client.server.Slots;

import java.io.Serializable;

import net.jini.core.entry.Entry;
import net.jini.discovery.LookupDiscovery;
import net.jini.discovery.LookupDiscoveryManager;
import net.jini.lease.LeaseRenewalManager;
import net.jini.lookup.JoinManager;
import net.jini.lookup.ServiceIDListener;
import net.jini.lookup.entry.Name;

/**
 * Stand-in roblet server: it serves no roblets. It only registers itself as a Slots service,
 * under a Name attribute, at every lookup service it discovers, and cancels that when it stops.
 * The name is kept as a field, so two servers never look alike to a lookup service.
 */
public class RobletServer implements Slots, Serializable {

  private final String name;
  private final transient JoinManager joinManager;

  public RobletServer (String name) throws Exception {
    this.name = name;
    joinManager = new JoinManager(this, new Entry[] {new Name(name)}, (ServiceIDListener) null,
      new LookupDiscoveryManager(LookupDiscovery.ALL_GROUPS, null, null), new LeaseRenewalManager());
  }

  public void stop () {
    joinManager.terminate();
  }

  public static void main (String[] args) throws Exception {
    final RobletServer robletServer = new RobletServer(args[0]);
    Runtime.getRuntime().addShutdownHook(new Thread() {
      public void run () {
        robletServer.stop();
      }
    });
    System.out.println("Roblet server " + robletServer.name + " registering");
    Thread.sleep(Long.MAX_VALUE);
  }

}
