/*
 * Dagger-style factory that produces EventScheduler instances from five providers. get pulls a
 * value from each provider on every call and builds a new scheduler, so any sharing of
 * dependencies depends on the providers themselves. create wraps a set of providers in a factory,
 * and createEventScheduler builds a scheduler directly from ready dependencies.
 */
package app.transport;

import com.google.android.datatransport.runtime.backends.BackendRegistry;

import com.google.android.datatransport.runtime.dagger.internal.Factory;

import java.util.concurrent.Executor;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

import javax.inject.Provider;

import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

public final class EventSchedulerFactory implements Factory<EventScheduler> {
    /**
     * Each provider supplies the matching EventScheduler constructor argument, and the names
     * follow that constructor's parameters.
     */
    private final Provider<Executor> executorProvider;
    private final Provider<BackendRegistry> backendRegistryProvider;
    private final Provider<WorkScheduler> schedulerProvider;
    private final Provider<EventStore> persistenceProvider;
    private final Provider<SynchronizationGuard> dispatcherProvider;

    public EventSchedulerFactory(
                       Provider<Executor> executorProvider,
                       Provider<BackendRegistry> backendRegistryProvider,
                       Provider<WorkScheduler> schedulerProvider,
                       Provider<EventStore> persistenceProvider,
                       Provider<SynchronizationGuard> dispatcherProvider) {
        this.executorProvider = executorProvider;
        this.backendRegistryProvider = backendRegistryProvider;
        this.schedulerProvider = schedulerProvider;
        this.persistenceProvider = persistenceProvider;
        this.dispatcherProvider = dispatcherProvider;
    }

    /**
     * No caching here: two calls give two separate schedulers, each built from whatever the
     * providers return at that moment.
     */
    @Override
    public EventScheduler get() {
        return createEventScheduler(
                executorProvider.get(),
                backendRegistryProvider.get(),
                schedulerProvider.get(),
                persistenceProvider.get(),
                dispatcherProvider.get());
    }

    /**
     * Static entry point that only calls the constructor with the same providers in the same
     * order.
     */
    public static EventSchedulerFactory create(
                                     Provider<Executor> executorProvider,
                                     Provider<BackendRegistry> backendRegistryProvider,
                                     Provider<WorkScheduler> schedulerProvider,
                                     Provider<EventStore> persistenceProvider,
                                     Provider<SynchronizationGuard> dispatcherProvider) {
        return new EventSchedulerFactory(executorProvider,
                backendRegistryProvider,
                schedulerProvider,
                persistenceProvider,
                dispatcherProvider);
    }

    /**
     * Argument order matches EventScheduler's constructor; the WorkScheduler becomes its job
     * scheduler and the SynchronizationGuard its dispatcher.
     */
    public static EventScheduler createEventScheduler(
                                        Executor executor,
                                        BackendRegistry backendRegistry,
                                        WorkScheduler scheduler,
                                        EventStore persistence,
                                        SynchronizationGuard dispatcher) {
        return new EventScheduler(executor, backendRegistry, scheduler, persistence, dispatcher);
    }
}
