/*
 * Checks that once WriteRelay is told its reading side closed, write throws IOException; the
 * timeout catches a write that blocks instead.
 */
package ixleNia.genControl.client.protocol;

import static org.junit.Assert.assertThrows;

import ixleNia.genControl.client.util.Logger;
import ixleNia.genControl.client.util.Out;

import java.io.IOException;

import org.junit.Test;

public class WriteRelayTest {

  @Test(timeout = 10000)
  public void writeFailsOnceTheReadingStreamIsClosed() {
    WriteRelay relay = new WriteRelay(new Logger(new Out()));
    relay.notifyInputStreamClosed();
    assertThrows(IOException.class, () -> relay.write(new byte[] {1}));
  }
}
