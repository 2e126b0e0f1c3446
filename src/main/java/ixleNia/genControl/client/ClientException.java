package ixleNia.genControl.client;

/** Thrown by the client when a name, a directory or a connection fails. */

public class ClientException extends Exception
{
  public ClientException (final String p_sMessage)
  {
    super (p_sMessage);
  }

  /**
   * Keeps the cause, as Name does with a NumberFormatException for a non-integer port.
   */
  public ClientException (final String p_sMessage, final Throwable p_rThrowable)
  {
    super (p_sMessage, p_rThrowable);
  }
}
