/*
 * A daemon thread that asks one ServiceRegistrar for every service matching the template and turns
 * each match into a connect Name. The Name comes from the first jini Name attribute, with the port
 * defaulted to 1099. It then compares the new names with the set the previous run stored for this
 * registrar and reports the differences to the NameMap. Finally it replaces that set's contents. A
 * failed remote call ends the run early, so neither the set nor the NameMap changes.
 */
package ixleNia.genControl.client.gM;

import ixleNia.genControl.client.ClientException;

import java.rmi.RemoteException;
import java.util.HashSet;
import java.util.Iterator;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceMatches;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.lookup.entry.Name;

class Finder extends Thread
{
  /**
   * Shared by all Finder threads; it only numbers thread names, and getCounter is synchronized so
   * two Finders built at the same time get different numbers.
   */
  private static int ms_iCounter = 0;

  private static synchronized int getCounter ()
  {
    return ms_iCounter ++;
  }


  private final LogM mf_rLogM;

  private final ServiceRegistrar mf_rServiceRegistrar;
  private final ServiceTemplate mf_rServiceTemplate;
  private final NameMap mf_rNameMap;
  /**
   * The names this registrar listed at the last completed run; the object is shared with the
   * caller, so run locks it while comparing and refills it in place instead of replacing it.
   */
  private final HashSet mf_rHashSet_Name;

  Finder (final ThreadGroup p_rThreadGroup,
          final int p_iPriority,
          final LogM p_rLogM,

          final ServiceRegistrar p_rServiceRegistrar,
          final ServiceTemplate p_rServiceTemplate,
          final NameMap p_rNameMap,
          final HashSet p_rHashSet_Name)
  {
    // For a group named "g", a counter value of 3 and a registrar ID X, the thread is named
    // "g-jini-finder#3-X".
    super (p_rThreadGroup,
           p_rThreadGroup.getName () + "-jini-finder" + "#" + getCounter () +
           "-" + p_rServiceRegistrar.getServiceID ());
    setPriority (p_iPriority);
    // As a daemon, an unfinished lookup does not keep the JVM alive.
    setDaemon (true);

    mf_rLogM = p_rLogM;

    mf_rServiceRegistrar = p_rServiceRegistrar;
    mf_rServiceTemplate = p_rServiceTemplate;
    mf_rNameMap = p_rNameMap;
    mf_rHashSet_Name = p_rHashSet_Name;
  }

  public void run ()
  {
    mf_rLogM.log (this, "BEGIN");

    // Where?
    LookupLocator a_rLookupLocator;
    try
    {
      // The locator is only logged, but a failure here still aborts the whole run before the
      // lookup.
      a_rLookupLocator = mf_rServiceRegistrar.getLocator ();
    }
    catch (final RemoteException a_rRemoteException)
    {
      mf_rLogM.log (this, "Error getting Lookup locator: " + a_rRemoteException);
      return;
    }
    mf_rLogM.log (this, a_rLookupLocator);

    // Search
    ServiceMatches a_rServiceMatches;
    try
    {
      // Integer.MAX_VALUE as the match limit asks for every matching service rather than a fixed
      // number.
      a_rServiceMatches =
           mf_rServiceRegistrar.lookup (mf_rServiceTemplate, Integer.MAX_VALUE);
    }
    catch (final RemoteException a_rRemoteException)
    {
      mf_rLogM.log (this, a_rRemoteException);
      return;
    }

    final ServiceItem [] a_rServiceItem = a_rServiceMatches.items;
    final int a_iServiceItem_Length = a_rServiceItem.length;

    mf_rLogM.log (this, a_iServiceItem_Length + " matches");

    final HashSet a_rHashSet_Name_New = new HashSet ();

    for (int a_iServiceItem_Index = 0;
         a_iServiceItem_Index < a_iServiceItem_Length;
         a_iServiceItem_Index ++)
    {
      final ServiceItem a_rServiceItem1 = a_rServiceItem [a_iServiceItem_Index];

      // The first jini Name entry among the attributes names the server; a match without one is
      // skipped.
      Name a_rServiceItemName = null;
      for (int a_iEntry_Index = 0;
           a_rServiceItemName == null &&
           a_iEntry_Index < a_rServiceItem1.attributeSets.length;
           a_iEntry_Index ++)
        if (a_rServiceItem1.attributeSets [a_iEntry_Index] instanceof Name)
          a_rServiceItemName = (Name)a_rServiceItem1.attributeSets [a_iEntry_Index];
      if (a_rServiceItemName == null)
      {
        mf_rLogM.log (this, "No name for " + a_rServiceItem1.serviceID);
        continue;
      }

      String a_sName = a_rServiceItemName.name;
      {
        // Append the default port number if none is given.
        final int a_iColon =
          a_sName.indexOf (":");
        // Any colon counts as a port: "host" becomes "host:1099", while "host:2000" is kept as it
        // is.
        if (a_iColon == -1)
          a_sName += ":1099";
      }

      mf_rLogM.log (this, "Found '" + a_sName + "'");
      ixleNia.genControl.client.connect.Name a_rName;
      try
      {
        // A string the connect Name rejects is skipped, so it is missing from the new set; if it
        // was listed before, the removal loop below reports it as gone.
        a_rName = new ixleNia.genControl.client.connect.Name (a_sName);
      }
      catch (final ClientException a_rClientException)
      {
        mf_rLogM.log (this, a_rClientException);
        continue;
      }
      // The HashSet removes duplicates, so two matches that give equal Names count once.
      a_rHashSet_Name_New.add (a_rName);
    }

    // Get the set of Names that were not listed previously
    // (add Names).
    // Get the set of Names that were listed previously,
    // but are not anymore (delete Names).
    synchronized (mf_rHashSet_Name)
    {
      mf_rLogM.log (this, "Updating HashSet");
      out ("old", mf_rHashSet_Name);
      // Copy of the old names; each name found again is removed from it, so whatever remains has
      // vanished from this registrar.
      final HashSet a_rHashSet_Name_Old = new HashSet (mf_rHashSet_Name);

      for (final Iterator a_rHashSet_Name_New_Iterator = a_rHashSet_Name_New.iterator ();
           a_rHashSet_Name_New_Iterator.hasNext (); )
        {
        final ixleNia.genControl.client.connect.Name a_rName =
                 (ixleNia.genControl.client.connect.Name)a_rHashSet_Name_New_Iterator.next ();

        // Example: old {a, b}, new {b, c}. c is not in the copy and is added; b is removed from
        // the copy with no change; a remains and is removed below.
        if (! a_rHashSet_Name_Old.remove (a_rName))
        {
          mf_rLogM.log (this, "Add " + a_rName);

          // NameMap ignores this if the registrar has already been discarded.
          mf_rNameMap.add (a_rName, mf_rServiceRegistrar);
        }
        // else no change
      }

      for (final Iterator a_rHashSet_Name_Old_Iterator =
                                a_rHashSet_Name_Old.iterator ();
           a_rHashSet_Name_Old_Iterator.hasNext (); )
      {
        final ixleNia.genControl.client.connect.Name a_rName =
                 (ixleNia.genControl.client.connect.Name)a_rHashSet_Name_Old_Iterator.next ();

        mf_rLogM.log (this, "Remove " + a_rName);

        mf_rNameMap.remove (a_rName, mf_rServiceRegistrar);
      }

      // Refilled in place because other code holds the same set object.
      mf_rHashSet_Name.clear ();
      mf_rHashSet_Name.addAll (a_rHashSet_Name_New);
      out ("new", mf_rHashSet_Name);
    }

    mf_rLogM.log (this, "END");
  }

  /**
   * Logs the names of a set after a prefix, for example "old: a:1099 b:1099".
   */
  private void out (final String p_sPrefix, final HashSet p_rHashSet)
  {
    final StringBuffer a_rStringBuffer = new StringBuffer ();
    a_rStringBuffer.append (p_sPrefix + ":");

    for (final Iterator a_rIterator = p_rHashSet.iterator ();
         a_rIterator.hasNext (); )
    {
      final ixleNia.genControl.client.connect.Name a_rName =
                 (ixleNia.genControl.client.connect.Name)a_rIterator.next ();
      a_rStringBuffer.append (" " + a_rName);
    }

    mf_rLogM.log (this, a_rStringBuffer);
  }
}
