/*
 * Drives a Registrator thread against ServiceRegistrar and Lease proxies built here. The registrar
 * answers lookup with the items field and notify with an event registration that holds the lease.
 * The lease's expiration is set by each test, and its renew always fails. Lease calls are recorded
 * in calls and names reported through NameMap in names. The tests check three things: a match
 * without a Name entry is skipped, and an expired lease is renewed at once with the thread ending
 * when that fails. They also check that close or discard stops a registrator that is ending by
 * itself at the same moment.
 */
package ixleNia.genControl.client.gM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ixleNia.genControl.client.connect.Name;
import ixleNia.genControl.client.server.Slots;

import java.lang.reflect.Proxy;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import net.jini.core.entry.Entry;
import net.jini.core.event.EventRegistration;
import net.jini.core.lease.Lease;
import net.jini.core.lease.UnknownLeaseException;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceMatches;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.discovery.LookupDiscovery;
import net.jini.lookup.entry.Location;

import org.junit.After;
import org.junit.Test;

/** A registrator and its finders at a fake lookup service; run it in a private network namespace. */
public class RegistratorTest {

  private final List<String> calls = Collections.synchronizedList(new ArrayList<>());
  private final BlockingQueue<String> names = new LinkedBlockingQueue<>();
  private volatile LogM log = (object, message) -> { };
  /**
   * log is volatile and read through logM on each call, so a test can swap the handler after the
   * registrator thread has started.
   */
  private final LogM logM = (object, message) -> log.log(object, message);
  private final RegistratorMap registratorMap = new RegistratorMap(logM);
  private final NameMap nameMap = new NameMap(new DirectoryListener() {
    public void addedName(Name name) { names.add("added " + name); }
    public void removedName(Name name) { names.add("removed " + name); }
  }, logM);
  private final LookupDiscovery lookupDiscovery;
  private ServiceItem[] items = new ServiceItem[0];
  /**
   * Two minutes ahead by default; the expired-lease test moves it ten seconds into the past.
   */
  private long expiration = System.currentTimeMillis() + 120000;
  /**
   * While null, getLocator answers null; once set, getLocator waits on this latch and then throws
   * RemoteException, so the lookup service appears to fail.
   */
  private CountDownLatch locatorFails;

  public RegistratorTest() throws Exception {
    lookupDiscovery = new LookupDiscovery(LookupDiscovery.NO_GROUPS);
  }

  @After
  public void stop() {
    lookupDiscovery.terminate();
  }

  private final Lease lease = (Lease) Proxy.newProxyInstance(getClass().getClassLoader(),
      new Class[] {Lease.class}, (proxy, method, args) -> {
        calls.add(method.getName());
        if (method.getName().equals("getExpiration")) return expiration;
        // UnknownLeaseException makes every renewal fail, which is how the expired-lease test sees
        // the registrator end.
        if (method.getName().equals("renew")) throw new UnknownLeaseException();
        return null;
      });

  /** A lookup service that lists the items, grants the lease, and is equal only to itself. */
  private ServiceRegistrar registrar() {
    return (ServiceRegistrar) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class[] {ServiceRegistrar.class}, (proxy, method, args) -> {
          switch (method.getName()) {
            case "equals": return proxy == args[0];
            case "hashCode": return System.identityHashCode(proxy);
            case "getLocator":
              if (locatorFails == null) return null;
              locatorFails.await();
              throw new RemoteException("gone");
            case "notify": return new EventRegistration(0, proxy, lease, 0);
            case "lookup": return new ServiceMatches(items, items.length);
            default: return null;
          }
        });
  }

  private Registrator registrator(ServiceRegistrar registrar) throws Exception {
    // The registrar is added to the NameMap first, because NameMap ignores names from lookup
    // services it does not know, as NameMapTest shows.
    nameMap.addServiceRegistrar(registrar);
    return new Registrator(new ThreadGroup("test"), "registrator", Thread.NORM_PRIORITY, logM,
        registratorMap, new ServiceTemplate(null, new Class[] {Slots.class}, null), registrar,
        lookupDiscovery, nameMap);
  }

  @Test
  public void findsTheNameEntryAndSkipsMatchesWithoutOne() throws Exception {
    items = new ServiceItem[] {
      new ServiceItem(null, null, new Entry[0]),
      new ServiceItem(null, null, new Entry[] {new Location(), new net.jini.lookup.entry.Name("host:2001")}),
    };
    registrator(registrar());
    assertEquals("added host:2001", names.poll(10, TimeUnit.SECONDS));
    registratorMap._RegistratorMap();
  }

  @Test
  public void renewsALeaseThatHasRunOutAtOnceAndEndsWhenThatFails() throws Exception {
    // Ten seconds in the past, so the lease has already run out when the registrator first reads
    // its expiration.
    expiration = System.currentTimeMillis() - 10000;
    Registrator registrator = registrator(registrar());
    registrator.join(10000);
    assertFalse(registrator.isAlive());
    assertTrue(calls.toString(), calls.contains("renew"));
  }

  /** Stops a registrator just as it ends by itself, because its lookup service failed. */
  private void stopWhileItEnds(Consumer<ServiceRegistrar> stop) throws Exception {
    locatorFails = new CountDownLatch(1);
    ServiceRegistrar registrar = registrar();
    Registrator registrator = registrator(registrar);
    // Whichever thread logs the start of _Registrator runs this hook. It lets the pending
    // getLocator fail, then waits until the registrator thread has ended or is BLOCKED on a
    // monitor, so stopping and ending by itself happen together.
    log = (object, message) -> {
      if (message.equals("_Registrator () begin")) {
        locatorFails.countDown();
        while (registrator.isAlive() && registrator.getState() != Thread.State.BLOCKED) Thread.yield();
      }
    };
    stop.accept(registrar);
    // The registrator must be gone once the stop call returns; the test timeout catches a stop
    // that hangs.
    assertFalse(registrator.isAlive());
  }

  @Test(timeout = 10000)
  public void closeStopsARegistratorThatEndsMeanwhile() throws Exception {
    stopWhileItEnds(registrar -> registratorMap._RegistratorMap());
  }

  @Test(timeout = 10000)
  public void discardStopsARegistratorThatEndsMeanwhile() throws Exception {
    stopWhileItEnds(registrar -> registratorMap.discard(registrar));
  }
}
