/*
 * Parses and holds a host:port server name, with equality and hashing over both parts so it can
 * serve as a map key.
 */
package ixleNia.genControl.client.connect;

import ixleNia.genControl.client.ClientException;

import java.io.Serializable;

public class Name implements Serializable
{
  public final String mf_strHost;
  public final int mf_iPort;

  public Name (String string)
    throws ClientException
  {
    // Splits at the first colon, so "localhost:8080" gives host "localhost" and port 8080. A
    // missing colon or a non-numeric port throws ClientException.
    int colon = string.indexOf (':');
    if (colon == -1)
    {
      throw new ClientException ("Port missing in server name");
    }
    mf_strHost = string.substring (0, colon);
    String portString = string.substring (colon + 1);
    try
    {
      mf_iPort = Integer.parseInt (portString);
    }
    catch (NumberFormatException e)
    {
      throw new ClientException ("Port is not a valid integer", e);
    }
  }

  public String toString ()
  {
    return mf_strHost + ":" + mf_iPort;
  }

  public boolean equals (Object object)
  {
    if (! (object instanceof Name))
    {
      return false;
    }
    Name name = (Name) object;
    return mf_strHost.equals (name.mf_strHost) && mf_iPort == name.mf_iPort;
  }

  public int hashCode ()
  {
    return mf_strHost.hashCode () + mf_iPort;
  }
}
