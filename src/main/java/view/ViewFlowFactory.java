/*
 * Wraps RxBinding's click stream so callers in this package get an Observable emitting Unit once
 * per click.
 */
package view;

import android.view.View;

import com.jakewharton.rxbinding3.view.RxView;

import io.reactivex.Observable;
import kotlin.Unit;

/** Clicks on a view. */
final class ViewFlowFactory {
    private ViewFlowFactory() {
    }

    static Observable<Unit> create(View view) {
        return RxView.clicks(view);
    }
}
