/*
 * Starts an HttpServer on a free port, given as 0, and fetches paths with raw HTTP/1.0 GET
 * requests over a socket. The tests check the status line, Content-Length and Content-Type of
 * files served from a folder. They also check a 404 for missing files and for a path leading out
 * of the folder, and resources served from the class loader when no folder is given. Finally, they
 * check that the port refuses connections after _HttpServer.
 */
package ixleNia.genControl.client.util.httpd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HttpServerTest {

  @Rule
  public TemporaryFolder temp = new TemporaryFolder();

  private HttpServer server;

  private static final HttpOutput QUIET = new HttpOutput() {
    public void inform(Object origin, String message) { }
    public void explain(Object origin, String message) { }
    public void hint(Object origin, String message) { }
  };

  @After
  public void stop() {
    // Runs after every test, including the one that has already stopped the server itself.
    server._HttpServer();
  }

  private byte[] get(String file) throws Exception {
    try (Socket socket = new Socket("127.0.0.1", server.getLocalPort())) {
      socket.getOutputStream().write(("GET /" + file + " HTTP/1.0\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
      // readAllBytes returns only at end of stream, so each fetch relies on the server closing the
      // connection after one reply.
      return socket.getInputStream().readAllBytes();
    }
  }

  private String getText(String file) throws Exception {
    // ISO-8859-1 maps each byte to one char, so the text holds exactly the reply's bytes.
    return new String(get(file), StandardCharsets.ISO_8859_1);
  }

  @Test
  public void servesFilesFromItsFolderAndStops() throws Exception {
    File folder = temp.newFolder("www");
    Files.writeString(new File(folder, "index.html").toPath(), "<p>robot</p>");
    Files.writeString(new File(folder, "notes.txt").toPath(), "robot");
    server = new HttpServer(QUIET, 0, Thread.NORM_PRIORITY, folder.getPath());
    assertEquals("HTTP/1.0 200 OK\r\nContent-Length: 12\r\nContent-Type: text/html\r\n\r\n<p>robot</p>",
        getText("index.html"));
    // A .txt file gets no Content-Type header at all, unlike the .html file.
    assertEquals("HTTP/1.0 200 OK\r\nContent-Length: 5\r\n\r\nrobot", getText("notes.txt"));
    server._HttpServer();
    // The port is free once the listener thread has left its accept.
    for (Thread thread : Thread.getAllStackTraces().keySet())
      if (thread.getName().endsWith("-http-listener-" + server.getLocalPort())) thread.join();
    assertThrows(ConnectException.class, () -> new Socket("127.0.0.1", server.getLocalPort()).close());
  }

  @Test
  public void answers404ForMissingFilesAndFilesOutsideItsFolder() throws Exception {
    File folder = temp.newFolder("www");
    Files.writeString(temp.newFile("secret.gif").toPath(), "secret");
    server = new HttpServer(QUIET, 0, Thread.NORM_PRIORITY, folder.getPath());
    assertEquals("HTTP/1.0 404 Not found\r\n\r\n", getText("missing.gif"));
    // secret.gif lies in the parent of www, so this 404 shows that the server does not follow ..
    // out of its folder.
    assertEquals("HTTP/1.0 404 Not found\r\n\r\n", getText("../secret.gif"));
  }

  @Test
  public void servesClassLoaderResourcesWithoutAFolder() throws Exception {
    String resource = "ixleNia/genControl/client/util/httpd/HttpServer.class";
    byte[] expected;
    try (InputStream in = getClass().getClassLoader().getResourceAsStream(resource)) {
      expected = in.readAllBytes();
    }
    server = new HttpServer(QUIET, 0, Thread.NORM_PRIORITY);
    String head = "HTTP/1.0 200 OK\r\nContent-Length: " + expected.length
        + "\r\nContent-Type: application/java\r\n\r\n";
    byte[] answer = get(resource);
    // The head is compared as text and the body as bytes, since a class file is not text.
    assertEquals(head, new String(answer, 0, head.length(), StandardCharsets.ISO_8859_1));
    assertArrayEquals(expected, java.util.Arrays.copyOfRange(answer, head.length(), answer.length));
    assertEquals("HTTP/1.0 404 Not found\r\n\r\n", getText("no/such.jar"));
  }
}
