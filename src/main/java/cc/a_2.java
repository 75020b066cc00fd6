package cc;

import java.util.concurrent.atomic.AtomicReference;

import ob.b0_2;
import ob.s_2;
import ob.t_2;
import ob.v_2;
import ob.z_2;

import sb.b_2;

import ub.g_2;

/**
 * Waits for one value from d, maps it with e to a new source, and forwards everything that source
 * emits to the observer.
 */
public final class a_2<T, R> extends s_2<R> {

  final b0_2<T> d;

  final g_2<? super T, ? extends t_2<? extends R>> e;

  public a_2(b0_2<T> d, g_2<? super T, ? extends t_2<? extends R>> e) {
    this.d = d;
    this.e = e;
  }

  @Override
  protected void Y(v_2<? super R> observer) {
    a_3<T, R> parent = new a_3<>(observer, this.e);
    // The observer gets its handle before d is subscribed, so it can dispose before any event
    // arrives.
    observer.b(parent);
    this.d.b(parent);
  }

  static final class a_3<T, R> extends AtomicReference<b_2> implements v_2<R>, z_2<T>, b_2 {

    final v_2<? super R> d;

    final g_2<? super T, ? extends t_2<? extends R>> e;

    a_3(v_2<? super R> observer, g_2<? super T, ? extends t_2<? extends R>> mapper) {
      this.d = observer;
      this.e = mapper;
    }

    @Override
    public void onError(Throwable e) {
      this.d.onError(e);
    }

    @Override
    public void b(b_2 disposable) {
      vb.b_2.c(this, disposable);
    }

    @Override
    public void onSuccess(T value) {
      t_2<? extends R> source;
      try {
        // A null or throwing mapper result goes to onError, and nothing further is subscribed.
        source = wb.b_2.e(this.e.apply(value), "The mapper returned a null Publisher");
      } catch (Throwable ex) {
        tb.a_2.b(ex);
        this.d.onError(ex);
        return;
      }
      source.d(this);
    }

    @Override
    public void c(R result) {
      this.d.c(result);
    }

    @Override
    public void a() {
      this.d.a();
    }

    @Override
    public void dispose() {
      vb.b_2.a(this);
    }

    @Override
    public boolean isDisposed() {
      return vb.b_2.b(get());
    }
  }
}
