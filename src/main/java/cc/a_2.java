/*
 * Maps a Single's success value to an ObservableSource and forwards every event of that source
 * downstream, acting as a single-to-observable flat map. One a_3 instance serves both phases. It
 * first observes the Single, then subscribes itself to the mapped source, holding whichever
 * upstream is current in its atomic reference.
 */
package cc;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Function;

public final class a_2<T, R> extends Observable<R> {

  final SingleSource<T> d;

  final Function<? super T, ? extends ObservableSource<? extends R>> e;

  public a_2(SingleSource<T> d, Function<? super T, ? extends ObservableSource<? extends R>> e) {
    this.d = d;
    this.e = e;
  }

  @Override
  protected void subscribeActual(Observer<? super R> observer) {
    a_3<T, R> parent = new a_3<>(observer, this.e);
    observer.onSubscribe(parent);
    this.d.subscribe(parent);
  }

  static final class a_3<T, R> extends AtomicReference<Disposable> implements Observer<R>, SingleObserver<T>, Disposable {

    final Observer<? super R> d;

    final Function<? super T, ? extends ObservableSource<? extends R>> e;

    a_3(Observer<? super R> observer, Function<? super T, ? extends ObservableSource<? extends R>> mapper) {
      this.d = observer;
      this.e = mapper;
    }

    @Override
    public void onError(Throwable e) {
      this.d.onError(e);
    }

    @Override
    public void onSubscribe(Disposable disposable) {
      // replace swaps in the new upstream without disposing the previous one, so the finished
      // Single's disposable is simply dropped when the inner source subscribes.
      io.reactivex.internal.disposables.DisposableHelper.replace(this, disposable);
    }

    @Override
    public void onSuccess(T value) {
      ObservableSource<? extends R> source;
      try {
        source = io.reactivex.internal.functions.ObjectHelper.requireNonNull(this.e.apply(value), "The mapper returned a null Publisher");
      } catch (Throwable ex) {
        // Fatal errors are rethrown. Any other failure, including a null mapper result, goes to
        // onError and no inner subscription happens.
        io.reactivex.exceptions.Exceptions.throwIfFatal(ex);
        this.d.onError(ex);
        return;
      }
      source.subscribe(this);
    }

    @Override
    public void onNext(R result) {
      this.d.onNext(result);
    }

    @Override
    public void onComplete() {
      this.d.onComplete();
    }

    @Override
    public void dispose() {
      // Disposes whichever upstream is currently held: the Single before success, the mapped
      // source after it.
      io.reactivex.internal.disposables.DisposableHelper.dispose(this);
    }

    @Override
    public boolean isDisposed() {
      return io.reactivex.internal.disposables.DisposableHelper.isDisposed(get());
    }
  }
}
