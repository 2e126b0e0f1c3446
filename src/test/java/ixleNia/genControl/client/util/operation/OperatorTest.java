/*
 * Queues three operations on an Operator built with a 50 ms delay. It checks that they run one
 * after another, each ending before the next begins, all on one daemon thread with the given name.
 * It then checks that _Operator ends that thread.
 */
package ixleNia.genControl.client.util.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class OperatorTest {

  @Test
  public void performsOperationsInTurnOnADaemonAfterTheDelayAndStops() throws Exception {
    Operator operator = new Operator(Thread.NORM_PRIORITY, "test-operator", 50);
    List<String> done = Collections.synchronizedList(new ArrayList<>());
    List<Thread> threads = Collections.synchronizedList(new ArrayList<>());
    CountDownLatch latch = new CountDownLatch(3);
    long start = System.nanoTime();
    for (int i = 0; i < 3; i++) {
      final String name = "op" + i;
      operator.add(() -> {
        done.add(name + " begin");
        Thread.sleep(10);
        done.add(name + " end");
        threads.add(Thread.currentThread());
        latch.countDown();
      });
    }
    assertTrue(latch.await(10, TimeUnit.SECONDS));
    // The 150 ms floor is three times the 50 ms delay, so the delay comes before each operation
    // rather than once.
    assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(150));
    assertEquals(List.of("op0 begin", "op0 end", "op1 begin", "op1 end", "op2 begin", "op2 end"), done);
    Thread worker = threads.get(0);
    assertEquals(List.of(worker, worker, worker), threads);
    assertEquals("test-operator", worker.getName());
    assertTrue(worker.isDaemon());
    operator._Operator();
    // The worker is no longer alive right after _Operator returns, so stopping waits for the
    // thread to end.
    assertFalse(worker.isAlive());
  }
}
