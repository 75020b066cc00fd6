package view;

import android.view.View;

import com.jakewharton.rxbinding3.InitialValueObservable;
import com.jakewharton.rxbinding3.view.RxView;

/** Focus state of a view: the current state on subscription, then every change. */
final class ViewBooleanStateFactory {
    private ViewBooleanStateFactory() {
    }

    static InitialValueObservable<Boolean> create(View view) {
        return RxView.focusChanges(view);
    }
}
