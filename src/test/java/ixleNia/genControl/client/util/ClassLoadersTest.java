/*
 * Redirects System.out to capture what ClassLoaders.print writes: the current thread's class, then
 * the system, context and current loader chains, one tab-indented loader per line.
 */
package ixleNia.genControl.client.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ClassLoadersTest {

  @Test
  public void printsTheThreeChains() {
    PrintStream stdout = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true));
    try {
      ClassLoaders.print();
    } finally {
      System.setOut(stdout);
    }
    String chain = "\t" + ClassLoader.getSystemClassLoader() + "\n\t" + ClassLoader.getPlatformClassLoader() + "\n";
    // Line separators are normalised to \n so the comparison holds on any platform.
    assertEquals(Thread.currentThread().getClass() + "\nSystemCL:\n" + chain + "ContextCL:\n" + chain + "CurrentCL:\n",
        printed.toString().replace(System.lineSeparator(), "\n"));
  }
}
