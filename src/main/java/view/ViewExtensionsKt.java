package view;

import android.view.View;

import event.ClickEvent;
import reactive.LiveState;
import state.InitialValueState;

/**
 * Static getters for view extension properties. Each passes the receiver view straight to its
 * factory.
 */
public final class ViewExtensionsKt {
   public static final LiveState<ClickEvent> getViewFlow(View $this$viewFlow) {
      return ViewFlowFactory.create($this$viewFlow);
   }

   public static final InitialValueState<Boolean> getViewBooleanState(View $this$viewBooleanState) {
      return ViewBooleanStateFactory.create($this$viewBooleanState);
   }

   public static final LiveState<ClickEvent> getViewEvents(View $this$viewEvents) {
      return ViewEventsFactory.create($this$viewEvents);
   }
}
