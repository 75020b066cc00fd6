/*
 * Implements the datatransport Scheduler. schedule hands each event to the executor. On that
 * thread the backend named by the event's context is looked up and decorates the event, and the
 * event is then stored and upload work scheduled inside the guard's critical section. The outcome
 * reaches the callback on the executor thread: null on success, or the exception that stopped it.
 */
package app.transport;

import com.google.android.datatransport.TransportScheduleCallback;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.TransportRuntime;

import com.google.android.datatransport.runtime.backends.BackendRegistry;
import com.google.android.datatransport.runtime.backends.TransportBackend;

import com.google.android.datatransport.runtime.scheduling.Scheduler;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

public class EventScheduler implements Scheduler {
    /**
     * Named after TransportRuntime, so warnings appear under that logger.
     */
    private static final Logger logger = Logger.getLogger(TransportRuntime.class.getName());
    private final Executor executor;
    private final BackendRegistry backendRegistry;
    private final WorkScheduler jobScheduler;
    private final EventStore persistence;
    private final SynchronizationGuard dispatcher;


    public EventScheduler(
            Executor executor,
            BackendRegistry backendRegistry,
            WorkScheduler scheduler,
            EventStore persistence,
            SynchronizationGuard dispatcher) {
        this.executor = executor;
        this.backendRegistry = backendRegistry;
        this.jobScheduler = scheduler;
        this.persistence = persistence;
        this.dispatcher = dispatcher;
    }

    /**
     * Storing and scheduling run together inside one critical section; the null return exists only
     * because the section has to yield a value.
     */
    private Object persistAndSchedule(TransportContext transportContext, EventInternal event) {
        persistence.persist(transportContext, event);
        jobScheduler.schedule(transportContext, 1);
        return null;
    }

    private void scheduleEvent(
            final TransportContext transportContext,
            final TransportScheduleCallback callback,
            final EventInternal event) {
        try {
            TransportBackend backend = backendRegistry.get(transportContext.getBackendName());
            // An unregistered backend ends the attempt: a warning is logged, the callback gets an
            // IllegalArgumentException, and nothing is stored.
            if (backend == null) {
                String errorMsg =
                        String.format(
                                "Transport backend '%s' is not registered",
                                transportContext.getBackendName());
                logger.warning(errorMsg);
                callback.onSchedule(new IllegalArgumentException(errorMsg));
                return;
            }
            // The decorated event, not the original, is the one that gets stored.
            final EventInternal finalEvent = backend.decorate(event);
            dispatcher.runCriticalSection(
                    () -> EventScheduler.this.persistAndSchedule(transportContext, finalEvent));
            callback.onSchedule(null);
        } catch (Exception e) {
            logger.warning("Error scheduling event " + e.getMessage());
            callback.onSchedule(e);
        }
    }

    @Override
    public void schedule(
            final TransportContext transportContext,
            final EventInternal event,
            final TransportScheduleCallback callback) {
        // Returns at once; all the work and the callback run later on the executor.
        executor.execute(() -> scheduleEvent(transportContext, callback, event));
    }
}
