/*
 * Number pad that turns a tapped key's integer tag into a listener call: -1 reports backspace and
 * any other value is passed on as the key's character. The key views are bound as one array, and
 * taps are dropped while no listener is set.
 */
package dk.elvotec.cphairport.app.common.widget;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindViews;

import dk.elvotec.cphairport.R;

public class Keypad extends ConstraintLayout implements View.OnClickListener {
    public interface KeyListener {
        public void onKeyPressed(int character);

        public void onBackspacePressed();
    }

    @BindViews({R.id.keypad_0, R.id.keypad_1, R.id.keypad_2, R.id.keypad_3, R.id.keypad_4,
            R.id.keypad_5, R.id.keypad_6, R.id.keypad_7, R.id.keypad_8, R.id.keypad_9,
            R.id.keypad_backspace})
    View[] mKeys;
    private KeyListener listener;

    private void onKeyPressed(View view, int character) {
        if (listener != null) {
            if (character == -1) {
                listener.onBackspacePressed();
            } else {
                listener.onKeyPressed(character);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The tag must be an Integer; a missing or other-typed tag fails here when cast or
        // unboxed.
        int character = (int) view.getTag();
        onKeyPressed(view, character);
    }

    public void setKeyListener(KeyListener listener) {
        this.listener = listener;
    }

    protected Keypad() {
        super(null);
    }
}
