package host;

import java.io.StringReader;
import java.lang.reflect.Constructor;

import net.jini.config.ConfigurationFile;
import net.jini.core.lookup.ServiceRegistrar;

import com.sun.jini.admin.DestroyAdmin;
import com.sun.jini.reggie.TransientRegistrarImpl;
import com.sun.jini.start.LifeCycle;
import com.sun.jini.start.ServiceProxyAccessor;

/**
 * Stand-in host: starts the real Jini lookup service (Reggie) in this JVM, exported over JRMP,
 * as a member of the public group. As a program it runs until it is stopped.
 */
public class LookupService {

  private final Object impl;

  public LookupService () throws Exception {
    ConfigurationFile config = new ConfigurationFile(new StringReader(
      "com.sun.jini.reggie { serverExporter = new host.JrmpExporter(); }"), null);
    Constructor constructor = TransientRegistrarImpl.class.getDeclaredConstructor(
      new Class[] {net.jini.config.Configuration.class, LifeCycle.class});
    constructor.setAccessible(true);
    impl = constructor.newInstance(new Object[] {config, null});
  }

  public ServiceRegistrar getRegistrar () throws Exception {
    return (ServiceRegistrar) ((ServiceProxyAccessor) impl).getServiceProxy();
  }

  public void stop () throws Exception {
    ((DestroyAdmin) impl).destroy();
  }

  public static void main (String[] args) throws Exception {
    LookupService lookupService = new LookupService();
    System.out.println("Lookup service at " + lookupService.getRegistrar().getLocator());
    Thread.sleep(Long.MAX_VALUE);
  }

}
