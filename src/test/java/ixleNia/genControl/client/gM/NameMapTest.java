/*
 * Tests how NameMap counts names per lookup service, with a listener that records each addedName
 * and removedName. A name is reported once however many lookup services list it, and it is removed
 * only when the last of them drops it. Dropping a whole lookup service removes only the names that
 * it alone listed.
 */
package ixleNia.genControl.client.gM;

import static org.junit.Assert.assertEquals;

import ixleNia.genControl.client.connect.Name;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import net.jini.core.lookup.ServiceRegistrar;

import org.junit.Test;

public class NameMapTest {

  private final List<String> calls = new ArrayList<>();
  private final NameMap nameMap = new NameMap(new DirectoryListener() {
    public void addedName(Name name) { calls.add("added " + name); }
    public void removedName(Name name) { calls.add("removed " + name); }
  }, (object, log) -> { });

  /** A lookup service that is equal only to itself; its service ID is null. */
  private static ServiceRegistrar registrar() {
    // Every call other than equals and hashCode answers null, so NameMap gets no remote behaviour
    // from these lookup services.
    return (ServiceRegistrar) Proxy.newProxyInstance(NameMapTest.class.getClassLoader(),
        new Class[] {ServiceRegistrar.class}, (proxy, method, args) ->
            method.getName().equals("equals") ? proxy == args[0]
            : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : null);
  }

  @Test
  public void nameAtTwoLookupServicesIsAddedOnceAndRemovedWithTheLast() throws Exception {
    ServiceRegistrar a = registrar(), b = registrar();
    nameMap.addServiceRegistrar(a);
    nameMap.addServiceRegistrar(b);
    Name name = new Name("host:2001");
    nameMap.add(name, a);
    nameMap.add(name, b);
    // b still lists the name after a drops it, so no removedName is expected yet.
    nameMap.remove(name, a);
    assertEquals(List.of("added host:2001"), calls);
    nameMap.remove(name, b);
    assertEquals(List.of("added host:2001", "removed host:2001"), calls);
  }

  @Test
  public void removingALookupServiceRemovesTheNamesOnlyItListedAndIgnoresItsLaterNames() throws Exception {
    ServiceRegistrar a = registrar(), b = registrar();
    nameMap.addServiceRegistrar(a);
    nameMap.addServiceRegistrar(b);
    nameMap.add(new Name("shared:1"), a);
    nameMap.add(new Name("shared:1"), b);
    nameMap.add(new Name("only:2"), a);
    // shared:1 stays because b still lists it, while only:2 was listed by a alone and is removed.
    nameMap.removeServiceRegistrar(a);
    // a is no longer known to the map, so this add is ignored and late:3 never appears.
    nameMap.add(new Name("late:3"), a);
    assertEquals(List.of("added shared:1", "added only:2", "removed only:2"), calls);
  }

  @Test
  public void secondAddAtTheSameLookupServiceChangesNothing() throws Exception {
    ServiceRegistrar a = registrar();
    nameMap.addServiceRegistrar(a);
    Name name = new Name("host:2001");
    nameMap.add(name, a);
    // A repeated add from the same lookup service is not counted twice, so the single remove below
    // reports the name as removed.
    nameMap.add(name, a);
    nameMap.remove(name, a);
    assertEquals(List.of("added host:2001", "removed host:2001"), calls);
  }
}
