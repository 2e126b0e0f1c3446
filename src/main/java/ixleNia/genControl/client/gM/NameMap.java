/*
 * Tracks, for each connect Name, which known registrars list it, and turns these counts into
 * listener events. A name is reported as added when its first registrar lists it and as removed
 * when its last registrar drops it or is removed. Names are only accepted for registrars that were
 * registered first through addServiceRegistrar. Every method is synchronized on the map, so
 * listener calls happen while the lock is held.
 */
package ixleNia.genControl.client.gM;

import ixleNia.genControl.client.connect.Name;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import net.jini.core.lookup.ServiceRegistrar;

/** Map and hold information what {@link Name} is known at which
    {@link ServiceRegistrar}, and if a {@link Name} is added or removed,
    by calling {@link DirectoryListener#addedName (Name)} or
    {@link DirectoryListener#removedName (Name)}.

    @see DirectoryListener */

class NameMap
{
  private final DirectoryListener mf_rDirectoryListener;
  private final LogM mf_rLogM;

  /**
   * Name to HashSet of ServiceRegistrars; an entry whose set becomes empty is removed at once, so
   * each stored set is non-empty.
   */
  private final HashMap mf_rHashMap_Name_HashSet;
  /**
   * The registrars currently discovered; add refuses names for registrars missing from this set.
   */
  private final HashSet mf_rHashSet_ServiceRegistrar = new HashSet ();

  NameMap (final DirectoryListener p_rDirectoryListener, final LogM p_rLogM)
  {
    mf_rDirectoryListener = p_rDirectoryListener;
    mf_rLogM = p_rLogM;
    mf_rHashMap_Name_HashSet = new HashMap ();
  }

  synchronized void addServiceRegistrar
                         (final ServiceRegistrar p_rServiceRegistrar)
  {
    mf_rLogM.log (this, "addServiceRegistrar (" +
                                      p_rServiceRegistrar.getServiceID () +
                        ")");
    // A registrar that is discovered again is a no-op.
    if (mf_rHashSet_ServiceRegistrar.contains (p_rServiceRegistrar))
      return;

    mf_rHashSet_ServiceRegistrar.add (p_rServiceRegistrar);
  }

  synchronized void removeServiceRegistrar
                         (final ServiceRegistrar p_rServiceRegistrar)
  {
    mf_rLogM.log (this, "removeServiceRegistrar (" +
                                      p_rServiceRegistrar.getServiceID () +
                        ")");
    // An unknown registrar leaves every name untouched.
    if (! mf_rHashSet_ServiceRegistrar.remove (p_rServiceRegistrar))
      return;

    // Removing through the iterator lets entries be dropped while the map is being walked.
    for (final Iterator a_rIterator =
                        mf_rHashMap_Name_HashSet.entrySet ().iterator ();
         a_rIterator.hasNext (); )
    {
      final Map.Entry a_rMapEntry = (Map.Entry)a_rIterator.next ();
      final HashSet a_rHashSet_ServiceRegistrar =
                     (HashSet)a_rMapEntry.getValue ();
      if (! a_rHashSet_ServiceRegistrar.remove (p_rServiceRegistrar))
        continue;

      // Example: a name listed at R1 and R2 keeps {R2} when R1 goes, so no event fires; it is
      // reported only when R2 goes too.
      if (a_rHashSet_ServiceRegistrar.size () != 0)
        continue;

      a_rIterator.remove ();

      final Name a_rName = (Name)a_rMapEntry.getKey ();
      mf_rDirectoryListener.removedName (a_rName);
    }
  }

  synchronized void add (final Name p_rName,
                         final ServiceRegistrar p_rServiceRegistrar)
  {
    mf_rLogM.log (this, "add (" + p_rName + ", " +
                                  p_rServiceRegistrar.getServiceID () +
                        ")");
    // A finder of a registrar that is gone already reports too late.
    if (! mf_rHashSet_ServiceRegistrar.contains (p_rServiceRegistrar))
      return;

    // A null set means no known registrar lists this name yet.
    HashSet a_rHashSet_ServiceRegistrar =
                (HashSet)mf_rHashMap_Name_HashSet.get (p_rName);

    final boolean a_bNew = a_rHashSet_ServiceRegistrar == null;
    mf_rLogM.log (this, p_rName + " is " + (a_bNew ? "un" : "") + "known");
    if (a_bNew)
    {
      a_rHashSet_ServiceRegistrar = new HashSet ();
      mf_rHashMap_Name_HashSet.put (p_rName, a_rHashSet_ServiceRegistrar);
    }
    else
      if (a_rHashSet_ServiceRegistrar.contains (p_rServiceRegistrar))
        return;

    a_rHashSet_ServiceRegistrar.add (p_rServiceRegistrar);
    // Only the first registrar fires addedName; later registrars just join the set.
    if (a_bNew)
    {
      mf_rDirectoryListener.addedName (p_rName);
    }
  }

  synchronized void remove (final Name p_rName,
                            final ServiceRegistrar p_rServiceRegistrar)
  {
    mf_rLogM.log (this, "remove (" + p_rName + ", " +
                                     p_rServiceRegistrar.getServiceID () +
                        ")");
    final HashSet a_rHashSet_ServiceRegistrar =
                (HashSet)mf_rHashMap_Name_HashSet.get (p_rName);
    // Removing a pair that was never added only logs and returns.
    if (a_rHashSet_ServiceRegistrar == null)
    {
      mf_rLogM.log (this, p_rName + " is not listed at all (!)");
      return;
    }

    if (! a_rHashSet_ServiceRegistrar.remove (p_rServiceRegistrar))
    {
      mf_rLogM.log (this, p_rServiceRegistrar + " did not list " + p_rName + " (!)");
      return;
    }

    if (a_rHashSet_ServiceRegistrar.size () != 0)
    {
      mf_rLogM.log (this, p_rName + " is still listed somewhere");
      return;
    }

    // The entry is removed before the listener is called, so the map never holds an empty set.
    mf_rHashMap_Name_HashSet.remove (p_rName);
    mf_rDirectoryListener.removedName (p_rName);
  }
}
