/*
 * Drives Executor with actions that log their start and park their ResultListener in pending. Each
 * test then decides when and how every action finishes by calling onResult by hand. The tests
 * cover serial and parallel runs, the success and failure counts given to the conclusion callback,
 * conclusion happening once, rejection of calls after conclusion, and cancellation on failure.
 */
package dk.elvotec.cphairport.util.executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The step runner behind fetching shop orders and order details (S8 my orders and order card). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExecutorTest {

    private final List<String> log = new ArrayList<>();
    /**
     * Listeners are appended in start order across every executor a test creates, and nothing
     * clears the list. Indices therefore count all earlier starts.
     */
    private final List<Executor.ResultListener> pending = new ArrayList<>();

    /**
     * The action never finishes on its own; it finishes only when a test calls the parked
     * listener.
     */
    private Executor.Action action(String name) {
        return (executor, listener) -> {
            log.add("start " + name);
            pending.add(listener);
        };
    }

    @Test
    public void serialActionsRunOneAfterAnotherThenConclude() {
        Executor executor = Executor.serial().addAction(action("a")).addAction(action("b"));
        executor.execute(e -> log.add("done " + e.getSuccesCount() + "/" + e.getFailureCount()));

        // In a serial run, b does not start until a has reported.
        assertEquals(Arrays.asList("start a"), log);
        pending.get(0).onResult(true);
        // One success and one failure give the "done 1/1" line once b's result arrives.
        pending.get(1).onResult(false);

        assertEquals(Arrays.asList("start a", "start b", "done 1/1"), log);
        // After conclusion, both execute and addAction throw IllegalStateException.
        assertThrows(IllegalStateException.class, () -> executor.execute(e -> { }));
        assertThrows(IllegalStateException.class, () -> executor.addAction(action("c")));
    }

    @Test
    public void parallelActionsAllStartAndTheLastResultConcludesOnce() {
        Executor executor = Executor.parallel().addAction(action("a")).addAction(action("b"));
        executor.execute(e -> log.add("done"));

        // Both parallel actions have started, so both listeners are already in pending. A repeated
        // result from b must not count as a's result, and nothing concludes.
        pending.get(1).onResult(true);
        pending.get(1).onResult(true);
        assertEquals(Arrays.asList("start a", "start b"), log);
        pending.get(0).onResult(true);

        assertEquals(Arrays.asList("start a", "start b", "done"), log);
        // A parallel executor with no actions concludes inside execute, so "empty" is the fourth
        // log entry.
        Executor empty = Executor.parallel().execute(e -> log.add("empty"));
        assertEquals(true, empty.isConcluded());
        assertEquals("empty", log.get(3));
    }

    @Test
    public void aFailureCancelsTheRunWhenAskedAndTellsCancellableActions() {
        // This action never reports a result. Only its onCancel call is checked.
        Executor.CancellableAction cancellable = new Executor.CancellableAction() {
            @Override public void execute(Executor executor, Executor.ResultListener listener) { log.add("start c"); }
            @Override public void onCancel(Executor executor) { log.add("cancel c"); }
        };
        // When a fails, the run is cancelled and c is never started, yet its onCancel runs. No
        // "done" is logged, because conclusion on cancel is not set.
        Executor quiet = Executor.serial().setCancelOnFailure(true).addAction(action("a")).addAction(cancellable);
        quiet.execute(e -> log.add("done"));
        pending.get(0).onResult(false);

        assertEquals(Arrays.asList("start a", "cancel c"), log);
        assertEquals(true, quiet.isCancelled());

        log.clear();
        // With setConcludeOnCancel, the callback does run after the failure and sees isCancelled
        // true.
        Executor.serial().setCancelOnFailure(true).setConcludeOnCancel(true).addAction(action("x"))
                .execute(e -> log.add("done " + e.isCancelled()));
        // Index 1, because pending still holds a's listener from the first executor.
        pending.get(1).onResult(false);
        assertEquals(Arrays.asList("start x", "done true"), log);
    }
}
