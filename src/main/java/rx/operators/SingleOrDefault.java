/*
 * Adapts an ObservableSource to a Single that succeeds with the source's only item, or with
 * defaultValue if the source completes empty. A second item disposes the upstream and fails with
 * IllegalArgumentException. An empty source with a null default fails with NoSuchElementException.
 */
package rx.operators;

import java.util.NoSuchElementException;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.plugins.RxJavaPlugins;

public final class SingleOrDefault<T> extends Single<T> {
   final ObservableSource<? extends T> source;
   final T defaultValue;

   public SingleOrDefault(ObservableSource<? extends T> source, T defaultValue) {
      this.source = source;
      this.defaultValue = defaultValue;
   }

   @Override
   public void subscribeActual(SingleObserver<? super T> observer) {
      source.subscribe(new SingleOrDefaultObserver<T>(observer, defaultValue));
   }

   static final class SingleOrDefaultObserver<T> implements Observer<T>, Disposable {
      final SingleObserver<? super T> downstream;

      final T defaultValue;

      Disposable upstream;

      /**
       * Null means no item has arrived yet.
       */
      T value;

      boolean done;

      SingleOrDefaultObserver(SingleObserver<? super T> actual, T defaultValue) {
         this.downstream = actual;
         this.defaultValue = defaultValue;
      }

      @Override
      public void onSubscribe(Disposable d) {
         if (DisposableHelper.validate(this.upstream, d)) {
            this.upstream = d;

            downstream.onSubscribe(this);
         }
      }

      @Override
      public void onNext(T t) {
         if (done) {
            return;
         }

         // For source items a and b, the second call lands here, and the Single fails before the
         // source completes.
         if (value != null) {
            done = true;
            upstream.dispose();
            downstream.onError(new IllegalArgumentException("Sequence contains more than one element!"));
            return;
         }

         value = t;
      }

      @Override
      public void onError(Throwable t) {
         // An error arriving after the Single has already failed from a second item goes to
         // RxJavaPlugins, since a Single can signal only once.
         if (done) {
            RxJavaPlugins.onError(t);
            return;
         }
         done = true;
         downstream.onError(t);
      }

      @Override
      public void onComplete() {
         if (done) {
            return;
         }
         done = true;

         T v = value;
         // Cleared so the observer stops referencing the item once it is delivered.
         value = null;

         if (v == null) {
            v = defaultValue;
         }

         // An empty source with default 0 succeeds with 0; with a null default, it fails instead.
         if (v != null) {
            downstream.onSuccess(v);
         } else {
            downstream.onError(new NoSuchElementException());
         }
      }

      @Override
      public void dispose() {
         upstream.dispose();
      }

      @Override
      public boolean isDisposed() {
         return upstream.isDisposed();
      }
   }
}
