/*
 * Base for Observable operators with a single upstream, kept in source for subclasses to subscribe
 * to.
 */
package rx.operators;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

abstract class SingleSourceOperator<T, U> extends Observable<U> {
   protected final ObservableSource<T> source;

   SingleSourceOperator(ObservableSource<T> source) {
      this.source = source;
   }
}
