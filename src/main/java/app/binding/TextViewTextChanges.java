package app.binding;

import android.widget.TextView;

import com.jakewharton.rxbinding3.InitialValueObservable;
import com.jakewharton.rxbinding3.widget.RxTextView;

/** Text of a text view: the current text on subscription, then every change. */
final class TextViewTextChanges {
    private TextViewTextChanges() {
    }

    static InitialValueObservable<CharSequence> create(TextView view) {
        return RxTextView.textChanges(view);
    }
}
