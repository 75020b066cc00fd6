package app.transport;

import callbacks.ResultCallback;

import runtime.Event;
import runtime.TransportContext;
import runtime.TransportRuntime;

import backends.BackendRegistry;
import backends.TransportBackend;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import jobs.JobScheduler;

import persistence.Persistence;

import sync.Dispatcher;

/**
 * Runs all work off the caller's thread: looks up the backend, lets it prepare the event, then
 * hands saving and job scheduling to the dispatcher.
 */
public class EventScheduler implements Scheduler {
    private static final Logger logger = Logger.getLogger(TransportRuntime.class.getName());
    private final Executor executor;
    private final BackendRegistry backendRegistry;
    private final JobScheduler jobScheduler;
    private final Persistence persistence;
    private final Dispatcher dispatcher;


    public EventScheduler(
            Executor executor,
            BackendRegistry backendRegistry,
            JobScheduler scheduler,
            Persistence persistence,
            Dispatcher dispatcher) {
        this.executor = executor;
        this.backendRegistry = backendRegistry;
        this.jobScheduler = scheduler;
        this.persistence = persistence;
        this.dispatcher = dispatcher;
    }

    /**
     * Saves the event before scheduling a job for its context, so the job is scheduled only after
     * the save call has returned.
     */
    private Object persistAndSchedule(TransportContext transportContext, Event event) {
        persistence.save(transportContext, event);
        jobScheduler.schedule(transportContext, 1);
        return null;
    }

    private void scheduleEvent(
            final TransportContext transportContext,
            final ResultCallback callback,
            final Event event) {
        try {
            TransportBackend backend = backendRegistry.get(transportContext.getBackendName());
            // An unregistered backend name is reported to the callback as an
            // IllegalArgumentException instead of being thrown, and nothing is saved.
            if (backend == null) {
                String errorMsg =
                        String.format(
                                "Transport backend '%s' is not registered",
                                transportContext.getBackendName());
                logger.warning(errorMsg);
                callback.onResult(new IllegalArgumentException(errorMsg));
                return;
            }
            final Event finalEvent = backend.prepare(event);
            dispatcher.dispatch(
                    () -> EventScheduler.this.persistAndSchedule(transportContext, finalEvent));
            // Success is reported once the work is handed to the dispatcher, not after saving, so
            // a later failure in persistAndSchedule never reaches this callback.
            callback.onResult(null);
        } catch (Exception e) {
            logger.warning("Error scheduling event " + e.getMessage());
            callback.onResult(e);
        }
    }

    @Override
    public void send(
            final TransportContext transportContext,
            final Event event,
            final ResultCallback callback) {
        // Returns at once; the callback is invoked from the executor.
        executor.execute(() -> scheduleEvent(transportContext, callback, event));
    }
}
