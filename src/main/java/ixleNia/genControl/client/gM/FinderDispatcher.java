package ixleNia.genControl.client.gM;

/** Spans a new {@link Finder} thread.

    @see Finder */

interface FinderDispatcher
{
  /**
   * Starts one more finder for a registrar, on request.
   */
  void spanFinder ();
}
