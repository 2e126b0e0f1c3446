/*
 * Keeps a lookup from ID to Identity, locking the map itself on every get and put so concurrent
 * callers never interleave map updates.
 */
package ixleNia.genControl.client.base;

import ixleNia.genControl.client.Identity;
import ixleNia.genControl.client.server.ID;

import java.util.HashMap;

public class IdentityMap
{
  private final HashMap identities = new HashMap();

  Identity get (ID id)
  {
    synchronized (identities)
    {
      return (Identity) identities.get (id);
    }
  }

  void put (ID id, Identity identity)
  {
    synchronized (identities)
    {
      identities.put (id, identity);
    }
  }
}
