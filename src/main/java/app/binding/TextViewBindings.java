package app.binding;

import android.widget.TextView;

import observables.ValueObservable;

public final class TextViewBindings {
    /**
     * Each call delegates to TextViewTextChanges.create for the given view.
     */
    public static final ValueObservable<CharSequence> textChanges(TextView view) {
        return TextViewTextChanges.create(view);
    }
}
