/*
 * Checks how Name splits a "host:port" string into its host and port fields, prints and compares
 * it, and which ClientException messages it gives for a missing or non-integer port.
 */
package ixleNia.genControl.client.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import ixleNia.genControl.client.ClientException;

import org.junit.Test;

public class NameTest {

  @Test
  public void parsesHostAndPort() throws Exception {
    Name name = new Name("robot.lab:2001");
    assertEquals("robot.lab", name.mf_strHost);
    assertEquals(2001, name.mf_iPort);
    assertEquals("robot.lab:2001", name.toString());
    assertEquals(new Name("robot.lab:2001"), name);
  }

  @Test
  public void refusesAMissingOrNonIntegerPort() {
    assertEquals("Port missing in server name",
        assertThrows(ClientException.class, () -> new Name("robot.lab")).getMessage());
    ClientException e = assertThrows(ClientException.class, () -> new Name("robot.lab:x1"));
    assertEquals("Port is not a valid integer", e.getMessage());
    // The NumberFormatException from parsing the port is kept as the cause beneath the client's
    // own exception.
    assertEquals(NumberFormatException.class, e.getCause().getClass());
  }
}
