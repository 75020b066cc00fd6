/*
 * Static accessors that each delegate to a factory for a view-backed Rx stream. The boolean state
 * stream is an InitialValueObservable, which emits the current value on subscribe.
 */
package view;

import android.view.View;

import kotlin.Unit;
import io.reactivex.Observable;
import com.jakewharton.rxbinding3.InitialValueObservable;

public final class ViewExtensionsKt {
   public static final Observable<Unit> getViewFlow(View $this$viewFlow) {
      return ViewFlowFactory.create($this$viewFlow);
   }

   public static final InitialValueObservable<Boolean> getViewBooleanState(View $this$viewBooleanState) {
      return ViewBooleanStateFactory.create($this$viewBooleanState);
   }

   public static final Observable<Unit> getViewEvents(View $this$viewEvents) {
      return ViewEventsFactory.create($this$viewEvents);
   }
}
