/*
 * Polling helper that lets a test block until work posted to the main thread by asynchronous code
 * has run and produced the expected state.
 */
package testsupport;

import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/**
 * Waits for asynchronous work: runs what is due on Robolectric's main looper, then checks the
 * condition, every 10 ms for up to 10 s.
 */
public final class Wait {

    private Wait() {
    }

    public static void until(BooleanSupplier cond) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            // Callbacks posted to the main looper run when the test thread idles it, so each pass
            // idles it before checking.
            ShadowLooper.idleMainLooper();
            if (cond.getAsBoolean()) {
                return;
            }
            // The condition is always checked once more before the deadline test, so the last pass
            // can still succeed; fail then ends the test.
            if (System.currentTimeMillis() > deadline) {
                fail("condition not met within 10 s");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag before fail throws, so the runner can still see the
                // interrupt.
                Thread.currentThread().interrupt();
                fail("interrupted while waiting");
            }
        }
    }
}
