/*
 * Makes subscription to the source happen on the given scheduler. subscribeActual first hands the
 * downstream its SubscribeOnObserver, then schedules a SubscribeOnTask that subscribes the source
 * from the scheduler's thread. Items, errors and completion pass straight through, on whatever
 * thread the source emits them. The observer holds two disposables, the scheduled task in itself
 * and the source's subscription in upstream, and dispose cancels both.
 */
package rx.operators;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;

public final class SubscribeOn<T> extends SingleSourceOperator<T, T> {
   final Scheduler scheduler;

   public SubscribeOn(ObservableSource<T> source, Scheduler scheduler) {
      super(source);
      this.scheduler = scheduler;
   }

   @Override
   public void subscribeActual(Observer<? super T> observer) {
      SubscribeOnObserver<T> parent = new SubscribeOnObserver<T>(observer);

      // onSubscribe is called before scheduling, so the downstream can dispose even before the
      // source is subscribed.
      observer.onSubscribe(parent);

      // If the downstream has already disposed, setOnce disposes the scheduled task as soon as it
      // is stored.
      parent.setDisposable(scheduler.scheduleDirect(new SubscribeOnTask(parent)));
   }

   final class SubscribeOnTask implements Runnable {
      private final SubscribeOnObserver<T> observer;

      SubscribeOnTask(SubscribeOnObserver<T> observer) {
         this.observer = observer;
      }

      @Override
      public void run() {
         source.subscribe(observer);
      }
   }

   static final class SubscribeOnObserver<T> extends AtomicReference<Disposable> implements Observer<T>, Disposable {
      final Observer<? super T> downstream;
      final AtomicReference<Disposable> upstream;

      SubscribeOnObserver(Observer<? super T> downstream) {
         this.downstream = downstream;
         this.upstream = new AtomicReference<Disposable>();
      }

      @Override
      public void onSubscribe(Disposable d) {
         DisposableHelper.setOnce(this.upstream, d);
      }

      @Override
      public void onNext(T t) {
         downstream.onNext(t);
      }

      @Override
      public void onError(Throwable t) {
         downstream.onError(t);
      }

      @Override
      public void onComplete() {
         downstream.onComplete();
      }

      void setDisposable(Disposable d) {
         DisposableHelper.setOnce(this, d);
      }

      @Override
      public void dispose() {
         DisposableHelper.dispose(upstream);
         DisposableHelper.dispose(this);
      }

      @Override
      public boolean isDisposed() {
         // Only the task reference is checked, so this turns true after dispose, not when the
         // source ends.
         return DisposableHelper.isDisposed(get());
      }
   }
}
