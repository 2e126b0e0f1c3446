package ixleNia.genControl.client.gM;

import ixleNia.genControl.client.server.Slots;

import java.io.IOException;
import java.rmi.RemoteException;

import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.discovery.DiscoveryEvent;
import net.jini.discovery.DiscoveryListener;
import net.jini.discovery.LookupDiscovery;

/** Handle the jini service discovery process.
   It maintains for every found {@link ServiceRegistrar} a separate
   thread, a {@link Registrator}.

   @see Jini
   @see NameMap
   @see RegistratorMap */

public class DiscoveryHandler implements DiscoveryListener
{
  /**
   * All registrator threads live in this group, so their priority is capped by the value set in
   * the constructor.
   */
  private final ThreadGroup mf_rThreadGroup = new ThreadGroup ("registrators");

  private final int mf_iPriority;

  private final LogM mf_rLogM;

  private final NameMap mf_rNameMap;
  private final LookupDiscovery mf_rLookupDiscovery;
  private final RegistratorMap mf_rRegistratorMap;
  private final ServiceTemplate mf_rServiceTemplate;

  /** Constructor and initialisation:
      {@link LookupDiscovery} is started,
      a {@link NameMap} is created to wrap the {@link DirectoryListener},
      a {@link RegistratorMap} is created. */
  public DiscoveryHandler (final int p_iPriority,
                           final LogM p_rLogM,
                           final DirectoryListener p_rDirectoryListener)
  throws IOException
  {
    // The group cap must be set before any registrator exists, or early threads could exceed it.
    mf_rThreadGroup.setMaxPriority (p_iPriority);
    mf_iPriority = p_iPriority;
    mf_rLogM = p_rLogM;

    mf_rNameMap = new NameMap (p_rDirectoryListener, p_rLogM);
    // Discovery starts here, but events only arrive once this object is added as listener below.
    mf_rLookupDiscovery = new LookupDiscovery
                           (LookupDiscovery.ALL_GROUPS);
    mf_rRegistratorMap = new RegistratorMap (mf_rLogM);
    // Matches any service implementing Slots, regardless of service ID or attributes.
    mf_rServiceTemplate = new ServiceTemplate
                           (null, new Class[] {Slots.class}, null);

    // Registered last so that discovered never runs against fields that are not yet assigned.
    mf_rLookupDiscovery.addDiscoveryListener (this);
  }

  /** The link to jini is removed, then the {@link RegistratorMap}
      with the {@link Registrator}s is shut down. */
  public void _DiscoveryHandler ()
  {
    mf_rLogM.log (this, "_DiscoveryHandler () begin");
    // The listener is removed first so no new registrator is spawned while the map is being shut
    // down.
    mf_rLookupDiscovery.removeDiscoveryListener (this);
    mf_rRegistratorMap._RegistratorMap ();
    // Terminated only after the registrators are stopped, since each registrator holds this
    // LookupDiscovery.
    mf_rLookupDiscovery.terminate ();
    mf_rLogM.log (this, "_DiscoveryHandler () end");
  }

  /** Every discovered {@link ServiceRegistrar} is put into the
      {@link NameMap}, and a corresponding {@link Registrator} is spawned.

      @see Registrator
      @see NameMap */
  public void discovered (final DiscoveryEvent p_rDiscoveryEvent)
  {
    final ServiceRegistrar [] a_rServiceRegistrar =
              p_rDiscoveryEvent.getRegistrars ();
    // Handle newly found ServiceRegistrars
    for (int i = 0; i < a_rServiceRegistrar.length; i ++)
    {
      final ServiceRegistrar a_rServiceRegistrar1 = a_rServiceRegistrar [i];

      final ServiceID a_rServiceID = a_rServiceRegistrar1.getServiceID ();
      mf_rLogM.log (this, "Discovered registrar " + a_rServiceID);

      // Add to NameMap
      mf_rNameMap.addServiceRegistrar (a_rServiceRegistrar1);

      // Span a Registrator
      spanRegistrator (a_rServiceRegistrar1);
    }
  }

  /** Every discarded jini-link is stopped,
      and the corresponding {@link ServiceRegistrar} is removed
      from the {@link NameMap}.

      @see Registrator
      @see NameMap */
  public void discarded (final DiscoveryEvent p_rDiscoveryEvent)
  {
    final ServiceRegistrar [] a_rServiceRegistrar =
              p_rDiscoveryEvent.getRegistrars ();
    // Handle lost registrars
    for (int i = 0; i < a_rServiceRegistrar.length; i ++)
    {
      final ServiceRegistrar a_rServiceRegistrar1 = a_rServiceRegistrar [i];

      final ServiceID a_rServiceID = a_rServiceRegistrar1.getServiceID ();
      mf_rLogM.log (this, "Discard registrar " + a_rServiceID);

      // The registrator is stopped before the names are removed, so it cannot re-add names after
      // removal.
      mf_rRegistratorMap.discard (a_rServiceRegistrar1);

      // Removes every name listed only by this registrar and reports each one as removed.
      mf_rNameMap.removeServiceRegistrar (a_rServiceRegistrar1);
    }
  }

  private void spanRegistrator (final ServiceRegistrar p_rServiceRegistrar)
  {
    try
    {
      final ServiceID a_rServiceID = p_rServiceRegistrar.getServiceID ();
      mf_rLogM.log (this, "Span registrator for " + a_rServiceID);

      final String a_sServiceID = Registrator.createName (a_rServiceID);
      new Registrator
           (mf_rThreadGroup, a_sServiceID, mf_iPriority,
            mf_rLogM, mf_rRegistratorMap, mf_rServiceTemplate,
            p_rServiceRegistrar, mf_rLookupDiscovery, mf_rNameMap);
    }
    catch (final RemoteException a_rRemoteException)
    {
      mf_rLogM.log (this, "Error handling " +
                          p_rServiceRegistrar + ": " + a_rRemoteException);
    }
  }
}
