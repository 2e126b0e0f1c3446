/*
 * Runs a genMediator against a lookup service and roblet servers started in this JVM. It checks
 * that the DirectoryListener hears each server added and then removed in turn. After close, it
 * checks that no thread of the given group is still alive and that no further call arrives.
 */
package ixleNia.genControl.client.gM;

import static org.junit.Assert.assertEquals;

import host.LookupService;
import host.RobletServer;
import ixleNia.genControl.client.connect.Name;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Through a real lookup service and stand-in roblet servers: run it in a private network namespace. */
public class GenMediatorTest {

  @Test
  public void reportsServersAsTheyComeAndGoAndEndsItsThreadsOnClose() throws Exception {
    LookupService lookupService = new LookupService();
    RobletServer first = new RobletServer("localhost:2001");
    RobletServer other = null;
    BlockingQueue<String> calls = new LinkedBlockingQueue<>();
    ThreadGroup group = new ThreadGroup("directory");
    genMediator mediator = new genMediator((object, log) -> { }, group);
    try {
      mediator.open(new DirectoryListener() {
        public void addedName(Name name) { calls.add("added " + name); }
        public void removedName(Name name) { calls.add("removed " + name); }
      });
      assertEquals("added localhost:2001", calls.poll(30, TimeUnit.SECONDS));
      // This server registers a name without a port, and it is reported with port 1099, as the
      // expected "otherhost:1099" shows.
      other = new RobletServer("otherhost");
      assertEquals("added otherhost:1099", calls.poll(30, TimeUnit.SECONDS));
      first.stop();
      assertEquals("removed localhost:2001", calls.poll(30, TimeUnit.SECONDS));
    } finally {
      mediator.close();
      first.stop();
      if (other != null) other.stop();
      lookupService.stop();
    }
    // Threads may need time to end after close, so the loop waits up to 100 × 100 ms = 10 seconds
    // for the group to empty before checking.
    for (int i = 0; i < 100 && group.activeCount() > 0; i++) Thread.sleep(100);
    Thread[] left = new Thread[10];
    int n = group.enumerate(left);
    // The message names the first leftover thread, so a failure shows which thread outlived close.
    assertEquals(n == 0 ? "" : left[0].getName(), 0, n);
    assertEquals(null, calls.poll());
  }
}
