/*
 * A Scheduler whose every worker is a NewThreadWorker built from one thread factory. By default
 * that factory names threads RxNewThreadScheduler and takes their priority from a system property.
 */
package rx.scheduler;

import java.util.concurrent.ThreadFactory;

import io.reactivex.Scheduler;
import io.reactivex.internal.schedulers.NewThreadWorker;
import io.reactivex.internal.schedulers.RxThreadFactory;

public final class NewThreadScheduler extends Scheduler {
	private static final RxThreadFactory defaultThreadFactory;

	final ThreadFactory threadFactory;

	static {
		// Clamps the priority to Java's 1–10 range: a property of 15 gives 10, 0 gives 1, and no
		// property gives 5.
		int start = Math.max(1, Math.min(10, Integer.getInteger("rx2.newthread-priority", 5)));
		defaultThreadFactory = new RxThreadFactory("RxNewThreadScheduler", start);
	}

	public NewThreadScheduler() {
		this(defaultThreadFactory);
	}

	@Override
	public Worker createWorker() {
		return new NewThreadWorker(threadFactory);
	}

	public NewThreadScheduler(ThreadFactory threadFactory) {
		this.threadFactory = threadFactory;
	}
}
