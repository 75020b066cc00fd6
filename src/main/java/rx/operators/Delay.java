/*
 * For each subscriber, subscribes a DelayObserver to the source, with its own worker from the
 * scheduler. The observer lets an item through, sets done and schedules itself on the worker. When
 * the delay elapses, run clears done so the next item can pass. Error and completion are forwarded
 * once, and each disposes the worker.
 */
package rx.operators;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.observers.SerializedObserver;
import io.reactivex.plugins.RxJavaPlugins;

// Emits an item, then drops further items until the given time has passed.
public final class Delay<T> extends SingleSourceOperator<T, T> {
   final long delay;
   final TimeUnit unit;
   final Scheduler scheduler;

   public Delay(ObservableSource<T> source, long delay, TimeUnit unit, Scheduler scheduler) {
      super(source);

      this.delay = delay;
      this.unit = unit;
      this.scheduler = scheduler;
   }

   @Override
   public void subscribeActual(Observer<? super T> observer) {
      source.subscribe(new DelayObserver<T>(new SerializedObserver<T>(observer), delay, unit, scheduler.createWorker()));
   }

   static final class DelayObserver<T> extends AtomicReference<Disposable> implements Observer<T>, Disposable, Runnable {
      final Observer<? super T> downstream;
      final long delay;
      final TimeUnit unit;
      final Scheduler.Worker worker;

      Disposable upstream;

      /**
       * Volatile because run clears it on the worker's thread while onNext reads it on the
       * upstream thread.
       */
      volatile boolean done;
      boolean terminated;

      DelayObserver(Observer<? super T> downstream, long delay, TimeUnit unit, Scheduler.Worker worker) {
         this.downstream = downstream;
         this.delay = delay;
         this.unit = unit;

         this.worker = worker;
      }

      @Override
      public void onSubscribe(Disposable d) {
         if (DisposableHelper.validate(upstream, d)) {
            upstream = d;
            downstream.onSubscribe(this);
         }
      }

      @Override
      public void onNext(T t) {
         // With a one-second delay, items at 0 ms and 1100 ms pass, while an item at 400 ms is
         // dropped here.
         if (done || terminated) {
            return;
         }

         done = true;
         downstream.onNext(t);

         // The reference this observer holds is the pending timer; any previous timer is disposed
         // and replaced by the new schedule.
         Disposable d = get();
         if (d != null) {
            d.dispose();
         }

         DisposableHelper.replace(this, worker.schedule(this, delay, unit));
      }

      @Override
      public void onError(Throwable t) {
         if (terminated) {
            RxJavaPlugins.onError(t);
            return;
         }

         terminated = true;
         downstream.onError(t);
         worker.dispose();
      }

      @Override
      public void onComplete() {
         if (terminated) {
            return;
         }

         terminated = true;
         downstream.onComplete();
         worker.dispose();
      }

      @Override
      public void dispose() {
         upstream.dispose();
         worker.dispose();
      }

      @Override
      public boolean isDisposed() {
         // Reports the worker's state, so it also turns true after completion or error, both of
         // which dispose the worker.
         return worker.isDisposed();
      }

      @Override
      public void run() {
         done = false;
      }
   }
}
