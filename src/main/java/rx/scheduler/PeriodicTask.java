/*
 * Runs a task repeatedly by submitting itself to the executor again after each run. That makes
 * runs sequential, with no delay between them. firstFuture and secondFuture hold the futures that
 * dispose must cancel. dispose replaces both with finishedSentinel, and a future that arrives
 * afterwards is cancelled on arrival. An exception from the task stops the repetition and goes to
 * RxJavaPlugins.onError.
 */
package rx.scheduler;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.plugins.RxJavaPlugins;

final class PeriodicTask implements Callable<Void>, Disposable {
	static final FutureTask<Void> finishedSentinel = new FutureTask<>(Functions.EMPTY_RUNNABLE, null);

	final Runnable task;

	final AtomicReference<Future<?>> firstFuture;
	final AtomicReference<Future<?>> secondFuture;
	final ExecutorService executor;

	Thread runnerThread;

	PeriodicTask(Runnable task, ExecutorService executor) {
		this.task = task;
		this.firstFuture = new AtomicReference<>();
		this.secondFuture = new AtomicReference<>();
		this.executor = executor;
	}

	@Override
	public Void call() {
		// runnerThread lets cancellations issued from inside the running task avoid interrupting
		// that same thread.
		runnerThread = Thread.currentThread();
		try {
			try {
				task.run();
				// The next run is submitted only after this one completes; if dispose has already
				// happened, replaceSecondFuture cancels the new submission.
				replaceSecondFuture(executor.submit(this));
			} finally {
				runnerThread = null;
			}
		} catch (Throwable ex) {
			// A throwing task skips the resubmit above, so repetition ends after the first
			// failure.
			RxJavaPlugins.onError(ex);
		}
		return null;
	}

	/**
	 * Records the future of the first submission. If dispose ran first, the future is cancelled
	 * instead of stored.
	 */
	void replaceFirstFuture(Future<?> f) {
		for (;;) {
			Future<?> current = this.firstFuture.get();
			if (current == finishedSentinel) {
				f.cancel(runnerThread != Thread.currentThread());
				return;
			}
			if (this.firstFuture.compareAndSet(current, f)) {
				return;
			}
		}
	}

	void replaceSecondFuture(Future<?> f) {
		for (;;) {
			Future<?> current = this.secondFuture.get();
			if (current == finishedSentinel) {
				f.cancel(runnerThread != Thread.currentThread());
				return;
			}
			if (this.secondFuture.compareAndSet(current, f)) {
				return;
			}
		}
	}

	@Override
	public void dispose() {
		// getAndSet marks the state and takes the old future in one step, so a future set
		// concurrently is either cancelled here or refused by replaceFirstFuture or
		// replaceSecondFuture.
		Future<?> previous = this.firstFuture.getAndSet(finishedSentinel);
		if (previous != null && previous != finishedSentinel) {
			previous.cancel(runnerThread != Thread.currentThread());
		}
		previous = this.secondFuture.getAndSet(finishedSentinel);
		if (previous != null && previous != finishedSentinel) {
			previous.cancel(runnerThread != Thread.currentThread());
		}
	}

	@Override
	public boolean isDisposed() {
		// Checking firstFuture alone is enough, because dispose sets it before secondFuture.
		return this.firstFuture.get() == finishedSentinel;
	}
}
