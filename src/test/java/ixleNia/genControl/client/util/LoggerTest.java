/*
 * Checks that Logger turns on just the flags named, comma-separated, in the property
 * ixleNia.genControl.client.log. It also checks that Logger announces its settings once and that
 * each log line carries time, thread, category, origin and message. System.out is captured into a
 * buffer for each test and restored afterwards.
 */
package ixleNia.genControl.client.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class LoggerTest {

  private final PrintStream stdout = System.out;
  private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

  @Before
  public void capture() {
    System.setOut(new PrintStream(printed, true));
  }

  @After
  public void restore() {
    System.setOut(stdout);
    // The property is read when a Logger is built, so clearing it keeps one test's setting out of
    // the next test.
    System.clearProperty("ixleNia.genControl.client.log");
  }

  private String[] lines() {
    return printed.toString().split(System.lineSeparator());
  }

  @Test
  public void setsTheFlagsThatThePropertyNamesAndOutPrintsTheirLines() {
    System.setProperty("ixleNia.genControl.client.log", "genMediator,httpdHint");
    Out out = new Out();
    Logger logger = new Logger(out);
    assertTrue(logger.genMediator);
    assertTrue(logger.httpdHint);
    assertFalse(logger.httpdInform);
    assertFalse(logger.connect);
    assertFalse(logger.base);
    logger.genMediator(this, "found");
    logger.genMediator(LoggerTest.class, null);
    String thread = Thread.currentThread().getName();
    String[] lines = lines();
    assertEquals(3, lines.length);
    // Building the Logger prints this first line itself, with an empty category and the Logger as
    // origin.
    assertTrue(lines[0], lines[0].matches("\\d\\d:\\d\\d:\\d\\d\\.\\d{3} - " + thread + " -  - "
        + "ixleNia\\.genControl\\.client\\.util\\.Logger@[0-9a-f]+ - "
        + "Client logging enabled with settings 'genMediator,httpdHint'"));
    assertTrue(lines[1], lines[1].endsWith(" - " + thread + " - genMediator - " + LoggerTest.class.getName()
        + "@" + Integer.toHexString(System.identityHashCode(this)) + " - found"));
    // A Class origin prints as its name alone, unlike the class@identity-hash form above, and a
    // null message prints as nothing after the last separator.
    assertTrue(lines[2], lines[2].endsWith(" - " + thread + " - genMediator - " + LoggerTest.class.getName() + " - "));
  }

  @Test
  public void withoutThePropertyEveryFlagIsOffAndNothingIsPrinted() {
    Logger logger = new Logger(new Out());
    assertFalse(logger.genMediator || logger.base || logger.tube || logger.stream);
    assertEquals("", printed.toString());
  }
}
