package app.transport;

import backends.BackendRegistry;

import factories.Factory;

import java.util.concurrent.Executor;

import jobs.JobScheduler;

import persistence.Persistence;

import providers.Provider;

import sync.Dispatcher;

/**
 * Builds a new EventScheduler on every get(), pulling each dependency from its provider at that
 * moment.
 */
public final class EventSchedulerFactory implements Factory<EventScheduler> {
    private final Provider<Executor> executorProvider;
    private final Provider<BackendRegistry> backendRegistryProvider;
    private final Provider<JobScheduler> schedulerProvider;
    private final Provider<Persistence> persistenceProvider;
    private final Provider<Dispatcher> dispatcherProvider;

    /**
     * Holds providers rather than instances, so no dependency is resolved until get() is called.
     */
    public EventSchedulerFactory(
                       Provider<Executor> executorProvider,
                       Provider<BackendRegistry> backendRegistryProvider,
                       Provider<JobScheduler> schedulerProvider,
                       Provider<Persistence> persistenceProvider,
                       Provider<Dispatcher> dispatcherProvider) {
        this.executorProvider = executorProvider;
        this.backendRegistryProvider = backendRegistryProvider;
        this.schedulerProvider = schedulerProvider;
        this.persistenceProvider = persistenceProvider;
        this.dispatcherProvider = dispatcherProvider;
    }

    @Override
    public EventScheduler get() {
        // Every call returns a fresh scheduler; whether the dependencies are shared between calls
        // depends only on the providers.
        return createEventScheduler(
                executorProvider.get(),
                backendRegistryProvider.get(),
                schedulerProvider.get(),
                persistenceProvider.get(),
                dispatcherProvider.get());
    }

    /**
     * Static equivalent of the constructor.
     */
    public static EventSchedulerFactory create(
                                     Provider<Executor> executorProvider,
                                     Provider<BackendRegistry> backendRegistryProvider,
                                     Provider<JobScheduler> schedulerProvider,
                                     Provider<Persistence> persistenceProvider,
                                     Provider<Dispatcher> dispatcherProvider) {
        return new EventSchedulerFactory(executorProvider,
                backendRegistryProvider,
                schedulerProvider,
                persistenceProvider,
                dispatcherProvider);
    }

    /**
     * Builds a scheduler directly from instances, bypassing the providers; the argument order
     * matches the EventScheduler constructor.
     */
    public static EventScheduler createEventScheduler(
                                        Executor executor,
                                        BackendRegistry backendRegistry,
                                        JobScheduler scheduler,
                                        Persistence persistence,
                                        Dispatcher dispatcher) {
        return new EventScheduler(executor, backendRegistry, scheduler, persistence, dispatcher);
    }
}
