/*
 * Wraps a downstream Subscriber and enforces two Reactive Streams rules: a second onSubscribe or a
 * non-positive request leads to cancellation and an error. Requests made before the upstream
 * Subscription arrives build up in requested and are forwarded once it is set. HalfSerializer uses
 * this object's own integer value as its in-progress counter and errors as the terminal slot,
 * which keeps onNext from overlapping onError or onComplete.
 */
package app.rx2;

import io.reactivex.internal.util.AtomicThrowable;

import io.reactivex.internal.subscriptions.SubscriptionHelper;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.internal.util.HalfSerializer;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import io.reactivex.FlowableSubscriber;

public class StrictSubscriber<T> extends AtomicInteger implements FlowableSubscriber<T>, Subscription {

    final Subscriber<? super T> downstream;

    /**
     * Holds the terminal error so that it is delivered only after any running onNext has finished.
     */
    final AtomicThrowable errors;

    final AtomicLong requested;

    final AtomicReference<Subscription> subscription;

    final AtomicBoolean subscribed;

    /**
     * Set by terminal signals; once it is set, cancel leaves the upstream alone.
     */
    volatile boolean done;

    public StrictSubscriber(Subscriber<? super T> downstream) {
        this.downstream = downstream;
        this.errors = new AtomicThrowable();
        this.requested = new AtomicLong();
        this.subscription = new AtomicReference<>();
        this.subscribed = new AtomicBoolean();
    }

    // Receives the upstream subscription; only the first one is accepted.
    @Override
    public void onSubscribe(Subscription upstream) {
        if (subscribed.compareAndSet(false, true)) {
            // Downstream receives this wrapper before the upstream is stored, so a request it
            // makes inside onSubscribe is buffered and then replayed by deferredSetOnce.
            downstream.onSubscribe(this);

            SubscriptionHelper.deferredSetOnce(subscription, requested, upstream);
        } else {
            upstream.cancel();
            cancel();
            onError(new IllegalStateException("\u00a72.12 violated: onSubscribe must be called at most once"));
        }
    }

    // Forwards an item to the downstream subscriber.
    @Override
    public void onNext(T t) {
        HalfSerializer.onNext(downstream, t, this, errors);
    }

    @Override
    public void onError(Throwable t) {
        done = true;
        HalfSerializer.onError(downstream, t, this, errors);
    }

    // Forwards completion to the downstream subscriber.
    @Override
    public void onComplete() {
        done = true;
        HalfSerializer.onComplete(downstream, this, errors);
    }

    // Requests more items; a non-positive amount cancels and signals an error.
    @Override
    public void request(long n) {
        if (n <= 0) {
            cancel();
            onError(new IllegalArgumentException("\u00a73.9 violated: positive request amount required but it was " + n));
        } else {
            SubscriptionHelper.deferredRequest(subscription, requested, n);
        }
    }

    @Override
    public void cancel() {
        if (!done) {
            SubscriptionHelper.cancel(subscription);
        }
    }
}
