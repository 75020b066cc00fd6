package view;

import android.view.View;

import com.jakewharton.rxbinding3.view.RxView;

import io.reactivex.Observable;
import kotlin.Unit;

/** Global layout passes of a view's tree, e.g. to start an animation once the view is laid out. */
final class ViewEventsFactory {
    private ViewEventsFactory() {
    }

    static Observable<Unit> create(View view) {
        return RxView.globalLayouts(view);
    }
}
