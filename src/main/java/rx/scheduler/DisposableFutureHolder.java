/*
 * Ties a scheduled runnable's Future to RxJava disposal through an atomic reference. Two sentinel
 * futures mark the finished and disposed states. setFuture installs the real future unless a
 * sentinel is already present: after finishing it is ignored, and after disposal it is cancelled
 * at once. dispose swaps in the disposed sentinel and cancels whatever future it replaced.
 */
package rx.scheduler;

import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.Functions;

abstract class DisposableFutureHolder extends AtomicReference<Future<?>> implements Disposable {
	/**
	 * Sentinels are compared by identity only and are never run, so two distinct instances are
	 * needed even though both wrap the same empty runnable.
	 */
	protected static final FutureTask<Void> finishedSentinel;
	protected static final FutureTask<Void> disposedSentinel;

	static {
		Runnable runnable = Functions.EMPTY_RUNNABLE;
		finishedSentinel = new FutureTask<>(runnable, null);
		disposedSentinel = new FutureTask<>(runnable, null);
	}

	protected final Runnable runnable;

	protected Thread runnerThread;

	DisposableFutureHolder(Runnable wrappedRunnable) {
		this.runnable = wrappedRunnable;
	}

	public final void setFuture(Future<?> future) {
		Future<?> future2;
		do {
			future2 = get();
			if (future2 == finishedSentinel) {
				return;
			}
			if (future2 == disposedSentinel) {
				// Interrupts only when cancelling from another thread, so a task that disposes
				// itself while running is not interrupted.
				future.cancel(runnerThread != Thread.currentThread());
				return;
			}
		} while (!compareAndSet(future2, future));
	}

	@Override
	public final void dispose() {
		Future<?> future = get();
		FutureTask<Void> task = finishedSentinel;
		if (future != task) {
			FutureTask<Void> task2 = disposedSentinel;
			// A null future means none was set yet; the later setFuture call then sees the
			// disposed sentinel and cancels instead.
			if (future != task2 && compareAndSet(future, task2) && future != null) {
				future.cancel(runnerThread != Thread.currentThread());
			}
		}
	}

	@Override
	public final boolean isDisposed() {
		Future<?> future = get();
		return future == finishedSentinel || future == disposedSentinel;
	}
}
