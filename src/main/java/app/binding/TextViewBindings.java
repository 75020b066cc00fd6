/*
 * Gives a TextView's text changes as a stream that also emits the current text first, built by
 * TextViewTextChanges.
 */
package app.binding;

import android.widget.TextView;

import com.jakewharton.rxbinding3.InitialValueObservable;

public final class TextViewBindings {
    public static final InitialValueObservable<CharSequence> textChanges(TextView view) {
        return TextViewTextChanges.create(view);
    }
}
