package ixleNia.genControl.client.gM;

import ixleNia.genControl.client.ClientException;

/** This API gives access to a directory of names.

    @see DirectoryListener */

public interface Directory
{
  /**
   * The listener receives name additions and removals until close is called.
   */
  void open (DirectoryListener p_rDirectoryListener) throws ClientException;


  void close ();
}
