package app.rx2;

import ic.f_2;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import jc.g_2;

import jf.b_2;
import jf.c_2;

import ob.l_2;

/**
 * Wraps a downstream subscriber and turns a second onSubscribe or a non-positive request into an
 * onError signal instead of passing it through.
 */
public class StrictSubscriber<T> extends AtomicInteger implements l_2<T>, c_2 {

    final b_2<? super T> downstream;

    final jc.b_2 errors;

    final AtomicLong requested;

    final AtomicReference<c_2> subscription;

    final AtomicBoolean subscribed;

    volatile boolean done;

    public StrictSubscriber(b_2<? super T> downstream) {
        this.downstream = downstream;
        this.errors = new jc.b_2();
        this.requested = new AtomicLong();
        this.subscription = new AtomicReference<>();
        this.subscribed = new AtomicBoolean();
    }

    // Receives the upstream subscription; only the first one is accepted.
    @Override
    public void d(c_2 upstream) {
        // compareAndSet lets exactly one caller through, even when two onSubscribe calls race.
        if (subscribed.compareAndSet(false, true)) {
            downstream.d(this);

            f_2.c(subscription, requested, upstream);
        } else {
            upstream.cancel();
            cancel();
            onError(new IllegalStateException("\u00a72.12 violated: onSubscribe must be called at most once"));
        }
    }

    // Forwards an item to the downstream subscriber.
    @Override
    public void c(T t) {
        g_2.c(downstream, t, this, errors);
    }

    @Override
    public void onError(Throwable t) {
        // Set before forwarding so a later cancel() no longer reaches the subscription.
        done = true;
        g_2.b(downstream, t, this, errors);
    }

    // Forwards completion to the downstream subscriber.
    @Override
    public void a() {
        done = true;
        g_2.a(downstream, this, errors);
    }

    // Requests more items; a non-positive amount cancels and signals an error.
    @Override
    public void p(long n) {
        // Zero is rejected as well as negatives.
        if (n <= 0) {
            cancel();
            onError(new IllegalArgumentException("\u00a73.9 violated: positive request amount required but it was " + n));
        } else {
            f_2.b(subscription, requested, n);
        }
    }

    @Override
    public void cancel() {
        // After onError or completion, cancel does nothing.
        if (!done) {
            f_2.a(subscription);
        }
    }
}
