package ixleNia.genControl.client.gM;

import ixleNia.genControl.client.connect.Name;

/** The interface required for the jini directory. */

public interface DirectoryListener
{
  /**
   * Called once per name, when the first lookup service lists it.
   */
  void addedName (Name p_rName);

  /**
   * Called once the last lookup service listing the name no longer lists it or is discarded.
   */
  void removedName (Name p_rName);
}
