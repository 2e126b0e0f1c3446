package ixleNia.genControl.client.gM;

import java.io.IOException;

/** Initialize jini service discovery
    and start other threads within <code>gM</code>.

    @see DiscoveryHandler
    @see RegistratorMap
    @see Registrator */
public class Jini extends Thread
{
  private final LogM mf_rLogM;
  private final DirectoryListener mf_rDirectoryListener;
  /**
   * One below the creating thread, so discovery threads never outrank the caller.
   */
  private final int mf_iPriority;

  private DiscoveryHandler mf_rDiscoveryHandler;

  private IOException m_rIOException;

  /** On construction of the <code>Jini</code> thread,
      this thread is started as the <code>jini-starter</code>;
      it initializes the {@link DiscoveryHandler} and exits.
      The constructor waits for it and rethrows its IOException, if any. */
  public Jini (final LogM p_rLogM, final ThreadGroup p_rThreadGroup,
               final DirectoryListener p_rDirectoryListener)
  throws IOException
  {
    super (new ThreadGroup (p_rThreadGroup, p_rThreadGroup.getName () + "-jini"),
           p_rThreadGroup.getName () + "-jini-starter");

    mf_rLogM = p_rLogM;
    mf_rDirectoryListener = p_rDirectoryListener;
    // Throws IllegalArgumentException if the caller already runs at MIN_PRIORITY.
    mf_iPriority = Thread.currentThread ().getPriority () - 1;

    getThreadGroup ().setMaxPriority (mf_iPriority);

    setPriority (mf_iPriority);
    setDaemon (true);

    mf_rLogM.log (this, "start");
    // Started from the constructor, so fields must be assigned before this call.
    start ();

    boolean a_bInterrupted = false;
    // Waits until the starter finishes even when interrupted; the interrupt is restored
    // afterwards.
    for (;;)
    {
      try
      {
        join ();
        break;
      }
      catch (final InterruptedException a_rInterruptedException)
      {
        a_bInterrupted = true;
      }
    }
    if (a_bInterrupted)
      Thread.currentThread ().interrupt ();

    // Reading after join is visible here, because join guarantees happens-before.
    if (m_rIOException != null)
    {
      throw m_rIOException;
    }

    mf_rLogM.log (this, "initialized");
  }

  /** Close connection to the Jini service discovery framework
      and release (particularly remove) all running {@link Registrator} threads.

      @see DiscoveryHandler#_DiscoveryHandler () */
  public void _Jini ()
  {
    mf_rLogM.log (this, "_Jini");
    // Throws NullPointerException if construction failed and no handler was created.
    mf_rDiscoveryHandler._DiscoveryHandler ();
  }

  public void run ()
  {
    mf_rLogM.log (this, "BEGIN");
    try
    {
      mf_rDiscoveryHandler = new DiscoveryHandler (mf_iPriority, mf_rLogM,
                                                   mf_rDirectoryListener);
    }
    catch (final IOException a_rIOException)
    {
      m_rIOException = a_rIOException;
    }

    mf_rLogM.log (this, "END");
  }
}
